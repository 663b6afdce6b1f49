package com.ixbenex.cloudphone.fragment;

import static com.ixbenex.cloudphone.ContactsArea.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.FactoryActivity;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.util.PackageData;
import com.ixbenex.cloudphone.util.Utilities;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;
import standin.server.Directory;

/** The company directory by department, and its two pick modes. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

	/**
	 * SELECT_FROM_DEPART returns the department ticked, even when the directory is still loading as the screen opens;
	 * SELECT_FROM_LEAVE opens a department one level down, goes back to the top level with a search cleared, and returns
	 * the person tapped.
	 */
	@Test
	public void pickModesReturnTheirChoice() {
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		final CountDownLatch loading = new CountDownLatch(1);
		Utilities.packageQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					loading.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		// a reload of the directory waits in its queue; the second one, as every later reload, marks it as loading
		PackageData.setData(home);
		PackageData.setData(home);
		FactoryActivity pick = AppHarness.open(FactoryActivity.class,
				new Intent().putExtra("from", "SELECT_FROM_DEPART"));
		loading.countDown();
		AppHarness.idle(1000);
		ListView list = (ListView) pick.findViewById(android.R.id.list);
		assertEquals("[研发部, 市场部]", rows(list, R.id.tv_dept_name, R.id.tv_user_name));
		View tick = list.getChildAt(1).findViewById(R.id.check_dept);
		assertTrue(tick.isShown());
		tick.performClick();
		assertEquals("市场部", result(pick, "depart").getDepart_name());

		pick = AppHarness.open(FactoryActivity.class, new Intent().putExtra("from", "SELECT_FROM_LEAVE"));
		list = (ListView) pick.findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		// a search cleared goes back to the top level, which stays on screen when a colleague's change is synced
		EditText search = (EditText) pick.findViewById(R.id.auto_edit_search);
		search.setText("芳");
		AppHarness.idle(500);
		Depart wang = (Depart) list.getAdapter().getItem(0);
		search.setText("");
		Directory.User user = AppHarness.server().directory().userByPhone(wang.getUser_mobile());
		user.duty = "市场经理";
		AppHarness.server().directory().updateUser(user);
		for (long end = System.currentTimeMillis() + 20000; !user.duty.equals(wang.getUser_duty())
				&& System.currentTimeMillis() < end;) {
			AppHarness.idle(200);
		}
		assertEquals("市场经理", wang.getUser_duty());
		AppHarness.idle(500);
		assertEquals("[研发部, 市场部]", rows(list, R.id.tv_dept_name, R.id.tv_user_name));
		list.performItemClick(null, 0, 0);
		assertEquals("[张伟, 李娜]", rows(list, R.id.tv_dept_name, R.id.tv_user_name));
		list.performItemClick(null, 1, 0);
		assertEquals("李娜", result(pick, "user").getUser_name());
	}

	private static Depart result(Activity activity, String key) {
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return (Depart) shadowOf(activity).getResultIntent().getSerializableExtra(key);
	}
}
