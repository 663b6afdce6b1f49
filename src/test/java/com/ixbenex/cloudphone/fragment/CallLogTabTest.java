/*
 * Drives the call-log tab against the app's call-log provider. Three rows are written through
 * CallLogTableMetaData.addCall, then the adapter count and the screen text are checked. Next come
 * a rename made through the device contacts provider, a single delete through edit mode's swipe
 * menu, and a delete-all from the popup opened by the back button. count queries the provider
 * directly, so each delete is checked both on screen and in storage. The steps depend on order:
 * the rename targets the raw contact id returned at setup, and the single delete relies on the
 * stranger's row being newest.
 */
package com.ixbenex.cloudphone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ixbenex.cloudphone.ContactsArea;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.model.CallLogMetaData.CallLogTableMetaData;
import com.ixbenex.cloudphone.model.CallerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.app.AppHarness;

/**
 * The call-log tab lists this user's calls, shows a device contact's new name once it is renamed on the phone,
 * deletes one in edit mode, then deletes them all.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTabTest {
	@Test
	public void listDeleteOneDeleteAll() {
		Application app = RuntimeEnvironment.getApplication();
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		// The dates set the order, newest first: the stranger at now, 陈静 at now minus 30000 ms, 李娜
		// at now minus 60000 ms, so list child 0 is the stranger's row.
		long now = System.currentTimeMillis();
		long chen = ContactsArea.addContact("陈静", "chen jing", "13900000002");
		log(app, "8002", "李娜", "研发部", 102, "app", CallLogTableMetaData.EXT_TYPE, CallLogTableMetaData.OUTGOING_TYPE, now - 60000);
		// The person id is the new raw contact id cast to int, which ties this row to the device
		// contact that the later rename changes; the stranger's row passes -1 instead.
		log(app, "13900000002", "陈静", "", (int) chen, "phone", CallLogTableMetaData.MOBILE_TYPE,
				CallLogTableMetaData.INCOMING_TYPE, now - 30000);
		log(app, "13912345678", "", "", -1, "phone", CallLogTableMetaData.MOBILE_TYPE, CallLogTableMetaData.MISSED_TYPE, now);
		AppHarness.idle(1000);
		SwipeMenuListView list = (SwipeMenuListView) home.findViewById(R.id.new_calllog);
		assertEquals(3, list.getAdapter().getCount());
		String shown = AppHarness.describe(home);
		assertTrue(shown, shown.contains("[13912345678] [陌生号码]") && shown.contains("[陈静] [个人通讯录] [13900000002]"));

		// the contact renamed in the phone's contacts app: the call log takes its new name
		ContentValues name = new ContentValues();
		name.put(StructuredName.DISPLAY_NAME, "陈静怡");
		// The selection matches only the structured-name data row of that raw contact, so the
		// numbers stay as they are and only the display name becomes 陈静怡.
		app.getContentResolver().update(Data.CONTENT_URI, name, Data.RAW_CONTACT_ID + " = ? and " + Data.MIMETYPE + " = ?",
				new String[] { String.valueOf(chen), StructuredName.CONTENT_ITEM_TYPE });
		AppHarness.idle(1000);
		shown = AppHarness.describe(home);
		assertTrue(shown, shown.contains("[陈静怡] [个人通讯录] [13900000002]"));

		home.findViewById(R.id.detail).performClick();
		AppHarness.idle(500);
		// the newest row, the stranger's, comes first
		list.getChildAt(0).findViewById(R.id.image_delete).performClick();
		// getTouchView gives the swipe menu of the row just touched, and its view tagged DEL
		// confirms the delete.
		list.getTouchView().findViewWithTag("DEL").performClick();
		AppHarness.idle(1000);
		assertEquals(2, list.getAdapter().getCount());
		// A provider count of 2 shows the delete reached storage and did not just drop the row
		// from the adapter.
		assertEquals(2, count(app));
		assertTrue(AppHarness.describe(home).contains("[李娜] [研发部] [8002]"));

		home.findViewById(R.id.backbtn).performClick();
		// In edit mode the back button opens a popup, taken here as the latest popup window; its
		// delete-all button should empty the table.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.calllogs_delete_allitems_btn).performClick();
		AppHarness.idle(1000);
		assertEquals(0, count(app));
		assertTrue(AppHarness.describe(home).contains("[暂无通话记录]"));
	}

	private static void log(Application app, String number, String name, String depart, int personId, String from,
			int numberType, int callType, long date) {
		CallerInfo ci = new CallerInfo();
		ci.setPhoneNumber(number);
		ci.setName(name);
		ci.setDepart(depart);
		ci.setPerson_id(personId);
		ci.setFrom(from);
		ci.setNumberType(numberType);
		ci.setCallType(callType);
		ci.setDate(String.valueOf(date));
		CallLogTableMetaData.addCall(app, ci);
	}

	private static int count(Application app) {
		// A null projection and null selection return every row of the call-log table, and the
		// cursor is closed once the count is read.
		Cursor cursor = app.getContentResolver().query(CallLogTableMetaData.CONTENT_URI, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
