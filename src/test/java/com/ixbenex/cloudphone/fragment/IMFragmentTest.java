package com.ixbenex.cloudphone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixbenex.cloudphone.ContactsArea;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.ChatRoomActivity;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.im.Chat;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.IMListBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;

/**
 * The chat list's "+": two colleagues picked (B and C; the picker adds A) make a work group through an ORDER; the
 * server tells B and C, the app opens the group's chat, and a message there reaches both. Back in the list, the chat
 * swiped and deleted leaves the list and the app's store, and the fixed chats that move up show no time.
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
		ContactsArea.pick(true); // two colleagues; the picker adds the user
		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 30000);
		String groupId = room.getIntent().getStringExtra("groupId");
		JsonObject order = Chat.waitForMail(Chat.B, "orderlist").get(0).getAsJsonObject();
		assertEquals(groupId, order.get("messageid").getAsString());
		assertEquals(0, order.get("module").getAsInt());
		assertEquals(1, Chat.waitForMail(Chat.C, "orderlist").size());
		JsonElement group = Chat.im().group(groupId).getAsJsonArray("group").get(0);
		assertEquals("张伟、李娜、王芳", group.getAsJsonObject().get("name").getAsString());

		((EditText) room.findViewById(R.id.et_sendmessage)).setText("大家好");
		room.findViewById(R.id.btn_send).performClick();
		for (String member : new String[] { Chat.B, Chat.C }) {
			JsonObject im = Chat.waitForMail(member, "immsglist").get(0).getAsJsonObject();
			assertEquals("大家好", im.get("body").getAsString());
			assertEquals(groupId, im.get("touser").getAsString());
		}

		room.onBackPressed();
		AppHarness.waitFor(HomeActivity.class, 10000);
		SwipeMenuListView list = (SwipeMenuListView) home.imFragmnet.getView().findViewById(R.id.lv_calllog);
		View row = list.getChildAt(2); // after the header and the notice board, the newest chat
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 0, y, 0));
		list.getTouchView().findViewWithTag("DEL").performClick();
		AppHarness.idle(1000);
		assertFalse(AppHarness.describe(home).contains("大家好"));
		for (int i = 1; i < list.getChildCount(); i++) {
			assertEquals("", ((TextView) list.getChildAt(i).findViewById(R.id.date)).getText().toString());
		}
		for (IMListBean chat : MessageCenter.getInstance().getChatsFromDb()) {
			assertFalse(groupId.equals(chat.getChatId()));
		}
	}
}
