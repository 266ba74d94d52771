/*
 * A JUnit base that gives every test its own AdServer on a free local port, resets the SDK's
 * static queue, ad list and design size, and stops the server afterwards. A test may swap the
 * catalog with start(String...), which replaces the server and points AdConfig.serviceUrl at the
 * new one; requests() then lists only what the new server received. until() pumps the main looper
 * while real time passes for HTTP answers, and pass() moves the looper's clock instead.
 */
package com.selrafen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.ExampleHost;
import stubs.AdServer;

/** Runs each test against a fresh stand-in ad service, in a host that has what ExampleHost gives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	AdServer server;

	@Before
	public final void startStandIn() throws Exception {
		start(Path.of("stubs/catalog.tsv"));
		ExampleHost.prepare();
		// the SDK's state is static and outlives a test
		while (AdQueue.size() > 0)
			AdQueue.removeFirst();
		AdViewFull.adItems = new ArrayList();
		AdConfig.designWidth = 640;
		AdConfig.designHeight = 96;
	}

	@After
	public final void stopStandIn() {
		server.stop();
	}

	/** Restarts the stand-in on a catalog of these lines. */
	final void start(String... catalog) throws Exception {
		Path file = Files.createTempFile("catalog", ".tsv");
		start(Files.write(file, Arrays.asList(catalog)));
	}

	private void start(Path catalog) throws Exception {
		if (server != null)
			server.stop();
		// Port 0 lets the system choose a port, and url() reads it back.
		server = new AdServer(0, catalog);
		AdConfig.serviceUrl = server.url();
	}

	/** Lets the UI thread run, with no ad time passing, until done holds (10 s at most). */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
		// One more idle runs what the last step posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets ad time pass. */
	static void pass(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** The id of the ad that an AdView or AdViewFull shows, 0 for none. */
	static int shownId(android.view.ViewGroup adView) {
		return adView.getChildCount() == 0 ? 0 : ((AdLayout) adView.getChildAt(0)).getHead().getAdId();
	}

	/** What the stand-in got asking for ads of a request type (1 banner, 2 full). */
	final List<Map<String, String>> requests(int type) {
		List<Map<String, String>> requests = new ArrayList<>();
		for (Map<String, String> request : server.requests)
			if (request.get("requestType").equals(String.valueOf(type)))
				requests.add(request);
		return requests;
	}
}
