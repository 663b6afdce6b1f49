/*
 * Gathers static helpers used across the app: saving and reading the login record through
 * PreferencesManager, turning Chinese text into pinyin, querying the connectivity, input method,
 * package and telephony services, formatting times, and turning conference members into Depart
 * entries. The class keeps no state of its own between calls. Any shared state goes through
 * PreferencesManager. saveLoginToFile writes the keys that isVRSwitch (factory_num, switchboard)
 * and convertoDeptList (login_account) later read back with getLoginInfo. Those readers therefore
 * only see real values after a login has been saved.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.model.ConferenceMember;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.sync.model.MobileUserLoginBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class MethodUtil {
	
	public final static String DEFAULT_IMG = "defaultImgae";


	/**
	 * Returns true only when the saved switchboard value equals the literal "123" followed by the
	 * saved factory_num. For example, with factory_num "8001" the switchboard must be exactly
	 * "1238001". Both values come from the login record that saveLoginToFile writes.
	 */
	public static boolean isVRSwitch(Context context){
		String enterprise_num  = PreferencesManager.getInstance(context).getLoginInfo("factory_num", "");
		String switchBoard =  PreferencesManager.getInstance(context).getLoginInfo("switchboard", "");
		String vrSwitch = "123" + enterprise_num;
		if (vrSwitch.equals(switchBoard)) {
			return true;
		}else {
			return false;
		}
		
	}
	
	
	/**
	 * 将中文转化为拼音
	 * @param chines
	 * @return
	 */
	public static String converterToPinYin(String chines) {
		// Characters up to code 128 are copied unchanged. Higher ones become the first reading
		// pinyin4j returns, in lower case without tone, so "张a" becomes "zhanga". A character with
		// several readings always takes the first; one with none (such as "·") is copied unchanged.
		// On a format error the character is dropped.
		String pinyinName = "";
		// A null argument throws NullPointerException here.
		char[] nameChar = chines.toCharArray();
		// The ü vowel type is left at the pinyin4j default, so a character such as 绿 yields "lu:"
		// with a colon rather than a plain letter.
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128) {
				try {
					String[] readings = PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat);
					pinyinName += readings != null && readings.length > 0 ? readings[0] : String.valueOf(nameChar[i]);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		return pinyinName;
	}
	
	/**
	 * 当前网络是否连接
	 * @param context
	 * @return
	 */
	 public static boolean isNetWorkConnect(Context context) {
		 // Reports a connection only when an active network exists and both isConnected() and the
		 // CONNECTED state agree. A missing service, no active network, or any exception (logged
		 // under the tag "error") gives false.
		 boolean isConnect=false;
	        try {
	            ConnectivityManager connectivity = (ConnectivityManager) context
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);
	            if (connectivity != null) {
	                NetworkInfo info = connectivity.getActiveNetworkInfo();
	                if (info != null && info.isConnected()
	                        && info.getState() == NetworkInfo.State.CONNECTED) {
	                    
	                    isConnect= true;
	                    return isConnect;
	                }
	            }
	        } catch (Exception e) {
	            Log.v("error", e.toString());
	        }
	        return isConnect;
	    }
	 
	  
	 

    /**
     * 隐藏输入法
     * @param context
     * @param editText 输入法打开时的EditText框
     */
    public static void hideSoftInput(Context context,EditText editText){
    	// The keyboard is closed for the window the EditText belongs to, found through its window
    	// token. Flags 0 set no hide condition, so this also closes a keyboard opened with
    	// showSoftInput's SHOW_FORCED.
    	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    
    /**
     * 显示输入法
     * @param context
     * @param editText 当前需要输入文字的EditText框
     */
    public static void showSoftInput(Context context,EditText editText){
    	((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    
	
	/**
	 * 讲用户登录信息存入到本地
	 * @param context
	 * @param loginBean
	 */
	public static void saveLoginToFile(Context context,MobileUserLoginBean loginBean){
		
		// Each login field is copied under a fixed key, and the whole map is stored at once under
		// "login_info". isVRSwitch and convertoDeptList look up factory_num, switchboard and
		// login_account by these exact names, so renaming a key here breaks them.
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("login_User_Id", loginBean.getId()+"");
		map.put("factory_num", loginBean.getNumber());
		map.put("factory_name", loginBean.getFulltitle());
		map.put("login_account", loginBean.getLogname());
		map.put("net_head_address", loginBean.getFilesavepath());
		map.put("function_permission", loginBean.getFunctionpermission());
		map.put("callmanner_permission", loginBean.getCallmanner());
		map.put("voipaccounts", loginBean.getVoipaccounts());
		map.put("voippassword", loginBean.getVoippassword());
		map.put("voipServerIp", loginBean.getVoipipadress());
		map.put("voipport", loginBean.getVoipport());
		map.put("switchboard", loginBean.getSwitchboard());
		map.put("directnumber", loginBean.getDirectnumber());
		map.put("extnumber", loginBean.getExtnumber());
		map.put("type", loginBean.getType());
		map.put("freemeal", loginBean.getFreemeal());
		map.put("isvnet", loginBean.getIsvnetwork());
		map.put("enterprise_id", loginBean.getCompanyid()+"");
		map.put("isadmin", loginBean.getIsadmin());//是否为管理员
		PreferencesManager.getInstance(context).putString("login_info", map);		
	}
	
	/**
	 * 判断是否有SD卡
	 * @return
	 */
	public static boolean hasSdcard(){
		// Only MEDIA_MOUNTED counts. Read-only media (MEDIA_MOUNTED_READ_ONLY) or any other state
		// returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 获取运营商类型
	 * @param context
	 * @return
	 */
	public static int getMobileType(Context context) {
		// The result stays 0 for an empty operator code or one outside the listed codes.
		// getMobileCode uses the same code table, returning "" where this returns 0, so change
		// both together.
		int type = 0;
		TelephonyManager iPhoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String iNumeric = iPhoneManager.getSimOperator();
		if (iNumeric.length() > 0) {
			if (iNumeric.equals("46000") || iNumeric.equals("46002")) {
				// 中国移动
				type = 1;
			} else if (iNumeric.equals("46001")) {
				// 中国联通
				type = 2;
			} else if (iNumeric.equals("46003")) {
				// 中国电信
				type = 3;
			}
		}
		Log.e("mobile type", "iNumeric====" +iNumeric);
		return type;
	}
	
	/**
	 *  获取运营商类型
	 * @param context
	 * @return
	 */
	public static String getMobileCode(Context context){
		// Same operator lookup as getMobileType, but it yields the short code string instead of 1,
		// 2 or 3. An empty or unrecognized operator code gives an empty result.
		TelephonyManager iPhoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String iNumeric = iPhoneManager.getSimOperator();
		if (iNumeric.length() > 0) {
			if (iNumeric.equals("46000") || iNumeric.equals("46002")) {
				// 中国移动
				return "CMCC";
			} else if (iNumeric.equals("46001")) {
				// 中国联通
				return "CUCC";
			} else if (iNumeric.equals("46003")) {
				// 中国电信
				return "CTCC";
			}
		}
		return "";
	}
	
	
	/**
	 * @Description:获取手机IMEI
	 * @param context
	 * @return
	 */
	public static String getImieStatus(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The id is read from TelephonyManager on each call and returned unchanged, without
		// caching. getDeviceId needs the READ_PHONE_STATE permission.
		String device_id = tm.getDeviceId();		
		return device_id;
	}
	
	/**
	 * 获取uuid
	 * @param context
	 * @return
	 */
	public static String getMyUUID(Context context) {
		// Each call makes a fresh random UUID. Removing its four hyphens leaves 32 lowercase hex
		// characters.
		UUID uuid = UUID.randomUUID();
		String uuid_str =  uuid.toString();
		uuid_str = uuid_str.replace("-", "");
		Log.e("debug","uuid=" + uuid_str);
		return  uuid_str;
	}
	
	
	/**
	 *  获取当前版本号
	 * @param context
	 * @return
	 */
	public static String getAPKVersion(Context context) {  
		// Returns the versionName from the app's own PackageInfo. If the package lookup fails, the
		// result stays empty.
		String versionName = "";  
		try {  
			// ---get the package info---  
			PackageManager pm = context.getPackageManager();  
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);  
			versionName = packInfo.versionName;  
			Log.e("", "目前版本version:" + versionName); 
		} catch (PackageManager.NameNotFoundException e) {  
			Log.e("", "版本信息获取失败");
		}
		return versionName;
	}
	
	/**
	 * 获取当前的版本号
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context){
		// Failure leaves -1, which is below any real versionCode, so callers can tell a failed
		// lookup apart.
		int versionName = -1;  
		try {  
			// ---get the package info---  
			PackageManager pm = context.getPackageManager();  
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);  
			versionName = packInfo.versionCode;  
			Log.e("", "目前版本versionCode:" + versionName);  
		} catch (PackageManager.NameNotFoundException e) {  
			Log.e("", "版本信息获取失败");
		}
		return versionName;
	}
	
	/**
	 *  获取当前应用的名字
	 * @param context
	 * @return
	 */
	public static String getApplicationName(Context context) {
		// The user-visible label is read through the application context's PackageManager for this
		// app's own package.
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}
	/**
	 * 获取当前时间
	 * @return
	 */
	public static String getCurrentTime(){
		// A new SimpleDateFormat is built on each call, so no formatter instance is shared between
		// threads. HH is the 24-hour clock, and the device's default time zone applies.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        return df.format(new Date());        
	}
	
	/**
	 *  根据Date获取时间
	 * @param date
	 * @return
	 */
	public static String getDateTime(Date date){
		// Uses the same pattern as getCurrentTime. getOneMinuteAgo parses strings of exactly this
		// shape.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        return df.format(date);   
	}
	
	/**
	 * Parses a yyyy-MM-dd HH:mm:ss string and returns it one minute earlier in the same form. The
	 * Calendar is lenient, so setting the minute to -1 borrows from the hour. For example,
	 * 10:00:30 becomes 09:59:30, and at midnight the day rolls back too.
	 */
	public static String getOneMinuteAgo(String time){
		String timeString=null;
		SimpleDateFormat dft=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Starts as the current time, so a parse failure makes the catch branch format the current
		// time, without subtracting a minute, instead of returning null.
		Date date=new Date();
		try {			
			date = dft.parse(time);
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE)-1);
			timeString=dft.format(calendar.getTime());
		} catch (ParseException e) {
			timeString=dft.format(date);
			e.printStackTrace();
		}	
		return timeString;
	}
			
	/**
	 * 根据当前时间  获取 20150417151522之类的字符串
	 * 
	 * @return
	 */
	public static String getCurrentTime2() {
		// Uses the same clock as getCurrentTime but no separators, giving 14 digits that sort in
		// time order when compared as plain strings.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        return df.format(new Date());        
	}
	
	/**
	 * 获取SIM卡及电话状态信息
	 * @param context
	 * @return
	 */
	public static String getSimCardInfo(Context context){
		
		 // Builds one diagnostic string of name=value pairs, one per TelephonyManager getter, in
		 // the order below and joined by commas with uneven spacing. Null values print as "null"
		 // through string concatenation.
		 StringBuffer mBuffer = new StringBuffer();  
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		 tm.getCallState();
		 mBuffer.append("tm.getCallState()="+tm.getCallState());
		 tm.getCellLocation();
		 mBuffer.append(", tm.getCellLocation()="+tm.getCellLocation());
		 tm.getDeviceId();
		 mBuffer.append(", tm.getDeviceId()="+tm.getDeviceId());
		 tm.getDeviceSoftwareVersion();
		 mBuffer.append(",  tm.getDeviceSoftwareVersion()="+tm.getDeviceSoftwareVersion());
		 tm.getLine1Number();
		 mBuffer.append(", tm.getLine1Number()="+tm.getLine1Number());
		 tm.getNeighboringCellInfo();
		 mBuffer.append(", tm.getNeighboringCellInfo()="+tm.getNeighboringCellInfo());
		 tm.getNetworkCountryIso();
		 mBuffer.append(",    tm.getNetworkCountryIso()="+tm.getNetworkCountryIso());
		 tm.getNetworkOperator();
		 mBuffer.append(", tm.getNetworkOperator()="+tm.getNetworkOperator());
		 tm.getNetworkOperatorName();
		 mBuffer.append(" , tm.getNetworkOperatorName()="+tm.getNetworkOperatorName());
		 tm.getNetworkType();
		 mBuffer.append(",  tm.getNetworkType()="+tm.getNetworkType());
		 tm.getPhoneType();
		 mBuffer.append(" , tm.getPhoneType()="+tm.getPhoneType());
		 tm.getSimCountryIso();
		 mBuffer.append(" , tm.getSimCountryIso()="+tm.getSimCountryIso());
		 tm.getSimOperator();
		 mBuffer.append(" , tm.getSimOperator()="+tm.getSimOperator());
		 tm.getSimOperatorName();
		 mBuffer.append(" , tm.getSimOperatorName()="+tm.getSimOperatorName());
		 tm.getSimSerialNumber();
		 mBuffer.append("  , tm.getSimSerialNumber()="+tm.getSimSerialNumber());
		 tm.getSimState();
		 mBuffer.append(" ,  tm.getSimState()="+tm.getSimState());
		 tm.getSubscriberId();
		 mBuffer.append(" ,  tm.getSubscriberId()="+tm.getSubscriberId());
		 tm.getVoiceMailAlphaTag();
		 mBuffer.append(" , tm.getVoiceMailAlphaTag()="+tm.getVoiceMailAlphaTag());
		 tm.getVoiceMailNumber();
		 mBuffer.append(" ,  tm.getVoiceMailNumber()="+tm.getVoiceMailNumber());
		 tm.hasIccCard();
		 mBuffer.append(" ,  tm.hasIccCard()="+tm.hasIccCard());
		 tm.isNetworkRoaming();
		 mBuffer.append(" , tm.isNetworkRoaming()="+tm.isNetworkRoaming());			
		return mBuffer.toString();
	}
	
	
    
    /**
     * 将会议成员列表转换为Depart列表，排除当前登录用户及userId为-111、-112的成员
     * @param context
     * @param meclist
     * @return
     */
	public static ArrayList<Depart> convertoDeptList(Context context, ArrayList<ConferenceMember> meclist) {
		// Kept members stay in input order, and each becomes a new Depart. The current user is
		// recognized by comparing the saved login_account with each member number.
		ArrayList<Depart> selectDepts = new ArrayList<Depart>();
		String loginMobile = PreferencesManager.getInstance(context).getLoginInfo("login_account", "");
        for (int i = 0; i < meclist.size(); i++) {
            ConferenceMember cmember = meclist.get(i);            
            if(!loginMobile.equals(cmember.getMemberNumber()) && !cmember.getUserId().equals("-111") && !cmember.getUserId().equals("-112")){         	            	
            	Depart mbean = new Depart();
                mbean.setUser_mobile(cmember.getMemberNumber());
                mbean.setFrom(cmember.getUserFrom());
                mbean.setUser_name(cmember.getName());                
                if(!TextUtils.isEmpty(cmember.getPhotoPath())){
                	if(cmember.getPhotoPath().startsWith("/")){//如果本地路径为 path=/storage/emulated/0/DCIM/Camera/IMG_20150616_154740.jpg之类的
                		mbean.setUser_localPath(cmember.getPhotoPath());
                	}else if(cmember.getPhotoPath().startsWith("content://")){//如果本地路径为Uri path = content://media/external/images/media/2697304
                		mbean.setUser_localPath(cmember.getPhotoPath());
                	}else{
                		mbean.setUser_photourl(cmember.getPhotoPath());
                	}                	
                }               		                
                // A null or empty userId maps to 0. Any other value goes through Integer.parseInt,
                // so a non-numeric id throws NumberFormatException and aborts the whole
                // conversion.
                mbean.setUser_id((cmember.getUserId()==null || TextUtils.isEmpty(cmember.getUserId())) ? 0 : Integer.parseInt(cmember.getUserId()));
                selectDepts.add(mbean);
            }
        }
        
        return selectDepts;
	}
    /**
     * 判断是否是数字
     * @param content
     * @return
     */
    public static boolean isDigit(String content){
		// Matches one or more ASCII digits only, so empty input, a sign, a decimal point or a
		// space gives false. A null argument throws NullPointerException.
		return content.matches("[0-9]+");
	}
    
}
