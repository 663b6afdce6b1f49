package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.app.AppHarness;
import standin.server.Directory;
import standin.server.HomeRoutes;

/**
 * Home: the tabs the function bits give, the drawer filled from the synced tables, the service
 * number added to the system contacts (once), the back-call and the hang-up message sent to the
 * stand-in server, logging out from the drawer, and after a new login a qykjTel: link into the
 * dial pad.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void tabsDrawerCallCentreLogoutAndLink() {
		Directory.User user = AppHarness.server().directory().userByPhone("13800138002");
		user.functionpermission = "9"; // phone book and meetings only
		HomeActivity home;
		try {
			home = AppHarness.login("13800138002", "lina1234");
		} finally {
			user.functionpermission = "15";
		}
		AppHarness.idle(2000);
		// without call log and chat the phone book comes first, not the meetings
		assertEquals(View.GONE, home.findViewById(R.id.btn_callLog).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_msg).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.content2).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.content4).getVisibility());
		assertEquals("李娜", text(home.findViewById(R.id.nick_Txtview)));
		assertEquals("8002", text(home.findViewById(R.id.voip_Txtview)));
		assertEquals("[云电话客服]", named("4000000000").toString());

		HomeRoutes routes = HomeRoutes.of(AppHarness.server());
		switchCall(home, "SWITCHBACKCALL");
		for (int i = 0; i < 250 && routes.calling("13800138002") == null; i++) {
			AppHarness.idle(20);
		}
		assertEquals("13800138003", routes.calling("13800138002"));
		AppHarness.idle(1000);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals("正在回拨，请注意接听13800138003的来电", text(wait.findViewById(R.id.tipTextView)));
		wait.dismiss();

		int sent = routes.hangUpMessages().size();
		switchCall(home, "SWITCHHANGUP");
		for (int i = 0; i < 250 && routes.hangUpMessages().size() == sent; i++) {
			AppHarness.idle(20);
		}
		assertNull(routes.calling("13800138002"));
		assertEquals("13800138003", routes.hangUpMessages().get(sent).get("targetPhone").getAsString());

		home.findViewById(R.id.exitloginBtn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AndroidLoginScreen login = AppHarness.waitFor(AndroidLoginScreen.class, 10000);
		assertTrue(home.isFinishing());

		home = login(login, "13800138001", "zhang123");
		AppHarness.idle(1000);
		home.findViewById(R.id.btn_contacts).performClick();
		Intent bare = new Intent(Intent.ACTION_VIEW, Uri.parse("qykjTel:")); // no number after the colon
		assertSame(home, AppHarness.open(HomeActivity.class, bare));
		assertFalse(home.isFinishing());
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qykjTel:13800138003"));
		assertSame(home, AppHarness.open(HomeActivity.class, link)); // singleTask: the link goes to this Home
		assertEquals(View.VISIBLE, home.findViewById(R.id.content1).getVisibility());
		assertEquals("13800138003", text(home.findViewById(R.id.sdigits)));
		assertEquals("[云电话客服]", named("4000000000").toString());
	}

	/** Logs in again on the login screen. */
	static HomeActivity login(AndroidLoginScreen login, String phone, String password) {
		((TextView) login.findViewById(R.id.telephoneEditext)).setText(phone);
		((TextView) login.findViewById(R.id.pwdEditext)).setText(password);
		login.findViewById(R.id.okBtn).performClick();
		return AppHarness.waitFor(HomeActivity.class, 60000);
	}

	/** The names of the device's contacts that hold the number, as its contacts app lists them. */
	private static List<String> named(String number) {
		Cursor found = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME }, Phone.NUMBER + " = ?", new String[] { number }, null);
		List<String> names = new ArrayList<String>();
		while (found.moveToNext()) {
			names.add(found.getString(0));
		}
		found.close();
		return names;
	}

	private static void switchCall(HomeActivity home, String actionType) {
		Intent intent = new Intent("SWITCH_CALL_ACTION");
		intent.putExtra("actionType", actionType);
		intent.putExtra("CallNumber", "13800138003");
		LocalBroadcastManager.getInstance(home).sendBroadcast(intent);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
