package cn.sharesdk.framework;

/**
 * Stand-in for a ShareSDK platform (cn.sharesdk, not served). The stand-in shares through no
 * client, so none is ever valid.
 */
public class Platform {
	public boolean isClientValid() {
		return false;
	}
}
