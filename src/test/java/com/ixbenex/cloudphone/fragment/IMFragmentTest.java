package com.ixbenex.cloudphone.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.ChatRoomActivity;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.SelectContactsActivity;
import com.ixbenex.cloudphone.im.Chat;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;

/**
 * The chat list's "+": colleagues picked (A, B and C) make a work group through an ORDER; the server tells B and C,
 * the app opens the group's chat, and a message there reaches both.
 */
@RunWith(RobolectricTestRunner.class)
public class IMFragmentTest {
	@After
	public void logout() {
		Chat.logout();
	}

	@Test
	public void plusCreatesAGroupWhoseMessagesReachEveryMember() {
		HomeActivity home = Chat.login();
		home.findViewById(R.id.home_msg).performClick();
		home.imFragmnet.getView().findViewById(R.id.right_imageview).performClick();
		Activity picker = AppHarness.waitFor(SelectContactsActivity.class, 10000);
		// the picker's answer, as it returns it (the logged-in user comes first)
		Intent picked = new Intent();
		picked.putExtra("selectDepts", new ArrayList<String>(Arrays.asList(Chat.A, Chat.B, Chat.C)));
		picked.putExtra("groupName", "项目组");
		picker.finish();
		shadowOf(home).receiveResult(new Intent(home, SelectContactsActivity.class), Activity.RESULT_OK, picked);

		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 30000);
		String groupId = room.getIntent().getStringExtra("groupId");
		JsonObject order = Chat.waitForMail(Chat.B, "orderlist").get(0).getAsJsonObject();
		assertEquals(groupId, order.get("messageid").getAsString());
		assertEquals(0, order.get("module").getAsInt());
		assertEquals(1, Chat.waitForMail(Chat.C, "orderlist").size());
		JsonElement group = Chat.im().group(groupId).getAsJsonArray("group").get(0);
		assertEquals("项目组", group.getAsJsonObject().get("name").getAsString());

		((EditText) room.findViewById(R.id.et_sendmessage)).setText("大家好");
		room.findViewById(R.id.btn_send).performClick();
		for (String member : new String[] { Chat.B, Chat.C }) {
			JsonObject im = Chat.waitForMail(member, "immsglist").get(0).getAsJsonObject();
			assertEquals("大家好", im.get("body").getAsString());
			assertEquals(groupId, im.get("touser").getAsString());
		}
	}
}
