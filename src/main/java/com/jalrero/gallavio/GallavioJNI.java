package com.jalrero.gallavio;

/**
 * the jni interface for sync with the server
 */
public class GallavioJNI {
	static {
		// Loads the native library when the class is first used; if it cannot be found, this
		// throws UnsatisfiedLinkError and no native method can be called.
		System.loadLibrary("gallavio");
	}

	/**
	 * 检测函数，返回加参传回来的值
	 */
	public final static native int test(int a, int b);

	/**
	 * 设置同步参数
	 * 
	 * @param serverURL
	 *            url
	 * 
	 * @param user
	 *            username
	 * @param pass
	 *            password
	 */
	public final static native int config(String serverURL, String user,
			String pass, String dataPath);

	/**
	 * 普通登入
	 * 
	 * @return 0表示无错误，小于0表示出错
	 */
	public final static native int login();

	/*
	 * 登出
	 */
	public final static native int logout();

	/*
	 * 返回认证是否成功
	 */
	public final static native boolean authed();

	/*
	 * 设置用户名/密码
	 */
	public final static native int setAccount(String user, String password);

	/*
	 * 同步所有数据
	 */
	public final static native int syncAll();

	/*
	 * 同步一个数据源
	 */
	public final static native int sync(String name);

	/* 退出同步 */
	public final static native int exitSync();

	/**
	 * 设置最后一次同步的时间戳
	 * 
	 * @param name
	 *            数据源的名字
	 * @param timeStamp
	 *            时间戳
	 */
	public final static native int setSyncTimeStamp(String name, long timeStamp);

	/**
	 * 获取最后一次同步的时间戳
	 * 
	 * @param name
	 *            数据源的名字
	 */
	public final static native long getLastSyncTimeStamp(String name);

}
