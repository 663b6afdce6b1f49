/*
 * Receives SIP account registration changes through the service's binder stub and mirrors them
 * into the status notification and the "siponline" preference. Both callbacks do nothing once the
 * "app_exit" preference is true, so a state change arriving after exit leaves the notification and
 * stored flag as they were. A single instance holds the Context from its first creation.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.os.RemoteException;

import com.util.preferences.PreferencesManager;

import org.cyvezo.pjsua2.sipservice.ISipRegStateListner;

public class SipRegStateListner extends ISipRegStateListner.Stub {
	private final static String TAG = SipRegStateListner.class.getSimpleName();
	private static SipRegStateListner instance = null;
	private Context context = null;
	private SipRegStateListner(Context context)
	{
		this.context = context;
	}
	public static SipRegStateListner getInstance(Context context)
	{
		if(instance == null)
		{
			synchronized (SipRegStateListner.class) {
				if(instance == null)
				{
					instance = new SipRegStateListner(context);
				}
			}
		}
		
		return instance;
	}
	@Override
	public void onAccountUnRegState(boolean isUnRegistered)
			throws RemoteException {
		boolean appExit = PreferencesManager.getInstance(context.getApplicationContext()).getBoolean("cloudphone", "app_exit", false);
		if(!appExit){
		// The notification and the stored flag both get the inverse of isUnRegistered, so an
		// unregistered account reads as offline.
		CloudNotificationManager.notifySipState(context, isUnRegistered?false:true);
		PreferencesManager.getInstance(context.getApplicationContext()).putBoolean("cloudphone", "siponline",!isUnRegistered);
		}
	}
	@Override
	public void onAccountRegState(boolean isRegistered) throws RemoteException {
		boolean appExit = PreferencesManager.getInstance(context.getApplicationContext()).getBoolean("cloudphone", "app_exit", false);
		if(!appExit){
			CloudNotificationManager.notifySipState(context, isRegistered);
			PreferencesManager.getInstance(context.getApplicationContext()).putBoolean("cloudphone", "siponline",isRegistered);
		}
	}

}
