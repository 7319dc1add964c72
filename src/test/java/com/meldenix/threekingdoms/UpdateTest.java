/*
 * Checks updateGame. It downloads the url's file in the background behind a progress dialog and
 * sets isToInstall when done. The package installer starts on the next resume, not at once. An
 * unreachable server gives a toast and closes the dialog.
 */
package com.meldenix.threekingdoms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends GameHarness {
	@Test
	public void downloadsWithProgressAndInstallsOnResume() throws Exception {
		byte[] apk = new byte[300000];
		// Seeded bytes let the saved file be compared byte for byte.
		new Random(1).nextBytes(apk);
		ThreeKingdoms.updateGame("http://127.0.0.1:" + serve(0, apk) + "/update.apk");
		waitFor(() -> game.isToInstall);
		assertArrayEquals(apk, Files.readAllBytes(game.updateFile.toPath()));
		String progress = ((TextView) game.pd.findViewById(android.R.id.message)).getText().toString();
		// 300000 bytes over 1048576 is about 0.286, shown as 0.29M, so the text ends with the
		// total in megabytes.
		assertTrue(progress, progress.endsWith("M / 0.29M"));
		assertNull(shadowOf(game).getNextStartedActivity());
		// The install intent is only sent from the resume, so a pause and resume are needed here.
		controller.pause().resume();
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(game.updateFile), install.getData());
	}

	@Test
	public void unreachableServerShowsToastAndClosesProgress() throws Exception {
		// Nothing listens on localhost port 1, so the connection is refused.
		ThreeKingdoms.updateGame("http://127.0.0.1:1/update.apk");
		waitFor(() -> "获取服务器更新信息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(game.pd.isShowing());
	}
}
