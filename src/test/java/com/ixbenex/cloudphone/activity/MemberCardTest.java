package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.app.IncallScreen;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;

/** Job 3: the member card, reached from the directory as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

	/** The card shows the member's numbers and e-mail; its extension button dials the extension. */
	@Test
	public void cardShowsNumbersAndDialsExtension() {
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		home.findViewById(R.id.btn_contacts).performClick();
		home.findViewById(R.id.btn_factory).performClick();
		ListView list = (ListView) AppHarness.waitFor(FactoryActivity.class, 5000).findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		MemberDetailActivity card = AppHarness.waitFor(MemberDetailActivity.class, 5000);
		assertEquals("李娜", text(card, R.id.tv_detail_name));
		assertEquals("8002", text(card, R.id.tv_inner_line));
		assertEquals("lina@qinghe.example", text(card, R.id.tv_email));
		// the title's room begins where the back label (企业通讯录) ends, so the two never run into each other
		assertEquals(card.findViewById(R.id.actionbar_left).getRight(), card.findViewById(R.id.actionbar_center).getLeft());
		card.findViewById(R.id.ImageView_innerLine).performClick();
		IncallScreen call = AppHarness.waitFor(IncallScreen.class, 10000);
		assertEquals("8002", call.getIntent().getStringExtra("name"));
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
