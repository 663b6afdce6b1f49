package com.ixbenex.cloudphone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.model.CallLogMetaData.CallLogTableMetaData;
import com.ixbenex.cloudphone.model.CallerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.app.AppHarness;

/** Job 5: the call-log tab lists this user's calls, deletes one in edit mode, then deletes them all. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTabTest {
	@Test
	public void listDeleteOneDeleteAll() {
		Application app = RuntimeEnvironment.getApplication();
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		long now = System.currentTimeMillis();
		log(app, "8002", "李娜", "研发部", 102, "app", CallLogTableMetaData.EXT_TYPE, CallLogTableMetaData.OUTGOING_TYPE, now - 60000);
		log(app, "13912345678", "", "", -1, "phone", CallLogTableMetaData.MOBILE_TYPE, CallLogTableMetaData.MISSED_TYPE, now);
		AppHarness.idle(1000);
		SwipeMenuListView list = (SwipeMenuListView) home.findViewById(R.id.new_calllog);
		assertEquals(2, list.getAdapter().getCount());
		String shown = AppHarness.describe(home);
		assertTrue(shown, shown.contains("[李娜] [研发部] [8002]") && shown.contains("[13912345678] [陌生号码]"));

		home.findViewById(R.id.detail).performClick();
		AppHarness.idle(500);
		// the newest row, the stranger's, comes first
		list.getChildAt(0).findViewById(R.id.image_delete).performClick();
		list.getTouchView().findViewWithTag("DEL").performClick();
		AppHarness.idle(1000);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, count(app));
		assertTrue(AppHarness.describe(home).contains("[李娜]"));

		home.findViewById(R.id.backbtn).performClick();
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
		Cursor cursor = app.getContentResolver().query(CallLogTableMetaData.CONTENT_URI, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
