package com.ixbenex.cloudphone.im;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;

/**
 * The push channel: after login the app fetches what waited while it was away; later a NOTICE on the CTP link makes it
 * fetch getUnreadMsg again, and the new message lands in the chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {
	@After
	public void logout() {
		Chat.logout();
	}

	@Test
	public void noticeFetchesTheMessageIntoTheChatList() {
		Chat.im().send(Chat.im().message(Chat.B, Chat.A, 0, 0, null, "早上好"));
		HomeActivity home = Chat.login();
		home.findViewById(R.id.home_msg).performClick();
		Chat.waitForText(home, "早上好");
		Chat.im().send(Chat.im().message(Chat.B, Chat.A, 0, 0, null, "下午三点开会"));
		Chat.waitForText(home, "下午三点开会");
		Chat.waitForText(home, "李娜");
	}
}
