package com.ixbenex.cloudphone.fragment;

import static com.ixbenex.cloudphone.ContactsArea.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenex.cloudphone.ContactsArea;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.PersonalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.app.AppHarness;

/** The phone book, and the administrator's invitations. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

	/**
	 * The device's contacts A-Z (a name without a phonetic one under its pinyin's or its own first letter) with a search, and one
	 * saved while the book is open; an invitation of a member's number is refused with the server's message, another one
	 * succeeds and the book leaves picking mode, its title back.
	 */
	@Test
	public void deviceContactsAndInvitation() {
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		ContactsArea.addContact("Alice", "Alice", "13900000001");
		ContactsArea.addContact("Bob", "Bob", "13900000003");
		ContactsArea.addContact("陈静", "chen jing", "13900000002");
		ContactsArea.addContact("李娜", "li na", "13800138002");
		ContactsArea.addContact("钱多多", null, "13900000005"); // saved without a phonetic name
		ContactsArea.addContact("Zoe Hart", null, "13900000006");
		PersonalActivity book = ContactsArea.openPhoneBook(home);
		ListView list = (ListView) book.findViewById(R.id.contacts_list_view);
		String shown = rows(list, R.id.sort_key, R.id.name); // with the numbers that the app adds itself
		assertTrue(shown, shown.startsWith("[A Alice, B Bob, C 陈静, L 李娜, Q 钱多多, Y 云电话电话会议, 云电话客服, Z Zoe Hart"));
		EditText search = (EditText) book.findViewById(R.id.auto_edit_search);
		search.setText("0003");
		AppHarness.idle(500);
		assertEquals("[Bob]", rows(list, R.id.sort_key, R.id.name));
		search.setText("");
		AppHarness.idle(500);

		book.findViewById(R.id.tv_invite).performClick();
		ContactsArea.tick(list, 0, R.id.checkbox);
		ContactsArea.tick(list, 3, R.id.checkbox);
		book.findViewById(R.id.btn_sure).performClick();
		AppHarness.idle(1000);
		assertEquals("李娜已是企业成员", ShadowToast.getTextOfLatestToast());
		ContactsArea.tick(list, 3, R.id.checkbox);
		book.findViewById(R.id.btn_sure).performClick();
		AppHarness.idle(1000);
		assertEquals("邀请成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("个人通讯录", ((TextView) book.findViewById(R.id.title)).getText().toString());

		ContactsArea.addContact("Dave", "Dave", "13900000004");
		AppHarness.idle(1500);
		shown = rows(list, R.id.sort_key, R.id.name);
		assertTrue(shown, shown.startsWith("[A Alice, B Bob, C 陈静, D Dave, L 李娜, Q 钱多多"));
	}
}
