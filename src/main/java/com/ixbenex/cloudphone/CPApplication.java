/*
 * Sets up process-wide services when the app process starts and keeps static state that the rest
 * of the app reads: crash reporting, sharing, log files, image-loader display presets, the request
 * queue, the map SDK, message handlers, databases and sync, and finally the SIP voice service in
 * the main process only. onCreate assigns applicationContext first because the static path getters
 * and initLoadingImgByVersion read it. initImageLoader must run before RequestManager.init,
 * because it computes the cache folder and saves it to preferences that are read back right away.
 * Activities report themselves through addActivity and removeActivity so that finishActivity and
 * onTerminate can close them. A sync-logout message from the sync engine reaches mHandler and
 * quits the app.
 */
package com.ixbenex.cloudphone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.gallavio.android.AppInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.jalrero.gallavio.engine.SyncEngine;
import com.teldaria.handmessage.HandlerManager;
import com.util.log.AndroidLogAppender;
import com.util.log.FileAppender;
import com.util.log.Logger;
import com.util.log.MultipleAppender;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.model.ChatInfo;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.sqlite.MySqliteOpenHelper;
import com.ixbenex.cloudphone.util.CloudNotificationManager;
import com.ixbenex.cloudphone.util.CloudQuitUtil;
import com.ixbenex.cloudphone.util.CommonUtil;
import com.ixbenex.cloudphone.util.LoginUserUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.PackageData;
import com.ixbenex.cloudphone.util.SipCallLogUtil;
import com.ixbenex.cloudphone.util.SipRegStateListner;
import com.ixbenex.cloudphone.util.login.LoginUtils;
import com.ixbenex.cloudphone.util.login.SDCardSQLiteOpenHelper;
import com.ixbenex.cloudphone.util.login.SyncJniUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.pjsip.pjsua2.utils.SipManager;

/**
 * Crash reports are sent as JSON holding only the listed fields, and with interaction mode NONE
 * the user is not prompted; the local save path is chosen at runtime in onCreate.
 */
@ReportsCrashes(formUri = "http://203.0.113.10:9090/cloudcompany/IMHttpJsonServlet?action=getCeshi", reportType = HttpSender.Type.JSON, mode = ReportingInteractionMode.NONE, customReportContent = {
		ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
		ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,
		ReportField.CUSTOM_DATA, ReportField.LOGCAT, ReportField.EVENTSLOG,
		ReportField.RADIOLOG }, formKey = "")
