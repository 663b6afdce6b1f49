/*
 * Checks the one-to-one chat screen in both directions against the chat server. The server sends
 * B's messages, and the test polls the chat fragment's adapter until the rows show. What A types,
 * records or picks is read back from B's mailbox, and file contents are fetched from the URLs the
 * messages carry. Each test logs in through Chat and logs out afterwards.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.fragment.Chattingragment;
import com.google.gson.JsonParser;
import com.ixbenex.cloudphone.im.Chat;
import com.ixbenex.cloudphone.net.base.MD5_OA;

import java.net.URL;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;
import standin.server.ImRoutes;

/** The chat screen between A (in the app) and B (on the server): what B sends shows; what A sends reaches B. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
	/**
	 * The picture bytes are decoded once and shared with ChatViewersTest. Their length is what
	 * checks the download.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	@After
	public void logout() {
		Chat.logout();
	}

	@Test
	public void showsWhatArrivesAndSendsText() throws Exception {
		HomeActivity home = Chat.login();
		ImRoutes im = Chat.im();
		// B sends four messages: two texts, the second with an emoji phrase, then a picture
		// (imtype 1) and a file (imtype 6). sendFile returns the message it sent, which is kept
		// for the picture's URL.
		im.send(im.message(Chat.B, Chat.A, 0, 0, null, "周报已发你邮箱"));
		im.send(im.message(Chat.B, Chat.A, 0, 0, null, "辛苦了[微笑]"));
		JsonObject picture = im.sendFile(Chat.B, Chat.A, 0, 1, "photo.png", PNG);
		im.sendFile(Chat.B, Chat.A, 0, 6, "周报.txt", "本周完成".getBytes("UTF-8"));
		Chat.openChat(home, Chat.B);
		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 10000);
		Chattingragment chat = (Chattingragment) room.getSupportFragmentManager().getFragments().get(0);
		// Waits up to 30 seconds for four rows without failing itself. If fewer arrive, the
		// assertion below fails.
		for (long end = System.currentTimeMillis() + 30000; chat.chatAdapter.getCount() < 4
				&& System.currentTimeMillis() < end;) {
			AppHarness.idle(200);
		}
		// each row as the list draws it: the text, the emoji drawn over its phrase, the file's name
		String texts = "";
		boolean emoji = false;
		for (int i = 0; i < chat.chatAdapter.getCount(); i++) {
			// getView with no view to reuse builds a fresh row. Rows without a text view, such as
			// the picture, are skipped. The emoji counts as shown when the text holds a
			// ReplacementSpan.
			TextView text = (TextView) chat.chatAdapter.getView(i, null, chat.listView).findViewById(R.id.tv_chatcontent);
			if (text != null) {
				texts += text.getText() + ";";
				emoji |= text.getText() instanceof Spanned
						&& ((Spanned) text.getText()).getSpans(0, text.length(), ReplacementSpan.class).length > 0;
			}
		}
		assertTrue(texts, texts.contains("周报已发你邮箱;") && texts.contains("周报.txt;") && emoji);
		// the picture, at the address the file server serves it from
		String url = picture.get("body").getAsString().split("[+]")[1];
		assertEquals(url, chat.picData.get(0).getPic_netPath());
		// The file server must serve as many bytes as were sent.
		assertEquals(PNG.length, new URL(url).openStream().readAllBytes().length);

		EditText input = (EditText) room.findViewById(R.id.et_sendmessage);
		// A text of only spaces must not be sent: after two seconds, B's unread list is still
		// empty.
		input.setText("  ");
		room.findViewById(R.id.btn_send).performClick();
		AppHarness.idle(2000);
		assertEquals("an empty text is not sent", 0, im.unread(Chat.B).getAsJsonArray("immsglist").size());
		input.setText("收到，谢谢");
		room.findViewById(R.id.btn_send).performClick();
		JsonArray sent = Chat.waitForMail(Chat.B, "immsglist");
		assertEquals("收到，谢谢", sent.get(0).getAsJsonObject().get("body").getAsString());
		assertEquals(Chat.A, sent.get(0).getAsJsonObject().get("senduser").getAsString());

		// a file of the device's storage, picked in the file browser, goes up the file socket and reaches B
		Chat.stored("清单.txt", "纸 笔 墨".getBytes("UTF-8"));
		room.findViewById(R.id.btn_file).performClick();
		Chat.pickFile("清单.txt");
		JsonObject sentFile = Chat.waitForMail(Chat.B, "immsglist").get(0).getAsJsonObject();
		assertEquals(6, sentFile.get("imtype").getAsInt());
		// A sent file's body is Base64 of a JSON object that names the file and the address it was
		// uploaded to. The download from that address must match the stored content.
		JsonObject body = JsonParser.parseString(MD5_OA.getFromBASE64(sentFile.get("body").getAsString())).getAsJsonObject();
		assertEquals("清单.txt", body.get("fileName").getAsString());
		assertEquals("纸 笔 墨", new String(new URL(body.get("fileRemoteUrl").getAsString()).openStream().readAllBytes(), "UTF-8"));
	}

	/**
	 * A holds "按住 说话" for three seconds: the clip reaches B and shows 3" in A's chat, as B's copy does when B
	 * sends it back.
	 */
	@Test
	public void recordedVoiceClipReachesBWithItsLength() throws Exception {
		HomeActivity home = Chat.login();
		Chat.im().send(Chat.im().message(Chat.B, Chat.A, 0, 0, null, "说吧"));
		Chat.openChat(home, Chat.B);
		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 10000);
		Chattingragment chat = (Chattingragment) room.getSupportFragmentManager().getFragments().get(0);
		room.findViewById(R.id.btn_set_mode_voice).performClick();
		View speak = room.findViewById(R.id.btn_press_to_speak);
		// Press and release reach the button as real touch events. The Thread.sleep between them
		// runs in real time, and the clip's shown length of 3" depends on it.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(3000);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		JsonObject sent = Chat.waitForMail(Chat.B, "immsglist").get(0).getAsJsonObject();
		assertEquals(4, sent.get("imtype").getAsInt());
		byte[] clip = new URL(sent.get("body").getAsString().split("[+]")[1]).openStream().readAllBytes();
		// The downloaded clip goes back as B's voice message, so the chat shows both A's copy and
		// B's.
		Chat.im().sendFile(Chat.B, Chat.A, 0, 4, "voice.amr", clip);
		String lengths = "";
		// Rebuilds the row lengths on each pass until exactly two rows read 3". Rows without a
		// duration view add nothing. After 30 seconds the assertion fails and reports the current
		// list.
		for (long end = System.currentTimeMillis() + 30000; !lengths.equals("3\";3\";");) {
			assertTrue("both clips show their length: " + lengths, System.currentTimeMillis() < end);
			AppHarness.idle(200);
			lengths = "";
			for (int i = 0; i < chat.chatAdapter.getCount(); i++) {
				TextView length = (TextView) chat.chatAdapter.getView(i, null, chat.listView).findViewById(R.id.tv_duration);
				lengths += length == null ? "" : length.getText() + ";";
			}
		}
	}
}
