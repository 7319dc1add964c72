/*
 * Checks ThreeKingdoms' reminder calls through Robolectric's alarm and notification shadows.
 * Adding two reminders and cancelling one leaves one alarm, whose intent posts its text as
 * notification 0 once run through NotificationService. A new launch clears that notice, and
 * cancelAllNotification clears any posted one. isTopActivity turns true once a running task shows
 * ThreeKingdoms on top.
 */
package com.meldenix.threekingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends GameHarness {
	@Test
	public void dueReminderIsPostedCancelledOneIsNot() {
		// Id and time go in as JSON strings. Cancelling id 6 must remove only the alarm added with
		// that id.
		ThreeKingdoms.addNotification("{\"id\":\"5\",\"time\":\"3\",\"info\":\"五号提醒\"}");
		ThreeKingdoms.addNotification("{\"id\":\"6\",\"time\":\"4\",\"info\":\"六号提醒\"}");
		ThreeKingdoms.cancelOneNotification("{\"id\":\"6\"}");
		List<ShadowAlarmManager.ScheduledAlarm> due = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(1, due.size());
		// The alarm's PendingIntent holds the service intent, so starting the service with it does
		// what the alarm would do when it fires.
		Robolectric.buildService(NotificationService.class, shadowOf(due.get(0).operation).getSavedIntent()).create().startCommand(0, 1);
		ShadowNotificationManager posted = shadowOf(app.getSystemService(NotificationManager.class));
		assertEquals("五号提醒", posted.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Opening the game again must clear notification 0.
		Robolectric.buildActivity(ThreeKingdoms.class).setup();
		assertNull(posted.getNotification(0));
	}

	@Test
	public void cancelAllClearsPosted() {
		app.getSystemService(NotificationManager.class).notify(7, new Notification());
		ThreeKingdoms.cancelAllNotification();
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void topActivityIsOursOnlyWhenOnTop() {
		// No running task has been set yet, so the answer is false.
		assertFalse(NotificationService.isTopActivity(game));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(game, ThreeKingdoms.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
		assertTrue(NotificationService.isTopActivity(game));
	}
}