public class CPApplication extends Application implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	// Assigned as the very first step of onCreate; every static helper here dereferences it, so
	// none of them may be called before the application object exists.
	public static Application applicationContext;

	public static boolean is_InChat = false;
	public static String ChatId = "";

	private String login_account;

	private String company_Number;

	private static final String TAG_LOG = "CPApplication";

	private static String shareFilePath;

	public static DisplayImageOptions options;// 通讯录,通用
	public static DisplayImageOptions roungOptions;// 圆脚图像
	public static DisplayImageOptions rectOptions;// 通讯录部门
	public static DisplayImageOptions imDetailOptions;// 详细im
	public static DisplayImageOptions bigImageOptions;// 大图
	// 合并后的常用指令界面图像
	public static DisplayImageOptions mixtureImageOptions;

	// A 3 MB (3,145,728 bytes) first-in-first-out memory cache for other callers; it is separate
	// from the 2 MB frequency-based cache that initImageLoader gives to ImageLoader.
	public static FIFOLimitedMemoryCache cache = new FIFOLimitedMemoryCache(
			3 * 1024 * 1024);

	// Static and shared by every caller; entries are added and removed through addActivity and
	// removeActivity and are cleared only in onTerminate.
	private static List<Activity> sActivitys = new ArrayList<Activity>();

	// Stays null until onCreate runs; after that it posts onto the main looper whichever thread
	// calls it.
	public static volatile Handler applicationHandler = null;

	public static HashMap<String, ChatInfo> chatCache = new HashMap<String, ChatInfo>();

	// Filled only by initImageLoader; while it is empty, getCachePath falls back to the external
	// cache directory.
	private static String cachePath;

	@Override
	public void onCreate() {
		applicationContext = this;
		applicationHandler = new Handler(applicationContext.getMainLooper());
		LoginUtils.resetServerAddress(this);// 设置服务器地址
		ACRA.init(this);
		ShareSDK.initSDK(this);
		// 初始化基本信息
		AppInitializer.init(this);
		// On every start with external storage present, three top-level folders and everything in
		// them are removed, and the audio folder is then recreated if it is missing.
		if (MethodUtil.hasSdcard()) {
			Log.d(TAG_LOG, "==========App START======has SDCARD======");
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ System.getProperty("file.separator")
					+ "cloudLogs");
			deleteDir(file);
			File imFile = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ System.getProperty("file.separator") + "cloudphone");
			deleteDir(imFile);
			File updateFile = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ System.getProperty("file.separator") + "zCloud");
			deleteDir(updateFile);
			File audioFile = new File(CommonUtil.getAudioPath());
			if (!audioFile.exists()) {
				audioFile.mkdirs();
			}

			// ACRA.init has already run above, so its config exists here; reports go under
			// qiyou/cloudLogs/errorLogs on the card, or to the private files folder when there is
			// no card.
			ACRA.getConfig()
					.setSavePath(
							Environment.getExternalStorageDirectory().getPath()
									+ System.getProperty("file.separator")
									+ "qiyou/cloudLogs/errorLogs");
		} else {
			ACRA.getConfig().setSavePath(
					getFilesDir().getAbsolutePath()
							+ System.getProperty("file.separator"));
		}
		super.onCreate();
		login_account = PreferencesManager.getInstance(this).getLoginInfo(
				"login_account", "");
		company_Number = PreferencesManager.getInstance(this).getLoginInfo(
				"factory_num", "");
		// Registered before initImageLoader writes cache_file_path, so the two login fields read
		// just above are refreshed whenever login_info changes from this point on.
		PreferencesManager.getInstance(this)
				.getSharePreference("login_info")
				.registerOnSharedPreferenceChangeListener(this);
		initImageLoader(this);
		String filePath = PreferencesManager.getInstance(this).getLoginInfo(
				"cache_file_path", "");
		// Reads back the cache folder that initImageLoader stored a few lines earlier.
		RequestManager.init(this, filePath);
		initLog();
		initShareFilePath();
		// 百度地图初始化
		SDKInitializer.initialize(applicationContext);
		HandlerManager.init();
		MySqliteOpenHelper.getInstance(this);
		SDCardSQLiteOpenHelper.init(this);
		// 同步模块初始化
		AppInitializer.getInstance().initSync();
		String hostNameNoport = PreferencesManager.getInstance(this).getString(
				"server_config", "hostNameNoport", "");
		// SyncJniUtils is configured only after a server host has been saved; on a run with no
		// stored host this step is skipped.
		if (!TextUtils.isEmpty(hostNameNoport)) {
			SyncJniUtils.config(this);
		}
		// mHandler is a field initializer, so it already exists when it is registered here for
		// SYNC_LOGOUT.
		HandlerManager.getInstance().registerHandler(mHandler,
				SyncEngine.SYNC_LOGOUT, null);

		if (isInMainProcess()) {
			// 只允许在主进程中启动
			tryStartSipService();
		}
	}

	// Created during field initialization on the thread that builds the Application, so its
	// messages run on that thread's looper.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SyncEngine.SYNC_LOGOUT:
				// 同步引擎抛出的登出异常，让主界面直接退出即可
				Log.d("WHL-quit", "Sync logout.");
				CloudQuitUtil.quitApp(CPApplication.this, "UNKNOW", -1, false);
				break;

			default:
				break;
			}

		}
	};

	// Deletes depth-first, removing each child before its parent. The first child that fails stops
	// the walk and returns false, leaving the rest in place. A plain file goes straight to delete.
	// A missing path is not a directory, and delete returns false for it. onCreate ignores the
	// result.
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * 获取缓存路径
	 */
	public static String getCachePath() {
		if (!TextUtils.isEmpty(cachePath)) {
			return cachePath;
		}
		return applicationContext.getExternalCacheDir().getAbsolutePath();
	}

	/**
	 * 获取分享文件缓存路径
	 */
	public static String getShareFilePath() {
		// shareFilePath is set only when initShareFilePath finds qiyou already present; otherwise
		// callers get the same external-cache fallback as getCachePath.
		if (!TextUtils.isEmpty(shareFilePath)) {
			return shareFilePath;
		}
		return applicationContext.getExternalCacheDir().getAbsolutePath();
	}

	/** 初始化日志信息 */
	private void initLog() {
		// Collects every log target, so each Logger call fans out to the file and, when it is
		// added, to logcat.
		MultipleAppender fileAppender = new MultipleAppender();
		String fileName = "synclog.txt";
		// has SD card?
		String filePath = null;
		if (MethodUtil.hasSdcard()) {
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ System.getProperty("file.separator")
					+ "qiyou/cloudLogs/workLogs";
			File mFile = new File(filePath);
			if (!mFile.exists()) {
				mFile.mkdirs();
			}
		} else {
			filePath = getFilesDir().getAbsolutePath()
					+ System.getProperty("file.separator");
		}
		FileAppender file = new FileAppender(filePath, fileName);
		file.setLogContentType(!MethodUtil.hasSdcard());
		// Caps the log file at 5,242,880 bytes.
		file.setMaxFileSize(5 * 1024 * 1024);
		fileAppender.addAppender(file);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// The logcat appender is added only when the device id equals this exact literal; for any
		// other id, logging goes to the file alone.
		if ("000000000000000".equals(imei)) {
			AndroidLogAppender alp = new AndroidLogAppender("GallavioSync");
			fileAppender.addAppender(alp);
		}
		Logger.initLog(fileAppender, 5);
		Logger.info(TAG_LOG, "Log file created into: " + filePath + fileName);
		Logger.info("Memory card present: " + MethodUtil.hasSdcard());
		Logger.debug(TAG_LOG, "==========App START============");
	}

	private void initShareFilePath() {
		// has SD card?
		String filePath = null;
		// initImageLoader has already run and created qiyou under the same card root, so the first
		// branch is the usual one. When qiyou is missing it is only created here, shareFilePath
		// stays unset, and getShareFilePath falls back.
		if (MethodUtil.hasSdcard()) {
			filePath = Environment.getExternalStorageDirectory().toString()
					+ "/qiyou";
			File mFile = new File(filePath);
			if (mFile.exists()) {
				filePath += "/ImShare";
				mFile = new File(filePath);
				if (!mFile.exists()) {
					mFile.mkdir();
				}
				shareFilePath = mFile.getAbsolutePath();
			} else {
				mFile.mkdir();
			}
		}
	}

	private void initImageLoader(Context context) {
		// Without a card, the whole qiyou tree, including the disk image cache, lives in the
		// private files folder.
		String filePath = (MethodUtil.hasSdcard() ? Environment
				.getExternalStorageDirectory().toString() : context
				.getFilesDir().getAbsolutePath())
				+ "/qiyou";
		// mkdir creates a single level only, so qiyou, then cache, then universal must be made in
		// this order.
		File mFile = new File(filePath);
		if (!mFile.exists()) {
			mFile.mkdir();
		}
		File cacheDir = new File(filePath + "/cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}

		cachePath = cacheDir.getAbsolutePath();
		// Persisted so that RequestManager.init in onCreate can read the folder back from
		// preferences.
		PreferencesManager.getInstance(context).putString("login_info",
				"cache_file_path", cachePath);
		Log.d("333", "cachepath="
				+ PreferencesManager.getInstance(context).getLoginInfo(
						"cache_file_path", ""));
		File universalCache = new File(cachePath + "/universal");
		if (!universalCache.exists()) {
			universalCache.mkdir();
		}
		L.disableLogging();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_image)
				.showImageForEmptyUri(R.drawable.head_image)
				.showImageOnFail(R.drawable.head_image).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();// 构建完成
		// Rounds corners with a 7-pixel radius and scales the image exactly to the target view
		// size.
		roungOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_image)
				.displayer(new RoundedBitmapDisplayer(7))
				.showImageForEmptyUri(R.drawable.head_image)
				.showImageOnFail(R.drawable.head_image).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();// 构建完成
		rectOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_image_rect)
				.showImageForEmptyUri(R.drawable.head_image_rect)
				.showImageOnFail(R.drawable.head_image_rect)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();// 构建完成
		imDetailOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_image)
				.displayer(new RoundedBitmapDisplayer(7))
				.showImageForEmptyUri(R.drawable.head_image)
				.showImageOnFail(R.drawable.head_image).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();// 构建完成
		// RGB_565 uses 2 bytes per pixel instead of 4. A 1080x1920 picture takes 4,147,200 bytes
		// rather than 8,294,400, and IN_SAMPLE_INT further shrinks it by an integer sample factor.
		bigImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_img)
				.showImageForEmptyUri(R.drawable.img_loadfail)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.drawable.img_loadfail).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();// 构建完成
		// Bitmaps kept in memory are capped at 480x800, and only one size per image URI is held.
		// Three download threads run at priority 3 (NORM_PRIORITY 5 minus 2), and LIFO ordering
		// serves the newest request first.
		ImageLoaderConfiguration Imageconfig = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(
						QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiskCache(universalCache))
				.defaultDisplayImageOptions(
						DisplayImageOptions.createSimple())
				// connectTimeout (5 s), readTimeout (10 s)
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 10 * 1000))
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(Imageconfig);
	}

	// Static and not called from onCreate, so mixtureImageOptions stays null until some caller
	// runs this; applicationContext must already be set. A non-numeric stored value throws
	// NumberFormatException out of this method.
	public static void initLoadingImgByVersion() {
		int call_mask = -1;
		String str = PreferencesManager.getInstance(applicationContext)
				.getLoginInfo("callmanner_permission", "");
		if (!TextUtils.isEmpty(str)) {
			call_mask = Integer.parseInt(str);
		}
		int loadingImg = 0;
		// With no stored permission the mask stays -1, whose bit 2 is set, so cloud_loading is
		// chosen. For a stored "4", 4 & 2 is 0 and gives vnet_loading; "6" gives cloud_loading.
		if ((call_mask & 2) != 0) {
			loadingImg = R.drawable.cloud_loading;
		} else {
			loadingImg = R.drawable.vnet_loading;
		}
		mixtureImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImg).showImageForEmptyUri(loadingImg)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(loadingImg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();// 构建完成
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Marks the app as exited and SIP as offline in preferences, so later reads see a clean
		// state.
		PreferencesManager.getInstance(this).putBoolean("cloudphone",
				"app_exit", true);
		PreferencesManager.getInstance(this).putBoolean("cloudphone",
				"siponline", false);
		RequestManager.getRequestQueue().getCache().clear();
		PreferencesManager.getInstance(this).getSharePreference("login_info")
				.unregisterOnSharedPreferenceChangeListener(this);
		AppInitializer.getInstance().stopCTPService(this);
		PackageData.releaseCache();
		LoginUserUtil.resetLoginUser();
		Log.d(TAG_LOG, "onTerminate");
		// Wrapped so that an exception while finishing activities is logged instead of escaping
		// onTerminate; the preference and cache cleanup above has already happened by then.
		try {
			Log.e(TAG_LOG, "finish activitys size=" + sActivitys.size());
			for (Activity act : sActivitys) {
				act.finish();
			}
			sActivitys.clear();
		} catch (Exception e) {
			Log.e(TAG_LOG, "finish activity exception:" + e.getMessage());
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Both fields are reloaded whatever key changed; a removed key reads back as an empty
		// string.
		login_account = sharedPreferences.getString("login_account", "");
		company_Number = sharedPreferences.getString("factory_num", "");
		Log.d(TAG_LOG, "onSharedPreferenceChanged---login_account="
				+ login_account + "----company_Number=" + company_Number);
	}

	public void addActivity(Activity activity) {
		sActivitys.add(activity);
	}

	public void removeActivity(Activity activity) {
		sActivitys.remove(activity);
	}

	// Matches the exact fully qualified class name and finishes only the first match. The activity
	// stays in the list until it calls removeActivity.
	public void finishActivity(String className) {
		for (Activity act : sActivitys) {
			if (TextUtils.equals(act.getClass().getName(), className)) {
				Log.e(TAG_LOG, "finish Activity : " + className);
				act.finish();
				break;
			}
		}
	}

	// The same permission mask as initLoadingImgByVersion decides whether to proceed, so an empty
	// stored value counts as permitted; the VR switch alone also allows the start.
	private void tryStartSipService() {
		int call_mask = -1;
		String str = PreferencesManager.getInstance(this).getLoginInfo("callmanner_permission",
						"");
		if (!TextUtils.isEmpty(str)) {
			call_mask = Integer.parseInt(str);
		}
		if ((call_mask & 2) != 0
				|| MethodUtil.isVRSwitch(this)) {
			int init_data_result = PreferencesManager.getInstance(this).getInt(
					"cloudphone", "init_data_result", 0);
			Log.d(TAG_LOG, "init_data_result=" + init_data_result
					+ " isSipServiceOn="
					+ SipManager.getInstance(this).isSipServiceOff());
			// Proceeds only when the stored init_data_result is 2 and the SIP service is currently
			// off, so a running service is never restarted from here.
			if (init_data_result == 2
					&& SipManager.getInstance(this).isSipServiceOff()) {
				// 启动SIP服务
				CloudNotificationManager.notifySipState(this, false);
				Log.d(TAG_LOG, "need to bind the sipService!!!");
				String voip_ip = PreferencesManager.getInstance(
						applicationContext).getLoginInfo("voipServerIp", "");
				String voip_port = PreferencesManager.getInstance(
						applicationContext).getLoginInfo("voipport", "");
				// The server address, listeners and service start depend on a stored VoIP IP.
				// Account registration below is checked separately and can still run when the IP
				// is empty.
				if (!TextUtils.isEmpty(voip_ip)) {
					SipManager.getInstance(this).setSipServerAddr(voip_ip,
							voip_port);
					SipManager.getInstance(this).setRegStateLisnter("NOTIFY",
							SipRegStateListner.getInstance(this));
					SipManager.getInstance(this).setAppClientInterface(
							SipCallLogUtil.getInstance(this));
					SipManager.getInstance(this).startSipService();
				}
				String voip_account = PreferencesManager.getInstance(this)
						.getLoginInfo("voipaccounts", "");
				String voip_password = PreferencesManager.getInstance(this)
						.getLoginInfo("voippassword", "");
				boolean checked = PreferencesManager.getInstance(
						applicationContext).getBoolean("cloudphone", "callType",
						false);
				// Registers only when an account is stored and the callType preference is false.
				if (!TextUtils.isEmpty(voip_account) && !checked) {
					SipManager.getInstance(this).registerAccount(voip_account,
							voip_password);
				}
			}
		}
	}

	/**
	 * 判断是否为主进程
	 */
	private boolean isInMainProcess() {
		// Finds this process's name by matching its pid in the running-process list.
		ActivityManager aManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = aManager
				.getRunningAppProcesses();
		String processName = null;
		if (runningApps != null) {
			for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
				if (proInfo.pid == android.os.Process.myPid()) {
					processName = proInfo.processName;
				}
			}
			Log.d(TAG_LOG, "isInMainProcess processName=" + processName);
			// Any process whose name lacks ":remote" counts as main. A null list or an unmatched
			// pid gives false, so the SIP service is not started.
			return (processName != null && !processName.contains(":remote"));
		}
		return false;
	}
}
