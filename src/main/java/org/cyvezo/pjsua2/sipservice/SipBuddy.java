/*
 * Reports presence changes for one pjsua2 buddy. Each state callback logs the URI and a readable
 * status, then passes the buddy to the SipEngineObserver.
 */
package org.cyvezo.pjsua2.sipservice;

import android.util.Log;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.BuddyInfo;
import org.pjsip.pjsua2.pjsip_evsub_state;
import org.pjsip.pjsua2.pjsua_buddy_status;

public class SipBuddy extends Buddy {
	
	private final static String TAG = "SipBuddy";
	private BuddyConfig buddyConfig;
	private SipEngineObserver engineObserver;
	
	public SipBuddy(BuddyConfig buddyConfig, SipEngineObserver sipObserver) {
		this.buddyConfig = buddyConfig;
		this.engineObserver = sipObserver;
	}
	
	@Override
	public void onBuddyState() {
		BuddyInfo buddyInfo;
		try {
			// If getInfo or building the status text throws, the callback returns without
			// notifying the observer.
			buddyInfo = this.getInfo();
			Log.d(TAG,"onBuddyState buddyUri="+buddyInfo.getUri()+" state="+getStatusText(buddyInfo));
		}catch(Exception e) {
			Log.d(TAG, "onBuddyState getInfo error");
			e.printStackTrace();
			return;
		}
		engineObserver.notifyBuddyState(this);
	}
	
	/**
	 * Returns an empty string unless the subscription is active. An online buddy then gives its
	 * own status text, or "Online" when that is null or empty; an offline one gives "Offline" and
	 * any other status gives "Unknown".
	 */
	private String getStatusText(BuddyInfo buddyInfo) {
		String statusText = "";
		if (buddyInfo.getSubState() == pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE) {
            if (buddyInfo.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE) {
                statusText = buddyInfo.getPresStatus().getStatusText();
                if (statusText == null || statusText.length() == 0)
                	statusText = "Online";
            }
            else if (buddyInfo.getPresStatus().getStatus() == pjsua_buddy_status.PJSUA_BUDDY_STATUS_OFFLINE) {
                statusText = "Offline";
            }
            else {
                statusText = "Unknown";
            }
        }
		return statusText;
	}
}
