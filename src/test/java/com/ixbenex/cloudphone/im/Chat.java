package com.ixbenex.cloudphone.im;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.gallavio.android.AppInitializer;
import com.google.gson.JsonArray;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.FileBrowserListActivity;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.SelectPicActivity;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.FileInfo;
import com.ixbenex.cloudphone.model.IMListBean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import standin.app.AppHarness;
import standin.server.ImRoutes;

/**
 * Steps the chat tests share: user A (张伟) in the app; B (李娜) and C (王芳) played on the stand-in server, which
 * relays what they send and keeps what reaches them; the device's files and pictures, picked in the file browser and the
 * album screen (which the workflow and profile tests use too).
 */
public final class Chat {
	public static final String A = "13800138001";
	public static final String B = "13800138002";
	public static final String C = "13800138003";

	private Chat() {
	}

	public static ImRoutes im() {
		return AppHarness.server().im();
	}

	/** A logs in; returns Home once the push channel is up. Mail left for B and C by earlier tests is dropped. */
	public static HomeActivity login() {
		im().unread(B);
		im().unread(C);
		HomeActivity home = AppHarness.login(A, "zhang123");
		long end = System.currentTimeMillis() + 30000;
		while (!im().online(A) && System.currentTimeMillis() < end) {
			AppHarness.idle(200);
		}
		assertTrue("A logged in on the push socket", im().online(A));
		return home;
	}

	/** Ends A's push link, as logging out does, so that it does not outlive the test. */
	public static void logout() {
		if (AppInitializer.getInstance().getCtpServer() != null) {
			AppInitializer.getInstance().getCtpServer().stopCTPServer();
		}
	}

	/** Idles until the screen shows the text; fails after 30 s. */
	public static void waitForText(Activity screen, String text) {
		long end = System.currentTimeMillis() + 30000;
		while (!AppHarness.describe(screen).contains(text)) {
			assertTrue("waited for " + text + " on " + AppHarness.describe(screen), System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}
	}

	/** Idles until something waits in the user's list on the server; returns it (taken). */
	public static JsonArray waitForMail(String user, String list) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			JsonArray mail = im().unread(user).getAsJsonArray(list);
			if (mail.size() > 0) {
				return mail;
			}
			assertTrue("waited for " + list + " of " + user, System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}
	}

	/** Shows the chat list tab and taps the chat with the given id. */
	public static void openChat(HomeActivity home, String chatId) {
		home.findViewById(R.id.home_msg).performClick();
		ListView list = (ListView) home.imFragmnet.getView().findViewById(R.id.lv_calllog);
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			AppHarness.idle(200);
			List<IMListBean> chats = MessageCenter.getInstance().getChats();
			// the list shows the chats once it has caught up with them
			for (int i = 0; i < chats.size() && list.getCount() == chats.size() + list.getHeaderViewsCount(); i++) {
				if (chatId.equals(chats.get(i).getChatId())) {
					list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
					return;
				}
			}
			assertTrue("waited for the chat " + chatId, System.currentTimeMillis() < end);
		}
	}

	/** A file that another app left under the device's storage. */
	public static File stored(String name, byte[] content) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(file.toPath(), content);
		return file;
	}

	/** A picture that a camera app saves: entered in the device's media store, written where the store keeps it. */
	public static void storePicture(String name, byte[] content) throws IOException {
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		ContentResolver store = RuntimeEnvironment.getApplication().getContentResolver();
		Cursor row = store.query(store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		row.close();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	/** In the album screen that opens: ticks its first pictures and taps its button. */
	public static void pickPictures(int count) {
		SelectPicActivity album = AppHarness.waitFor(SelectPicActivity.class, 10000);
		GridView grid = (GridView) album.findViewById(R.id.gridView_photo);
		for (long end = System.currentTimeMillis() + 30000; grid.getAdapter().getCount() < count;) {
			assertTrue("the album lists the pictures", System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}
		for (int i = 0; i < count; i++) {
			grid.performItemClick(null, i, i);
		}
		album.findViewById(R.id.btn_send).performClick();
	}

	/** In the file browser that opens on the device's storage: ticks the file and taps the browser's button. */
	public static void pickFile(String name) {
		FileBrowserListActivity browser = AppHarness.waitFor(FileBrowserListActivity.class, 10000);
		ListView list = (ListView) browser.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((FileInfo) list.getItemAtPosition(i)).Name)) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.file_check).performClick();
			}
		}
		AppHarness.idle(500);
		browser.findViewById(R.id.upload_files_count).performClick();
	}
}
