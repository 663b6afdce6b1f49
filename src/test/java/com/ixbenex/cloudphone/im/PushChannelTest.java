package com.ixbenex.cloudphone.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.ChatRoomActivity;
import com.ixbenex.cloudphone.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;

/**
 * The push channel: after login the app fetches what waited while it was away; later a NOTICE on the CTP link makes it
 * fetch getUnreadMsg again, and the new message lands in the chat list; with the app behind the home screen, a message
 * is told in a notification, whose tap opens the chat.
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

		AppHarness.pressHome();
		Chat.im().send(Chat.im().message(Chat.B, Chat.A, 0, 0, null, "收到请回复"));
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(notifications).getNotification(2457) == null && System.currentTimeMillis() < end) {
			AppHarness.idle(200);
		}
		assertEquals("您有3条新消息", // the two before are unread too
				shadowOf(notifications).getNotification(2457).extras.getString(Notification.EXTRA_TEXT));
		AppHarness.tapNotification(2457);
		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 5000);
		assertEquals(Chat.B, room.getIntent().getStringExtra("groupId"));
		Chat.waitForText(room, "收到请回复");
	}
}
