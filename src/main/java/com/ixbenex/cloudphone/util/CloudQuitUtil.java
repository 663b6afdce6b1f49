/*
 * Signs the user out and returns the app to the login screen. Both quitApp overloads run the same
 * sequence: reset the stored login flags, cancel every notification, terminate the application
 * object, unregister the VoIP account when allowed, start the login screen with the reason and
 * source as extras, and optionally wipe local data. The second overload also passes an outip
 * extra. clearDbDatas empties and disposes the database helper and then runs the sync logout.
 */
package com.ixbenex.cloudphone.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.activity.AndroidLoginScreen;
import com.ixbenex.cloudphone.sqlite.MySqliteOpenHelper;
import com.ixbenex.cloudphone.util.login.SyncJniUtils;

import org.pjsip.pjsua2.utils.SipManager;

public class CloudQuitUtil
{

	private static final String TAG = CloudQuitUtil.class.getSimpleName();

	/**
	 * STATE_KEY is the intent extra key for the quit source, one of the FROM_ constants; STATE_VAL
	 * is the key for the int reason id.
	 */
	public final static String STATE_KEY = "STATE_KEY";
	public final static String FROM_USER_DELETE = "USER";
	public final static String FROM_COMPY_DELETE = "FACTORY";

	/**
	 * quitApp adds a STATE_KEY extra only for FROM_USER_DELETE, FROM_COMPY_DELETE and FROM_UNKNOW;
	 * this value, null or any other from value leaves that extra out, so the login screen sees
	 * only STATE_VAL.
	 */
	public final static String FROM_RESET_PWD = "RESET_PWD";

	public final static String FROM_UNKNOW = "UNKNOW";

	public final static String STATE_VAL = "STATE_VAL";


	/**
	 * The steps run in order: clear the login flag and mark the quit (HomeActivity.onDestroy then
	 * unregisters), drop every notification of this app, terminate the app, unregister VoIP, open
	 * the login screen on a cleared task, and optionally wipe the database last.
	 */
	public static void quitApp(Context ctx, String from, int reasonId, boolean removeDatabase)
	{
		android.util.Log.d(TAG, "quitApp111----");
		PreferencesManager.getInstance(ctx).putBoolean("cloudphone", "loginRegister", false);
		PreferencesManager.getInstance(ctx).putBoolean("cloudphone", "has_been_quit", true);


		NotificationManager notificationManager = (NotificationManager) ctx.getApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		((CPApplication)ctx.getApplicationContext()).onTerminate();

		checkUnregVoipAccount(ctx);

		Intent intent = new Intent(ctx.getApplicationContext(), AndroidLoginScreen.class);
		// CLEAR_TASK together with NEW_TASK removes every activity in the target task before the
		// login screen starts, so Back cannot return to a signed-in screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra(CloudQuitUtil.STATE_VAL, reasonId);
		if (FROM_USER_DELETE.equals(from))
		{
			intent.putExtra(CloudQuitUtil.STATE_KEY, CloudQuitUtil.FROM_USER_DELETE);
		} else if (FROM_COMPY_DELETE.equals(from))
		{
			intent.putExtra(CloudQuitUtil.STATE_KEY, CloudQuitUtil.FROM_COMPY_DELETE);
		}else if(FROM_UNKNOW.equals(from))
        {
            intent.putExtra(CloudQuitUtil.STATE_KEY, CloudQuitUtil.FROM_UNKNOW);
        }
		ctx.startActivity(intent);

		// Data is wiped only after the login screen has been requested, and only when the caller
		// asks for it.
		if (removeDatabase)
		{
			clearDbDatas(ctx);
		}

	}
	/**
	 * Same sequence as the four-argument overload; the extra outip is attached to the login intent
	 * only when it is neither null nor empty.
	 */
	public static void quitApp(Context ctx, String from, int reasonId, boolean removeDatabase,String outip)
	{
		android.util.Log.d(TAG, "quitApp22222----");
		PreferencesManager.getInstance(ctx).putBoolean("cloudphone", "loginRegister", false);
		PreferencesManager.getInstance(ctx).putBoolean("cloudphone", "has_been_quit", true);


		NotificationManager notificationManager = (NotificationManager) ctx.getApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		((CPApplication)ctx.getApplicationContext()).onTerminate();

        checkUnregVoipAccount(ctx);

		Intent intent = new Intent(ctx.getApplicationContext(), AndroidLoginScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra(CloudQuitUtil.STATE_VAL, reasonId);
		if (FROM_USER_DELETE.equals(from))
		{
			intent.putExtra(CloudQuitUtil.STATE_KEY, CloudQuitUtil.FROM_USER_DELETE);
		} else if (FROM_COMPY_DELETE.equals(from))
		{
			intent.putExtra(CloudQuitUtil.STATE_KEY, CloudQuitUtil.FROM_COMPY_DELETE);
		}else if(FROM_UNKNOW.equals(from))
        {
            intent.putExtra(CloudQuitUtil.STATE_KEY, CloudQuitUtil.FROM_UNKNOW);
        }
        if(!TextUtils.isEmpty(outip)){
            intent.putExtra("outip", outip);
        }
		ctx.startActivity(intent);

		if (removeDatabase)
		{

			clearDbDatas(ctx);

		}

	}
	/**
	 * The order matters: all data is cleared first, then the helper is disposed, then the sync
	 * layer is logged out with the same context.
	 */
	public static void clearDbDatas(Context context)
	{
		android.util.Log.d("SHLF-XXXX", "clearDbDatas....");
		MySqliteOpenHelper.getInstance(context).clearAllDatas();
		MySqliteOpenHelper.getInstance(context).dispose();
		SyncJniUtils.syncLogOut(context);
	}

    /**
     * Unregisters the SIP account when bit 2 of the stored call-permission mask is set or
     * MethodUtil.isVRSwitch returns true. An empty mask leaves call_mask at -1, whose bits are all
     * set, so the account is unregistered. Examples: "6" has bit 2 set and unregisters; "5"
     * unregisters only if isVRSwitch is true.
     */
    private static void checkUnregVoipAccount(Context ctx){
        int call_mask=-1;
        String mask=PreferencesManager.getInstance(ctx.getApplicationContext()).getLoginInfo("callmanner_permission","");
        if(!TextUtils.isEmpty(mask))
            call_mask=Integer.parseInt(mask);

        if(((call_mask & 2) != 0) || MethodUtil.isVRSwitch(ctx)){
            SipManager.getInstance(ctx.getApplicationContext()).unRegisterAccount();
        }
    }
}
