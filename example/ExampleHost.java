/*
 * Runs a host Activity that holds a popup banner and a full-screen ad view under Robolectric
 * against an AdServer for about a minute, printing each newly shown ad. run() starts the server,
 * points AdConfig.serviceUrl at it and calls prepare() before building HostActivity, because the
 * views start their fetch threads while the activity is being created. Each loop step gives the
 * background threads real time, then advances the main looper by one second so that delayed
 * rotations fire. print() compares each view's current AdLayout with the last one it printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrafen.AdBody;
import com.selrafen.AdConfig;
import com.selrafen.AdLayout;
import com.selrafen.AdViewFull;
import com.selrafen.SuspensionAdView;

import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.AdServer;

/**
 * The example host: an app's Activity that embeds the SDK, run under Robolectric against the ad
 * service stand-in for a minute of ad time, printing each ad that its views show.
 * mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	public static class HostActivity extends Activity {
		public SuspensionAdView banner;
		public AdViewFull full;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView text = new TextView(this);
			text.setText("Example host");
			layout.addView(text);
			// full fills the rest of the vertical layout below the title, so onSizeChanged gives
			// it a nonzero size to lay its ad out in.
			full = new AdViewFull(this);
			layout.addView(full, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The content view is set before the popup is made, because the popup takes layout as
			// its parent and waits until that parent is on screen.
			setContentView(layout);
			banner = new SuspensionAdView(this, layout, 0, 0);
			// The listener receives the clicked body's view id, which is 256 plus the body's
			// index.
			banner.setOnAdListenerEx(id -> System.out.println("clicked " + id));
			banner.show();
		}
	}

	/** What a phone and its user give a host app: a wifi network, the manifest's permissions. */
	public static void prepare() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission that the manifest requests, as if the user had granted them at
		// install.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true);
		// Set by reflection so that getTypeName() on this network reads WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
	}

	@Test
	public void run() throws Exception {
		AdServer server = new AdServer(0, Path.of("stubs/catalog.tsv"));
		// Set before the activity is built, because its views' constructors start fetch threads
		// that read this address.
		AdConfig.serviceUrl = server.url();
		prepare();
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		AdLayout banner = null;
		AdLayout full = null;
		// 61 steps cover simulated seconds 0 through 60 inclusive.
		for (int second = 0; second <= 60; second++) {
			// The real sleep lets the fetch threads answer; idleFor then runs whatever the main
			// looper has due within the next simulated second, such as a fetch that
			// AdView.handleMessage posted.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			banner = print(second, "banner", host.banner.getContentView(), banner);
			full = print(second, "full", host.full, full);
		}
		System.out.println("popup showing: " + host.banner.isShowing() + ", show logs: "
				+ server.showLogs.size());
		server.stop();
	}

	private static AdLayout print(int second, String view, Object adView, AdLayout last) {
		ViewGroup group = (ViewGroup) adView;
		// AdView.show replaces its children with a single AdLayout, so child 0 is the current ad;
		// the check is by identity, so a new layout of the same ad prints again.
		AdLayout shown = group.getChildCount() > 0 ? (AdLayout) group.getChildAt(0) : null;
		if (shown == null || shown == last)
			return last;
		// For example, second 5, view banner and ad 102 give " 5s banner ad 102:", followed by one
		// bracketed entry per body.
		StringBuilder line = new StringBuilder(String.format("%2ds %s ad %d:", second, view,
				shown.getHead().getAdId()));
		for (Object o : shown.getBodyList()) {
			AdBody body = (AdBody) o;
			// Image bodies print their address and text, and other bodies print their title and
			// content; this test is case-sensitive, unlike AdParser's.
			line.append("  [").append(body.getType()).append(' ').append(body.getType().equals("IMG")
					? body.getImage() + " \"" + body.getText() + "\""
					: "\"" + body.getTitle() + "\" \"" + body.getContent() + "\"").append(']');
		}
		System.out.println(line);
		return shown;
	}
}
