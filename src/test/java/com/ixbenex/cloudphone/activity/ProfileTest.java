package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.app.AppHarness;
import standin.server.Directory.User;

/** Job 8: my profile, opened from the drawer's portrait. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * A new name, e-mail, office phone and address go to the server, which has the app sync, and show when the profile
	 * is opened again; an e-mail the code finds invalid is refused; a camera shot, cropped, is uploaded as the avatar,
	 * which the server serves.
	 */
	@Test
	public void nameEmailAndAvatar() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = AppHarness.login("13800138002", "lina1234");
		User lina = AppHarness.server().directory().userById("102");
		home.getSupportFragmentManager().findFragmentByTag("MORE").getView().findViewById(R.id.portrait_Rlayout)
				.performClick();
		PersonInfoActivity info = AppHarness.waitFor(PersonInfoActivity.class, 5000);
		edit(info, R.id.nameRlayout, "李娜娜");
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

		info.findViewById(R.id.headLayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult camera = asked(info, MediaStore.ACTION_IMAGE_CAPTURE);
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		AppHarness.idle(1000);
		IntentForResult crop = asked(info, "com.android.camera.action.CROP");
		File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		byte[] picture = Files.readAllBytes(new File(crop.intent.getData().getPath()).toPath());
		Files.write(cropped.toPath(), picture);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		AppHarness.idle(3000);
		assertEquals("上传成功~", ShadowToast.getTextOfLatestToast());
		InputStream served = new URL(AppHarness.server().baseUrl() + "/head/102.jpg").openStream();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (int b; (b = served.read()) != -1;) {
			head.write(b);
		}
		served.close();
		assertArrayEquals(picture, head.toByteArray());
	}

	/** The screen the activity asked another app for, by its action. */
	private static IntentForResult asked(Activity activity, String action) {
		IntentForResult next;
		do {
			next = shadowOf(activity).getNextStartedActivityForResult();
		} while (!action.equals(next.intent.getAction()));
		return next;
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
