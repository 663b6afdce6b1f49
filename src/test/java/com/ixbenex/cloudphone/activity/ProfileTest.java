package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.im.Chat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.app.AppHarness;
import standin.server.Directory.User;

/** My profile, opened from the drawer's portrait. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * A new name, e-mail, office phone and address go to the server, which has the app sync, and show when the profile
	 * is opened again; an e-mail the code finds invalid is refused; a camera shot, then the gallery's newest picture,
	 * cropped, is uploaded as the avatar, which the server serves.
	 */
	@Test
	public void nameEmailAndAvatar() throws Exception {
		HomeActivity home = AppHarness.login("13800138002", "lina1234");
		User lina = AppHarness.server().directory().userById("102");
		home.getSupportFragmentManager().findFragmentByTag("MORE").getView().findViewById(R.id.portrait_Rlayout)
				.performClick();
		PersonInfoActivity info = AppHarness.waitFor(PersonInfoActivity.class, 5000);
		edit(info, R.id.nameRlayout, "李娜娜");
		assertEquals("李娜娜", ((TextView) info.findViewById(R.id.activity_name_Txtview)).getText().toString());
		edit(info, R.id.email_layout, "lina@");
		assertEquals("请输入有效的邮箱地址~", ShadowToast.getTextOfLatestToast());
		AppHarness.waitFor(ModifyUserInfoActivity.class, 1000).finish();
		edit(info, R.id.email_layout, "lina@qinghe.cn");
		edit(info, R.id.office_layout, "01062889999");
		edit(info, R.id.address_layout, "北京市海淀区");
		assertEquals("李娜娜", lina.name);
		assertEquals("lina@qinghe.cn", lina.email);

		// the server has the app sync the changed directory
		AppHarness.idle(3000);
		info.finish();
		home.getSupportFragmentManager().findFragmentByTag("MORE").getView().findViewById(R.id.portrait_Rlayout)
				.performClick();
		info = AppHarness.waitFor(PersonInfoActivity.class, 5000);
		assertEquals("李娜娜", ((TextView) info.findViewById(R.id.activity_name_Txtview)).getText().toString());
		assertEquals("lina@qinghe.cn", ((TextView) info.findViewById(R.id.activity_email_Txtview)).getText().toString());
		assertEquals("01062889999", ((TextView) info.findViewById(R.id.activity_shoujihao_Txtview)).getText().toString());
		assertEquals("北京市海淀区", ((TextView) info.findViewById(R.id.activity_address_Txtview)).getText().toString());

		avatar(info, 1);
		Chat.storePicture("portrait.png", ChatRoomTest.PNG);
		avatar(info, 0);
	}

	/** The avatar from the dialog's camera (1) or gallery (0), cropped to 120 pixels, is uploaded and served. */
	private static void avatar(PersonInfoActivity info, int item) throws IOException {
		int toasts = ShadowToast.shownToastCount();
		info.findViewById(R.id.headLayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		AppHarness.idle(3000);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("上传成功~", ShadowToast.getTextOfLatestToast());
		InputStream served = new URL(AppHarness.server().baseUrl() + "/head/102.jpg").openStream();
		assertEquals(120, BitmapFactory.decodeStream(served).getWidth());
		served.close();
	}

	/** Opens a field of the profile, types a value and saves it. */
	private static void edit(PersonInfoActivity info, int field, String value) {
		info.findViewById(field).performClick();
		ModifyUserInfoActivity edit = AppHarness.waitFor(ModifyUserInfoActivity.class, 5000);
		((EditText) edit.findViewById(R.id.edit_content)).setText(value);
		edit.findViewById(R.id.btn_group_save).performClick();
		AppHarness.idle(1500);
	}
}
