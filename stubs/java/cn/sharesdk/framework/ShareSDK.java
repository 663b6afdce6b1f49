package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK, the share and sign-in service (cn.sharesdk, not served). It reaches no
 * share client: every platform it hands out reports its client as not usable.
 */
public class ShareSDK {
	/** Nothing to set up: the stand-in holds no app key and talks to no client. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform();
	}
}
