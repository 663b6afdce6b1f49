/*
 * Exercises a group's shared files through the file list on the detail screen. A file B sent is
 * downloaded, then opened with an ACTION_VIEW intent whose path holds its content. A file A
 * uploads reaches B as imtype 6 and joins the server's file list for the group.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.FileListAdapter;
import com.ixbenex.cloudphone.im.Chat;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.app.AppHarness;

/**
 * Shared group files: B's file lists in A's group file screen, A downloads and opens it; A uploads a file from the
 * device and the group's file list on the server holds it for B.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
	@After
	public void logout() {
		Chat.logout();
	}

	@Test
	public void listsDownloadsOpensAndUploads() throws Exception {
		// B creates the group before the app logs in. B's file message (group type 1, imtype 6) is
		// sent after login, for the screen to list.
		String groupId = Chat.im().createGroup(Chat.B, "资料组", Chat.A, Chat.B);
		HomeActivity home = Chat.login();
		Chat.im().sendFile(Chat.B, groupId, 1, 6, "合同.txt", "第一条".getBytes("UTF-8"));
		Chat.openChat(home, groupId);
		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 10000);
		room.getSupportActionBar().getCustomView().findViewById(R.id.more).performClick();
		ChatRoomDetailActivity detail = AppHarness.waitFor(ChatRoomDetailActivity.class, 10000);
		detail.findViewById(R.id.layout_file).performClick();
		FileListActivity files = AppHarness.waitFor(FileListActivity.class, 10000);
		Chat.waitForText(files, "合同.txt");

		ListView list = files.getListView();
		// The same button downloads on the first click. Once its text reads 查看, the second click
		// opens the file.
		row(list, 0).btn_down.performClick();
		for (long end = System.currentTimeMillis() + 30000; !"查看".equals(row(list, 0).btn_down.getText().toString());) {
			assertTrue(AppHarness.describe(files), System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}
		row(list, 0).btn_down.performClick();
		// getNextStartedActivity takes the open intent. Its data path is the downloaded copy,
		// which is read back for the content.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("第一条", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));

		Chat.stored("预算.txt", "三万".getBytes("UTF-8"));
		files.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick(); // 上传
		Chat.pickFile("预算.txt");
		JsonObject shared = Chat.waitForMail(Chat.B, "immsglist").get(0).getAsJsonObject();
		assertEquals(6, shared.get("imtype").getAsInt());
		String listed = Chat.im().groupFiles(groupId);
		assertTrue(listed, listed.contains("预算.txt") && listed.contains("合同.txt"));
		Chat.waitForText(files, "预算.txt");
	}

	/**
	 * getView with no view to reuse builds a fresh row on each call, so the tag's holder shows the
	 * adapter's current state for row i.
	 */
	private static FileListAdapter.ViewHolder row(ListView list, int i) {
		return (FileListAdapter.ViewHolder) list.getAdapter().getView(i, null, list).getTag();
	}
}
