/*
 * Stand-in for the channel's sign-in and billing SDK (not rebuilt): signs in a guest of this device,
 * answers every recharge unpaid, and logs each call it gets.
 */
package com.meldenix.coop;

import android.app.Activity;
import android.util.Log;

import com.meldenix.threekingdoms.Constants;
import com.meldenix.threekingdoms.ThreeKingdoms;

import java.util.UUID;

public class GuestQySDK extends QySDKWrapper {
	private static final String TAG = "GuestQySDK";
	String userinfo = "";

	@Override
	public void init(Activity activity) {
		Log.i(TAG, "init");
	}

	@Override
	public void login(String params) {
		ThreeKingdoms.uid = "guest" + Integer.toHexString((Constants.imei + Constants.androidid + Constants.serialNo).hashCode());
		ThreeKingdoms.sessionid = UUID.randomUUID().toString();
		ThreeKingdoms.username = ThreeKingdoms.uid;
		Log.i(TAG, "login " + ThreeKingdoms.uid);
		ThreeKingdoms.questLogin("{\"uid\":\"" + ThreeKingdoms.uid + "\",\"sessionid\":\"" + ThreeKingdoms.sessionid
				+ "\",\"username\":\"" + ThreeKingdoms.username + "\"}");
	}

	@Override
	public void logout() {
		ThreeKingdoms.uid = "";
		ThreeKingdoms.sessionid = "";
		ThreeKingdoms.username = null;
		Log.i(TAG, "logout");
		ThreeKingdoms.questLogout();
	}

	@Override
	public void recharge(String params) {
		ThreeKingdoms.rechargestatus = "unpaid";
		Log.i(TAG, "recharge unpaid " + params);
	}

	@Override
	public void updateAccessToken() {
		ThreeKingdoms.sessionid = UUID.randomUUID().toString();
		Log.i(TAG, "updateAccessToken");
	}

	@Override
	public void sendUserinfo(String params) {
		userinfo = params;
		Log.i(TAG, "sendUserinfo " + params);
	}

	@Override
	public boolean onExit() {
		Log.i(TAG, "onExit");
		return false;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
	}

	@Override
	public void destory() {
		Log.i(TAG, "destory");
	}
}
