package com.ixbenex.cloudphone.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;

/** The drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	/** The header shows the logged-in user's name and extension (the portrait: ProfileTest; logging out: the home area's test). */
	@Test
	public void headerShowsTheUser() {
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		AppHarness.idle(500);
		View drawer = home.getSupportFragmentManager().findFragmentByTag("MORE").getView();
		assertEquals("张伟", ((TextView) drawer.findViewById(R.id.nick_Txtview)).getText().toString());
		assertEquals("8001", ((TextView) drawer.findViewById(R.id.voip_Txtview)).getText().toString());
	}
}
