/*
 * Stores typed app settings in Android SharedPreferences files opened in private mode, with each
 * call naming both the file and the key. Writes go through commit, which writes to disk before
 * returning; its success flag is not passed back to the caller. The constants supply file names
 * such as NAME_LOGININFO and the keys used inside them, and getLoginInfo reads the login file
 * directly.
 */
package com.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Each method fetches the named file again in private mode into its own local, so that calls from
 * several threads never write one file's keys into another.
 */
public class PreferencesManager {
	// app common configuration
	public static final String VERSION = "version";
	/**
	 * These keys carry no file name; the caller picks the file, since every put and get takes it
	 * as a separate argument.
	 */
	public static final String SYNC_COUNT = "sync_count";
	public static final String CTP_BINDED = "ctp_server_binded";
	public static final String CACHE_FILE_PATH = "cache_file_path";
	public static final String APP_EXIT = "app_exit";

	/**
	 * 主要登录账号相关信息
	 */
	public static final String NAME_LOGININFO = "login_info";
	public static final String IS_DEFAULT_LOGIN_PWD = "isDefaultLoginPwd";

	// sip server
	public static final String FILED_SIP_ISREGISTER = "isregistered";
	// sip server
	public static final String SIP_ONLINE = "siponline";
	public static final String NAME_SIP_REGISTERED = "sip_registered";

	public static final String MEET_CHARGE_TYPE = "meet_charge_type";

	/**
	 * Readers must pass the same file name that was used for writing, since the same key in
	 * another file is a separate value.
	 */
	public static final String PERMISSION_FUNCTION = "function_permission";
	public static final String PERMISSION_CALLMANNER = "callmanner_permission";

	public static final String NAME_SERVER_CONFIG = "server_config";

	public static final String NAME_APP = "cloudphone";

	public static final String VOICETYPE = "voice_type";

	/**
	 * 一个应用一个实例
	 */
	private static PreferencesManager instance;
	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * The first context passed is kept in the static field for the life of the process; later ones
	 * are ignored.
	 */
	public static PreferencesManager getInstance(Context context) {
		if (instance == null) {
			instance = new PreferencesManager(context);
		}
		return instance;
	}

	private PreferencesManager(Context context) {
		this.context = context;
	}

	public void putBoolean(String sharePreferenceName, String filed, boolean value) {
		// Each put makes a fresh Editor and commits it at once, so one call means one disk write.
		SharedPreferences sp = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
		sp.edit().putBoolean(filed, value).commit();
	}

	public boolean getBoolean(String sharePreferenceName, String filed, boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
		// An absent key yields defValue; a key stored with another type, for example by putInt on
		// the same key, makes SharedPreferences throw ClassCastException.
		return sp.getBoolean(filed, defValue);
	}

	public void putInt(String sharePreferenceName, String filed, int value) {
		SharedPreferences sp = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
		sp.edit().putInt(filed, value).commit();
	}

	public int getInt(String sharePreferenceName, String filed, int defValue) {
		SharedPreferences sp = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
		return sp.getInt(filed, defValue);
	}

	public void putString(String sharePreferenceName, String filed, String value) {
		SharedPreferences sp = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
		// Passing null as value removes the key, because the Editor treats a null string as a
		// removal.
		sp.edit().putString(filed, value).commit();
	}

	public String getString(String sharePreferenceName, String filed, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
		return sp.getString(filed, defValue);
	}

	/**
	 * Each entry gets its own edit and commit, so a map of two entries means two disk writes, and
	 * an empty map writes nothing.
	 */
	public void putString(String sharePreferenceName, Map<String, String> map) {
		SharedPreferences sp = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
		for (String key : map.keySet()) {
			sp.edit().putString(key, map.get(key)).commit();
		}
	}

	public void removeItem(String sharePreferenceName, String key) {
		SharedPreferences sp = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
		// Removing a key that is absent still commits but leaves the file unchanged.
		sp.edit().remove(key).commit();
	}

