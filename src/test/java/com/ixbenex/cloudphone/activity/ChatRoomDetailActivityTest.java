/*
 * Runs one long group scenario between the app, logged in as A, and the chat server acting for B
 * and C. Each step either acts on the chat-detail screen or injects an order on the server, then
 * polls for the result. Chat.waitForMail shows what another member receives, Chat.waitForText
 * shows what A's screens display, and the server's group record shows the stored state. The steps
 * share one group id and build on each other, so their order matters.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.ixbenex.cloudphone.ContactsArea;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.im.Chat;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.IMListBean;
import com.ixbenex.cloudphone.net.base.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.app.AppHarness;

/**
 * Chat details: A, who created a group with B (known to A's app from GroupAndMember at login), adds C and renames the
 * group, and the others are told; renamed again, A's chat shows the newest name; B leaves, and A's app shows it; A
 * dissolves the group: C is told, A's chat goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomDetailActivityTest {
	@After
	public void logout() {
		Chat.logout();
	}

	@Test
	public void creatorAddsAndRenamesAMemberLeaves() {
		// The group exists on the server before the app logs in, with A as creator and A and B as
		// members.
		String groupId = Chat.im().createGroup(Chat.A, "讨论组", Chat.A, Chat.B);
		HomeActivity home = Chat.login();
		Chat.im().send(Chat.im().message(Chat.B, groupId, 1, 0, null, "名单在这"));
		Chat.openChat(home, groupId);
		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 10000);
		room.getSupportActionBar().getCustomView().findViewById(R.id.more).performClick();
		ChatRoomDetailActivity detail = AppHarness.waitFor(ChatRoomDetailActivity.class, 10000);
		Chat.waitForText(detail, "聊天信息(2人)");

		GridView grid = (GridView) detail.findViewById(R.id.grideview_members);
		grid.performItemClick(null, 2, 0); // the 添加 tile after the two members
		ContactsArea.pick(false); // 王芳 (C), with 市场部
		// The first order in each mailbox is checked. C, just added, gets module 0, while B,
		// already a member, gets module 1.
		assertEquals(0, Chat.waitForMail(Chat.C, "orderlist").get(0).getAsJsonObject().get("module").getAsInt());
		assertEquals(1, Chat.waitForMail(Chat.B, "orderlist").get(0).getAsJsonObject().get("module").getAsInt());
		Chat.waitForText(detail, "聊天信息(3人)");

		detail.findViewById(R.id.layout_modity_title).performClick();
		CreateWorkGroupActivity rename = AppHarness.waitFor(CreateWorkGroupActivity.class, 10000);
		((EditText) rename.findViewById(R.id.edit_group_name)).setText("季度计划组");
		rename.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
		JsonObject renamed = Chat.waitForMail(Chat.C, "orderlist").get(0).getAsJsonObject();
		// The rename is checked both in the server's group record and in the order C receives,
		// whose ordertype is 1.
		assertEquals("季度计划组", Chat.im().group(groupId).getAsJsonArray("group").get(0).getAsJsonObject().get("name").getAsString());
		assertEquals(1, renamed.get("ordertype").getAsInt());
		// renamed again: back in the chat, its title shows the newest name with the count
		detail.findViewById(R.id.layout_modity_title).performClick();
		rename = AppHarness.waitFor(CreateWorkGroupActivity.class, 10000);
		((EditText) rename.findViewById(R.id.edit_group_name)).setText("年度计划组");
		rename.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
		// Waiting for C's order holds the back press until the second rename has reached the
		// server.
		Chat.waitForMail(Chat.C, "orderlist");
		detail.findViewById(R.id.backbtn).performClick();
		// The room's title takes the form name(count), here with three members.
		Chat.waitForText(AppHarness.waitFor(ChatRoomActivity.class, 10000), "年度计划组(3人)");
		room.getSupportActionBar().getCustomView().findViewById(R.id.more).performClick();
		detail = AppHarness.waitFor(ChatRoomDetailActivity.class, 10000);

		// B's leave is built by hand as an order from B. It carries the encrypted JSON of the
		// group id, B's phone and status 0.
		JsonObject leave = Chat.im().order(Chat.B, 1, 2, groupId,
				Utils.Encryption("{\"groupid\":\"" + groupId + "\",\"userphone\":\"" + Chat.B + "\",\"status\":0}"));
		Chat.im().sendOrder(leave);
		Chat.waitForText(detail, "聊天信息(2人)");
		assertFalse(AppHarness.describe(detail).contains("李娜"));
		long end = System.currentTimeMillis() + 30000; // the leave's notice reaches the chat list after the members
		// Polls the chat list's snippet for the leave notice for up to 30 seconds. snippet returns
		// an empty string while the chat is missing, so the loop keeps waiting.
		while (!snippet(groupId).contains("退出工作组") && System.currentTimeMillis() < end) {
			AppHarness.idle(200);
		}

		// The dissolve order is read below as C's first mail entry, so C's unread mail is fetched
		// just before the dissolve.
		Chat.im().unread(Chat.C);
		detail.findViewById(R.id.btn_disslove).performClick();
		// Dissolving asks for confirmation in a popup window, and its delete button is pressed
		// here.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.chatroom_delete_btn).performClick();
		JsonObject dissolved = Chat.waitForMail(Chat.C, "orderlist").get(0).getAsJsonObject();
		assertEquals(0, dissolved.get("module").getAsInt());
		assertEquals(2, dissolved.get("ordertype").getAsInt());
		// After the dissolve, the server's group array is empty, both screens are finishing, and
		// no chat with the group's id remains.
		assertEquals(0, Chat.im().group(groupId).getAsJsonArray("group").size());
		assertTrue(detail.isFinishing() && room.isFinishing());
		for (IMListBean chat : MessageCenter.getInstance().getChats()) {
			assertFalse(groupId.equals(chat.getChatId()));
		}
	}

	/**
	 * String.valueOf turns a null snippet into the text null instead of failing.
	 */
	private static String snippet(String chatId) {
		for (IMListBean chat : MessageCenter.getInstance().getChats()) {
			if (chatId.equals(chat.getChatId())) {
				return String.valueOf(chat.getSnippet());
			}
		}
		return "";
	}
}
