/*
 * Drives the app through incoming calls on the Robolectric main thread. It logs in, has the SIP
 * endpoint ring the device, finds the call screen and clicks its buttons, with AppHarness idle and
 * waitFor steps advancing time between each stimulus and its check. A media-player create listener
 * collects every shadow player so the ringtone can be found by its data source. Outcomes are read
 * from the endpoint's call list, the notification manager and the call-log provider, queried by
 * number. The steps depend on order: the refused second ring happens while the first call is
 * confirmed, and 8003 must ring again only after the first call has ended.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.model.CallLogMetaData.CallLogTableMetaData;

import java.util.ArrayList;
import java.util.List;

import org.cyvezo.pjsua2.sipservice.SipService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.app.AppHarness;

/**
 * A colleague's call rings with the caller from the directory and the device's ringtone, and is answered; a
 * second call meanwhile is declined; the Home key's notification brings the call screen back; the far end's hang-up
 * logs one answered call with its duration; a later call rejected is logged as missed.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
	@Test
	public void answerOneRejectAnother() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Installed before login and the first ring, so every player created afterwards is
		// recorded, including the one for the ringtone.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		AppHarness.login("13800138001", "zhang123");
		AppHarness.idle(1000);

		SipService.endPoint.ringIncoming("sip:8002@127.0.0.1");
		IncallScreen ringing = AppHarness.waitFor(IncallScreen.class, 10000);
		assertEquals("李娜", text(ringing, R.id.callinterface_targerphone_name));
		assertEquals("来电中...", text(ringing, R.id.callinterface_call_status_text));
		// the device's default ringtone sounds while it rings, and stops once answered
		DataSource ringtone = DataSource.toDataSource(app,
				RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		// Keeps the last recorded player whose data source equals the default ringtone URI. If
		// none matches, ring stays null and the next assertion throws a NullPointerException
		// instead of failing.
		ShadowMediaPlayer ring = null;
		for (ShadowMediaPlayer player : players) {
			ring = ringtone.equals(player.getDataSource()) ? player : ring;
		}
		assertTrue("the ringtone plays", ring.isReallyPlaying());
		ringing.findViewById(R.id.dialkeyboard_answer_imageview).performClick();
		// No idle runs between the click and this check, so the ringtone must stop within the
		// answer click itself.
		assertFalse("answered, the ringtone stops", ring.isReallyPlaying());
		AppHarness.idle(2000);
		// The answered call is the endpoint's only call at this point, so it sits at index 0.
		Call peer = SipService.endPoint.getCalls().get(0);
		assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, peer.getInfo().getState());

		SipService.endPoint.ringIncoming("sip:8003@127.0.0.1");
		AppHarness.idle(500);
		// Still one call after 500 ms, so the second ring was turned away while the first call was
		// up.
		assertEquals(1, SipService.endPoint.getCalls().size());

		// the Home key leaves the call behind a notification, whose tap brings back this same screen
		AppHarness.pressHome();
		AppHarness.idle(500);
		// Notification 11 must lead back to the existing call screen instance, not a new one, and
		// it must be cancelled once tapped.
		AppHarness.tapNotification(11);
		AppHarness.idle(500);
		assertSame(ringing, AppHarness.current());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification(11));

		peer.remoteHangup();
		AppHarness.waitFor(HomeActivity.class, 10000);
		// row() demands exactly one log row for 8002, so the answered call is logged once.
		Cursor answered = row("8002");
		assertEquals(CallLogTableMetaData.INCOMING_TYPE, answered.getInt(answered.getColumnIndex("call_type")));
		assertEquals("李娜", answered.getString(answered.getColumnIndex("name")));
		// A positive duration follows from the idle time that passed between the answer and the
		// far end's hang-up.
		assertTrue(answered.getInt(answered.getColumnIndex("duration")) > 0);
		answered.close();

		SipService.endPoint.ringIncoming("sip:8003@127.0.0.1");
		IncallScreen second = AppHarness.waitFor(IncallScreen.class, 10000);
		assertEquals("王芳", text(second, R.id.callinterface_targerphone_name));
		second.findViewById(R.id.dialkeyboard_hangup_imageview).performClick();
		AppHarness.waitFor(HomeActivity.class, 10000);
		assertTrue(SipService.endPoint.getCalls().isEmpty());
		// row() also demands exactly one row for 8003, so the ring refused earlier must have left
		// no log entry; only this rejected call counts, as missed.
		Cursor missed = row("8003");
		assertEquals(CallLogTableMetaData.MISSED_TYPE, missed.getInt(missed.getColumnIndex("call_type")));
		missed.close();
	}

	/**
	 * Queries the call log for rows whose number equals the argument, requires exactly one, and
	 * moves to it. The caller must close the returned cursor.
	 */
	private static Cursor row(String number) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(CallLogTableMetaData.CONTENT_URI,
				null, "number=?", new String[] { number }, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		return cursor;
	}

	private static String text(IncallScreen screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
