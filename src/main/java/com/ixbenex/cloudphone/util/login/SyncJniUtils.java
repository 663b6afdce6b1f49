/*
 * Static helpers around the native sync engine GallavioJNI and SyncManager. They configure the
 * engine with the files directory, sync server and a device-based id, set credentials and log in,
 * read and store per-name last-sync timestamps, and start, log out of or exit syncing. Stored
 * credentials come from the "account" preference group, and the engine user name is built as name
 * + "#" + number. Native results are int codes with 0 meaning success; most are only logged, and
 * only config and setLastSyncTime return them.
 */
package com.ixbenex.cloudphone.util.login;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalrero.gallavio.GallavioJNI;
import com.jalrero.gallavio.engine.SyncManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.util.Constants;

public class SyncJniUtils {

	private static final String TAG = "SyncJniUtils";
	
	public static int config(Context ctx){
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null device id yields just "fac-". getDeviceId is called a second time for the
		// non-null branch.
		String deviceID = "fac-"+(tm.getDeviceId() == null ? "" : tm.getDeviceId());
		
		int result = GallavioJNI.config(ctx.getFilesDir().getAbsolutePath(), "com/jalrero/gallavio/GallavioDemo", Constants.PHONE_SYNC_SERVER, deviceID);
		Log.d(TAG, "config: " + result + "---- Constants.PHONE_SYNC_SERVER="+Constants.PHONE_SYNC_SERVER);
		return result;
	}
	
	public static void configSync(Context ctx, String userName, String passportNumber){
		int result = GallavioJNI.setAccount(userName, passportNumber);
		Log.d(TAG, "setAccount: " + result);
		
		// Login is attempted only after setAccount returns 0; either failure is logged and not
		// reported to the caller.
		if (0 == result) {
			result = GallavioJNI.login();
			Log.d(TAG, "login: "+ result);
			if (0 != result) {
				Log.d(TAG, "login error");
			}
		} else {
			Log.d(TAG, "setAccount error.");
		}
	}
	
	public static void reSetPassword(Context ctx, String newPasswordNumber) {
		String userName = PreferencesManager.getInstance(ctx)
				.getString("account", "name", "");
		String passportNumber = PreferencesManager.getInstance(ctx)
				.getString("account", "number", "");
		// Unlike configSync, login runs whatever setAccount returned.
		int result = GallavioJNI.setAccount(userName+"#"+passportNumber, newPasswordNumber);
		Log.d(TAG, "setAccount: " + result);

		result = GallavioJNI.login();
		Log.d(TAG, "login: "+ result);
	}
	
	public static void reSetAccount(Context ctx) {
		// Credentials are reset only when the engine reports it is not authenticated, and no login
		// follows.
		boolean authed = GallavioJNI.authed();
		if (!authed) {
			String username = PreferencesManager.getInstance(ctx).getString("account", "name", "");
			String mobile = PreferencesManager.getInstance(ctx).getString("account", "number", "");
			String password = PreferencesManager.getInstance(ctx).getString("account", "password", "");
			int result = GallavioJNI.setAccount(username+"#"+mobile, password);
			Log.d(TAG, "setAccount: " + result);
		}
	}
	
	/**
	 * The same timestamp is written under sync_company, sync_department and sync_user; a failure
	 * on one name is logged and does not stop the others.
	 */
	public static void setAllLastSyncSameTime(String lastSyncServerDBTime){
		Log.d(TAG, "setAllLastSyncSameTime: "+ lastSyncServerDBTime);
		int result = setLastSyncTime("sync_company",
				lastSyncServerDBTime);
		if (result != 0) {
			Log.d(TAG, "sync_company" + " setLastSyncTime error.");
		}

		result = setLastSyncTime("sync_department",
				lastSyncServerDBTime);
		if (result != 0) {
			Log.d(TAG, "sync_department" + " setLastSyncTime error.");
		}

		result = setLastSyncTime("sync_user", lastSyncServerDBTime);
		if (result != 0) {
			Log.d(TAG, "sync_user" + " setLastSyncTime error.");
		}
	}
	
	public static int setLastSyncTime(String syncName, String lastTime){
		// lastTime must parse as a long, otherwise Long.valueOf throws NumberFormatException
		// before the native call.
		int result = GallavioJNI.setSyncTimeStamp(syncName, Long.valueOf(lastTime));
		Log.d(TAG, "setSyncTimeStamp: name="+syncName+", result="+result);
		return result;
	}
	
	public static void syncAll(Context ctx, boolean isCheckServer) {
		if (isCheckServer) {
			final long startTime = System.currentTimeMillis();
			// The sync_user timestamp is the baseline sent to the server check.
			long lastsynctime = getLastSyncTime("sync_user");
			SyncUtils.getDbPathFromServer(ctx, String.valueOf(lastsynctime),
					new SyncUtils.ObtainDBInterface() {
						@Override
						public void getSyncDbOverHand() {
							
						}
						
						@Override
						public void getSyncDbErrorHand(String conditional, boolean down_success) {
							long endTime = System.currentTimeMillis();
							Log.d(TAG, conditional + " expendTime="+ (endTime - startTime) +"ms");
							// A failure or a refusal falls back to a full sync; a mapped database
							// has its full sync started by SyncUtils.
							if (!down_success) {
								SyncManager.getInstance().syncAll();
							}
						}
						
						@Override
						public void getSyncNormal() {
							// The refusal that comes before this has started the full sync.
						}
					});
		}else {
			// Without a server check, a full sync starts at once.
			SyncManager.getInstance().syncAll();
		}
	}
	
	public static void syncByName(Context ctx, String name) {
		SyncManager.getInstance().sync(name);
	}
	
	public static void syncLogOut(Context ctx) {
		int logoutResult = GallavioJNI.logout();
		Log.d(TAG, "logout: "+ logoutResult);
	}
	
	public static long getLastSyncTime(String syncName) {
		long time = GallavioJNI.getLastSyncTimeStamp(syncName);
		Log.d(TAG, "setSyncTimeStamp: name="+syncName+", lastTime="+time);
		return time;
	}
	
	public static void exitSync() {
		int result = GallavioJNI.exitSync();
		Log.d(TAG, "exitSync: " + result);
	}
	
}
