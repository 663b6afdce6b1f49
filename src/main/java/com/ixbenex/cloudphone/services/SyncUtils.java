package com.ixbenex.cloudphone.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class SyncUtils {
private static final long SYNC_FREQUENCY = 60;
  private static final String PREF_SETUP_COMPLETE = "setup_complete";
  private static final String ACCOUNT_NAME = "CloudSync";
  private static final String CONTENT_AUTHORITY =
	      "com.jalrero.cloudphone.xiaov.contentprovider.MyContentProvider";
  private static final String ACCOUNT_TYPE = "com.jalrero.cloudphone.xiaov";

  /**
   * Create a new dummy account for the sync adapter
   *
   * @param context The application context
   */
  public static void CreateSyncAccount(Context context) {
    boolean newAccount = false;
    boolean setupComplete = PreferenceManager
        .getDefaultSharedPreferences(context).getBoolean(PREF_SETUP_COMPLETE, false);

    // Create account, if it's missing. (Either first run, or user has deleted account.)
    Account account = GetAccount();
    AccountManager accountManager =
        (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    if (accountManager.addAccountExplicitly(account, null, null)) {
    	ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
      ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);
      ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY, new Bundle(),SYNC_FREQUENCY);
      newAccount = true;
    }

    // Trigger a first sync for a new account or when setup was not marked complete
    if (newAccount || !setupComplete) {
      TriggerRefresh();
      PreferenceManager.getDefaultSharedPreferences(context).edit()
          .putBoolean(PREF_SETUP_COMPLETE, true).commit();
    }
  }
  /**
   * 删除同步
   * @param context
   */
  public static void RemoveSyncAccount(Context context){
	  Account account = GetAccount();
	  ContentResolver.removePeriodicSync(account, CONTENT_AUTHORITY, new Bundle());
  }
  
  public static Account GetAccount(){
	  return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
  }
  /**
  *触发同步
  */
  public static void TriggerRefresh()
  {
	  Bundle b = new Bundle();
	  // 立即运行
      b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
      b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED,true);
      // 请求同步
      ContentResolver.requestSync(
    		  GetAccount(),
    		  CONTENT_AUTHORITY,
          b);                               
  }
  
}
