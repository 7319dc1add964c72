/*
 * Drives ThreeKingdoms' channel-SDK entry points against the GuestQySDK the game creates. It
 * checks the static login state those calls leave behind, and uses sdkCalls to check the order of
 * calls the SDK logged.
 */
package com.meldenix.threekingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class ChannelSdkTest extends GameHarness {
	/**
	 * Returns the messages logged under the GuestQySDK tag, in order. Robolectric clears ShadowLog
	 * between tests, so the list begins with this test's init.
	 */
	static List<String> sdkCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GuestQySDK")) calls.add(item.msg);
		return calls;
	}

	@Test
	public void loginTokenUserinfoLogout() {
		ThreeKingdoms.loginInstance("{}");
		String session = ThreeKingdoms.sessionid;
		assertFalse(ThreeKingdoms.uid.isEmpty());
		// The guest login sets username equal to uid, so getUserName returns the uid.
		assertEquals(ThreeKingdoms.uid, ThreeKingdoms.getUserName());
		// This call must reach updateAccessToken, which draws a fresh UUID, so the session id
		// changes.
		ThreeKingdoms.valid360AccessToken();
		assertNotEquals(session, ThreeKingdoms.sessionid);
		ThreeKingdoms.sendUserinfo("{\"level\":3}");
		assertTrue(sdkCalls().contains("sendUserinfo {\"level\":3}"));
		ThreeKingdoms.logoutInstance();
		// Logout sets username to null and sessionid to "", so both are checked.
		assertNull(ThreeKingdoms.getUserName());
		assertEquals("", ThreeKingdoms.sessionid);
	}

	@Test
	public void rechargeEndsUnpaid() {
		// Clearing the static first shows that "unpaid" comes from this recharge, not from an
		// earlier test.
		ThreeKingdoms.rechargestatus = "";
		ThreeKingdoms.rechargeInstance("{\"amount\":6}");
		assertEquals("unpaid", ThreeKingdoms.rechargestatus);
	}

	@Test
	public void lifecycleReachesSdk() {
		// Setup already logged init and onResume. Pausing, stopping and destroying must add
		// exactly the other three, in this order.
		controller.pause().stop().destroy();
		assertEquals(List.of("init", "onResume", "onPause", "onStop", "destory"), sdkCalls());
	}

	@Test
	public void backKeyAsksSdkThenDialogCancelKeepsAndConfirmEnds() throws Exception {
		// Cancel goes first so that the same activity is still running for the second back press,
		// which confirms and finishes it.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			// The click's work is posted to the main looper, and idling runs it before isFinishing
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, game.isFinishing());
		}
		// The guest SDK's onExit returns false, which is why the game shows its own dialog.
		assertTrue(sdkCalls().contains("onExit"));
	}
}
