/*
 * Holds process-wide settings as mutable static strings: the build's channel, version and
 * platform, device fields that stay empty strings until filled, and the image-name receiver's host
 * and port.
 */
package com.meldenix.threekingdoms;

public class Constants {
	// 本包的渠道、版本和平台
	public static String coop = "meldenix";
	public static String version = "1.0";
	public static String platform = "android";

	// 设备信息, 由 ThreeKingdoms.initMobile() 填写
	public static String imei = "";
	public static String imsi = "";
	public static String mobilenum = "";
	public static String mac = "";
	public static String network = "";
	public static String device = "";
	public static String serialNo = "";
	public static String androidid = "";

	// 图片名接收服务器的地址 (主机:端口)
	public static String receiverHost = "203.0.113.10:13577";
}
