package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.EnterpriseMetaData;
import com.ixbenex.cloudphone.util.login.SyncJniUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.app.AppHarness;
import standin.server.Directory;

/**
 * Forced logout back to the login screen with the reason shown: the suspended enterprise that
 * Home finds in its table, a company and a user that the server suspends or disables (seen by the
 * sync the server's push starts), and an account the sync server refuses (the sync engine's logout,
 * 228).
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void forcedLogouts() {
		Directory directory = AppHarness.server().directory();
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		ContentValues suspended = new ContentValues();
		suspended.put("open_state", 2);
		home.getContentResolver().update(EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI, suspended,
				null, null);
		String stopped = home.getString(R.string.account_state, home.getString(R.string.account_stop));
		AndroidLoginScreen login = loggedOut(stopped);

		Directory.User user = newUser(directory, "13800138011");
		try {
			home = login(login, "13800138011", "lina1234");
			user.state = "2";
			directory.updateUser(user);
			login = loggedOut(home.getString(R.string.user_destroy));
		} finally {
			directory.users.remove(user);
		}

		user = newUser(directory, "13800138012");
		try {
			home = login(login, "13800138012", "lina1234");
			user.password = "changed1";
			SyncJniUtils.syncAll(home, true);
			login = loggedOut(home.getString(R.string.app_destroy));
		} finally {
			directory.users.remove(user);
		}

		home = login(login, "13800138001", "zhang123");
		directory.company.openState = 2;
		directory.updateCompany();
		try {
			loggedOut(stopped);
		} finally {
			directory.company.openState = 1;
			directory.updateCompany();
		}
	}

	/** A colleague like 李娜, with another id and phone. */
	private static Directory.User newUser(Directory directory, String phone) {
		Gson gson = new Gson();
		Directory.User user = gson.fromJson(gson.toJson(directory.userByPhone("13800138002")), Directory.User.class);
		user.id = Integer.parseInt(phone.substring(8));
		user.mobilephone = phone;
		user.extnumber = phone.substring(7);
		directory.addUser(user);
		return user;
	}

	private static AndroidLoginScreen loggedOut(String reason) {
		AndroidLoginScreen login = AppHarness.waitFor(AndroidLoginScreen.class, 30000);
		AppHarness.idle(500);
		assertEquals(reason, ShadowToast.getTextOfLatestToast());
		return login;
	}

	private static HomeActivity login(AndroidLoginScreen login, String phone, String password) {
		return HomeActivityTest.login(login, phone, password);
	}
}
