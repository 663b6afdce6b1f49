/*
 * Adapts sync engine callbacks to DepartManager. Each item's content is decoded as UTF-8 JSON into
 * a DeptSyncBean and handed to add or update, and delete receives the parsed key. Each callback
 * catches every Throwable, so no failure reaches the engine.
 */
package com.ixbenex.cloudphone.source.pim.depart;

import android.content.Context;
import android.util.Log;

import com.jalrero.gallavio.engine.SyncItem;
import com.jalrero.gallavio.engine.SyncSourceListener;
import com.util.log.Logger;
import com.ixbenex.cloudphone.sync.model.DeptSyncBean;
import com.ixbenex.cloudphone.util.Jackson;

public class DepartSyncSource implements SyncSourceListener {
	
	private static final String TAG = "DepartSyncSource";
	
	private DepartManager dm;
	
	public DepartSyncSource(Context context) {
		this.dm = new DepartManager(context);
	}

	@Override
	public void addItem(SyncItem item) {
		
		byte[] itemContent = item.getContent();
		try {
			
			DeptSyncBean dept = jsonToDept(itemContent);
			if (dept != null) {
				long id = dm.add(dept);
				// The item's key becomes the stored department id, so later update and delete
				// callbacks for it carry that id.
				item.setKey(String.valueOf(id));
			} else {
				Log.e(TAG, "add error");
			}
		} catch (Throwable e) {
		}
		
	}

	@Override
	public void updateItem(SyncItem item) {
		
		try {
			long id = -1;
			try {
				// An unparsable key leaves id at -1. This does not stop the update, because
				// DepartManager.update ignores rowId and uses the bean's own id.
				id = Long.parseLong(item.getKey());
			} catch (Exception e) {
			}
			DeptSyncBean departBean = jsonToDept(item.getContent());
			
			if (departBean != null) {
				dm.update(id, departBean);
			}
		} catch (Throwable t) {
			Log.e(TAG, "updateItem: " + t.toString());
		}
		
	}

	@Override
	public void deleteItem(String key) {
		try {
			long id = -1;
			try {
				id = Long.parseLong(key);
			} catch (Exception e) {
				// After logging, id stays -1 and is still passed to delete. The IOException raised
				// when nothing matches is swallowed by the outer catch.
				Logger.error(TAG, "Invalid department id " + key, e);
			}
			dm.delete(id);
		} catch (Throwable e) {
		}
	}
	/**
	 * json to DeptSyncBean object
	 */
	private DeptSyncBean jsonToDept(byte[] info) {
		// Stays null when decoding or JSON mapping fails, and callers then skip the item.
		DeptSyncBean bean = null;
		try {
			String dInfo = new String(info, "UTF-8");
			Logger.trace(TAG, "department string from server" + dInfo); 
			bean = (DeptSyncBean) Jackson.JsonToObject(dInfo,
					DeptSyncBean.class);
		} catch (Exception e) {
			Log.e(TAG, "json to bean error:" + e.getMessage());
		}
		return bean;
	}	

}
