/*
 * Drives the call-centre callback through the UI. It logs in, switches callback on in the
 * call-centre settings, keys an eleven-digit mobile number on Home's dial pad and picks the
 * callback button on the choice screen. It then checks the wait dialog's text and the outgoing row
 * the app writes to its call log for that number.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.CallLogMetaData.CallLogTableMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.app.AppHarness;

/**
 * With the call centre set to call back, a mobile number dialled from the dial pad offers the call choices,
 * and the call centre's callback is asked of the server, which accepts it: the wait dialog names the number.
 */
@RunWith(RobolectricTestRunner.class)
public class CallCentreTest {
	@Test
	public void callBackThroughTheCallCentre() {
		Application app = RuntimeEnvironment.getApplication();
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		SettingsActivity settings = AppHarness.open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
		settings.findViewById(R.id.set_call_center).performClick();
		CallCenteSetActivity centre = AppHarness.waitFor(CallCenteSetActivity.class, 10000);
		// One click on the switch is what turns callback on here. Both screens are then finished,
		// so Home is back on top for the dial pad.
		centre.findViewById(R.id.call_set_switch).performClick();
		centre.finish();
		settings.finish();

		// One click per digit, in order. The digits spell the number that the tip text and the
		// call-log query check below.
		for (int key : new int[] { R.id.one, R.id.three, R.id.nine, R.id.zero, R.id.zero, R.id.zero, R.id.zero,
				R.id.one, R.id.one, R.id.one, R.id.one }) {
			home.findViewById(key).performClick();
		}
		AppHarness.idle(500);
		home.findViewById(R.id.dialpad_call_image).performClick();
		CallChoiceActivity choice = AppHarness.waitFor(CallChoiceActivity.class, 10000);
		Button callBack = (Button) choice.findViewById(R.id.switch_call_btn);
		assertEquals("呼叫中心回拨", callBack.getText().toString());
		callBack.performClick();
		AppHarness.waitFor(HomeActivity.class, 10000);
		// The idle gives the callback request and its dialog time to complete once Home is on top
		// again.
		AppHarness.idle(2000);

		// getLatestDialog returns the last dialog shown, so this reads the wait dialog only if no
		// other dialog opened after it.
		TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView);
		assertEquals("正在回拨，请注意接听13900001111的来电", tip.getText().toString());
		Cursor row = app.getContentResolver().query(CallLogTableMetaData.CONTENT_URI, null, "number=?",
				new String[] { "13900001111" }, null);
		assertTrue(row.moveToFirst());
		assertEquals(CallLogTableMetaData.OUTGOING_TYPE, row.getInt(row.getColumnIndex("call_type")));
		row.close();
	}
}
