/*
 * Caches the logged-in Depart in a static field. It finds that user by matching the saved
 * login_account preference against each user's mobile in PackageData.allUsers, and falls back to a
 * SQLite lookup.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.text.TextUtils;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.model.Depart;

public class LoginUserUtil {
	private static Depart loginUser;
	
	public static Depart getLoginUser(Context context){
		if(loginUser != null){
			return loginUser;
		}else{
			setLoginUser(context);
			if(loginUser == null){
				// Reached only when no loaded user matches the account, for example when allUsers
				// is empty.
				loginUser = SqliteUtil.queryLoginUser(context);
			}
			return loginUser;
		}
	}
	/**
	 * 重置用户对象
	 */
	public static void resetLoginUser(){
		if(loginUser != null){
			loginUser = null;
		}
	}
	/**更新用户对象，未找到当前登录用户时返回true*/
	public static boolean updateLoginUser(Context context){
		// Starts as true, so an empty list or no match reports not found and leaves the cached
		// user unchanged.
		boolean u = true;
		for(int i=0; i<PackageData.allUsers.size(); i++){
			if(TextUtils.equals(
					PreferencesManager.getInstance(context).getLoginInfo("login_account", ""), 
					PackageData.allUsers.get(i).getUser_mobile())){
				loginUser = PackageData.allUsers.get(i);
				u = false;
				break;
			}
		}
		return u;
	}
	/**用户手机号与当前登录帐号匹配查找登录用户对象*/
	private static void setLoginUser(Context context){
		for(int i=0; i<PackageData.allUsers.size(); i++){
			if(TextUtils.equals(
					PreferencesManager.getInstance(context).getLoginInfo("login_account", ""), 
					PackageData.allUsers.get(i).getUser_mobile())){
				loginUser = PackageData.allUsers.get(i);
				break;
			}
		}
	}
}
