/*
 * Runs a background thread from onCreate until onDestroy that sends a GET with the current token
 * to the static loginurl every interval milliseconds. Other code may change loginurl and
 * logintoken at any time. The thread reads both afresh on each round, so a new token goes out with
 * the next beat. onDestroy interrupts the thread and clears isStart.
 */
package com.meldenix.threekingdoms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 心跳服务: 运行期间每隔 interval 毫秒向登录服务器 loginurl 发送一次带 token 的请求.
 */
public class HeartbeatService extends Service {
	public static boolean isStart = false;
	public static String loginurl = "";
	public static String logintoken = "";
	static long interval = 30 * 1000;

	private Thread beater;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		beater = new Thread() {
			@Override
			public void run() {
				while (!isInterrupted()) {
					// With no url set, the request is skipped but the thread still sleeps, so it
					// idles until a url arrives.
					if (loginurl != null && loginurl.length() > 0) {
						beat(loginurl, logintoken);
					}
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		beater.start();
	}

	private static void beat(String url, String token) {
		try {
			String sep = url.contains("?") ? "&" : "?";
			HttpURLConnection conn = (HttpURLConnection) new URL(url + sep + "token=" + URLEncoder.encode(token, "utf-8")).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Reading the response code makes the request go out; the body is ignored. A failure
			// is only logged, and the next round tries again.
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			Log.e("heartbeat", "beat failed: " + e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		beater.interrupt();
		isStart = false;
	}
}