	/**************************************************/
	/**************lc_vapp主要登录信息存储********************/
	/**************************************************/
	public static final String LOGININFO_DIRECTNUMBER = "directnumber";
	/**
	 * These keys live in the NAME_LOGININFO file. getLoginInfo reads them, but this class has no
	 * login writer, so values must be stored with the generic put methods and that file name.
	 */
	public static final String LOGININFO_SWITCHBOARD = "switchboard";
	public static final String LOGININFO_MEETINGACCESSNUMBER = "meetingaccessnumber";
	public static final String LOGININFO_ISADMIN = "isadmin";
	public static final String LOGININFO_EXTNUMBER = "extnumber";
	public static final String LOGININFO_FACTORYNUM = "factory_num";
	public static final String LOGININFO_FACTORYNAME = "factory_name";
	public static final String LOGININFO_VOIPPASSWORD = "voippassword";
	public static final String LOGININFO_VOIPACCOUNTS = "voipaccounts";
	public static final String LOGININFO_TYPE = "type";
	public static final String LOGININFO_VOIPPORT = "voipport";
	public static final String LOGININFO_VOIPIPADDRESS = "voipServerIp"; // 这个参数也有可能是域名
	public static final String LOGININFO_NET_HEAD_ADDRESS = "net_head_address";
	public static final String LOGININFO_LOGIN_ACCOUNT = "login_account";
	public static final String LOGININFO_ENTERPRISE_ID = "enterprise_id";
	public static final String LOGININFO_FREEMEAL = "freemeal";
	public static final String LOGININFO_VNET = "isvnet";
	public static final String LOGININFO_HEAD_PATH = "head_path";
	public static final String LOGININFO_LOGIN_USERID = "login_User_Id";

	/**
	 * The overload is chosen by the static type of defValue: getLoginInfo(LOGININFO_ISADMIN,
	 * false) reads a boolean, and reading a key stored as another type throws ClassCastException.
	 */
	public String getLoginInfo(String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(NAME_LOGININFO, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public int getLoginInfo(String key, int defValue) {
		SharedPreferences sp = context.getSharedPreferences(NAME_LOGININFO, Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}

	public boolean getLoginInfo(String key, boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences(NAME_LOGININFO, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);
	}

	/**************************************************/
	/**************lc_vapp账号信息存储********************/
	/**************************************************/
	public static final String NAME_ACCOUNT = "account";
	/**
	 * Keys for the NAME_ACCOUNT file, which, like the conference file below, has no accessor of
	 * its own here.
	 */
	public static final String FILED_VOIP = "voip";
	public static final String FILED_LOGIN_REGISTER = "loginRegister";
	public static final String FILED_NAME = "name";
	public static final String FILED_NUMBER = "number";
	public static final String FILED_PASSWORD = "password";

	/**************************************************/
	/**************电话会议信息存储********************/
	/**************************************************/
	public static final String NAME_CONFERENCE = "conference";
	public static final String FILED_CALL_TYPE = "callType";

	/**************************************************/
	/**************sip服务器配置文件********************/
	/**************************************************/
	public static final String CONFIG_HOST_NAME = "hostName";
	/**
	 * Server configuration keys; no method here names their file, so callers choose it.
	 */
	public static final String CONFIG_HOST_NAME_FILE = "hostNameForFile";
	public static final String CONFIG_HOST_NAME_FOR_FEEDBACK = "hostNameForFeedback";
	public static final String CONFIG_HOST_NAME_WORKFLOW = "hostNameForWorkflow";

	public static final String CONFIG_FILE_WRITE_PORT = "fileWriterPort";
	public static final String CONFIG_APIPATH_FEEDBACK = "apiPathForFeedback";
	public static final String CONFIG_API_SYNCDATA = "apiPathForSyncDatabase";
	public static final String CONFIG_API_PATH_WORKFLOW = "apiPathForWorkflow";
	public static final String CONFIG_PORT_WORKFLOW = "workflowPort";
	public static final String CONFIG_SYNC_POST = "syncPort";
	public static final String CONFIG_CTP_PORT = "ctpPort";
	public static final String CONFIG_HOST_NAME_NO_PORT = "hostNameNoport";

	public SharedPreferences getSharePreference(String sharePreferenceName) {
		// Hands out the raw object so a caller can batch several changes into one edit and commit,
		// or register a change listener.
		SharedPreferences sp = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
		return sp;
	}

	/**************************************************/
	/********** 呼叫中心设置信息 **************************/
	/**************************************************/
	public static final String CALL_CENTER_SETTING = "callcentersetting";
	/**
	 * Stored only through the generic methods with a file the caller passes; nothing here ties
	 * these keys to the CALL_CENTER_SETTING name.
	 */
	public static final String ISSHAKE = "isShake";
	public static final String ISVOICE = "isVoice";
	
	public static final String OUT_CALL_VAUE = "outbound";
	
	
	public static final String CALL_BACK_VALUE = "callback";
	
	/**********消息通知***********/
	public static final String ISVAPP_NEWMSG = "isvapp_newmsg";
	/**
	 * Flags for message notifications; like the other keys, they are stored only when a caller
	 * passes them to the generic methods.
	 */
	public static final String ISRECEIVE_MSG = "isreceive_msg";
}
