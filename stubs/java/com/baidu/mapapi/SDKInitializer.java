package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initialiser (com.baidu.mapapi, not served). The stand-in map
 * draws no tiles and needs no engine or key, so there is nothing to set up.
 */
public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
