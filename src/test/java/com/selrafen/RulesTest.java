/*
 * Robolectric checks of small SDK rules that need no ad service: parsing a device id, refusing
 * what is not an ad, and choosing which cached bodies FileCache drops.
 */
package com.selrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** DeviceInfo.init: a missing or non-numeric device id must not throw. */
	@Test
	public void deviceIdsThatAreNoNumberGiveZero() {
		assertEquals(0, Util.toLong(null));
		assertEquals(0, Util.toLong("a1b2"));
		assertEquals(358240051111110L, Util.toLong("358240051111110"));
	}

	/** FreshAdThread reports 300 for a head or body that does not parse. */
	@Test
	public void whatIsNoAdParsesToNull() {
		assertNull(AdParser.parseHead("<html>"));
		assertNull(AdParser.parseBody("{\"AdId\":7}"));
	}

	/** Past its limit the file cache drops the bodies used longest ago. */
	@Test
	public void cacheDropsTheLeastRecentlyUsedBodies() throws Exception {
		FreshAdThread.appContext = RuntimeEnvironment.getApplication();
		File dir = FreshAdThread.appContext.getFilesDir();
		for (int i = 0; i < FileCache.LIMIT; i++) {
			File body = new File(dir, i + ".ad");
			body.createNewFile();
			// File 0 gets time 50,000,000, later than file 1's 1,000,000 and file 2's 2,000,000,
			// so file 1 is the oldest even though file 0 was created first.
			body.setLastModified(1000000L * (i == 0 ? 50 : i));
		}
		// Reserving one more file past LIMIT drops only the oldest, file 1.
		FileCache.reserve("new.ad");
		assertNull(FileCache.find("1"));
		assertNotNull(FileCache.find("0"));
		assertNotNull(FileCache.find("2"));
	}
}
