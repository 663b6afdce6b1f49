/*
 * Exercises the SIP demo activity on its own. Account, password and peer fields are filled with
 * setText, and buttons are found by their visible labels through a walk of the view tree, so the
 * test depends on those labels rather than on ids. Registration results are read from
 * textRegState, and calls from the endpoint's call list and the call screen. After each call the
 * same demo instance must return to the front before the next step runs.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.cyvezo.pjsua2.sipservice.SipService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.app.AppHarness;

/**
 * The SIP test screen with its own account, typed in: it registers, calls a colleague into one call screen,
 * whose hang-up ends the call, an extension that nobody has (not found, the screen closes by itself) and an outside
 * number, which answers, and unregisters; the registrar refuses the account with a wrong password, and a user it does
 * not hold.
 */
@RunWith(RobolectricTestRunner.class)
public class SipMainActivityTest {
	@Test
	public void registerCallAndUnregister() {
		SipMainActivity demo = AppHarness.open(SipMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SipMainActivity.class));
		AppHarness.idle(500);
		((TextView) demo.findViewById(R.id.editAccount)).setText("8001");
		((TextView) demo.findViewById(R.id.editPassword)).setText("sip8001");
		button(demo, "注册").performClick();
		AppHarness.idle(1000);
		// Reading the state after a 1 s idle lets the registration callback update the text.
		assertEquals("register account is success", text(demo, R.id.textRegState));

		dial(demo, "8002");
		IncallScreen call = AppHarness.waitFor(IncallScreen.class, 10000);
		AppHarness.idle(2000);
		assertEquals(1, SipService.endPoint.getCalls().size());
		Call peer = SipService.endPoint.getCalls().get(0);
		// Only the extension was typed, yet the remote URI carries the registrar host and port
		// 5060.
		assertEquals("sip:8002@127.0.0.1:5060", peer.getInfo().getRemoteUri());
		assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, peer.getInfo().getState());
		// The name field shows the bare number here.
		assertEquals("8002", text(call, R.id.callinterface_targerphone_name));
		call.findViewById(R.id.callinterface_hangup_imageview).performClick();
		// Hanging up returns to the existing demo instance, not a new one.
		assertSame(demo, AppHarness.waitFor(SipMainActivity.class, 10000));
		assertTrue(SipService.endPoint.getCalls().isEmpty());

		// For an unassigned extension the call screen appears and then closes by itself, leaving
		// the Not Found reason in the log.
		dial(demo, "8999");
		AppHarness.waitFor(IncallScreen.class, 10000);
		assertSame(demo, AppHarness.waitFor(SipMainActivity.class, 10000));
		assertTrue(ShadowLog.getLogsForTag("IncallScreen").toString().contains("reason>>>Not Found<<<"));
		// A number outside the extension range is also expected to reach the confirmed state.
		dial(demo, "13900001111");
		call = AppHarness.waitFor(IncallScreen.class, 10000);
		AppHarness.idle(2000);
		peer = SipService.endPoint.getCalls().get(0);
		assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, peer.getInfo().getState());
		call.findViewById(R.id.callinterface_hangup_imageview).performClick();
		assertSame(demo, AppHarness.waitFor(SipMainActivity.class, 10000));
		button(demo, "注销").performClick();
		AppHarness.idle(1000);
		assertEquals("unregister account is success", text(demo, R.id.textRegState));

		((TextView) demo.findViewById(R.id.editPassword)).setText("sip8002");
		button(demo, "注册").performClick();
		AppHarness.idle(1000);
		assertEquals("register account is fail", text(demo, R.id.textRegState));
		// Unregisters between the two failing attempts before the user is switched.
		button(demo, "注销").performClick();
		AppHarness.idle(1000);
		((TextView) demo.findViewById(R.id.editAccount)).setText("9001");
		button(demo, "注册").performClick();
		AppHarness.idle(1000);
		assertEquals("register account is fail", text(demo, R.id.textRegState));
	}

	/**
	 * Fills the peer field and taps the call button without idling, so callers wait on their own.
	 */
	private static void dial(SipMainActivity demo, String number) {
		((TextView) demo.findViewById(R.id.editCallpeer)).setText(number);
		button(demo, "呼叫").performClick();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Button button(Activity screen, String label) {
		// The search starts at the activity's content root, so only views in the set content view
		// are considered.
		return find((ViewGroup) screen.findViewById(android.R.id.content), label);
	}

	/**
	 * A depth-first, pre-order search. It returns the first Button whose text equals the label
	 * exactly, and an earlier child's subtree wins over later siblings. If nothing matches it
	 * returns null, and the caller's performClick then throws.
	 */
	private static Button find(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
				return (Button) child;
			}
			Button inside = child instanceof ViewGroup ? find((ViewGroup) child, label) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}
}
