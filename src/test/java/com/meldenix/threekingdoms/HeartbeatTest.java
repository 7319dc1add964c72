/*
 * Runs the started HeartbeatService with a 100 ms interval. Each startHeartBeat call must switch
 * the token the next beat carries. Input that is not JSON must leave url and token as they were,
 * and destroying the service must clear isStart.
 */
package com.meldenix.threekingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class HeartbeatTest extends GameHarness {
	@Test
	public void beatsCarryTheGivenTokenUntilDestroyed() throws Exception {
		HeartbeatService.interval = 100;
		// Builds the service from the start request the game made during setup, as Android would.
		ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class,
				shadowOf(app).getNextStartedService()).create();
		String url = "http://127.0.0.1:" + serve(0, new byte[0]) + "/hb";
		ThreeKingdoms.startHeartBeat("{\"url\":\"" + url + "\",\"token\":\"t1\"}");
		waitFor(() -> requests.contains("GET /hb?token=t1"));
		ThreeKingdoms.startHeartBeat("{\"url\":\"" + url + "\",\"token\":\"t2\"}");
		waitFor(() -> requests.contains("GET /hb?token=t2"));
		ThreeKingdoms.startHeartBeat("not json");
		assertEquals(url, HeartbeatService.loginurl);
		assertEquals("t2", HeartbeatService.logintoken);
		service.destroy();
		assertFalse(HeartbeatService.isStart);
	}
}
