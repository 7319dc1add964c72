package com.meldenix.coop;

import android.app.Activity;

/**
 * 渠道 SDK 的包装: ThreeKingdoms 按 meta-data qysdk_class_name 创建其子类.
 */
public abstract class QySDKWrapper {
	/**
	 * ChannelSdkTest expects the calls init, onResume, onPause, onStop and destory, in that order.
	 * Overrides must keep the spelling destory.
	 */
	public abstract void init(Activity activity);
	public abstract void login(String params);
	public abstract void logout();
	public abstract void recharge(String params);
	public abstract void updateAccessToken();
	public abstract void sendUserinfo(String params);
	/** 返回 true 时由 SDK 处理退出, 否则游戏显示自己的退出对话框 */
	public abstract boolean onExit();
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onStop();
	public abstract void destory();
}
