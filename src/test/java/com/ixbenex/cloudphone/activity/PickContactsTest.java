package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixbenex.cloudphone.ContactsArea;
import com.ixbenex.cloudphone.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.app.AppHarness;

/** Picking contacts, as the work-group screen asks for them. */
@RunWith(RobolectricTestRunner.class)
public class PickContactsTest {

	/**
	 * A ticked department and a ticked person return their mobiles; a second pick starts empty, and Done with only the
	 * user counts as nothing picked.
	 */
	@Test
	public void departmentAndPersonReturnTheirMobiles() {
		AppHarness.login("13800138001", "zhang123");
		newGroup();
		SelectContactsActivity select = ContactsArea.pick(true);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent picked = shadowOf(select).getResultIntent();
		assertEquals(Arrays.asList("13800138001", "13800138002", "13800138003"), picked.getSerializableExtra("selectDepts"));
		assertEquals("张伟、李娜、王芳", picked.getStringExtra("groupName"));
		AppHarness.waitFor(ChatRoomActivity.class, 10000); // the group is made with them

		newGroup();
		select = AppHarness.waitFor(SelectContactsActivity.class, 5000);
		AppHarness.idle(500);
		select.findViewById(R.id.actionbar_right).performClick();
		AppHarness.idle(500);
		assertEquals("未选择任何成员", ShadowToast.getTextOfLatestToast());
	}

	/** A new work group named 周报小组 asks for its members. */
	private static void newGroup() {
		CreateWorkGroupActivity create = AppHarness.open(CreateWorkGroupActivity.class, new Intent());
		((EditText) create.findViewById(R.id.edit_group_name)).setText("周报小组");
		create.findViewById(R.id.actionbar_right).performClick();
	}

}
