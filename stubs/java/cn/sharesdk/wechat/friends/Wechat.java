package cn.sharesdk.wechat.friends;

/** Stand-in for ShareSDK's Wechat platform (cn.sharesdk, not served): only its name is used. */
public class Wechat {
	public static final String NAME = "Wechat";
}
