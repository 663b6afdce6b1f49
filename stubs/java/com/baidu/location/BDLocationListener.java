package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (com.baidu.location, not served): the client
 * calls it on the main thread with each fix.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
