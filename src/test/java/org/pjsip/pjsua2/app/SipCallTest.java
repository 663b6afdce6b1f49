/*
 * Runs one logged-in session through registration, an empty-number refusal, a dialled call with
 * in-call controls, its call-log entry, an unreachable extension, and VoIP turned off in settings.
 * Each step is checked through the "siponline" preference, notification 12's text, toasts, the
 * endpoint's call list, the call-log provider and started intents. The same HomeActivity instance
 * is reused for every dial, so each call must end and the test must wait for HomeActivity before
 * the next one. The dial helper only taps keys, so the caller decides how long to wait afterwards.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.SettingsActivity;
import com.ixbenex.cloudphone.model.CallLogMetaData.CallLogTableMetaData;
import com.util.preferences.PreferencesManager;

import org.cyvezo.pjsua2.sipservice.SipService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.app.AppHarness;

/**
 * Jobs 1, 2 and 4: the account registers after login; the dial pad refuses an empty number, dials a colleague's
 * extension into the call screen, where the far end answers (an unassigned one ends as not found), the clock runs and the signal bar shows the Wi-Fi's
 * strength, whose controls reach the call;
 * hanging up logs number and the duration the clock showed; VoIP
 * switched off in the settings unregisters, the app is offline and dials through the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {
	@Test
	public void registerDialHangUpAndUnregister() {
		Application app = RuntimeEnvironment.getApplication();
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		AppHarness.idle(1000);
		// The default passed here is false, so a true result must come from a stored registration
		// state.
		assertTrue(PreferencesManager.getInstance(app).getBoolean("cloudphone", "siponline", false));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("网络电话已注册", shadowOf(notifications).getNotification(12).extras.getString("android.text"));

		home.findViewById(R.id.dialpad_call_image).performClick();
		AppHarness.idle(500);
		assertEquals("号码为空，无法拨打", ShadowToast.getTextOfLatestToast());
		// Besides the toast, nothing was launched, so no call screen was opened for the empty
		// number.
		assertNull(shadowOf(app).peekNextStartedActivity());

		dial(home, R.id.eight, R.id.zero, R.id.zero, R.id.two);
		IncallScreen call = AppHarness.waitFor(IncallScreen.class, 10000);
		AppHarness.idle(3000);
		assertEquals("李娜", text(call, R.id.callinterface_targerphone_name));
		ImageView signal = (ImageView) call.findViewById(R.id.call_rtp_signal_imageview); // the device's Wi-Fi, good
		// Checks which drawable resource the signal icon was created from, not its visible level.
		assertEquals(R.drawable.incall_signal_5, shadowOf(signal.getDrawable()).getCreatedFromResId());
		Call peer = SipService.endPoint.getCalls().get(0);
		assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, peer.getInfo().getState());

		// Mute is tapped first, then the in-call keypad is opened and 5 is pressed.
		call.findViewById(R.id.callinterface_mutext_imgview).performClick();
		call.findViewById(R.id.callinterface_dialkeypad_imgview).performClick();
		call.findViewById(R.id.dial_5).performClick();
		AppHarness.idle(500);
		// Muting shows up as a zero receive level on the playback device's media.
		assertEquals(0f, SipService.endPoint.audDevManager().getPlaybackDevMedia().getRxLevel(), 0f);
		assertEquals("5", peer.getDtmfDigits());

		// the clock runs from the answer; hanging up logs what it shows
		String clock = text(call, R.id.callinterface_call_status_text);
		assertTrue(clock, clock.matches("\\d\\d:\\d\\d"));
		// Converts mm:ss to seconds. For example "01:07" gives 1*60 + 7 = 67, with substring(3)
		// taking the two digits after the colon.
		int shown = Integer.parseInt(clock.substring(0, 2)) * 60 + Integer.parseInt(clock.substring(3));
		assertTrue(clock, shown > 0);
		// No idle separates reading the clock from this click, so the logged duration can match
		// the shown value exactly.
		call.findViewById(R.id.callinterface_hangup_imageview).performClick();
		AppHarness.waitFor(HomeActivity.class, 10000);
		assertTrue(SipService.endPoint.getCalls().isEmpty());
		// No selection is applied, so the whole log must hold exactly this one call.
		Cursor row = app.getContentResolver().query(CallLogTableMetaData.CONTENT_URI, null, null, null, null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("8002", row.getString(row.getColumnIndex("number")));
		assertEquals("李娜", row.getString(row.getColumnIndex("name")));
		assertEquals(CallLogTableMetaData.OUTGOING_TYPE, row.getInt(row.getColumnIndex("call_type")));
		assertEquals(shown, row.getInt(row.getColumnIndex("duration")));
		row.close();

		dial(home, R.id.eight, R.id.nine, R.id.nine, R.id.nine); // no one's extension: not found, and the screen closes
		call = AppHarness.waitFor(IncallScreen.class, 10000);
		AppHarness.waitFor(HomeActivity.class, 10000);
		// Waiting for the call screen and then for HomeActivity shows the screen opened and then
		// closed itself. The IncallScreen log tag records the Not Found reason.
		assertTrue(call.isDestroyed());
		assertTrue(ShadowLog.getLogsForTag("IncallScreen").toString().contains("reason>>>Not Found<<<"));

		SettingsActivity settings = AppHarness.open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
		settings.findViewById(R.id.sb_default).performClick();
		AppHarness.idle(500);
		// The default is true here, so false must be a stored value written by the switch, not an
		// absent key.
		assertFalse(PreferencesManager.getInstance(app).getBoolean("cloudphone", "siponline", true));
		assertEquals("网络电话未注册", shadowOf(notifications).getNotification(12).extras.getString("android.text"));
		settings.finish();
		dial(home, R.id.eight, R.id.zero, R.id.zero, R.id.three);
		// With VoIP off, dialling starts a phone ACTION_CALL with a tel: URI of the typed digits
		// instead of the call screen.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, next.getAction());
		assertEquals("tel:8003", next.getDataString());
	}

	/**
	 * Taps each key id in the given order, idles 500 ms so the typed number is in place, then taps
	 * the call button without idling afterwards.
	 */
	private static void dial(HomeActivity home, int... keys) {
		for (int key : keys) {
			home.findViewById(key).performClick();
		}
		AppHarness.idle(500);
		home.findViewById(R.id.dialpad_call_image).performClick();
	}

	private static String text(IncallScreen screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
