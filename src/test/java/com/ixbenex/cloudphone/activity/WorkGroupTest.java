/*
 * Creates a work group through the contacts tab, then checks the list, its search filter and a
 * rename. The new group goes through CreateWorkGroupActivity and ContactsArea.pick, which opens
 * its chat; that chat is closed to get back to the list. ContactsArea.rows renders each row's
 * section key and name, which is how each state is compared. The rename reuses
 * CreateWorkGroupActivity, opened with the group's id and name as extras.
 */
package com.ixbenex.cloudphone.activity;

import static com.ixbenex.cloudphone.ContactsArea.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixbenex.cloudphone.ContactsArea;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.WorkGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;

/** Work groups, created from the list and renamed. */
@RunWith(RobolectricTestRunner.class)
public class WorkGroupTest {

	/** A new work group with two colleagues opens its chat, lists, is found by its name and can be renamed. */
	@Test
	public void createListSearchRename() {
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		home.findViewById(R.id.btn_contacts).performClick();
		home.findViewById(R.id.btn_workgroup).performClick();
		WorkGroupActivity groups = AppHarness.waitFor(WorkGroupActivity.class, 5000);
		groups.findViewById(R.id.detail).performClick();
		CreateWorkGroupActivity create = AppHarness.waitFor(CreateWorkGroupActivity.class, 5000);
		((EditText) create.findViewById(R.id.edit_group_name)).setText("周报小组");
		create.findViewById(R.id.actionbar_right).performClick();
		ContactsArea.pick(true);
		// Finishing the new chat brings the earlier WorkGroupActivity back, and its list view is
		// read from there.
		AppHarness.waitFor(ChatRoomActivity.class, 10000).finish();

		ListView listed = (ListView) groups.findViewById(R.id.lv_workgroup);
		AppHarness.idle(1000);
		// The rows show as "[section name]"; the new group appears under 我创建的组.
		assertEquals("[我创建的组 周报小组]", rows(listed, R.id.sort_key, R.id.tv_work_name));
		// a placeholder picture stands before the group's name, not a blank
		assertNotNull(((ImageView) listed.getAdapter().getView(0, null, listed).findViewById(R.id.imageView_work)).getDrawable());
		EditText search = (EditText) groups.findViewById(R.id.auto_edit_search);
		search.setText("周报");
		AppHarness.idle(1000);
		assertEquals("[我创建的组 周报小组]", rows(listed, R.id.sort_key, R.id.tv_work_name));
		// The search is cleared before item 0 is read, so the group is taken from the full list.
		search.setText("");

		WorkGroup group = (WorkGroup) listed.getAdapter().getItem(0);
		// The group_id and group_name extras make the create screen edit an existing group instead
		// of making a new one.
		CreateWorkGroupActivity rename = AppHarness.open(CreateWorkGroupActivity.class, new Intent()
				.putExtra("group_id", group.getGroupId()).putExtra("group_name", group.getGroupName()));
		((EditText) rename.findViewById(R.id.edit_group_name)).setText("月报小组");
		rename.findViewById(R.id.actionbar_right).performClick();
		AppHarness.idle(1000);
		// The same list view, kept from before, now shows the new name in place of the old one.
		assertEquals("[我创建的组 月报小组]", rows(listed, R.id.sort_key, R.id.tv_work_name));
	}
}
