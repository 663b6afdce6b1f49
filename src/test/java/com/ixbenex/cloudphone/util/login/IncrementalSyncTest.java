/*
 * Changes the harness directory after login by adding one user, renaming another and removing a
 * third, then runs SyncJniUtils.syncAll. It polls the contact provider until the removed id
 * disappears or thirty seconds pass, then checks all three changes. Last, it checks the pinyin the
 * directory derives for a name with a middle dot.
 */
package com.ixbenex.cloudphone.util.login;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.model.ContactMetaData.ContactTableMetaData;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;
import standin.server.Directory;
import standin.server.Directory.User;

/** Incremental sync: a user added, changed or removed on the server shows in the app's tables after a sync. */
@RunWith(RobolectricTestRunner.class)
public class IncrementalSyncTest {
	@Test
	public void changesOnTheServerReachTheContactTable() {
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		Directory directory = AppHarness.server().directory();
		// The users at indexes 1 and 2 of the directory list are the ones renamed and removed.
		User li = directory.users.get(1);
		User wang = directory.users.get(2);
		User added = new User();
		added.id = 105;
		added.name = "陈静";
		added.pinyin = "chenjing";
		added.sex = "2";
		added.mobilephone = "13800138005";
		added.password = "chen1234";
		added.extnumber = "8005";
		added.directnumber = "";
		// Department, duty, permissions and call manner are copied from the renamed user, so the
		// new one gets valid values for them.
		added.deptId = li.deptId;
		added.duty = li.duty;
		added.email = "";
		added.isadmin = "0";
		added.isinitialpass = "1";
		added.state = "1";
		added.functionpermission = li.functionpermission;
		added.callmanner = li.callmanner;
		added.sipPassword = "sip105";
		added.sortNumber = 5;
		directory.addUser(added);
		li.name = "李娜娜";
		directory.updateUser(li);
		directory.removeUser(wang);

		SyncJniUtils.syncAll(home, true);
		long end = System.currentTimeMillis() + 30000;
		Map<String, String> names;
		// The loop runs at least once and stops when the removal shows. The add and rename are
		// asserted on the same snapshot.
		do {
			AppHarness.idle(200);
			names = contacts(home);
		} while (names.containsKey(String.valueOf(wang.id)) && System.currentTimeMillis() < end);
		assertEquals("陈静", names.get("105"));
		assertEquals("李娜娜", names.get(String.valueOf(li.id)));
		assertEquals(null, names.get(String.valueOf(wang.id)));

		// a character without a reading, such as the middle dot, stays in the pinyin
		li.name = "李娜·娜";
		directory.updateUser(li);
		// updateUser must rewrite li.pinyin on the same object for this check to pass.
		assertEquals("lina·na", li.pinyin);
	}

	private static Map<String, String> contacts(HomeActivity home) {
		// Maps CONTACT_ID to DISPLAY_NAME as strings. A repeated id keeps the last row read.
		Map<String, String> names = new HashMap<String, String>();
		Cursor cursor = home.getContentResolver().query(ContactTableMetaData.CONTENT_URI,
				new String[] { ContactTableMetaData.CONTACT_ID, ContactTableMetaData.DISPLAY_NAME }, null, null, null);
		while (cursor.moveToNext()) {
			names.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return names;
	}
}
