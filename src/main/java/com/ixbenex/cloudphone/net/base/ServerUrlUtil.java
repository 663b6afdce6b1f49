/*
 * Builds server URLs by reading static String fields of the Constants class, which it loads by
 * name at run time through reflection, with no compile-time reference to that class. Some getters
 * join SERVER_ADDR with a path field, and others return a single full-URL field as it stands.
 * Every getter catches any exception, prints it and returns the value url held at that point, so a
 * missing or mistyped field gives an empty string instead of an error.
 */
package com.ixbenex.cloudphone.net.base;

import java.lang.reflect.Field;

/**
 * 服务器地址配置
 *
 */
public class ServerUrlUtil {
	
	//配置文件完整包名
	private static final String CONFIG_FILE = "com.ixbenex.cloudphone.util.Constants";
	
	/**
	 * <br>功能详细描述:返回Json业务地址
	 * @return
	 */
	public static String getJsonUrl(){
		// Stays empty if any lookup below throws, because the catch swallows the error.
		String url = "";
		Class<?> cls;
		try {
			cls = Class.forName(CONFIG_FILE);
			Field cloud_server_addr = cls.getDeclaredField("SERVER_ADDR");
			Field cloud_json_traf_url = cls.getDeclaredField("JSON_TRAF_URL");
			// For a static field Field.get ignores its argument, so passing the Class object
			// works; a non-static field would throw here and leave url empty.
			String serverAddr = (String)cloud_server_addr.get(cls);
			String jsonTrafUrl = (String)cloud_json_traf_url.get(cls);
			// Plain concatenation adds no separator: SERVER_ADDR "host:80" and JSON_TRAF_URL
			// "/svc" give "host:80/svc", so the path field must carry its own leading slash.
			url = serverAddr+jsonTrafUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * <br>功能详细描述:返回反馈地址
	 * @return
	 */
	public static String getFeedbackUrl(){
		String url = "";
		Class<?> cls;
		try {
			cls = Class.forName(CONFIG_FILE);
			Field feedback_url = cls.getDeclaredField("FEEDBACK_URL");
			String feedbackUrl = (String)feedback_url.get(cls);
			// Unlike the JSON URL, the feedback URL is read whole, with no SERVER_ADDR prefix.
			url = feedbackUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * <br>功能详细描述:获取验证码地址
	 * @return
	 */
	public static String getVerCodeUrl(){
		String url = "";
		Class<?> cls;
		try {
			cls = Class.forName(CONFIG_FILE);
			Field server_addr = cls.getDeclaredField("SERVER_ADDR");
			Field vercode_server_url = cls.getDeclaredField("VERCODE_SERVER_URL");
			String serverAddr = (String)server_addr.get(cls);
			String vercodeToUrl = (String)vercode_server_url.get(cls);
			url = serverAddr+vercodeToUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * <br>功能详细描述:返回登陆地址
	 * @return
	 */
	public static String getLoginUrl(){
		String url = "";
		Class<?> cls;
		try {
			cls = Class.forName(CONFIG_FILE);
			Field server_addr = cls.getDeclaredField("SERVER_ADDR");
			Field login_server_url = cls.getDeclaredField("LOGIN_SERVER_URL");
			String serverAddr = (String)server_addr.get(cls);
			String loginToUrl = (String)login_server_url.get(cls);
			url = serverAddr+loginToUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * <br>功能详细描述:返回云登陆地址
	 * @return
	 */
	public static String getCloudLoginUrl(){
		String url = "";
		Class<?> cls;
		try {
			cls = Class.forName(CONFIG_FILE);
			Field cloud_login_server_url = cls.getDeclaredField("CLOUD_LOGIN_SERVER_URL");
			// A null field value casts to null, so this getter can return null rather than an
			// empty string; getCloudHomeLoginUrl behaves the same way.
			url = (String)cloud_login_server_url.get(cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * <br>功能详细描述:返回CLOUD_HOME_LOGIN_SERVER_URL登陆地址
	 * @return
	 */
	public static String getCloudHomeLoginUrl(){
		String url = "";
		Class<?> cls;
		try {
			cls = Class.forName(CONFIG_FILE);
			Field cloud_home_login_server_url = cls.getDeclaredField("CLOUD_HOME_LOGIN_SERVER_URL");
			url = (String)cloud_home_login_server_url.get(cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * <br>功能详细描述:返回重置密码地址
	 * @return
	 */
	public static String getResetPwdUrl(){
		String url = "";
		Class<?> cls;
		try {
			cls = Class.forName(CONFIG_FILE);
			Field server_addr = cls.getDeclaredField("SERVER_ADDR");
			Field resetpwd_server_url = cls.getDeclaredField("RESETPWD_SERVER_URL");
			String serverAddr = (String)server_addr.get(cls);
			String resetPwdToUrl = (String)resetpwd_server_url.get(cls);
			url = serverAddr+resetPwdToUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}
