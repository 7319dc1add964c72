/*
 * Checks three small ThreeKingdoms calls. copyToBoard leaves only the last text on the clipboard.
 * sendImageName sends a GET with the file name to Constants.receiverHost. Cancelling showExit's
 * dialog closes it and keeps the game running.
 */
package com.meldenix.threekingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExitClipboardTest extends GameHarness {
	@Test
	public void clipboardKeepsLastText() {
		ThreeKingdoms.copyToBoard("abc");
		ThreeKingdoms.copyToBoard("组队");
		assertEquals("组队", app.getSystemService(ClipboardManager.class).getText().toString());
	}

	@Test
	public void imageNameReachesReceiver() throws Exception {
		// Points receiverHost at a local server on a free port, which serve returns.
		Constants.receiverHost = "127.0.0.1:" + serve(0, new byte[0]);
		runAndJoin(() -> ThreeKingdoms.sendImageName("a.png"));
		assertEquals("GET /qyreceiver/test/wjj.jsp?filename=a.png", requests.get(0));
	}

	@Test
	public void showExitCancelKeepsGame() {
		ThreeKingdoms.showExit();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("主人，是否要退出？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The click's work runs on the main looper, so it is idled before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
	}
}
