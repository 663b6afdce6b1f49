package com.ixbenex.cloudphone.fragment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import android.widget.ListView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.PersonalActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import standin.app.AppHarness;

/**
 * Stands in for the device's contacts provider (com.android.contacts), which Robolectric lacks: the phone-number rows
 * of the contacts a test adds, filtered by "contact_id = ?" as the app asks.
 */
public class DeviceContacts extends ContentProvider {
	private static final String[] COLUMNS = { Phone.CONTACT_ID, Phone.DISPLAY_NAME, "sort_key", Phone.LOOKUP_KEY,
			Phone.PHOTO_ID, Phone.MIMETYPE, Phone.NUMBER, Phone.TYPE, Phone.LABEL };
	private static final List<Object[]> rows = new ArrayList<Object[]>();

	/** Installs the provider with no contacts. */
	public static void install() {
		rows.clear();
		Robolectric.setupContentProvider(DeviceContacts.class, "com.android.contacts");
	}

	/** One number of a contact; rows go in sort_key order. */
	/** Logs 张伟 in and opens the phone book from the Contacts tab; waits for its list to fill. */
	public static PersonalActivity openPhoneBook() {
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		home.findViewById(R.id.btn_contacts).performClick();
		home.findViewById(R.id.btn_person).performClick();
		PersonalActivity book = AppHarness.waitFor(PersonalActivity.class, 5000);
		ListView list = (ListView) book.findViewById(R.id.contacts_list_view);
		long end = System.currentTimeMillis() + 30000;
		while (list.getCount() == 0 && System.currentTimeMillis() < end) {
			AppHarness.idle(100);
		}
		return book;
	}

	public static void add(int contactId, String name, String sortKey, String number, int type) {
		rows.add(new Object[] { contactId, name, sortKey, "lookup" + contactId, 0, Phone.CONTENT_ITEM_TYPE, number,
				type, null });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String[] columns = projection == null ? COLUMNS : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Object[] row : rows) {
			if (selection != null && !String.valueOf(row[0]).equals(args[0])) {
				continue;
			}
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				for (int j = 0; j < COLUMNS.length; j++) {
					if (COLUMNS[j].equals(columns[i])) {
						values[i] = row[j];
					}
				}
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
