/*
 * Reads screen facts from the framework's own resources and display metrics; both navigation-bar
 * lookups go by resource name in the "android" package and fall back to false or 0 when that
 * resource is absent, since getIdentifier then returns 0.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕相关工具类
 */
public class ScreenUtils {

	/**
	 * 设备是否有虚拟导航栏
	 */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && rs.getBoolean(id);
	}

	/**
	 * 虚拟导航栏高度(像素)
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources rs = context.getResources();
		int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? rs.getDimensionPixelSize(id) : 0;
	}

	/**
	 * 屏幕高度(像素)
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
