package com.selrafen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import example.ExampleHost;

public class FullAdTest extends StandInTest {

	/** The full-screen ad's bodies fill the AdViewFull; its position is kept apart. */
	@Test
	public void fullScreenAdFillsTheView() throws Exception {
		AdViewFull full = Robolectric.buildActivity(ExampleHost.HostActivity.class).setup().get().full;
		// 201 is the catalog's first full-screen ad, picked because the first full request sends
		// lastPosition -1.
		until(() -> shownId(full) == 201);
		AdLayout layout = (AdLayout) full.getChildAt(0);
		assertEquals(2, layout.getChildCount());
		assertEquals((int) (0.6f * full.getWidth()), layout.getChildAt(0).getLayoutParams().width);
		// the image's caption is drawn at the scale AdLayout derives (0 would hide it)
		TextView caption = (TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(1);
		assertEquals("Summer sale", caption.getText().toString());
		assertEquals(1, caption.getTextScaleX(), 0.01);
		assertEquals("-1", requests(2).get(0).get("lastPosition"));
		assertEquals("0", Util.getPreference(RuntimeEnvironment.getApplication(), "lastpositionfull"));
	}

	/** With no full-screen ad at the service nothing shows, not even an earlier one. */
	@Test
	public void noFullScreenAdShowsNothing() throws Exception {
		AdViewFull earlier = Robolectric.buildActivity(ExampleHost.HostActivity.class).setup().get().full;
		until(() -> shownId(earlier) == 201);
		// This catalog has no full line, so head() answers every full request with AdId -2.
		start("app\t1234", "banner\t103\t3\t3\tTEXT\t100\t\t\tWeather Now\t");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdViewFull full = new AdViewFull(activity);
		activity.setContentView(full);
		until(() -> requests(2).size() == 1);
		// Real time lets a late answer arrive, and until(() -> true) then runs whatever that
		// answer posted, before the view is checked.
		Thread.sleep(500);
		until(() -> true);
		assertEquals(0, full.getChildCount());
	}
}
