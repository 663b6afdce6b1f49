/*
 * Provides shared helpers and tests for the two-step login. open, type and toastAfterClick are
 * package-private, so other tests in this package reuse them to open the login screen, fill its
 * two fields and wait for the toast a click produces. The tests either log in through AppHarness
 * and read back what the login stored in PreferencesManager, or click OK and compare the toast
 * against string resources. Changes to the server's company state are undone in a finally block,
 * so later tests see an open company.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.util.preferences.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.app.AppHarness;
import standin.server.Directory;

/** Login (AndroidLoginScreen): the two-step login against the stand-in server, its outcomes and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * An empty intent opens the screen as a launch with no extras.
	 */
	static AndroidLoginScreen open() {
		return AppHarness.open(AndroidLoginScreen.class, new Intent());
	}

	static void type(AndroidLoginScreen login, String phone, String password) {
		((TextView) login.findViewById(R.id.telephoneEditext)).setText(phone);
		((TextView) login.findViewById(R.id.pwdEditext)).setText(password);
	}

	/** Clicks the view and idles until a toast shows; returns its text. */
	static String toastAfterClick(View view) {
		// Counts the toasts before the click, so the loop waits for a new toast instead of
		// returning an older one's text.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		long end = System.currentTimeMillis() + 20000;
		while (ShadowToast.shownToastCount() == shown) {
			// The assertion inside the loop fails the test after 20 seconds without a new toast,
			// rather than spinning forever.
			assertTrue("no toast", System.currentTimeMillis() < end);
			AppHarness.idle(50);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void normalUserGoesThroughSplashToHomeWithServerConfigStored() {
		// AppHarness.login returns the activity reached after login; here it serves only as the
		// Context for the preferences.
		PreferencesManager prefs = PreferencesManager.getInstance(AppHarness.login("13800138002", "lina1234"));
		assertEquals(AppHarness.server().hostName(), prefs.getString("server_config", "hostName", ""));
		assertEquals("102", prefs.getLoginInfo("login_User_Id", ""));
		assertEquals("lina1234", prefs.getString("account", "password", ""));
		assertEquals(2, prefs.getInt("cloudphone", "init_data_result", 0));
		assertNotNull(AppHarness.server().simInfo("13800138002"));
	}

	@Test
	public void wrongPasswordShowsTheAttemptsLeft() {
		AndroidLoginScreen login = open();
		type(login, "13800138001", "wrong123");
		// tip_show_chance is formatted with the attempts left, and one wrong password leaves 4.
		assertEquals(login.getString(R.string.tip_show_chance, "4"), toastAfterClick(login.findViewById(R.id.okBtn)));
		assertSame(login, AppHarness.current());
	}

	@Test
	public void fiveFailuresReachTheRetryLimit() {
		AndroidLoginScreen login = open();
		type(login, "13900139000", "wrong123");
		View ok = login.findViewById(R.id.okBtn);
		// Four wrong passwords count the attempts left down from 4 to 1; the fifth gets the
		// retry-over message instead.
		for (int left = 4; left > 0; left--) {
			assertEquals(login.getString(R.string.tip_show_chance, String.valueOf(left)), toastAfterClick(ok));
		}
		assertEquals(login.getString(R.string.login_retry_over), toastAfterClick(ok));
	}

	@Test
	public void homeServerRefusalsShowTheirMessages() {
		AndroidLoginScreen login = open();
		type(login, "13800138004", "liu12345");
		assertEquals("您的账号已注销，请联系管理员", toastAfterClick(login.findViewById(R.id.okBtn)));
		Directory.Company company = AppHarness.server().company();
		// openState 2 makes the next login be refused; the finally block resets it to 1 even if
		// the assertion fails.
		company.openState = 2;
		try {
			type(login, "13800138002", "lina1234");
			assertEquals("企业已停用", toastAfterClick(login.findViewById(R.id.okBtn)));
		} finally {
			company.openState = 1;
		}
		assertSame(login, AppHarness.current());
	}
}
