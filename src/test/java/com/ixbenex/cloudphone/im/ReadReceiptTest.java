/*
 * Checks read receipts in both directions through the app. A message built from Chat.B and Chat.A
 * is injected, and the chat is opened. The receipt mail the app sends for it is then checked.
 * Last, the app sends its own message, and a receipt fed back for that message changes its status
 * text.
 */
package com.ixbenex.cloudphone.im;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.ChatRoomActivity;
import com.ixbenex.cloudphone.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;

/** Read receipts: showing B's message sends B a receipt; B's receipt for A's message turns 未读 into 已读. */
@RunWith(RobolectricTestRunner.class)
public class ReadReceiptTest {
	@After
	public void logout() {
		Chat.logout();
	}

	@Test
	public void receiptsGoBothWays() {
		HomeActivity home = Chat.login();
		JsonObject fromB = Chat.im().send(Chat.im().message(Chat.B, Chat.A, 0, 0, null, "材料看了吗"));
		Chat.openChat(home, Chat.B);
		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 10000);
		// The first receiptlist mail for Chat.B must name the injected message by its messageid
		// and report an unread count of zero.
		JsonObject receipt = Chat.waitForMail(Chat.B, "receiptlist").get(0).getAsJsonObject();
		assertEquals(fromB.get("messageid").getAsString(), receipt.get("replymessageid").getAsString());
		assertEquals(0, receipt.get("unreadcount").getAsInt());

		((EditText) room.findViewById(R.id.et_sendmessage)).setText("看了，没问题");
		room.findViewById(R.id.btn_send).performClick();
		JsonObject fromA = Chat.waitForMail(Chat.B, "immsglist").get(0).getAsJsonObject();
		Chat.waitForText(room, "未读");
		// The receipt is sent only after 未读 has shown, so the 已读 that follows can come only from
		// this receipt.
		Chat.im().read(Chat.B, fromA.get("messageid").getAsString(), 0);
		Chat.waitForText(room, "已读");
	}
}
