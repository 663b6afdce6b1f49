/*
 * User update choices: no is 0, next-time reminder is 1, yes is 2.
 */
package com.ixbenex.cloudphone.im.model;

public interface MobileVersionRecordParameter {
	/**
	 * 用户不更新
	 */
	public int IS_UPDATE_NO = 0;
	/**
	 * 用户更新
	 */
	public int IS_UPDATE_YES = 2;
	/**
	 * 用户下次提醒
	 */
	public int IS_UPDATE_NEXT= 1;
}
