package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): a presence buddy. Nothing creates one, so
 * its state never changes.
 */
public class Buddy {

	private final BuddyInfo info = new BuddyInfo();

	public BuddyInfo getInfo() {
		return info;
	}

	public void onBuddyState() {
	}
}
