/*
 * Relays sync engine callbacks to EnterpriseManager. addItem and updateItem decode the content as
 * UTF-8 JSON into a CompanySyncBean and store it. Any Throwable is caught and logged, so failures
 * never reach the engine.
 */
package com.ixbenex.cloudphone.source.pim.enterprise;

import android.content.Context;
import android.util.Log;

import com.jalrero.gallavio.engine.SyncItem;
import com.jalrero.gallavio.engine.SyncSourceListener;
import com.util.log.Logger;
import com.ixbenex.cloudphone.sync.model.CompanySyncBean;
import com.ixbenex.cloudphone.util.Jackson;

public class EnterpriseSyncSource implements SyncSourceListener {
	private static final String TAG = "EnterpriseSyncSource";

	private EnterpriseManager dm;

	public EnterpriseSyncSource(Context context) {
		this.dm = new EnterpriseManager(context);
	}

	@Override
	public void addItem(SyncItem item) {
		Logger.info(TAG, "New item " + item.getKey() + " from server.");
		byte[] itemContent = item.getContent();	

		// Only the first 2048 bytes are decoded for the trace log, using the platform default
		// charset rather than the UTF-8 that jsonToCompany uses. A 5000-byte payload therefore
		// logs 2048 bytes plus a notice line.
		if (itemContent.length > 2048) {
			String logContent = new String(itemContent, 0, 2048);
			Logger.trace(TAG, logContent);
			Logger.trace(TAG, "Item content is too big, logging 2KB only");
		} else { 
			String logContent = new String(itemContent);
			Logger.trace(TAG, logContent);
		}				
		try {
			CompanySyncBean company = jsonToCompany(itemContent);
		
			if (company != null) {
				long id = dm.add(company);
				// The item's key becomes the company id that add returns.
				item.setKey(String.valueOf(id));
			} else {
				Log.e(TAG, "add item error ");
			}
		} catch (Throwable t) {
			t.printStackTrace();
			Logger.error(TAG, "Cannot save user", t);
		}

	}

	@Override
	public void updateItem(SyncItem item) {
		Logger.info(TAG, "Updated item " + item.getKey() + " from server.");	
		long id = -1;
		try {
				try {
					// An unparsable key leaves id at -1, and the update still works because
					// EnterpriseManager.update ignores rowId.
					id = Long.parseLong(item.getKey());
				} catch (Exception e) {
					Logger.error(TAG, "Invalid user id " + item.getKey(), e);
				}			
				CompanySyncBean company = jsonToCompany(item.getContent());		
				if (company != null) {
					dm.update(id, company);
				} else {
					Log.e(TAG, "update item error ");
				}
		} catch (Throwable t) {
				Logger.error(TAG, "Cannot update user ", t);
		}	
	}

	@Override
	public void deleteItem(String key) {
	}
	/**
	 * Decodes as UTF-8 and maps the JSON to CompanySyncBean. On any failure it prints the stack
	 * trace and returns null, which both callers log and skip.
	 */
	public CompanySyncBean jsonToCompany(byte[] info) {
		CompanySyncBean bean = null;
		try {
			String cInfo = new String(info, "UTF-8");
			Logger.trace(TAG, "company string from server" + cInfo);
			bean = (CompanySyncBean) Jackson.JsonToObject(cInfo,CompanySyncBean.class);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

}
