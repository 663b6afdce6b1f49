package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.PicInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.app.IncallScreen;
import org.robolectric.RobolectricTestRunner;

import standin.app.AppHarness;

/** The member card, reached from the directory as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

	/**
	 * The card shows the member's numbers and e-mail (no fixed line, which she has not), and the avatar she has just
	 * uploaded from her phone, which opens in the picture viewer; its extension button dials the extension.
	 */
	@Test
	public void cardShowsNumbersAndDialsExtension() throws Exception {
		HomeActivity home = AppHarness.login("13800138001", "zhang123");
		HttpURLConnection upload = (HttpURLConnection) new URL(AppHarness.server().baseUrl()
				+ "/HeadFileUploadServlet?userid=102&suffix=jpg").openConnection();
		upload.setDoOutput(true);
		upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
		OutputStream body = upload.getOutputStream();
		body.write("--B\r\nContent-Disposition: form-data; name=\"jpg\"; filename=\"head.jpg\"\r\n\r\n".getBytes("UTF-8"));
		body.write(ChatRoomTest.PNG);
		body.write("\r\n--B--\r\n".getBytes("UTF-8"));
		assertEquals(200, upload.getResponseCode());
		home.findViewById(R.id.btn_contacts).performClick();
		home.findViewById(R.id.btn_factory).performClick();
		ListView list = (ListView) AppHarness.waitFor(FactoryActivity.class, 5000).findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		Depart li = (Depart) list.getAdapter().getItem(1);
		for (long end = System.currentTimeMillis() + 20000; android.text.TextUtils.isEmpty(li.getUser_photourl()) && System.currentTimeMillis() < end;) {
			AppHarness.idle(200); // the server has the app sync her new photo address
		}
		list.performItemClick(null, 1, 0);
		MemberDetailActivity card = AppHarness.waitFor(MemberDetailActivity.class, 5000);
		assertEquals("李娜", text(card, R.id.tv_detail_name));
		assertEquals("8002", text(card, R.id.tv_inner_line));
		assertEquals("lina@qinghe.example", text(card, R.id.tv_email));
		assertFalse(card.findViewById(R.id.layout_fixed_line).isShown()); // she has no office phone
		// the title's room begins where the back label (企业通讯录) ends, so the two never run into each other
		assertEquals(card.findViewById(R.id.actionbar_left).getRight(), card.findViewById(R.id.actionbar_center).getLeft());
		card.findViewById(R.id.image).performClick();
		SwitchPicActivity picture = AppHarness.waitFor(SwitchPicActivity.class, 5000);
		PicInfo avatar = (PicInfo) picture.getIntent().getParcelableArrayListExtra("data_pic").get(0);
		assertEquals(AppHarness.server().baseUrl() + "/head/102.jpg", avatar.getPic_netPath());
		picture.finish();
		AppHarness.waitFor(MemberDetailActivity.class, 5000).findViewById(R.id.ImageView_innerLine).performClick();
		IncallScreen call = AppHarness.waitFor(IncallScreen.class, 10000);
		assertEquals("8002", call.getIntent().getStringExtra("name"));
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
