/*
 * Three tests go through the password screens, each logging in and then checking both the server
 * directory's user record and the password saved under "account" in PreferencesManager. The route
 * after login depends on the user's isinitialpass value: here PasswordActivity is reached from
 * login, and "2" leads to NameModifyActivity. Each test changes a shared directory user and puts
 * the original values back in finally, so later tests can still log in with the known passwords.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.util.preferences.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;
import standin.server.Directory;

/** Setting the password (PasswordActivity from login and from settings) and the name (NameModifyActivity). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	private static void text(android.app.Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Types the credentials into LoginTest's login screen and then waits up to 20000 for whichever
	 * screen the server's flags route to; the caller names that screen by type.
	 */
	private static <T extends android.app.Activity> T loginTo(Class<T> type, String phone, String password) {
		AndroidLoginScreen login = LoginTest.open();
		LoginTest.type(login, phone, password);
		login.findViewById(R.id.okBtn).performClick();
		return AppHarness.waitFor(type, 20000);
	}

	@Test
	public void initialPasswordMustBeSetAfterLoginThenHome() {
		Directory.User wang = AppHarness.server().directory().userByPhone("13800138003");
		try {
			PasswordActivity screen = loginTo(PasswordActivity.class, "13800138003", "123456");
			// The login route is marked by this extra, and only then is the default-password hint
			// expected to be visible.
			assertTrue(screen.getIntent().getBooleanExtra(PasswordActivity.IS_FROME_LOGIN, false));
			assertEquals(View.VISIBLE, screen.findViewById(R.id.default_password).getVisibility());
			text(screen, R.id.password_new, "wang2024");
			text(screen, R.id.password_sure, "wang2024");
			screen.findViewById(R.id.commit_newpwd).performClick();
			HomeActivity home = AppHarness.waitFor(HomeActivity.class, 60000);
			assertEquals("wang2024", wang.password);
			// After the new password is committed, the server record carries "1", so a later login
			// would no longer be routed here.
			assertEquals("1", wang.isinitialpass);
			assertEquals("wang2024", PreferencesManager.getInstance(home).getString("account", "password", ""));
		} finally {
			// The finally block restores the password and a "0" flag even when an assertion fails,
			// keeping the shared user usable.
			wang.password = "123456";
			wang.isinitialpass = "0";
		}
	}

	@Test
	public void passwordChangedFromSettingsNeedsTheOldOne() {
		Directory.User li = AppHarness.server().directory().userByPhone("13800138002");
		try {
			// AppHarness.login signs in without going through the login screen, so this test
			// starts from settings.
			AppHarness.login("13800138002", "lina1234");
			SettingsActivity settings = AppHarness.open(SettingsActivity.class, new Intent());
			settings.findViewById(R.id.modify_pswd_layout).performClick();
			PasswordActivity screen = AppHarness.waitFor(PasswordActivity.class, 5000);
			// A wrong old password comes first: the toast must be oldpwd_error_tip, and the same
			// screen is then reused with the correct old password.
			text(screen, R.id.password_old, "lina9999");
			text(screen, R.id.password_new, "lina5678");
			text(screen, R.id.password_sure, "lina5678");
			assertEquals(screen.getString(R.string.oldpwd_error_tip),
					LoginTest.toastAfterClick(screen.findViewById(R.id.actionbar_right)));
			text(screen, R.id.password_old, "lina1234");
			assertEquals(screen.getString(R.string.newpwd_reset_success),
					LoginTest.toastAfterClick(screen.findViewById(R.id.actionbar_right)));
			// On success the screen finishes itself, and the server and the stored preference both
			// hold the new password.
			assertTrue(screen.isFinishing());
			assertEquals("lina5678", li.password);
			assertEquals("lina5678", PreferencesManager.getInstance(screen).getString("account", "password", ""));
			AppHarness.idle(5500); // the sync account and the push connection take the new password
		} finally {
			li.password = "lina1234";
		}
	}

	@Test
	public void initialNameAndPasswordAreSetOnNameModifyThenHome() {
		Directory.User li = AppHarness.server().directory().userByPhone("13800138002");
		String name = li.name;
		// Setting "2" before logging in is what routes this login to NameModifyActivity.
		li.isinitialpass = "2";
		try {
			NameModifyActivity screen = loginTo(NameModifyActivity.class, "13800138002", "lina1234");
			text(screen, R.id.name_modify_name, "李娜娜");
			text(screen, R.id.name_modify_password_new, "lina5678");
			text(screen, R.id.name_modify_password_sure, "lina5678");
			screen.findViewById(R.id.name_modify_commit).performClick();
			AppHarness.waitFor(HomeActivity.class, 60000);
			assertEquals("李娜娜", li.name);
			assertEquals("lina5678", li.password);
		} finally {
			// The name saved before the test is written back together with the password and a "1"
			// flag.
			li.name = name;
			li.password = "lina1234";
			li.isinitialpass = "1";
		}
	}
}
