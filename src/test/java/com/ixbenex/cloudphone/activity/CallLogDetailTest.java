/*
 * Seeds the call log with two calls from one colleague's extension, opens the detail from the
 * first row of Home's call log, and checks the name and the call list shown. It then presses the
 * two call buttons and reads each started intent: the extension goes to the in-call screen, and
 * the mobile goes to the call-choice screen.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.CallLogMetaData.CallLogTableMetaData;
import com.ixbenex.cloudphone.model.CallerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.app.IncallScreen;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.app.AppHarness;

/**
 * A call-log row's detail shows the colleague and the calls with that number, and calls the extension; the
 * colleague's direct line shows and "拨打手机" offers the ways to call the mobile.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogDetailTest {
	@Test
	public void detailListsTheCallsAndDialsExtensionAndMobile() {
		Application app = RuntimeEnvironment.getApplication();
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		long now = System.currentTimeMillis();
		// Both rows share one number and are one minute apart, outgoing then missed. The detail's
		// list is expected to hold both, hence the count of 2.
		log(app, CallLogTableMetaData.OUTGOING_TYPE, now - 60000);
		log(app, CallLogTableMetaData.MISSED_TYPE, now);
		AppHarness.idle(1000);

		SwipeMenuListView list = (SwipeMenuListView) home.findViewById(R.id.new_calllog);
		list.getChildAt(0).findViewById(R.id.image_detail).performClick();
		CallLogDetailActivity detail = AppHarness.waitFor(CallLogDetailActivity.class, 10000);
		AppHarness.idle(1000);
		String shown = AppHarness.describe(detail);
		assertTrue(shown, shown.contains("[李娜]"));
		assertEquals(2, ((ListView) detail.findViewById(R.id.lv_calllog)).getAdapter().getCount());

		detail.findViewById(R.id.tv_calllogs_detail_inner_call).performClick();
		// getNextStartedActivity takes the next intent from the queue of started activities, so
		// the second read below gets the mobile call's intent, not this one.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(IncallScreen.class.getName(), call.getComponent().getClassName());
		assertEquals("8002", call.getStringExtra("name"));

		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_direct).getVisibility());
		detail.findViewById(R.id.tv_calllogs_detail_out_call).performClick();
		call = shadowOf(app).getNextStartedActivity();
		assertEquals(CallChoiceActivity.class.getName(), call.getComponent().getClassName());
		// The logged rows carry only the extension, so the mobile in finalNumber is not taken from
		// the call log.
		assertEquals("13800138002", call.getStringExtra("finalNumber"));
	}

	/**
	 * Every row written here shares number, name, department, person id, source and extension
	 * type. Only the call type and the date vary, the date being milliseconds held in a string.
	 */
	private static void log(Application app, int callType, long date) {
		CallerInfo ci = new CallerInfo();
		ci.setPhoneNumber("8002");
		ci.setName("李娜");
		ci.setDepart("研发部");
		ci.setPerson_id(102);
		ci.setFrom("app");
		ci.setNumberType(CallLogTableMetaData.EXT_TYPE);
		ci.setCallType(callType);
		ci.setDate(String.valueOf(date));
		CallLogTableMetaData.addCall(app, ci);
	}
}
