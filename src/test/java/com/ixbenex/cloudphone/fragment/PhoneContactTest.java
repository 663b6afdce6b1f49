/*
 * Follows one device contact with two numbers from the phone book into its detail screen. It
 * checks the labelled numbers, the intent from the SMS picker, dialing through CallChoiceActivity,
 * and that the detail finishes itself with a toast once the contact's data rows are deleted
 * through the contacts provider. The final delete targets the raw contact id that addContact
 * returned at the start.
 */
package com.ixbenex.cloudphone.fragment;

import static com.ixbenex.cloudphone.ContactsArea.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract.Data;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenex.cloudphone.ContactsArea;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.CallChoiceActivity;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.PersonDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.app.AppHarness;

/** A device contact's detail. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactTest {

	/**
	 * The contact's numbers show with their labels; the SMS action writes to the one picked; a tap on a number dials it;
	 * the contact deleted on the phone closes the detail.
	 */
	@Test
	public void numbersWithLabelsSmsAndDial() {
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		long chen = ContactsArea.addContact("陈静", "chen jing", "13900000002", "01088880000");
		ListView book = (ListView) ContactsArea.openPhoneBook(home).findViewById(R.id.contacts_list_view);
		// Position 0 is 陈静, the only contact added, which sorts under C ahead of the entries the
		// app adds under Y.
		book.performItemClick(null, 0, 0);
		PersonDetailActivity detail = AppHarness.waitFor(PersonDetailActivity.class, 5000);
		assertEquals("陈静", ((TextView) detail.findViewById(R.id.tv_detail_name)).getText().toString());
		ListView numbers = (ListView) detail.findViewById(R.id.innerListView1);
		// Numbers keep the order they were added in, so the mobile comes first and the landline at
		// index 1.
		assertEquals("[手机 13900000002, 单位 01088880000]", rows(numbers, android.R.id.text1, android.R.id.text2));

		detail.findViewById(R.id.layout_send_msg).performClick();
		ListView pick = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView_info);
		// Item 1 of the popup's list is the landline, so the SENDTO intent must carry
		// smsto:01088880000.
		pick.performItemClick(null, 1, 1);
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:01088880000", sms.getDataString());

		// Row 1 is built fresh from the adapter and clicked, which taps the landline's row; the
		// dial screen must receive it as finalNumber.
		numbers.getAdapter().getView(1, null, numbers).performClick();
		CallChoiceActivity choice = AppHarness.waitFor(CallChoiceActivity.class, 5000);
		assertEquals("01088880000", choice.getIntent().getStringExtra("finalNumber"));
		choice.finish();
		AppHarness.idle(500);

		// Deleting every data row of the raw contact with id chen should make the open detail
		// screen finish and show a toast naming the contact.
		RuntimeEnvironment.getApplication().getContentResolver().delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + " = ?",
				new String[] { String.valueOf(chen) });
		AppHarness.idle(1000);
		assertTrue(detail.isDestroyed());
		assertEquals("联系人陈静已被删除", ShadowToast.getTextOfLatestToast());
	}
}
