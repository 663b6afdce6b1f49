package cn.sharesdk.yixin.friends;

/** Stand-in for ShareSDK's Yixin platform (cn.sharesdk, not served): only its name is used. */
public class Yixin {
	public static final String NAME = "Yixin";
}
