/*
 * Bridges the SIP library's client callbacks to the app. Caller lookups go to the local SQLite
 * contact table. Call-log inserts and updates are forwarded to CallManager, using the Context held
 * by the single shared instance.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixbenex.cloudphone.dialpad.CallManager;
import com.ixbenex.cloudphone.model.Depart;

import org.pjsip.pjsua2.utils.SipManager;

public class SipCallLogUtil implements SipManager.AppClientInterface {
	private static final String  TAG = SipCallLogUtil.class.getSimpleName();
	private static SipCallLogUtil instance = null;
	Context context = null;
	private SipCallLogUtil(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Double-checked lazy creation keeps only the Context passed on the very first call. Later
	 * callers get that same instance, whatever Context they pass.
	 */
	public static SipCallLogUtil getInstance(Context context){
		if(instance == null){
			synchronized (SipCallLogUtil.class) {
				if(instance == null){
					instance  = new SipCallLogUtil(context);
				}
			}
		}
		return instance;
	}

	@Override
	public void getUserInfo(String number, SipManager.UserInfoCallback callback) {
		Depart dpt = SqliteUtil.getContactInfo(number);
		if(dpt != null) {
			// Entries whose department name is "from_phone" report an empty department, so that
			// marker is never passed on as a department name.
			if(TextUtils.equals(dpt.getDepart_name(), "from_phone")) {
				callback.onComplete(dpt.getUser_id(), dpt.getUser_name(), "", dpt.getSpecials());
			}else{
				callback.onComplete(dpt.getUser_id(), dpt.getUser_name(), dpt.getDepart_name(), dpt.getSpecials());
			}
		}else{
			// Unknown numbers still complete the callback, with id -1 and empty name, department
			// and specials.
			callback.onComplete(-1, "", "", "");
		}
	}

	@Override
	public void saveIncomingCallLog(String number, int personId,
			String name, String deptName, boolean isMiss) {

        CallManager.DialReceiver receiver = new CallManager.DialReceiver();
        receiver.setName(name);
        receiver. setDeptName(deptName);
        receiver.setPersonId(personId);
		CallManager.saveSipIncomingCalllog(context, number, receiver, isMiss);
	}

	@Override
	public void updateCallLog(String number, int duration, int personId,
			boolean isIncomming, boolean isMiss) {
		CallManager.updateCallLog(context, number, duration, personId, isIncomming, isMiss);
	}

}
