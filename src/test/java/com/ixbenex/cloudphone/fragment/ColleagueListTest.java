package com.ixbenex.cloudphone.fragment;

import static com.ixbenex.cloudphone.ContactsArea.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.MemberDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;
import standin.server.Directory;

/** The colleague list of the Contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class ColleagueListTest {

	/**
	 * The server's users under their letters; a search by an extension or by part of a name; a tap opens the card; one
	 * removed on the server leaves the list after a pull-to-refresh.
	 */
	@Test
	public void colleaguesUnderLettersFoundBySearchAndRemoved() {
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		home.findViewById(R.id.btn_contacts).performClick();
		View contacts = home.getSupportFragmentManager().findFragmentByTag("CONTACTS").getView();
		ListView list = (ListView) contacts.findViewById(R.id.list_statuses);
		AppHarness.idle(500);
		assertEquals("[L 李娜, W 王芳, Z 张伟]", rows(list, R.id.sort_key, R.id.name));
		// the letter bar draws its 27 letters its height / 27 less 4 px high: readable, as in the phone book (10 px)
		assertTrue(contacts.findViewById(R.id.mLetterListView).getHeight() / 27f - 4 >= 9);
		EditText search = (EditText) contacts.findViewById(R.id.auto_edit_search);
		search.setText("8002");
		AppHarness.idle(500);
		assertEquals("[L 李娜]", rows(list, R.id.sort_key, R.id.name));
		search.setText("芳");
		AppHarness.idle(500);
		assertEquals("[W 王芳]", rows(list, R.id.sort_key, R.id.name));
		list.performItemClick(null, 0, 0);
		MemberDetailActivity card = AppHarness.waitFor(MemberDetailActivity.class, 5000);
		assertEquals("王芳", ((TextView) card.findViewById(R.id.tv_detail_name)).getText().toString());

		card.finish();
		search.setText("");
		Directory directory = AppHarness.server().directory();
		// removed unseen by the push (removeUser would have the app sync at once): only the pull brings it
		Directory.User wang = directory.userById("103");
		directory.users.remove(wang);
		wang.removed = System.currentTimeMillis();
		directory.removedUsers.add(wang);
		AppHarness.pull(list);
		long end = System.currentTimeMillis() + 20000;
		while (rows(list, R.id.sort_key, R.id.name).contains("王芳") && System.currentTimeMillis() < end) {
			AppHarness.idle(200);
		}
		assertEquals("[L 李娜, Z 张伟]", rows(list, R.id.sort_key, R.id.name));
	}
}
