/*
 * Drives the login screen through Robolectric and AppHarness to check four things: what the screen
 * refuses before sending anything, how a verification code is fetched and then carried by the
 * login, how the province picker feeds back into the login, and how the register link passes the
 * phone number on. Each test opens the screen with LoginTest.open or a full app start, fills the
 * fields with LoginTest.type and clicks. It then idles the main looper until the expected error,
 * toast or activity appears. The two tests that wait on server replies poll with time limits.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.Province;
import com.ixbenex.cloudphone.net.RequestManager;
import com.util.preferences.PreferencesManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.app.AppHarness;

/** The login screen's own checks, verification code, province select and register link. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
	@Test
	public void badNumberEmptyOrShortPasswordAreRefusedBeforeAnyRequest() {
		AndroidLoginScreen login = LoginTest.open();
		TextView phone = (TextView) login.findViewById(R.id.telephoneEditext);
		TextView pwd = (TextView) login.findViewById(R.id.pwdEditext);
		// 1380013800 has ten digits, one short of the eleven-digit numbers used elsewhere, so the
		// phone field takes the telephone error.
		LoginTest.type(login, "1380013800", "lina1234");
		login.findViewById(R.id.okBtn).performClick();
		assertEquals(login.getString(R.string.telephone), String.valueOf(phone.getError()));
		// A valid eleven-digit number with an empty password moves the refusal on to the password
		// field.
		LoginTest.type(login, "13800138002", "");
		login.findViewById(R.id.okBtn).performClick();
		assertEquals(login.getString(R.string.error_pwd_empty_tip), String.valueOf(pwd.getError()));
		// Five characters is below the accepted password length; this refusal comes as a toast,
		// not as a field error.
		pwd.setText("12345");
		login.findViewById(R.id.okBtn).performClick();
		assertEquals(login.getString(R.string.newpwd_nolenght), ShadowToast.getTextOfLatestToast());
		// Idling half a second gives any request that had gone out time to raise its dialog, so
		// the null check that follows means something.
		AppHarness.idle(500);
		assertNull(ShadowDialog.getLatestDialog()); // no login dialog: no request went out
		assertSame(login, AppHarness.current());
	}

	/**
	 * The code's address is SERVER_ADDR, which only a stored server_config gives (a fresh install has none): the
	 * start after a previous login, seeded here with the hostName that login stores.
	 */
	@Test
	public void codeRequestedForANumberArrivesAndTheLoginCarriesIt() {
		PreferencesManager prefs = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
		prefs.putString("server_config", "hostName", AppHarness.server().hostName());
		// The version entry is seeded alongside the host name, as part of the state an earlier
		// login leaves.
		prefs.putString("cloudphone", "version", "1.7.0");
		AppHarness.start();
		// Starts the app as from its launcher and waits up to ten seconds for the login screen.
		AndroidLoginScreen login = AppHarness.waitFor(AndroidLoginScreen.class, 10000);
		LoginTest.type(login, "13800138002", "lina1234");
		TextView code = (TextView) login.findViewById(R.id.codeEditext);
		login.findViewById(R.id.register_code).performClick();
		// Polls in 50 ms idles for up to 20 seconds until the code field fills; the assertion then
		// requires exactly six digits and prints the field's text on failure.
		long end = System.currentTimeMillis() + 20000;
		while (code.getText().length() == 0 && System.currentTimeMillis() < end) {
			AppHarness.idle(50);
		}
		assertTrue(code.getText().toString(), code.getText().toString().matches("\\d{6}"));
		final List<String> urls = new ArrayList<String>();
		// The listener is registered only after the code has arrived, so it records the URLs of
		// the login's requests and not the code request.
		RequestManager.getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				urls.add(request.getUrl());
			}
		});
		login.findViewById(R.id.okBtn).performClick(); // the server checks the code it issued
		AppHarness.waitFor(HomeActivity.class, 60000);
		// the logins' credentials travel in the requests' bodies, not in their URLs
		assertTrue(urls.toString(), urls.toString().contains("LoginAndRetConfigServlet"));
		assertFalse(urls.toString(), urls.toString().contains("test="));
	}

	@Test
	public void chosenProvinceComesBackAndTheLoginAsksThere() {
		AndroidLoginScreen login = LoginTest.open();
		login.findViewById(R.id.layout_selct_provience).performClick();
		SelectProvinceActivity select = AppHarness.waitFor(SelectProvinceActivity.class, 5000);
		ListView list = (ListView) select.findViewById(R.id.select_province_listview);
		// Scans the adapter for the row whose province code is 31; the loop has no bound, so the
		// list must contain that code.
		int row = 0;
		while (!"31".equals(((Province) list.getAdapter().getItem(row)).getProvinceCode())) {
			row++;
		}
		// Passes the row index as both position and id, as a tap on that row would.
		list.performItemClick(null, row, row);
		// assertSame proves the same login instance comes back to the front, not a newly created
		// one.
		assertSame(login, AppHarness.waitFor(AndroidLoginScreen.class, 5000));
		assertEquals("上海", ((TextView) login.findViewById(R.id.selectProvinceEditext)).getText().toString());
		// The server keeps 李娜's enterprise in 北京 (11), so the province code sent makes it refuse.
		LoginTest.type(login, "13800138002", "lina1234");
		// Used here only to wait for the server's reply; the result is checked in the province
		// error text, not in the toast.
		LoginTest.toastAfterClick(login.findViewById(R.id.okBtn));
		assertEquals(String.format(login.getString(R.string.tip_server_null), "上海"),
				((TextView) login.findViewById(R.id.error_province_text)).getText().toString());
	}

	@Test
	public void registerLinkOpensRegistrationWithTheNumber() {
		AndroidLoginScreen login = LoginTest.open();
		((TextView) login.findViewById(R.id.telephoneEditext)).setText("13900139001");
		login.findViewById(R.id.gotoreg_tv).performClick();
		RegisterActivity register = AppHarness.waitFor(RegisterActivity.class, 5000);
		// The typed number travels both as the phoneNumber extra and as the mobilephone query
		// parameter of the page the registration WebView loads.
		assertEquals("13900139001", register.getIntent().getStringExtra("phoneNumber"));
		String url = shadowOf((WebView) register.findViewById(R.id.register_webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/registercompany/registercompany.jsp?mobilephone=13900139001"));
	}
}
