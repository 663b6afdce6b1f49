package cn.sharesdk.system.text;

/** Stand-in for ShareSDK's ShortMessage platform (cn.sharesdk, not served): only its name is used. */
public class ShortMessage {
	public static final String NAME = "ShortMessage";
}
