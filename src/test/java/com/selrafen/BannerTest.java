/*
 * Robolectric tests of the popup banner against the AdServer catalog. They cover the rotation of
 * ads by their show times with one show log each, an app key given in code when the manifest has
 * none, a wait of the service's no-ad delay, and a popup that waits for its parent to become
 * visible. The fields of each ad request are read through requests(1).
 */
package com.selrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

import example.ExampleHost;
import stubs.AdServer;

public class BannerTest extends StandInTest {

	/** The popup holds the ads in turn, each for its show time, one show log each. */
	@Test
	public void popupRotatesTheAdsEachForItsShowTime() throws Exception {
		ExampleHost.HostActivity host = Robolectric.buildActivity(ExampleHost.HostActivity.class).setup().get();
		SuspensionAdView popup = host.banner;
		AdView adView = (AdView) popup.getContentView();
		// Ad 101 is shown first, and the first request carries the manifest's key.
		until(() -> shownId(adView) == 101);
		// the manifest's key; a fresh install has no last position
		assertEquals("1234", requests(1).get(0).get("appId"));
		assertEquals("-1", requests(1).get(0).get("lastPosition"));

		// Gives the popup's show timer real time to fire before the test waits for the popup.
		Thread.sleep(1500);
		until(popup::isShowing);
		// The popup takes its size from AdConfig's pixel sizes, and its window's y equals the top
		// of the host's visible display frame.
		assertEquals((int) AdConfig.widthPx, popup.getWidth());
		assertEquals((int) AdConfig.heightPx, popup.getHeight());
		Rect frame = new Rect();
		host.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		assertEquals(frame.top, ((WindowManager.LayoutParams) adView.getRootView().getLayoutParams()).y);

		// next[i] follows the ad held for showTime[i] seconds: 101 for 5 s, then 102 for 4 s, then
		// 103 for 3 s, then 101 again. Each step checks that the ad is unchanged 0.1 s before its
		// time ends and has changed after it.
		int[] next = { 102, 103, 101 };
		int[] showTime = { 5, 4, 3 };
		for (int i = 0; i < next.length; i++) {
			int shown = shownId(adView);
			pass(showTime[i] - 0.1);
			until(() -> true);
			assertEquals(shown, shownId(adView));
			pass(0.1);
			int expected = next[i];
			until(() -> shownId(adView) == expected);
		}
		// Four shows, of 101, 102, 103 and 101, give four show logs, and the last one is the
		// second 101.
		until(() -> server.showLogs.size() == 4);
		assertEquals("101", server.showLogs.get(3).get("adid"));
		// the second 101 came from the file cache
		assertEquals(1, Collections.frequency(server.gets, "/body/101"));

		popup.close();
		assertFalse(popup.isShowing());
	}

	/**
	 * A host with no key in its manifest gives it in code; the key and colours given before
	 * show() are used; an unknown key asks again later.
	 */
	@Test
	public void unknownAppKeyShowsNoAdAndAsksAgain() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Clearing the meta-data removes the manifest's appkey, so only setAppKey supplies a key.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = null;
		FrameLayout parent = new FrameLayout(activity);
		activity.setContentView(parent);
		SuspensionAdView popup = new SuspensionAdView(activity, parent, 0, 0);
		popup.setAppKey(99);
		popup.setStartbackgroundColor(Color.RED);
		popup.setBackgroundTransparent(128);
		popup.show();
		// Settings made before show() are found in AdConfig.
		assertEquals(Color.RED, AdConfig.startBackgroundColor);
		assertEquals(128, AdConfig.backgroundAlpha);
		// The server does not know key 99, so the view shows nothing and waits RETRY_MS, 30 s,
		// before asking again.
		assertAsksAgainAfter(AdView.RETRY_MS / 1000);
		assertEquals("99", requests(1).get(0).get("appId"));
		assertEquals(0, ((AdView) popup.getContentView()).getChildCount());
	}

	/** -2 (no ad now) waits the seconds that the service gives. */
	@Test
	public void noAdNowWaitsTheGivenSeconds() throws Exception {
		start("app\t1234");
		Robolectric.buildActivity(ExampleHost.HostActivity.class).setup();
		assertAsksAgainAfter(AdServer.NO_AD_WAIT);
	}

	private void assertAsksAgainAfter(long seconds) throws Exception {
		// Waits for the first request and for its thread to end, so that the wait before the next
		// request has begun.
		until(() -> requests(1).size() == 1 && !FreshAdThread.running);
		pass(seconds - 1);
		until(() -> true);
		// For 30 seconds, for example, there is still one request after 29 s and there are two
		// after 30 s.
		assertEquals(1, requests(1).size());
		pass(1);
		until(() -> requests(1).size() == 2);
	}

	/** setBannerSize clamps; the popup waits until its parent is on screen. */
	@Test
	public void popupWaitsForItsParentToBeShown() throws Exception {
		// show() of earlier tests may still be timed: the newest popup is the one they show
		Thread.sleep(1500);
		until(() -> true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(activity);
		parent.setVisibility(View.GONE);
		activity.setContentView(parent);
		SuspensionAdView popup = new SuspensionAdView(activity, parent, 0, 0);
		// A width of 700 is brought down to 640 and a height of 50 is raised to 76.
		popup.setBannerSize(700, 50);
		assertEquals(640, AdConfig.designWidth, 0);
		assertEquals(76, AdConfig.designHeight, 0);
		popup.show();
		Thread.sleep(2000);
		until(() -> true);
		// The parent is GONE, so the popup is still not showing after the wait; once the parent is
		// visible, the popup shows.
		assertFalse(popup.isShowing());
		parent.setVisibility(View.VISIBLE);
		until(popup::isShowing);
	}
}
