/*
 * Handles each start request once. It posts the intent's "info" text as notification id 0, which
 * opens ThreeKingdoms when tapped and is cleared by that tap. It then stops itself for that start
 * id. Because the id is fixed, a new reminder replaces one still showing. isTopActivity is a
 * separate check that only looks at the newest running task.
 */
package com.meldenix.threekingdoms;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.util.List;

/**
 * 定时通知: 闹钟到时启动本服务, 以 id 0 发出内容为 info 的通知.
 */
public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String info = intent.getStringExtra("info");
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = info;
		notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.push);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, ThreeKingdoms.class), 0);
		notification.setLatestEventInfo(this, "君临三国", info, pi);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(0, notification);
		stopSelf(startId);
		// Not sticky, so the system does not restart the service with a null intent, which
		// getStringExtra above would fail on.
		return START_NOT_STICKY;
	}

	/** 本应用的 Activity 是否在运行任务的最上面 */
	public static boolean isTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single newest task is asked for. An empty or null list means the answer is
		// false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty()
				&& context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}
}
