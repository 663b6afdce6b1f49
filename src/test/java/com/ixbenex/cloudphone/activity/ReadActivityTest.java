/*
 * Checks the read-receipt screen for a message A sends into a three-person group. B creates the
 * group and posts first, then A logs in, opens the group and replies. The test takes the reply's
 * messageid from what B received, reports it read by B through Chat.im().read, and opens
 * ReadActivity from that row's unread counter. Each grid must then list exactly one person.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.fragment.Chattingragment;
import com.ixbenex.cloudphone.im.Chat;
import com.ixbenex.cloudphone.model.Depart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;

/** Who has read a message: A's group message, read by B and not yet by C, lists each on its side (viewReceipt). */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
	@After
	public void logout() {
		Chat.logout();
	}

	@Test
	public void listsWhoReadAndWhoNot() {
		String groupId = Chat.im().createGroup(Chat.B, "通知组", Chat.A, Chat.B, Chat.C);
		HomeActivity home = Chat.login();
		Chat.im().send(Chat.im().message(Chat.B, groupId, 1, 0, null, "明早开会"));
		Chat.openChat(home, groupId);
		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 10000);
		((EditText) room.findViewById(R.id.et_sendmessage)).setText("收到");
		room.findViewById(R.id.btn_send).performClick();
		// The messageid comes from B's delivered copy, so the read report names exactly A's reply.
		JsonObject fromA = Chat.waitForMail(Chat.B, "immsglist").get(0).getAsJsonObject();
		Chat.im().read(Chat.B, fromA.get("messageid").getAsString(), 1);
		// With three members and A as sender, B's read leaves one unread reader (C), so the row
		// shows "1人未读".
		Chat.waitForText(room, "1人未读");
		Chattingragment chat = (Chattingragment) room.getSupportFragmentManager().getFragments().get(0);
		// A's reply is the newest entry, so it is the adapter's last position.
		int last = chat.chatAdapter.getCount() - 1;
		chat.chatAdapter.getView(last, null, chat.listView).findViewById(R.id.unread_count).performClick();
		ReadActivity read = AppHarness.waitFor(ReadActivity.class, 10000);
		Chat.waitForText(read, "已读(1)");
		// the labels come first, the people after the contacts are looked up
		Chat.waitForText(read, "王芳");
		assertEquals("李娜", name((GridView) read.findViewById(R.id.grideview_read)));
		assertEquals("王芳", name((GridView) read.findViewById(R.id.grideview_unread)));
	}

	private static String name(GridView grid) {
		// Fails unless the grid holds exactly one entry, then returns that person's name.
		assertEquals(1, grid.getAdapter().getCount());
		return ((Depart) grid.getAdapter().getItem(0)).getUser_name();
	}
}
