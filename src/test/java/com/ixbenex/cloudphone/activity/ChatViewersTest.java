/*
 * Covers the chat's pickers and viewers, one scenario per test, each logging in through Chat.
 * Messages from B are injected on the server, and the chat is polled until rows show. Each screen
 * a tap starts is fetched with AppHarness.waitFor. What A sends is read back from B's mailbox, and
 * the mixture test reads the server's MessageReply records.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.fragment.Chattingragment;
import com.ixbenex.cloudphone.im.Chat;
import com.ixbenex.cloudphone.model.PicInfo;
import com.ixbenex.cloudphone.net.base.Utils;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;

/**
 * Pickers and viewers: B's picture opens full size; a camera shot, looked at first, is sent to B; a picture picked
 * from the device's album is sent to B; a payroll slip shows;
 * B's location opens the map with its address, and A's own, located from the chat, reaches B (the chat list shows [位置]); a mixture message opens its page and is acknowledged (MessageReply).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatViewersTest {
	@After
	public void logout() {
		Chat.logout();
	}

	@Test
	public void pictureOpensAndCameraShotIsSent() throws Exception {
		HomeActivity home = Chat.login();
		JsonObject picture = Chat.im().sendFile(Chat.B, Chat.A, 0, 1, "photo.png", ChatRoomTest.PNG);
		Chattingragment chat = chatWithB(home);
		// Row 0 is B's picture. Its image opens the full-size viewer, whose picData extra must
		// point at the URL after the plus sign in the message body.
		chat.chatAdapter.getView(0, null, chat.listView).findViewById(R.id.image).performClick();
		SwitchPicActivity full = AppHarness.waitFor(SwitchPicActivity.class, 10000);
		ArrayList<PicInfo> shown = full.getIntent().getParcelableArrayListExtra("picData");
		assertEquals(picture.get("body").getAsString().split("[+]")[1], shown.get(0).getPic_netPath());
		full.finish();

		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 10000);
		room.findViewById(R.id.btn_take_picture).performClick();
		// The camera shot first shows on a preview screen, and only that screen's send button
		// sends it, as imtype 1.
		AppHarness.waitFor(ShowCameraPhotoActivity.class, 10000).findViewById(R.id.btn_send).performClick();
		JsonObject sent = Chat.waitForMail(Chat.B, "immsglist").get(0).getAsJsonObject();
		assertEquals(1, sent.get("imtype").getAsInt());
	}

	@Test
	public void pickedPictureIsSent() throws Exception {
		HomeActivity home = Chat.login();
		// The picture is stored in the device's album before the picker opens, and pickPictures(1)
		// then picks one picture.
		Chat.storePicture("album.png", ChatRoomTest.PNG);
		Chat.im().send(Chat.im().message(Chat.B, Chat.A, 0, 0, null, "发张照片看看"));
		Chat.openChat(home, Chat.B);
		AppHarness.waitFor(ChatRoomActivity.class, 10000).findViewById(R.id.btn_picture).performClick();
		Chat.pickPictures(1);
		JsonObject sent = Chat.waitForMail(Chat.B, "immsglist").get(0).getAsJsonObject();
		assertEquals(1, sent.get("imtype").getAsInt());
	}

	@Test
	public void showsAPayrollSlip() {
		Chat.login();
		// The payroll is encrypted on its own. It is then placed, as a string, inside the
		// encrypted body of an imtype 10 message that reuses the messageid generated for that
		// message.
		String payroll = Utils.Encryption("[{\"姓名\":\"张伟\",\"实发工资\":\"8650\"},{\"绩效\":\"1200\"}]");
		JsonObject slip = Chat.im().message(Chat.B, Chat.A, 0, 10, null, "");
		slip.addProperty("body", Utils.Encryption("{\"messageid\":\"" + slip.get("messageid").getAsString()
				+ "\",\"payroll\":\"" + payroll + "\",\"title\":\"11月工资单\"}"));
		Chat.im().send(slip);
		// The list screen is opened directly with a bare intent.
		PayListActivity slips = AppHarness.open(PayListActivity.class, new Intent()); // reached from the V-app tab
		ListView list = (ListView) slips.findViewById(R.id.lv_paylist);
		// getCount includes header views, so the loop waits until at least one data row follows
		// the headers. The click at getHeaderViewsCount then opens that first data row.
		for (long end = System.currentTimeMillis() + 30000; list.getAdapter().getCount() <= list.getHeaderViewsCount();) {
			assertTrue(AppHarness.describe(slips), System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		PayActivity pay = AppHarness.waitFor(PayActivity.class, 10000);
		Chat.waitForText(pay, "8650");
		assertTrue(AppHarness.describe(pay).contains("绩效"));
	}

	@Test
	public void locationOpensTheMap() {
		HomeActivity home = Chat.login();
		// A location's body is the address, longitude and latitude joined by plus signs. Tapping
		// the row's linear view opens the map screen.
		Chat.im().send(Chat.im().message(Chat.B, Chat.A, 0, 3, null, "北京市海淀区中关村大街1号+116.316833+39.998877"));
		Chattingragment chat = chatWithB(home);
		chat.chatAdapter.getView(0, null, chat.listView).findViewById(R.id.linear).performClick();
		MapAddressActivity map = AppHarness.waitFor(MapAddressActivity.class, 10000);
		assertTrue(AppHarness.describe(map), AppHarness.describe(map).contains("北京市海淀区中关村大街1号"));

		// A's own position, located on the map screen that the chat's 位置 opens, goes to B
		map.findViewById(R.id.backbtn).performClick();
		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 10000);
		room.findViewById(R.id.btn_more).performClick();
		// The more panel's location button opens the map screen. That screen locates A and shows
		// the address before send is pressed.
		room.findViewById(R.id.btn_location).performClick();
		map = AppHarness.waitFor(MapAddressActivity.class, 10000);
		Chat.waitForText(map, "江苏省南京市");
		map.findViewById(R.id.btn_send).performClick();
		JsonObject sent = Chat.waitForMail(Chat.B, "immsglist").get(0).getAsJsonObject();
		assertEquals(3, sent.get("imtype").getAsInt());
		// What A sends has the same address+longitude+latitude form.
		assertEquals("江苏省南京市+118.784+31.9794", sent.get("body").getAsString());
		room.onBackPressed();
		AppHarness.waitFor(HomeActivity.class, 10000);
		// Back on Home, the chat list shows B's name with the location tag as the last message.
		Chat.waitForText(home, "[李娜] [[位置]]");
	}

	@Test
	public void mixtureMessageOpensAndIsAcknowledged() throws Exception {
		HomeActivity home = Chat.login();
		JsonObject mixture = Chat.im().message(Chat.B, Chat.A, 0, 9, null, "");
		String id = mixture.get("messageid").getAsString();
		// The mixture body is encrypted JSON that repeats the message's own id, and the
		// MessageReply is matched on that id below.
		mixture.addProperty("body", Utils.Encryption("{\"messageid\":\"" + id + "\",\"time\":\"2026-12-16 10:00\","
				+ "\"title\":\"年会通知\",\"webshowpath\":\"127.0.0.1/notice.html\",\"homedescribe\":\"周五晚六点\","
				+ "\"homeimage\":\"\"}"));
		Chat.im().send(mixture);
		Chattingragment chat = chatWithB(home);
		Chat.waitForText(chat.getActivity(), "年会通知");
		// Clicking the whole row opens the page screen, with the page address in content_url.
		chat.chatAdapter.getView(0, null, chat.listView).performClick();
		MsgContentActivity page = AppHarness.waitFor(MsgContentActivity.class, 10000);
		assertEquals("127.0.0.1/notice.html", page.getIntent().getStringExtra("content_url"));
		// the page's script goes back through the bridge, which exposes annotated methods only
		assertNotNull(MsgContentActivity.class.getMethod("returnBack").getAnnotation(JavascriptInterface.class));
		((MsgContentActivity) shadowOf(page.webView).getJavascriptInterface("webView")).returnBack();
		AppHarness.idle(500);
		assertTrue(page.isFinishing());
		// The loop's update clause idles between passes. A reply with the message's id must carry
		// the imtype string 9 and ends the test through return. No match within 30 seconds fails
		// the test.
		for (long end = System.currentTimeMillis() + 30000;; AppHarness.idle(200)) {
			for (JsonObject reply : Chat.im().replies()) {
				if (id.equals(reply.get("messageid").getAsString())) {
					assertEquals("9", reply.get("imtype").getAsString());
					return;
				}
			}
			assertTrue("waited for MessageReply", System.currentTimeMillis() < end);
		}
	}

	/** Opens A's chat with B and waits for B's first message in it. */
	private static Chattingragment chatWithB(HomeActivity home) {
		Chat.openChat(home, Chat.B);
		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 10000);
		Chattingragment chat = (Chattingragment) room.getSupportFragmentManager().getFragments().get(0);
		// Returns after 30 seconds even when no row has arrived; callers then fail on their own
		// lookups.
		for (long end = System.currentTimeMillis() + 30000; chat.chatAdapter.getCount() < 1
				&& System.currentTimeMillis() < end;) {
			AppHarness.idle(200);
		}
		return chat;
	}
}
