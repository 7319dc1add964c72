/*
 * Checks what a normal launch leaves behind. The GL view comes first in the content frame, with
 * the shared web layer over it. HeartbeatService is asked to start once, even after a second
 * launch. GuestQySDK is created and logs init first. Device info comes out as JSON built from
 * Constants and Build.
 */
package com.meldenix.threekingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.ViewGroup;

import com.meldenix.coop.GuestQySDK;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends GameHarness {
	@Test
	public void startShowsGameAndWebLayerStartsHeartbeatOnceAndSdk() {
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(ThreeKingdoms.m_webLayout, content.getChildAt(1));
		assertEquals(HeartbeatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// A second activity in the same process must not ask for the heartbeat service again.
		Robolectric.buildActivity(ThreeKingdoms.class).setup();
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(ThreeKingdoms.qysdk instanceof GuestQySDK);
		assertEquals("init", ShadowLog.getLogsForTag("GuestQySDK").get(0).msg);
	}

	@Test
	public void mobileInfoHoldsBuildAndDevice() throws Exception {
		JSONObject info = new JSONObject(ThreeKingdoms.getMobileInfo());
		assertEquals(Constants.coop, info.getString("coop"));
		assertEquals(Constants.version, info.getString("version"));
		assertEquals("android", info.getString("platform"));
		assertEquals(Build.MODEL, info.getString("device"));
		assertEquals(Build.VERSION.RELEASE, info.getString("androidversion"));
		// imei is present in the JSON as an empty string, not left out.
		assertEquals("", info.getString("imei"));
	}
}
