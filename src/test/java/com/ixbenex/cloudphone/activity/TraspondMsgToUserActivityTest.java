/*
 * Exercises forwarding through TraspondMsgToUserActivity: a text sent to a work group picked from
 * WorkGroupActivity, and a group picture sent to a colleague picked from the user list. Both paths
 * confirm in the latest dialog's send button and are checked by what C is delivered in
 * "immsglist". The forward helper long-presses the newest visible row of a given message type and
 * taps 转发 in the popup that follows. The second test also renames the group through a server
 * order, reading the title from MessageCenter, and checks that the chat screen's input stays
 * visible.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.fragment.Chattingragment;
import com.ixbenex.cloudphone.im.Chat;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.ChatMsgEntity;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.IMListBean;
import com.ixbenex.cloudphone.net.base.Utils;

import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.app.AppHarness;

/**
 * Forward: a text B sent to A, long-pressed, 转发, 工作组, the group B made with A and C and
 * confirmed, reaches the group's other members (C here) as A's message; a picture B sent to a group, forwarded to the
 * colleague C, reaches C, and the one chat screen turns to C's chat over the chat list, which keeps its input when
 * the group changes.
 */
@RunWith(RobolectricTestRunner.class)
public class TraspondMsgToUserActivityTest {
	@After
	public void logout() {
		Chat.logout();
	}

	@Test
	public void forwardsAReceivedTextToAWorkGroup() {
		HomeActivity home = Chat.login();
		String groupId = Chat.im().createGroup(Chat.B, "出差组", Chat.A, Chat.B, Chat.C);
		// Waiting for C's "orderlist" mail lets the group creation arrive before any message is
		// sent.
		Chat.waitForMail(Chat.C, "orderlist");
		Chat.im().send(Chat.im().message(Chat.B, Chat.A, 0, 0, null, "明天九点出发"));
		Chat.openChat(home, Chat.B);
		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 10000);
		Chat.waitForText(room, "明天九点出发");
		// Type 0 with tv_chatcontent selects the text row; the picture test uses type 1 with the
		// image view.
		forward(room, 0, R.id.tv_chatcontent);

		TraspondMsgToUserActivity pick = AppHarness.waitFor(TraspondMsgToUserActivity.class, 10000);
		pick.findViewById(R.id.layout_wrokgroup).performClick();
		WorkGroupActivity groups = AppHarness.waitFor(WorkGroupActivity.class, 10000);
		Chat.waitForText(groups, "出差组");
		ListView list = (ListView) groups.findViewById(R.id.lv_workgroup);
		list.performItemClick(null, 0, 0);
		// Forwarding only goes out after this confirmation dialog's send button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_msg).performClick();

		AppHarness.waitFor(ChatRoomActivity.class, 10000);
		JsonObject forwarded = Chat.waitForMail(Chat.C, "immsglist").get(0).getAsJsonObject();
		// C receives the text addressed to the group and sent by A, with imtype 0, so it arrives
		// as A's own message and not as B's.
		assertEquals(groupId, forwarded.get("touser").getAsString());
		assertEquals("明天九点出发", forwarded.get("body").getAsString());
		assertEquals(Chat.A, forwarded.get("senduser").getAsString());
		assertEquals(0, forwarded.get("imtype").getAsInt());
	}

	@Test
	public void forwardsAGroupsPictureToAColleague() throws Exception {
		HomeActivity home = Chat.login();
		String groupId = Chat.im().createGroup(Chat.B, "出差组", Chat.A, Chat.B, Chat.C);
		// sendFile returns B's message as JSON; its body is kept to compare with the forwarded
		// copy.
		JsonObject picture = Chat.im().sendFile(Chat.B, groupId, 1, 1, "photo.png", Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
		Chat.openChat(home, groupId);
		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 10000);
		Chattingragment chat = (Chattingragment) room.getSupportFragmentManager().getFragments().get(0);
		// picData stays empty until B's picture is loaded into the chat, so the forward waits for
		// it, up to 30 s.
		for (long end = System.currentTimeMillis() + 30000; chat.picData.isEmpty();) {
			assertTrue("B's picture shows", System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}
		forward(room, 1, R.id.image);

		TraspondMsgToUserActivity pick = AppHarness.waitFor(TraspondMsgToUserActivity.class, 10000);
		ListView users = (ListView) pick.findViewById(R.id.list_statuses);
		// Every row is checked and each one named 王芳 is clicked; the dialog is then taken as the
		// latest one shown.
		for (int i = 0; i < users.getCount(); i++) {
			if ("王芳".equals(((Depart) users.getItemAtPosition(i)).getUser_name())) {
				users.performItemClick(null, i, 0);
			}
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_msg).performClick();

		JsonObject forwarded = Chat.waitForMail(Chat.C, "immsglist").get(0).getAsJsonObject();
		assertEquals(1, forwarded.get("imtype").getAsInt());
		assertEquals(picture.get("body").getAsString(), forwarded.get("body").getAsString());
		// assertSame shows that the existing chat screen is reused, and its intent's groupId now
		// names C.
		assertSame(room, AppHarness.waitFor(ChatRoomActivity.class, 10000));
		assertEquals(Chat.C, room.getIntent().getStringExtra("groupId"));
		// B renames the group meanwhile: C's chat keeps its input
		Chat.im().sendOrder(Chat.im().order(Chat.B, 0, 1, groupId, Utils.Encryption(
				"{\"id\":\"" + groupId + "\",\"name\":\"返程组\",\"updateuser\":\"" + Chat.B + "\"}")));
		// Polls the chat list until the rename is applied, for at most 30000 ms.
		for (long end = System.currentTimeMillis() + 30000; !groupName(groupId).equals("返程组");) {
			assertTrue("the rename arrives", System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}
		AppHarness.idle(1000);
		// The input area must still be visible after the group change reaches the chat list.
		assertEquals(View.VISIBLE, room.findViewById(R.id.chat_send_layout).getVisibility());
		room.onBackPressed();
		AppHarness.waitFor(HomeActivity.class, 10000);
	}

	private static String groupName(String groupId) {
		// Returns "" when no chat has this id, so the caller simply keeps waiting; String.valueOf
		// turns a null title into "null".
		for (IMListBean chat : MessageCenter.getInstance().getChats()) {
			if (groupId.equals(chat.getChatId())) {
				return String.valueOf(chat.getChatTitle());
			}
		}
		return "";
	}

	/** Long-presses the view of this id in the newest message of this type and taps 转发 in its menu. */
	private static void forward(ChatRoomActivity room, int type, int id) {
		Chattingragment chat = (Chattingragment) room.getSupportFragmentManager().getFragments().get(0);
		// Scans the visible rows from the bottom so the newest matching row is pressed. Child
		// index i is offset by the first visible position to reach the adapter item: first visible
		// 5 and child 2 give item 7.
		for (int i = chat.listView.getChildCount() - 1; i >= 0; i--) {
			if (((ChatMsgEntity) chat.chatAdapter.getItem(chat.listView.getFirstVisiblePosition() + i)).getMsg_type() == type) {
				chat.listView.getChildAt(i).findViewById(id).performLongClick();
				break;
			}
		}
		// The popup's children are read as TextViews, and every entry labelled 转发 is clicked.
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getChildCount(); i++) {
			if ("转发".equals(((TextView) menu.getChildAt(i)).getText().toString())) {
				menu.getChildAt(i).performClick();
			}
		}
	}
}
