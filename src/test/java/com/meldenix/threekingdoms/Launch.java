/*
 * Asserts nothing. It brings ThreeKingdoms through create, start, resume and visible, then starts
 * the heartbeat service the activity asked for. Finally it prints both content views, the service
 * name, the SDK class and the device info.
 */
package com.meldenix.threekingdoms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The start (not a test): Android's part, done by Robolectric, then the game's own code. */
@RunWith(GameHarness.Runner.class)
public class Launch {
	@Test
	public void start() {
		ThreeKingdoms game = Robolectric.buildActivity(ThreeKingdoms.class).create().start().resume().visible().get();
		Intent asked = shadowOf(game.getApplication()).getNextStartedService();
		// Flags 0 and start id 1 deliver the intent as a first, plain start.
		Robolectric.buildService(HeartbeatService.class, asked).create().startCommand(0, 1);
		ViewGroup content = game.findViewById(android.R.id.content);
		System.out.println("ThreeKingdoms resumed: views " + content.getChildAt(0).getClass().getSimpleName()
				+ " and " + content.getChildAt(1).getClass().getSimpleName()
				+ ", service " + asked.getComponent().getShortClassName() + ", sdk " + ThreeKingdoms.qysdk.getClass().getName()
				+ ", device " + ThreeKingdoms.getMobileInfo());
	}
}
