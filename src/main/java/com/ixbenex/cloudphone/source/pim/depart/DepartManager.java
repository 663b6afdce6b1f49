/*
 * Stores departments received from sync in the department content provider table, and passes each
 * add, update and delete to PackageData as well. add upserts a row keyed by department_id plus
 * enterprise_id. update falls back to add when exists finds no row. delete removes the row for the
 * id within the enterprise stored in login preferences. createValues builds the column set that
 * add and update share, so both write the same columns.
 */
package com.ixbenex.cloudphone.source.pim.depart;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.util.log.Logger;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.model.DepartMetaData;
import com.ixbenex.cloudphone.sync.model.DeptSyncBean;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.PackageData;

import java.io.IOException;

public class DepartManager {
	
	private static final String TAG = "DepartManager";
	
	private Context context;
	
	private ContentResolver resolver;

	public DepartManager(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
	}
	
	/**
	 * PackageData.addDept runs before any provider work. Then a query on department_id plus
	 * enterprise_id decides between updating that row and inserting a new one. The item's id is
	 * returned after the write, and -1 is returned when createValues yields null.
	 */
	public long add(DeptSyncBean item) throws IOException {
		PackageData.addDept(context,item);
		
		ContentValues values = createValues(item);
		int result = -1;
		
		if (values != null) {
			Cursor cur = null;
			try {
				// Update the existing row if present, otherwise insert a new one
				cur = resolver.query(DepartMetaData.DepartTableMetaData.CONTENT_URI, null,
						"department_id=? and "
						+ "enterprise_id=?",new String[] { 
								String.valueOf(item.getId()),
								item.getCompanyid() }, null);
				if (null!= cur&& cur.getCount() > 0) {
					resolver.update(DepartMetaData.DepartTableMetaData.CONTENT_URI,
							values,"department_id=? and "
							+ "enterprise_id=?", new String[] {
									String.valueOf(item.getId()),
									item.getCompanyid()});			
							
				} else {
					resolver.insert(DepartMetaData.DepartTableMetaData.CONTENT_URI, values);
				}
				// result is set only after the write call returns, so an exception from the
				// provider skips it and propagates once the finally block has closed the cursor.
				result = item.getId();
			}finally{
				if (cur !=null ) {
					cur.close();
				}
			}	
		}
		
		return result;
		
	}
	
	/**
	 * Returns null only for a null item. Every row written through here gets status "N" and a
	 * fresh last_update from MethodUtil.getCurrentTime, whether it came from add or update.
	 */
	private ContentValues createValues(DeptSyncBean item) {
		
		ContentValues values = null;
		if (item != null) {
			values = new ContentValues();
			values.put("department_id", item.getId());
			values.put("department_name", item.getName());
			values.put("enterprise_id", item.getCompanyid());
			values.put("superior_id", item.getSuperiorid());
			values.put("department_node", item.getDeptnode());
			values.put("last_update",
					MethodUtil.getCurrentTime());
			values.put("sortNumber", item.getSortnumber());
			values.put("status", "N");
		}
		
		return values;
	}

	
	/**
	 * rowId is never read; the existence check uses item.getId(). When no row is found, the full
	 * add path runs, including PackageData.addDept rather than updateDept.
	 */
	public void update(long rowId, DeptSyncBean item) throws IOException {
		int rawContactId = item.getId();
		if (!exists(rawContactId)) {		
			add(item);
		} else {
			// A failure in PackageData.updateDept is printed and swallowed, so the provider row is
			// still updated below.
			try {
				PackageData.updateDept(context,item);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			ContentValues value = createValues(item);
			if (value != null) {
				resolver.update(DepartMetaData.DepartTableMetaData.CONTENT_URI, value,
						"department_id=? and "
						+ "enterprise_id=?", new String[] { 
								String.valueOf(item.getId()),
								item.getCompanyid() });

			} else {
				Logger.error(TAG, "Cannot update department ");
			}
		}
		
	}
	/**
	 * Throws IOException when no row matched, for example an id stored under a different
	 * enterprise than the logged-in one, which gives a count of 0.
	 */
	public void delete(long rawCUsertId) throws IOException {
		Log.d(TAG, "deleteDepat---rawCUsertId"+rawCUsertId);
		int count = hardDelete(rawCUsertId);
		if (count < 1) {
			throw new IOException("Cannot delete department: " + rawCUsertId);
		}
	}

	private int hardDelete(long rawCUserId) {
		// The enterprise comes from stored login info and defaults to "0" when none is saved, so
		// only rows of that enterprise can match.
		String enterprise_id = PreferencesManager.getInstance(context).getLoginInfo(
				"enterprise_id", "0");
		// The long id is cast to int for PackageData.deleteDept, while the provider selection
		// below uses the full long value as a string.
		PackageData.deleteDept(context,(int)rawCUserId);
		return resolver.delete(DepartMetaData.DepartTableMetaData.CONTENT_URI,
				"department_id" + "=? and "
						+ "enterprise_id" + "= ?", new String[] {
						String.valueOf(rawCUserId), enterprise_id });
	}
	public void deleteAll() throws IOException {
		
		// A null selection removes every row. An empty table returns 0, which does not throw; only
		// a negative count does.
		int count = resolver.delete(DepartMetaData.DepartTableMetaData.CONTENT_URI, null, null);
		if (count < 0) {
			throw new IOException("Cannot delete department");
		}
	}	
	
	/**
	 * Looks the row up by the id appended to the content URI, not by the department_id and
	 * enterprise_id selection that add uses. A cursor that cannot move to its first row means no
	 * match.
	 */
	public boolean exists(long id) {
		Cursor cur = null;
		boolean ext = false;
		Uri contentUri = ContentUris
				.withAppendedId(DepartMetaData.DepartTableMetaData.CONTENT_URI, id);
		cur = resolver.query(contentUri, null, null, null, null);
		if (!cur.moveToFirst()) {
			ext = false;
		} else {
			if (cur.getCount() > 0) {
				ext = true;
			} else {
				ext = false;
			}
		}
		cur.close();

		return ext;
	}
}
