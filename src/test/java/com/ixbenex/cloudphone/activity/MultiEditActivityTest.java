/*
 * Drives a group message end to end through the screens, with AppHarness opening and waiting for
 * activities and Chat standing in for the server side of the other users. A logs in, reaches the
 * editor from MultiActivity, adds members, attaches a file, attaches a picture and removes it
 * again, types a body and sends. The test then reads what B and C were delivered, decrypts the
 * attachment list and downloads the file from its URL. Last, it injects B's reply and checks that
 * A's screens show it. The @After logout runs after each test, whether it passed or failed.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbenex.cloudphone.ContactsArea;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.im.Chat;
import com.ixbenex.cloudphone.net.base.Utils;

import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.app.AppHarness;

/**
 * Message groups: A sends a text and a file to B and C, both get it (a picture picked from the album is previewed and
 * removed before); B's reply comes back to A.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiEditActivityTest {
	@After
	public void logout() {
		Chat.logout();
	}

	@Test
	public void reachesBothRecipientsAndAReplyComesBack() throws Exception {
		Chat.login();
		MultiActivity multi = AppHarness.open(MultiActivity.class, new Intent());
		// The right-hand button in MultiActivity's custom action bar is the way into the editor,
		// so the editor is awaited rather than opened directly.
		multi.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
		MultiEditActivity edit = AppHarness.waitFor(MultiEditActivity.class, 10000);
		((GridView) edit.findViewById(R.id.members)).performItemClick(null, 0, 0); // 添加
		ContactsArea.pick(true); // 李娜 (B) and 王芳 (C)
		// The file must be stored before the picker is asked for it by name.
		Chat.stored("计划.txt", "周一开会".getBytes("UTF-8"));
		add(edit, R.id.pop_file);
		Chat.pickFile("计划.txt");
		// Waiting for the name to show confirms the file is attached before the picture steps
		// begin.
		Chat.waitForText(edit, "计划.txt");
		// a picture picked from the album, looked at and removed again
		Chat.storePicture("album.png", ChatRoomTest.PNG);
		add(edit, R.id.pop_photogallery);
		Chat.pickPictures(1);
		GridView photos = (GridView) edit.findViewById(R.id.grid_messagegroup);
		// Polls every 200 ms until the grid holds one picture; the deadline is 30000 ms from now,
		// so after 30 s the assertTrue fails the test instead of looping forever.
		for (long end = System.currentTimeMillis() + 30000; photos.getAdapter().getCount() < 1;) {
			assertTrue("the picture is attached", System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}
		photos.performItemClick(null, 0, 0);
		PreviewPicActivity preview = AppHarness.waitFor(PreviewPicActivity.class, 10000);
		preview.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick(); // 删除
		for (long end = System.currentTimeMillis() + 30000; photos.getAdapter().getCount() > 0;) {
			assertTrue("the picture is removed", System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}
		((TextView) edit.findViewById(R.id.et_usertel)).setText("请看附件");
		edit.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();

		JsonObject toB = Chat.waitForMail(Chat.B, "messageGrouplist").get(0).getAsJsonObject();
		JsonObject toC = Chat.waitForMail(Chat.C, "messageGrouplist").get(0).getAsJsonObject();
		// The same messageid on both sides shows that one group message went to both recipients,
		// not two separate ones.
		assertEquals(toB.get("messageid").getAsString(), toC.get("messageid").getAsString());
		assertEquals("请看附件", toC.get("body").getAsString());
		// The fileids value arrives encrypted; once decrypted it is JSON whose "files" array holds
		// the attachment, and here the first entry is read.
		JsonObject attached = JsonParser.parseString(Utils.Decrypt(toB.get("fileids").getAsString())).getAsJsonObject()
				.getAsJsonArray("files").get(0).getAsJsonObject();
		assertEquals("计划.txt", attached.get("fileName").getAsString());
		// Downloads the served file and compares its UTF-8 text with the bytes stored earlier, so
		// the upload is checked by content and not just by name.
		assertEquals("周一开会", new String(new URL(attached.get("fileRemoteUrl").getAsString()).openStream().readAllBytes(), "UTF-8"));

		JsonObject reply = new JsonObject();
		// cnumber and groupid are copied from what B received, so the reply refers to the same
		// message group; an empty fileids means the reply has no attachment.
		reply.addProperty("cnumber", toB.get("cnumber").getAsString());
		reply.addProperty("messageid", "reply-1");
		reply.addProperty("groupid", toB.get("groupid").getAsString());
		reply.addProperty("messagetype", 1);
		reply.addProperty("senduser", Chat.B);
		reply.addProperty("tousers", Chat.A);
		reply.addProperty("fileids", "");
		reply.addProperty("body", "收到，周一见");
		Chat.im().sendMessageGroup(reply);
		Chat.waitForText(AppHarness.waitFor(MultiActivity.class, 10000), "您有 1条新消息");
		Chat.waitForText(AppHarness.open(MessageGroupReplyActivity.class, new Intent()), "收到，周一见");
		assertTrue(AppHarness.describe(AppHarness.current()).contains("李娜"));
	}

	/** The "+" of the message: an entry of its popup (camera, album, file). */
	private static void add(MultiEditActivity edit, int entry) {
		// The popup exists only after tv_add is clicked, so the latest popup window is looked up
		// afterwards and the entry is found inside its content view.
		edit.findViewById(R.id.tv_add).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
				.performClick();
	}
}
