/*
 * Writes a 4000-byte dump into the crash-report folder and stores a token and login id, then
 * checks what uploadCrashReport does. With the TLS server on port 443, it sends one POST carrying
 * device, build and login fields plus a zip of the dump, then empties the folder and skips a
 * second dump written soon after. With no server, the dump stays and no zip is left.
 */
package com.meldenix.threekingdoms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;

public class CrashReportTest extends GameHarness {
	File report;
	byte[] dump = new byte[4000];

	@Before
	public void writeReport() throws Exception {
		Arrays.fill(dump, (byte) 'c');
		report = new File(ThreeKingdoms.getCrashReportPath(), "game.dmp");
		Files.write(report.toPath(), dump);
		// These two preferences are the values expected in the query as token=tk and access_id=42.
		game.getSharedPreferences(ThreeKingdoms.localDataPref, 0).edit().putString("token", "tk").putString("loginId", "42").commit();
	}

	@Test
	public void uploadPostsZippedReportOnceAnHourAndRemovesIt() throws Exception {
		serve(443, new byte[0]);
		// uploadCrashReport starts its own thread, and runAndJoin waits for it so the asserts see
		// a finished upload.
		runAndJoin(ThreeKingdoms::uploadCrashReport);
		assertEquals(1, requests.size());
		String request = requests.get(0);
		assertTrue(request, request.startsWith("POST /android/crashlog.do?"));
		for (String field : new String[] {"mac_addr=", "token=tk", "access_id=42", "device=", "android_version=",
				"version=1.0", "file_name=game.dmp.zip", "last_modified="}) {
			assertTrue(field, request.contains(field));
		}
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(lastBody));
		assertEquals("game.dmp", zip.getNextEntry().getName());
		assertArrayEquals(dump, zip.readAllBytes());
		assertEquals(0, new File(ThreeKingdoms.getCrashReportPath()).list().length);
		// A new dump written straight after a successful upload must not be sent. The request
		// count stays at one.
		Files.write(report.toPath(), dump);
		runAndJoin(ThreeKingdoms::uploadCrashReport);
		assertEquals(1, requests.size());
	}

	@Test
	public void trackerDownKeepsReportDropsZip() throws Exception {
		// No serve call, so the upload cannot connect.
		runAndJoin(ThreeKingdoms::uploadCrashReport);
		assertArrayEquals(new String[] {"game.dmp"}, new File(ThreeKingdoms.getCrashReportPath()).list());
	}
}
