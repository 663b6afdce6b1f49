/*
 * Checks launch routing by the "version" string stored under "cloudphone": with nothing stored,
 * Splash leads to WelcomeActivity, whose start button reaches login and records the APK version;
 * with a version stored beforehand, the start goes straight to login.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.util.preferences.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;

/** Launch routing: a first run shows the splash layout, then the welcome screen, which leads to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Test
	public void firstRunGoesThroughWelcomeToLogin() {
		Splash splash = AppHarness.start();
		assertNotNull(splash.findViewById(android.R.id.content));
		WelcomeActivity welcome = AppHarness.waitFor(WelcomeActivity.class, 10000);
		welcome.findViewById(R.id.welcome_start).performClick();
		AppHarness.waitFor(AndroidLoginScreen.class, 10000);
		assertEquals(MethodUtil.getAPKVersion(welcome),
				PreferencesManager.getInstance(welcome).getString("cloudphone", "version", ""));
	}

	@Test
	public void secondRunGoesStraightToLogin() {
		// Storing a version before start is what makes this count as a later run.
		PreferencesManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
				.putString("cloudphone", "version", "1.7.0");
		AppHarness.start();
		AppHarness.waitFor(AndroidLoginScreen.class, 10000);
	}
}
