package com.ixbenex.cloudphone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.PersonalActivity;
import com.ixbenex.cloudphone.activity.SelectContactsActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import standin.app.AppHarness;

/** What the contacts area's tests share. */
public final class ContactsArea {
	private ContactsArea() {
	}

	/** Each row as the list shows it: its header when shown, and its name. */
	public static String rows(ListView list, int header, int name) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			StringBuilder text = new StringBuilder();
			for (int id : new int[] { header, name }) {
				View view = row.findViewById(id);
				if (view != null && shown(view, row)) {
					text.append(text.length() == 0 ? "" : " ").append(((TextView) view).getText());
				}
			}
			rows.add(text.toString());
		}
		return rows.toString();
	}

	private static boolean shown(View view, View row) {
		for (View each = view; each != row; each = (View) each.getParent()) {
			if (each.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return row.getVisibility() == View.VISIBLE;
	}

	/**
	 * A contact with its name, phonetic name and numbers (a mobile, then work ones), as the phone's contacts app saves it;
	 * returns its raw contact id.
	 */
	public static long addContact(String name, String phonetic, String... numbers) {
		ContentResolver contacts = RuntimeEnvironment.getApplication().getContentResolver();
		long id = ContentUris.parseId(contacts.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues row = new ContentValues();
		row.put(Data.RAW_CONTACT_ID, id);
		row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		row.put(StructuredName.DISPLAY_NAME, name);
		row.put(StructuredName.PHONETIC_GIVEN_NAME, phonetic);
		contacts.insert(Data.CONTENT_URI, row);
		for (int i = 0; i < numbers.length; i++) {
			row = new ContentValues();
			row.put(Data.RAW_CONTACT_ID, id);
			row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			row.put(Phone.NUMBER, numbers[i]);
			row.put(Phone.TYPE, i == 0 ? Phone.TYPE_MOBILE : Phone.TYPE_WORK);
			contacts.insert(Data.CONTENT_URI, row);
		}
		return id;
	}

	/** Opens the phone book from the Contacts tab; waits for its list to fill. */
	public static PersonalActivity openPhoneBook(HomeActivity home) {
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

	/** In the contacts picker that opens: ticks 市场部 (王芳), and 李娜 inside 研发部 when asked, then taps 完成. */
	public static SelectContactsActivity pick(boolean li) {
		SelectContactsActivity select = AppHarness.waitFor(SelectContactsActivity.class, 10000);
		AppHarness.idle(500);
		ListView list = (ListView) select.findViewById(android.R.id.list);
		tick(list, 1, R.id.check_dept);
		if (li) {
			list.performItemClick(null, 0, 0);
			tick(list, 1, R.id.check_dept);
		}
		select.findViewById(R.id.actionbar_right).performClick();
		AppHarness.idle(1000);
		return select;
	}

	/** Ticks (or unticks) a row's check box. */
	public static void tick(ListView list, int row, int box) {
		list.getAdapter().getView(row, null, list).findViewById(box).performClick();
	}
}
