package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixbenex.cloudphone.ContactsArea;
import com.ixbenex.cloudphone.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.app.AppHarness;

/** Job 6: picking contacts, as the work-group screen asks for them. */
@RunWith(RobolectricTestRunner.class)
public class PickContactsTest {

	/** Done with only the user counts as nothing picked; a ticked department and a ticked person return their mobiles. */
	@Test
	public void departmentAndPersonReturnTheirMobiles() {
		AppHarness.login("13800138001", "zhang123");
		CreateWorkGroupActivity create = AppHarness.open(CreateWorkGroupActivity.class, new Intent());
		((EditText) create.findViewById(R.id.edit_group_name)).setText("周报小组");
		create.findViewById(R.id.actionbar_right).performClick();
		SelectContactsActivity select = AppHarness.waitFor(SelectContactsActivity.class, 5000);
		AppHarness.idle(500);
		select.findViewById(R.id.actionbar_right).performClick();
		AppHarness.idle(500);
		assertEquals("未选择任何成员", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) select.findViewById(android.R.id.list);
		ContactsArea.tick(list, 1, R.id.check_dept);
		list.performItemClick(null, 0, 0);
		ContactsArea.tick(list, 1, R.id.check_dept);
		select.findViewById(R.id.actionbar_right).performClick();
		AppHarness.idle(1000);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent picked = shadowOf(select).getResultIntent();
		assertEquals(Arrays.asList("13800138001", "13800138002", "13800138003"), picked.getSerializableExtra("selectDepts"));
		assertEquals("张伟、李娜、王芳", picked.getStringExtra("groupName"));
	}

}
