/*
 * Codes for release status, phone platform and forced update. Note that IS_MUST is 0 and
 * IS_NOT_MUST is 1.
 */
package com.ixbenex.cloudphone.im.model;

public interface MobileVersionParameter {
	/**
	 * 发布状态为启用
	 */
	public int RELEASES_STATUS_OK = 1;
	
	/**
	 * 发布状态为停用
	 */
	public int RELEASES_STATUS_STOP = 0;
	
	/**
	 * 手机类型为ANDROID
	 */
	public int PHONE_TYPE_ANDROID = 0;
	
	/**
	 * 手机类型为IOS
	 */
	public int PHONE_TYPE_IOS = 1;
	
	/**
	 * 是否强制更新：是
	 */
	public int IS_MUST = 0;
	
	/**
	 * 是否强制更新：否
	 */
	public int IS_NOT_MUST = 1;
}
