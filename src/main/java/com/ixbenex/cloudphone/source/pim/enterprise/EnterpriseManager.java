/*
 * Stores company records from sync in the enterprise content provider table. add and update both
 * read the company's open state. A value above 1 calls CloudQuitUtil.quitApp instead of writing;
 * otherwise add upserts by enterprise_id, and update writes the existing row or falls back to add.
 * createValues builds the columns and also saves the switchboard to login preferences when the
 * company number matches the stored factory_num. delete removes a row by the id appended to the
 * URI.
 */
package com.ixbenex.cloudphone.source.pim.enterprise;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.util.log.Logger;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.model.EnterpriseMetaData;
import com.ixbenex.cloudphone.sync.model.CompanySyncBean;
import com.ixbenex.cloudphone.util.CloudQuitUtil;
import com.ixbenex.cloudphone.util.MethodUtil;

import java.io.IOException;

public class EnterpriseManager {
	
	private static final String TAG = "EnterpriseManager";
	
	private Context context;
	
	private ContentResolver resolver;

	public EnterpriseManager(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
	}
	
	public long add(CompanySyncBean item) throws IOException {
		
		Logger.trace(TAG, "Saving enterprise in store");	
		Logger.trace(TAG, "Saving enterprise in store, Openstate = " + item.getOpenstate());
		// State 0 makes createValues mark the row with status "N".
		ContentValues values = createValues(item,0);
		int result = -1;
		if (values != null) {
			// result is set before the open state check, so the id is returned whether the row was
			// written or the app was told to quit.
			result = item.getId();
			// Integer.valueOf throws NumberFormatException for a non-numeric open state, and that
			// happens before any write. For example "0" or "1" lead to the upsert, while "2" leads
			// to quitApp.
			int state = Integer.valueOf(item.getOpenstate());
			
			// An open state above 1 makes the app quit
			if(state > 1){
				CloudQuitUtil.quitApp(context, "FACTORY", state, true);
			}else{
				Cursor cur = null;
				
				try {
					cur = resolver.query(EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI, null,
							"enterprise_id=?",new String[] { 
									String.valueOf(item.getId())
									}, null);
					if (null!= cur&& cur.getCount() > 0) {
						resolver.update(EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI,
								values,"enterprise_id=?", new String[] {
										String.valueOf(item.getId())
										});			
								
					} else {
						resolver.insert(EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI, values);
					}
				}finally{
					if (cur !=null ) {
						cur.close();
					}
				}
			}
			
		}
		
		return result;
		
	}
	
	/**
	 * state picks the status: 1 gives "U" (passed by update), 2 gives "D", and anything else gives
	 * "N" (add passes 0). login_user_id comes from preferences and defaults to "".
	 */
	private ContentValues createValues(CompanySyncBean item, int state) {
		
		String login_userId= PreferencesManager.getInstance(context).getLoginInfo("login_User_Id", "");
		ContentValues values = null;
		if (item != null) {
			values = new ContentValues();
			values.put("enterprise_id", item.getId());
			values.put("full_name", item.getFulltitle());
			values.put("short_name", item.getShortened());
			values.put("switchboard",item.getSwitchboard());
			String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo(
			"factory_num", "0");			
			// TextUtils.equals matches only when the stored factory_num equals the company number.
			// With nothing stored, the default "0" matches only a company numbered "0".
			if (TextUtils.equals(enterprise_num, item.getNumber())) {
				PreferencesManager.getInstance(context)
						.putString("login_info",
								"switchboard",
					item.getSwitchboard());
			}

			values.put("enterprise_number", item.getNumber());
			values.put("login_user_id", login_userId);			
			values.put("open_time", item.getOpentime());
			values.put("open_state", item.getOpenstate());
			values.put("last_update", MethodUtil.getCurrentTime());
			// Enterprise state
			if (state == 1) {
				values.put("status",
						"U");
			}else if (state == 2) {
				values.put("status",
						"D");
			}else{
				values.put("status","N");
			}
		}
		
		return values;
	}

	
	/**
	 * rowId is never read; the lookup uses item.getId(). createValues runs before the quit check,
	 * so the switchboard preference may already be saved when state is above 1.
	 */
	public void update(long rowId, CompanySyncBean item) throws IOException {
		
		int rawEntertId = item.getId();
		
		Logger.trace(TAG, "Updating enterprise: " + rawEntertId);
		if (!exists(rawEntertId)) {
			Logger.info(TAG, "Tried to update a non existing enterprise. Creating a new one ");	
			add(item);
		}else{
			ContentValues value = createValues(item,1);
			if (value != null) {
				int state = Integer.valueOf(item.getOpenstate());
				
				if(state > 1){
					CloudQuitUtil.quitApp(context, "FACTORY", state, true);
				}else{					
					resolver.update(EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI, value, "enterprise_id=?",
							new String[] { String.valueOf(rawEntertId)});					
					Log.i(TAG, "enterprise update here");
				}
			} else {
				Logger.error(TAG, "Cannot update enterprise ");
			}
		}

		
	}
	public void delete(long rawEntertId) throws IOException {
		
		Logger.trace(TAG, "Deleting enterprise: " + rawEntertId);
		int count = hardDelete(rawEntertId);
		Logger.info(TAG, "Deleted enterprise count: " + count);
		// Throws when the provider removed no row.
		if (count < 1) {
			Logger.error(TAG, "Cannot delete enterprise: " + rawEntertId);
			throw new IOException("Cannot delete enterprise: " + rawEntertId);
		}
	}

	private int hardDelete(long rawEnterId) {

		Logger.trace(TAG, "Hard deleting enterprise: " + rawEnterId);
		
		// The deletion is addressed by the id appended to the URI with no selection, so the
		// provider decides which row that id maps to.
		Uri eUri = ContentUris.withAppendedId(
				EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI, rawEnterId);
		
		return resolver.delete(eUri, null, null);
	}

	public void deleteAll() throws IOException {
		
		Logger.trace(TAG, "Deleting all enterprise");
		int count = resolver.delete(EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI, null, null);
		Logger.debug(TAG, "Deleted enterprise count: " + count);
		// Only a negative count throws; an empty table returns 0 and passes.
		if (count < 0) {
			Logger.error(TAG, "Cannot delete all enterprise");
			throw new IOException("Cannot delete enterprise");
		}
		
	}
	
	public boolean exists(long id) {

		Cursor cur = null;
		boolean ext = false;
		try {
			
			cur = resolver.query(EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI, null,
					"enterprise_id=?",new String[] { 
							String.valueOf(id) }, null);
			if (!cur.moveToFirst()) {
				ext = false;
			} else {
				if (cur.getCount() > 0) {
					ext = true;
				} else {
					ext = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur!=null){
				cur.close();
			}
		}
		

		return ext;
	}
}
