/*
 * Robolectric tests of the click-to-install path. A click on a body opens AdBrowseActivity with
 * that body's link, and a download from the page lands in external storage and starts the
 * installer. The manifest's package-added receiver then reports the install once, after which the
 * APK is deleted. Further checks cover failed reports, which keep the APK, a download address with
 * a query string, and a download with no storage mounted.
 */
package com.selrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import example.ExampleHost;
import stubs.AdServer;

public class ClickInstallTest extends StandInTest {

	private static DownloadListener downloads(AdBrowseActivity page) {
		// AdBrowseActivity sets the WebView as its content view, so the WebView is the first child
		// of the content frame.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(web).getDownloadListener();
	}

	/** A click opens the body's page, whose APK is saved, installed and reported once. */
	@Test
	public void clickDownloadInstallReport() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ExampleHost.HostActivity host = Robolectric.buildActivity(ExampleHost.HostActivity.class).setup().get();
		List<Integer> clicks = new ArrayList<>();
		host.banner.setOnAdListenerEx(clicks::add);
		AdView adView = (AdView) host.banner.getContentView();
		until(() -> shownId(adView) == 101);
		// View id 257 is the second body, whose link ends in 101-1; id 256 is the first body.
		adView.findViewById(257).performClick();
		Intent text = shadowOf(app).getNextStartedActivity();
		assertEquals(AdBrowseActivity.class.getName(), text.getComponent().getClassName());
		assertEquals(server.url() + "/page/101-1", text.getStringExtra("uri"));
		adView.findViewById(256).performClick();
		Intent image = shadowOf(app).getNextStartedActivity();
		assertEquals(server.url() + "/page/101-0", image.getStringExtra("uri"));
		// The host listener hears each click, in order.
		assertEquals(List.of(257, 256), clicks);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Built from the image click's intent, so the page's adId is 101 and the install record
		// carries it.
		AdBrowseActivity page = Robolectric.buildActivity(AdBrowseActivity.class, image).setup().get();
		String apk = server.url() + "/apk/demo.apk";
		downloads(page).onDownloadStart(apk, "", "", "", 0);
		// The second start finds demo.apk still in DownloadTask's set, so it only shows a toast.
		downloads(page).onDownloadStart(apk, "", "", "", 0);
		assertEquals("demo.apk正在下载中...", ShadowToast.getTextOfLatestToast());
		until(() -> !DownloadTask.isDownloading("demo.apk"));
		File file = new File(Environment.getExternalStorageDirectory(), "demo.apk");
		assertTrue(file.exists());
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// A page that loaded a uri stays open after a download starts.
		assertFalse(page.isFinishing());

		// with the service down the APK stays; a package that no ad brought sends nothing
		try (ServerSocket closed = new ServerSocket(0)) {
			// Uses the port of a socket that is closed once the block ends, so the report cannot
			// reach the service and the file stays.
			AdConfig.serviceUrl = "http://127.0.0.1:" + closed.getLocalPort();
		}
		report(AdServer.APK_PACKAGE);
		assertTrue(file.exists());
		// and with one that answers a redirect with no address (an error with no message)
		HttpServer redirect = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every request with a 303 and no Location header.
		redirect.createContext("/", x -> x.sendResponseHeaders(303, -1));
		redirect.start();
		AdConfig.serviceUrl = "http://127.0.0.1:" + redirect.getAddress().getPort();
		report(AdServer.APK_PACKAGE);
		redirect.stop(0);
		assertTrue(file.exists());
		AdConfig.serviceUrl = server.url();
		// A package with no saved record posts nothing, so the server records no installs.
		report("com.selrafen.other");
		assertEquals(0, server.installs.size());

		// as the system delivers it to the receivers that the manifest declares (Robolectric's
		// sendBroadcast drops the manifest filter's data scheme)
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AdServer.APK_PACKAGE));
		// Exactly one receiver in the manifest matches ACTION_PACKAGE_ADDED; the test constructs
		// it and calls it directly.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor()
				.newInstance()).onReceive(app, added);
		// A successful report with autoDelete removes the APK; the posted fields are the package,
		// ad 101 and the download address.
		until(() -> !file.exists());
		assertEquals(Map.of("pkgName", AdServer.APK_PACKAGE, "adid", "101", "downloaduri", apk),
				server.installs.get(0));
	}

	private static void report(String packageName) {
		InstallTask task = new InstallTask(RuntimeEnvironment.getApplication());
		task.setPackageName(packageName);
		task.setAutoDelete(true);
		// Calls run(), not start(), so the report begins on the test thread.
		task.run();
	}

	/** A download address with a query string fetches the file that its path names. */
	@Test
	public void downloadAddressWithQueryString() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent().putExtra("uri", "");
		AdBrowseActivity page = Robolectric.buildActivity(AdBrowseActivity.class, intent).setup().get();
		downloads(page).onDownloadStart(server.url() + "/apk/demo.apk?from=ad", "", "", "", 0);
		// The download's name keeps the query string, while the server's only GET is the path
		// without it.
		until(() -> !DownloadTask.isDownloading("demo.apk?from=ad"));
		assertEquals(List.of("/apk/demo.apk"), server.gets);
	}

	/** With no storage mounted it toasts; a page with no uri closes once a download starts. */
	@Test
	public void downloadWithoutStorageToasts() {
		Intent intent = new Intent().putExtra("uri", "");
		AdBrowseActivity page = Robolectric.buildActivity(AdBrowseActivity.class, intent).setup().get();
		downloads(page).onDownloadStart(server.url() + "/apk/demo.apk", "", "", "", 0);
		// With no storage mounted it shows a toast instead of downloading, and a page opened
		// without a uri finishes.
		assertEquals("请插入您的储存卡", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}
}
