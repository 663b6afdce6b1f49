/*
 * Checks that a ringing call from a colleague's number puts up exactly one enterprise card, and
 * that going idle takes it down again. It runs two rounds, so a card left over from the first
 * call, or a second call that is ignored, fails the count. Call states are set on Robolectric's
 * shadow TelephonyManager, and the harness then idles so the app can react. Cards are found by
 * scanning the shadow window manager's views for the tv_factory field.
 */
package com.ixbenex.cloudphone.csipsimple.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.app.AppHarness;

/** An ordinary call from a colleague shows the enterprise card while it rings, once per call. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallReceiverTest {
	@Test
	public void ringingShowsOneCardPerCall() {
		AppHarness.login("13800138001", "zhang123");
		Application app = RuntimeEnvironment.getApplication();
		// The second round only passes if the idle state of the first round removed its card and
		// the receiver reacts again to a new ring.
		for (int call = 0; call < 2; call++) {
			// 13800138002 must resolve to 李娜 with her department, title and company, so the card
			// is filled from that user's record and not just from the raw number.
			phoneState(app, TelephonyManager.CALL_STATE_RINGING, "13800138002");
			List<View> cards = cards(app);
			assertEquals(1, cards.size());
			View card = cards.get(0);
			assertEquals("李娜", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
			assertEquals("研发部-软件工程师", ((TextView) card.findViewById(R.id.tv_info)).getText().toString());
			assertEquals("青禾科技有限公司", ((TextView) card.findViewById(R.id.tv_factory)).getText().toString());
			// An idle state with an empty number ends the call, and the card must be gone before
			// the next round rings.
			phoneState(app, TelephonyManager.CALL_STATE_IDLE, "");
			assertEquals(0, cards(app).size());
		}
	}

	/** The incoming cards on the screen. */
	private static List<View> cards(Application app) {
		List<View> cards = new ArrayList<View>();
		for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)))
				.getViews()) {
			// Only views that contain tv_factory are counted, so other windows in the window
			// manager do not change the count.
			if (view.findViewById(R.id.tv_factory) != null) {
				cards.add(view);
			}
		}
		return cards;
	}

	/** The phone's modem reports the call state; the system broadcasts it to the manifest's receiver. */
	private static void phoneState(Application app, int state, String number) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		AppHarness.idle(1000);
	}
}
