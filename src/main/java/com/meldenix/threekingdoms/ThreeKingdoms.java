/*
 * Hosts a Cocos2d-x game activity and acts as its Java bridge: the static methods reach the single
 * live activity through the static threekingdom field that onCreate sets. onCreate must run first,
 * because it fills that field, the system service managers, the device values in Constants and the
 * SDK wrapper. Login, recharge, back-key and lifecycle calls all forward to that wrapper. Update
 * downloads run on a worker thread and report back to the UI thread through handler message codes
 * 1, 2, 3, 4 and 999. Local alarm notifications, a WebView laid over the game, and crash-dump
 * upload at most once an hour complete the class.
 */
package com.meldenix.threekingdoms;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldenix.coop.QySDKWrapper;
import com.meldenix.utils.ZipCompressor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeKingdoms extends Cocos2dxActivity{
	
	/**
	 *	全局变量
	 */
	public static ThreeKingdoms threekingdom = null;
	/**
	 * Full-screen layout added over the GL view in onCreate; openAndroidView and removeWebView
	 * swap m_webView in and out of it on the UI thread.
	 */
	static RelativeLayout m_webLayout;
	static WebView m_webView;
	static RelativeLayout topLayout;
	

	public static boolean flag = true;
	public static String uid = "";
	/**
	 * Set to null at the start of loginInstance, to an empty string by logoutInstance and to "0"
	 * on every onResume.
	 */
	public static String sessionid = "";
	public static String rechargestatus = "";
	public static String httpHost = "";
	private static final String crashFolderName = "kylin_crash";

	/**
	 * uploadCrashReport reads the stored token and loginId from this same preference file and
	 * records its lastUpload time there.
	 */
	public static String localDataPref = "Cocos2dxPrefsFile";		//cocos2dx 默认的偏好文件名

	public static String username;
	
	/**
	 * Chosen at runtime by class name in initQySDK and stays null until that succeeds; most
	 * lifecycle and account methods below call straight into it.
	 */
	static QySDKWrapper qysdk = null;
	static AlarmManager alarms = null;
	static NotificationManager manager = null;
	static ClipboardManager clipboard = null;
	
    static {
		 // Loads the native game library when the class is first initialised, so the native
		 // methods below can bind before any activity exists.
		 System.loadLibrary("ThreeKingdoms");
	}
    
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stored before anything else runs: the service start below and every static bridge method
        // reach the activity through this field.
        threekingdom = this;
		
		m_webLayout = new RelativeLayout(this);
		m_webLayout.setGravity(Gravity.CENTER_VERTICAL);
		m_webLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		
		// addContentView stacks this layout over the GL view set up by the superclass, so web
		// pages appear on top of the game.
		addContentView(m_webLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		initMobile();
		// Static, so it is fetched once per process and later activity instances reuse it.
		if(alarms==null) alarms = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
		// HeartbeatService.isStart keeps the service from being started twice in one process; it
		// is set here, right after startService.
		if(false == HeartbeatService.isStart){
			Intent intent = new Intent(ThreeKingdoms.threekingdom,HeartbeatService.class);
			threekingdom.startService(intent);
			HeartbeatService.isStart = true;
		}
		if(clipboard == null) clipboard = (ClipboardManager)ThreeKingdoms.threekingdom.getSystemService(Context.CLIPBOARD_SERVICE);
		try {
	        // The wrapper class name comes from the activity's meta-data key qysdk_class_name; if
	        // the meta-data or the key is absent, the exception is printed and qysdk keeps its old
	        // value.
	        ActivityInfo info = getPackageManager().getActivityInfo( 
	        getComponentName(), PackageManager.GET_META_DATA);
	        String qysdk_class_name = info.metaData.getString("qysdk_class_name");
	        initQySDK(qysdk_class_name);
	      } catch (Exception e) {
	        e.printStackTrace();
	      }

    }
    
    @Override
    protected void onDestroy() {
      super.onDestroy();
      qysdk.destory();
    }

    /**
     * Instantiates the named class through its no-arg constructor, casts it to QySDKWrapper and
     * initialises it with the activity; any failure, such as a missing class or wrong type, is
     * swallowed.
     */
    public void initQySDK(String qysdk_class_name) {
      try {
        qysdk = (QySDKWrapper)Class.forName(qysdk_class_name).newInstance();
        qysdk.init(threekingdom);
      } catch (Exception e) {
      }
    }
    
	/**
	 * Bound to functions in the native library loaded by the static block.
	 */
	public static native void questLogin(String x);
	public static native void questLogout();
	public static native void refreshGame();
	public static native String getHttpHost();

	/**
	 * Expects JSON with url and token. If parsing fails, the exception is swallowed; if only token
	 * is missing, HeartbeatService keeps the new url but its old token, because url is assigned
	 * first.
	 */
	public static  void startHeartBeat(String caStr){
		try{
			JSONObject jsonobj = new JSONObject(caStr);
			HeartbeatService.loginurl = jsonobj.getString("url");
			HeartbeatService.logintoken = jsonobj.getString("token");
		}catch(Exception e){
		}
	}

	/**
	 * Safe to call off the UI thread: it only stores the url and posts message 1, so downLoadApk
	 * runs on the thread that created handler, which is the main thread.
	 */
	@SuppressLint("HandlerLeak") public static void updateGame(String caStr){
		try{
			threekingdom.update_url = caStr;
			Message message = new Message();
			message.what = 1;
			threekingdom.handler.sendMessage(message);
			
		}catch(Exception e){
		}
	}
	
	/**
	 * Clears every notification this app posted, including the update ones with id 100000, but
	 * leaves scheduled alarms in place.
	 */
	public static void cancelAllNotification(){
		manager.cancelAll();
	}
	
	
	/**
	 * To cancel, the PendingIntent must match the one from addNotification: same service class and
	 * request code Integer.parseInt(id). Extras are not compared, so only the id matters. A
	 * non-numeric id throws NumberFormatException, which is swallowed.
	 */
	public static void cancelOneNotification(String caStr){
		try{
			JSONObject jsonobj = new JSONObject(caStr);
			String id = jsonobj.getString("id");
			Intent intent = new Intent(threekingdom,NotificationService.class);
			intent.putExtra("id", id);
			PendingIntent pendingIntent = PendingIntent.getService(threekingdom, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarms.cancel(pendingIntent);
		}catch(Exception e){
		}
	}
	/**
	 * Uses the android.text ClipboardManager fetched in onCreate, so it needs onCreate to have
	 * run.
	 */
	public static void copyToBoard(String inputValue){
		clipboard.setText(inputValue);
	}
	
	//	设置到时间通知 见JNI 函数
	public static void addNotification(String caStr){
		// Input looks like {"id":"7","time":"60","info":"..."}: time is seconds from now, so 60
		// fires at currentTimeMillis()+60000 with RTC_WAKEUP. The id doubles as the request code,
		// so a second call with the same id replaces the earlier alarm and, through
		// FLAG_UPDATE_CURRENT, its info extra. Only JSONException is caught; a non-numeric id or
		// time throws NumberFormatException to the caller.
		try{
			JSONObject jsonobj = new JSONObject(caStr);
			String id = jsonobj.getString("id");
			String time = jsonobj.getString("time");
	    	String info = jsonobj.getString("info");
	    	Intent intent = new Intent(threekingdom,NotificationService.class);
	    	intent.putExtra("id", id);
	    	intent.putExtra("info", info);
	    	PendingIntent pendingIntent = PendingIntent.getService(threekingdom, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	long timenow = System.currentTimeMillis();
	    	alarms.set(AlarmManager.RTC_WAKEUP, timenow+Long.parseLong(time)*1000, pendingIntent);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// The chooser below asks for RGB565 colour, no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// ThreeKingdoms should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public static void openAndroidView(final String url) {
		// Posted to the UI thread because views may only be touched there; any earlier WebView is
		// removed first, so the layout holds at most one.
		threekingdom.runOnUiThread(new Runnable() {
			public void run() {
				
				if(m_webView != null)
					m_webLayout.removeView(m_webView);
				
				m_webView = new WebView(threekingdom);
				m_webView.setBackgroundColor(Color.TRANSPARENT);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.bottomMargin = 0;
				m_webView.setLayoutParams(params);
				m_webLayout.addView(m_webView);
				m_webView.requestFocus();
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					m_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
				
				m_webView.setFocusableInTouchMode(true);
				m_webView.setVerticalScrollBarEnabled(false);
				m_webView.setHorizontalScrollBarEnabled(false);
				WebSettings webSettings = m_webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAllowFileAccess(true);
				// A random number is appended as an extra parameter so each load has a distinct
				// URL; joining it with & presumes url already carries a query string.
				String httpHostUrl = url + "&random=" + Math.random();
				
				m_webView.loadUrl(httpHostUrl);
				
				// Returning true from shouldOverrideUrlLoading means links clicked inside the page
				// are not followed; only the initial loadUrl navigates.
				m_webView.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						return true;
					}
				});
			}
		});
	}
	
	/**
	 * Runs on the UI thread and clears m_webView, so the next openAndroidView starts from an empty
	 * layout.
	 */
	public static void removeWebView(){
		threekingdom.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				m_webLayout.removeView(m_webView);
				m_webView = null;
			}
		});
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public static void openSlideWebview(String url) {
		Intent intent = new Intent();
		intent.setClass(getContext(), InsideWebview.class);
		String _url = url+"&random="+Math.random();
		intent.putExtra("url", _url);
		getContext().startActivity(intent);
	}
	
	/**
	 * Reads the ro.serialno system property by reflection on
	 * android.os.SystemProperties.get(String); any reflection failure leaves the empty string.
	 * Passing the Class object as the receiver works because get is static, so invoke ignores it.
	 */
	private static String getSerialNo(){
		String serial = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String)(get.invoke(c, "ro.serialno"));
		} catch (Exception e) {
		}
		return serial;
	}
	TelephonyManager tm = null;
	WifiManager wifi = null;
	/**
	 * Needs a live context for the telephony and Wi-Fi services; it fills Constants for
	 * getMobileInfo and the crash upload. Only imei is turned from null into ""; imsi, mac and
	 * mobilenum can stay null. The network type is stored as its integer code in text, e.g. "13".
	 */
	public void initMobile(){
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		Constants.androidid = Settings.System.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Constants.serialNo = getSerialNo();
		Constants.imei = tm.getDeviceId();
        if(Constants.imei == null) Constants.imei="";
		Constants.imsi = tm.getSubscriberId();
		WifiInfo info = wifi.getConnectionInfo();
		Constants.mac = info.getMacAddress();
		Constants.network = tm.getNetworkType()+"";
		Constants.mobilenum = tm.getLine1Number();
		Constants.device = android.os.Build.MODEL;
	}
	/**
	 * Builds a flat JSON object from the values cached in Constants plus the OS release string. In
	 * org.json, putting a null value removes the key instead of failing, so a missing imsi simply
	 * leaves that key out.
	 */
	public static String getMobileInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("coop", Constants.coop);
			obj.put("version", Constants.version);
			obj.put("platform", Constants.platform);
			obj.put("imei", Constants.imei);
			obj.put("imsi", Constants.imsi);
			obj.put("mobilenum", Constants.mobilenum);
			obj.put("mac", Constants.mac);
			obj.put("network", Constants.network);
			obj.put("device", Constants.device);
			obj.put("serialno", Constants.serialNo);
			obj.put("androidid", Constants.androidid);
			obj.put("androidversion", android.os.Build.VERSION.RELEASE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override//后退键
	public boolean dispatchKeyEvent(KeyEvent event){
		// Acts only on key release, so one back press triggers once. The wrapper's onExit gets the
		// first say, and the built-in dialog appears only when it returns false; the event still
		// goes to the superclass either way.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
			if(!qysdk.onExit())
				showExitDialog();
		}
		return super.dispatchKeyEvent(event);
	}

	
	/**
	 * Confirm calls exit, which kills the process; cancel only closes the dialog.
	 */
	protected void showExitDialog(){
		String message = "是否退出游戏?", title = "提示", confirm = "确定", cancel = "取消";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(confirm, new android.content.DialogInterface.OnClickListener(){
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				exit();
			}
        });
		builder.setNegativeButton(cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	public void exit(){
		android.os.Process.killProcess(android.os.Process.myPid());
		this.finish();
	}					
	
	/**
	 * Clears sessionid to null before passing params to the wrapper, then blocks the calling
	 * thread for 500 ms. It always returns an empty string, so the return value carries no login
	 * result.
	 */
	public static String loginInstance(final String params) {
				flag = true;
				sessionid = null;
				qysdk.login(params);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}		
		return "";
	}

	/**
	 * Resets sessionid to an empty string rather than null as loginInstance does; always returns
	 * an empty string.
	 */
	public static String logoutInstance() {
		qysdk.logout();
		sessionid = "";
		return "";
	}

	/**
	 * Logs the raw params at error level, then passes them unchanged to the wrapper.
	 */
	public static void rechargeInstance(final String params) {
		Log.e("cocos2d-x debug info",params);
		qysdk.recharge(params);
	}

	// 根据扩展名取得文件的 MIME 类型
	private String getMIMEType(final File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		// 非 apk 类型补上通配子类型
		if (!end.equals("apk")) {
			type += "/*";
		}
		return type;
	}
	
	//添加 更新方法 
	//由于下载数据时要显示进度，更新操作无法在UI线程中完成，使用handler消息 
	String update_url = "";
	String updatemessage = ""; 
	/**
	 * Created by downLoadApk on the UI thread; the download thread sets its progress and message 4
	 * updates its text.
	 */
	ProgressDialog pd = null; 
	/**
	 * Created on the main thread as an instance field, so each message is handled on the UI
	 * thread. Code 1 starts the download, 2 and 3 show failure toasts, 4 refreshes the size text,
	 * and 999 finishes a completed download.
	 */
	Handler handler = new Handler() { 
		
		
		
		@Override 
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			switch (msg.what) { 
			case 1://开始下载更新 
				downLoadApk();
				
				break; 
			case 2:
				Toast.makeText(ThreeKingdoms.this.getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show(); 
				break;
			case 3:
				Toast.makeText(ThreeKingdoms.this.getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show(); 
				break;
			case 4:
				// Turns byte counts into megabytes with two decimals; e.g. 1572864 of 5242880
				// bytes shows 1.50M / 5.00M.
				DecimalFormat  df = new DecimalFormat("##0.00");
				float progress = downloadProgress/(1024f*1024);
				float maxProgress= maxDownloadProgress/(1024f*1024);
				pd.setMessage("正在下载 -> "+df.format(progress)+"M / "+ df.format(maxProgress)+"M" );
				break;
			// Sent by the download thread after updateFile is set; it swaps the ongoing
			// notification for an auto-cancel one whose tap opens the APK in the installer.
			case 999:
				try {
					NotificationManager manager = (NotificationManager) ThreeKingdoms.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification();
					notification.icon = R.drawable.icon;
					notification.tickerText = ThreeKingdoms.getContext().getString(R.string.update_notification);
			        notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.push);
			        notification.flags = Notification.FLAG_AUTO_CANCEL;
					
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
					notification.audioStreamType=Notification.STREAM_DEFAULT;
					// Request code and notification id 100000 match those in downLoadApk, so this
					// notification takes the place of the ongoing one.
					PendingIntent pi = PendingIntent.getActivity(threekingdom, 100000, intent, 0);
					notification.setLatestEventInfo(getContext(), "君临三国", "君临三国下载完成", pi);
					manager.notify(100000, notification);
					
					// Installs at once only when this app's activity is on top; otherwise it sets
					// isToInstall so onResume starts the install when the user returns.
					if(NotificationService.isTopActivity(threekingdom)){
						installApk();
					}else{
						isToInstall = true;
					}
				} catch (Exception e) { 
					e.printStackTrace(); 
				} 
				break;
			} 
		} 
	};
	/**
	 * Set when a download finishes while the app is in the background; onResume consumes it once.
	 */
	boolean isToInstall = false;
	File updateFile = null;	//下载得到的 apk

	
	/**
	 * Static because the static getFileFromServer writes them from the worker thread, while
	 * message 4 reads them on the UI thread. maxDownloadProgress holds Content-Length, which is -1
	 * when the server sends none.
	 */
	static int downloadProgress = 0;
	static int maxDownloadProgress = 0;
	//下载更新
	
	protected void downLoadApk() { 
		// Not cancelable, so it stays up until the worker thread dismisses it on success or
		// failure.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("主人,正在为您下载更新...");
		pd.setCancelable(false);  
		pd.show(); 
		JSONObject json = new JSONObject();
		try {
			json.put("id", "100000");
			json.put("time", "1");
			json.put("info", getContext().getString(R.string.update_notification));
		} catch (JSONException e2) {
			e2.printStackTrace();
		} 
		try { 
			// Posts an ongoing, non-clearable notification with id 100000 whose tap brings back
			// this activity; message 999 later replaces it.
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = R.drawable.icon;
			notification.tickerText = getContext().getString(R.string.update_notification);
			notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.push);
			notification.flags = Notification.FLAG_NO_CLEAR;
			notification.audioStreamType=Notification.STREAM_DEFAULT;
			PendingIntent pi = PendingIntent.getActivity(this, 100000,
					new Intent(ThreeKingdoms.threekingdom,ThreeKingdoms.class), 0);
			//修改通知栏显示时间和内容 
			notification.setLatestEventInfo(this, "君临三国", getContext().getString(R.string.update_notification), pi);
			manager.notify(100000, notification); 
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
		// Network and file I/O run on a separate thread, and results come back only as handler
		// messages; any exception ends in message 2.
		new Thread() { 
			@Override 
			public void run() { 
				try { 
					updateFile = ThreeKingdoms.getFileFromServer(
							threekingdom,update_url,pd,handler); 
					Message msg = new Message(); 
					msg.what = 999; 
					handler.sendMessage(msg);
					
					pd.dismiss();//结束掉进度条对话框 
				} catch (Exception e) { 
					pd.dismiss();
					Message msg = new Message(); 
					msg.what = 2; 
					handler.sendMessage(msg);
					e.printStackTrace(); 
				} 
			} 
		}.start(); 
	} 
	
	//安装apk 
	protected void installApk() { 
		// Hands the downloaded file to the system installer through ACTION_VIEW with the APK MIME
		// type; updateFile must already be set by a finished download.
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		Log.e("install","installapk");
		intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
		startActivity(intent);
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A pending install starts before the SDK resume, so the installer opens as soon as the
		// user comes back.
		if(isToInstall){
			isToInstall = false;
			installApk();
		}
		/**
		 *	加入所有需要onresume 的sdk
		 */
		flag = true;
		// Every resume resets flag to true and sessionid to "0", overwriting what login set.
		sessionid = "0";
		qysdk.onResume();
	}
	
	
	 /**
	  * Runs on the worker thread and saves to update.apk in an external folder when storage is
	  * mounted, otherwise in the app's files directory, replacing any earlier file. Bytes are
	  * copied in 1 KB reads; each read updates the dialog, and every 25th read (about 25 KB) posts
	  * message 4. The streams are closed in finally, so a failed read still releases the file.
	  */
	 public static File getFileFromServer(Context context, String path, ProgressDialog pd, Handler handler) throws Exception{  
		//如果相等的话表示当前的sdcard挂载在手机上并且是可用的  
		  
		 File file;
	        if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){  
	        	file = new File("/sdcard/jdoe/");
	        	if(!file.exists())
	        		file.mkdir();
	        } else {  
	        	file = context.getFilesDir();
	        }  
	        URL url = new URL(path);  
	        HttpURLConnection conn =  (HttpURLConnection) url.openConnection();  
	        // Only the connect timeout is set, to 5 seconds; no read timeout is set here.
	        conn.setConnectTimeout(5000);  
	        //获取到文件的大小   
	        maxDownloadProgress = conn.getContentLength();
	        pd.setMax(conn.getContentLength());  
	        InputStream is = conn.getInputStream();  
	        File apkFile = new File(file,"update.apk");
	        FileOutputStream fos = new FileOutputStream(apkFile);  
	        BufferedInputStream bis = new BufferedInputStream(is);  
	        byte[] buffer = new byte[1024];  
	        int len ;  
	        int total=0;  
	        int counter = 0;
	        try {
	        while((len =bis.read(buffer))!=-1){  
	            fos.write(buffer, 0, len);  
	            total+=len;  
	            counter ++;
	            downloadProgress = total;
	            //获取当前下载量  
	            pd.setProgress(total);
	            if(counter==0 || counter % 25 == 0){
	            	Message msg = new Message();
	            	msg.what = 4;
	            	handler.sendMessage(msg);
	            }
	        }  
	        } finally {
	        fos.close();  
	        bis.close();  
	        is.close();  
	        }
	        return apkFile; 
	    } 
	 /**
	  * 显示退出对话框
	  */
	 public static void showExit(){
		 // Unlike showExitDialog, confirming here calls restartPackage on this app's package and
		 // then System.exit(0).
		 AlertDialog.Builder builder = new AlertDialog.Builder(ThreeKingdoms.threekingdom);
			builder.setMessage("主人，是否要退出？");
			builder.setTitle("退出游戏");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.e("jdoe","确认退出");
					ActivityManager am = (ActivityManager)ThreeKingdoms.threekingdom.getSystemService(Context.ACTIVITY_SERVICE);
					am.restartPackage(threekingdom.getApplication().getPackageName());
					System.exit(0);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.e("jdoe","取消退出");
				}
			});
			builder.create().show();
	 }
	 
	 public static String getUserName(){
		 return username;
	 }
	 
	 /**
	  * Uses a kylin_crash folder under external storage when it is mounted, otherwise under the
	  * cache directory. It creates the folder if it is absent and returns the path.
	  */
	 public static String getCrashReportPath() {
		String dirName;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			dirName = Environment.getExternalStorageDirectory().getPath() + "/"
					+ crashFolderName;
		} else {
			dirName = threekingdom.getCacheDir() + "/" + crashFolderName;
		}
		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdir();
		}
		Log.i("crash", dirName);
		return dirName;
	 }
	 
	 public static void uploadCrashReport() {
		// Get Last crash upload time
		 final SharedPreferences sp = threekingdom.getSharedPreferences(localDataPref, Context.MODE_PRIVATE);
		long lastUploadTime = sp.getLong("lastUpload", 0);
			
		long currentTimeStamp = new Date().getTime();
		if (currentTimeStamp - lastUploadTime >= (3600*1000)) { // 1小时只能有一个toupload
			new Thread(new Runnable() {
				@Override
				public void run() {
					String crashDirName = getCrashReportPath();
					File crashDir = new File(crashDirName);
					if (crashDir.exists()) {
						// Only the first name that list() returns is sent per call. List order is
						// unspecified, so which dump goes first is not fixed.
						String[] fileList = crashDir.list();
						if (fileList.length > 0) {
							// Update Last crash upload time
							SharedPreferences.Editor edit = sp.edit();
							// The timestamp is saved before the upload starts, so a failed attempt
							// still uses up the hour.
							edit.putLong("lastUpload", new Date().getTime());
							edit.commit();
							
							// Upload the crash report
							File dumpFile = new File(crashDirName + "/"
									+ fileList[0]);
							// The dump is zipped beside itself as name.zip. The zip is always
							// deleted in finally, but the dump is deleted only after the reply
							// body has been read without an exception.
							String zipFileName = dumpFile.getPath() + ".zip";
							ZipCompressor dumpZipCompressor = new ZipCompressor(
									zipFileName);
							dumpZipCompressor.compress(dumpFile.getPath());
							File zipFile = new File(zipFileName);
							
							String actionUrl = "https://tracker.example/android/crashlog.do";
							Map<String, String> params = new HashMap<String, String>();
							// Joins imei, androidid and serialNo with | into the mac_addr field.
							String mac_addr = Constants.imei + "|"
									+ Constants.androidid + "|" + Constants.serialNo;
							params.put("mac_addr", mac_addr);
							params.put("token", sp.getString("token", ""));
							params.put("access_id", sp.getString("loginId", ""));
							params.put("device", Constants.device);
							params.put("android_version", Constants.version);
							String version = "";
							try {
								PackageManager manager = ThreeKingdoms.threekingdom.getPackageManager();
								PackageInfo info = manager.getPackageInfo(ThreeKingdoms.threekingdom.getPackageName(), 0);
								version = info.versionName;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							params.put("version", version);
							params.put("file_name", zipFile.getName());
							params.put("last_modified", dumpFile.lastModified() + "");
							FileEntity fileEn = new FileEntity(zipFile,  "application/zip");
							try{
								// Every parameter goes in the URL query, URL-encoded as UTF-8 and
								// followed by &, which leaves a trailing &; the zip itself is the
								// raw POST body with type application/zip.
								String queryStr = "?";
								for ( String pKey : params.keySet() ) {
									queryStr += pKey + "=" + URLEncoder.encode(params.get( pKey ), "utf-8") + "&" ;
								}
								HttpPost httpPost = new HttpPost(actionUrl + queryStr);
								httpPost.setEntity(fileEn);
								// 取得HttpResponse
								HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
								// The reply is drained byte by byte before the dump is deleted.
								InputStream is = httpResponse.getEntity().getContent();
								StringBuffer sb = new StringBuffer();
								int ch = 0;
								while(true) {
									ch = is.read();
									if (ch == -1)
										break;
									sb.append((char)ch);
								}
								// Delete the uploaded file
								dumpFile.delete();
							}catch(Exception e){
								e.printStackTrace();
							}finally {
								zipFile.delete();
							}
						}
					}
				}
			}).start();
		}
	 }
	 
	 /**
	  * Kills the process at once, without the confirmation dialog or the wrapper exit hook used by
	  * the back key.
	  */
	 public static void quit() {
		 android.os.Process.killProcess(android.os.Process.myPid());
		 System.exit(0);
	 }
	 
	 public static void valid360AccessToken() {
		 Log.e("tag", "valid360AccessToken");
		 qysdk.updateAccessToken();
	 }
	 
	 public static void sendUserinfo(String params) {
		 qysdk.sendUserinfo(params);
	 }
	 
	 @Override
	    protected void onPause() {
	    	super.onPause();
	    	qysdk.onPause();
	    }
	 
	 /**
	  * Reports the name from a background thread with a GET to Constants.receiverHost; the name is
	  * URI-encoded and the response is ignored.
	  */
	 public static void sendImageName(final String imageName){
	        new Thread(new Runnable() {
	            @Override
	            public void run() {

	                String url = "http://" + Constants.receiverHost + "/qyreceiver/test/wjj.jsp?filename=" + Uri.encode(imageName);

	                HttpGet request = new HttpGet(url);
	                try {
	                    new DefaultHttpClient().execute(request);
	                } catch (ClientProtocolException e) {
	                    e.printStackTrace();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }

	            }
	        }).start();
	    }

	@Override
	protected void onStop(){
		super.onStop();
		// Like onResume and onPause, this forwards the lifecycle event to the wrapper after the
		// superclass has handled it.
		qysdk.onStop();
	}
	
}
