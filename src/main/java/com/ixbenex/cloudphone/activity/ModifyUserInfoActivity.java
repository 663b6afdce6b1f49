/*
 * Lets the user edit one profile field whose label arrives in the launching Intent, sends the new
 * value to the server, and mirrors it into a local content provider. onCreate uses the label to
 * set the title, hint, keyboard and length limit. The save button routes by the title text through
 * check, and for phone and email also through MyAsyncTask's format test, before calling save. save
 * posts the value through UserinfoRequestManager, and its callbacks end in onUploadResult or
 * onUploadError. A zero code updates the provider row, returns the field key and value with
 * RESULT_OK and closes the screen.
 */
package com.ixbenex.cloudphone.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.EmailMetaData;
import com.ixbenex.cloudphone.model.PhoneMetaData;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.userinfo.UserinfoRequestManager;
import com.ixbenex.cloudphone.util.ContainsEmojiEditText;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.view.NetLoadingDailog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserInfoActivity extends BasicActivity implements
View.OnClickListener {

	private EditText edit_content;
	private Button btnSave;
	private TextView tv_title;
	private TextView backImageView;
	private String lable;
	private String content;
	private String userid;
	private NetLoadingDailog loading;
	private TextView tv_notice;
	private final String TAG = "ModifyUserInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, which Android rejects
		// otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_user_info);
		initView();
		// onClick later routes by tv_title's text, which is set from this label.
		lable = getIntent().getStringExtra("lable");
		content = getIntent().getStringExtra("content");
		userid = getIntent().getStringExtra("userid");
		if (!TextUtils.isEmpty(lable)) {
			tv_title.setText(lable);
			tv_notice.setText("请输入您要修改的" + lable + "~"); 
			if(tv_title.getText().toString().equals("手机号码")||tv_title.getText().toString().equals("电话号码")){
				edit_content.setInputType(InputType.TYPE_CLASS_PHONE);
			}
		}
		// The email label allows up to 40 characters and every other label 20; setFilters replaces
		// any filters the field already had.
		if (lable.equals("邮箱")) {
			edit_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40)});
		}else{
			edit_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
		}
		if (!TextUtils.isEmpty(content)) {
			edit_content.setText(content);
			Editable etext = edit_content.getText();
			// Puts the cursor after the prefilled text so typing appends to it.
			Selection.setSelection(etext, etext.length());
		}
	}

	private void initView() {
		edit_content = (ContainsEmojiEditText) findViewById(R.id.edit_content);
		btnSave = (Button) findViewById(R.id.btn_group_save);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_title);
		backImageView = (TextView) layout.findViewById(R.id.backbtn);
		TextView tv_right = (TextView) layout.findViewById(R.id.detail);
		tv_right.setVisibility(View.GONE);
		tv_title = (TextView) layout.findViewById(R.id.title);
		btnSave = (Button) findViewById(R.id.btn_group_save);
		tv_notice = (TextView)findViewById(R.id.tv_notice);
		loading = new NetLoadingDailog(this);
		btnSave.setOnClickListener(this);
		backImageView.setOnClickListener(this);
	}

	/**
	 * Returns true only for non-empty text with no leading or trailing space; otherwise it shows a
	 * centred toast naming the field. For example " Tom" fails, while "Tom Lee" passes because
	 * inner spaces are allowed.
	 */
	private boolean check(String lable) {
		boolean isReturn = false;
		if (edit_content.getText().toString().equals("")) {
			Toast toast=Toast.makeText(this, lable + "不能为空~", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (edit_content.getText().toString().startsWith(" ")
				|| edit_content.getText().toString().endsWith(" ")) {
			Toast toast=Toast.makeText(this, lable + "开头或结尾不能有空格~", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			isReturn = true;
		}
		return isReturn;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The name title is checked and then saved directly. The phone and email titles also pass
		// MyAsyncTask's format test before saving. The address title goes straight to save. Name
		// and address both write to the contact table URI, and phone and email to their own
		// tables.
		case R.id.btn_group_save: 
			if (tv_title.getText().toString().equals("姓名")) {
				Uri uri = ContactMetaData.ContactTableMetaData.CONTENT_URI;
				if (check(tv_title.getText().toString())) {
					save("name", uri);
				}
			} else if (tv_title.getText().toString().equals("电话号码")) {
				Uri uri = PhoneMetaData.PhoneTableMetaData.CONTENT_URI;
				if (check(tv_title.getText().toString())) {
					MyAsyncTask asyncTask = new MyAsyncTask(uri);
					asyncTask.execute(0);

				}
			}else if (tv_title.getText().toString().equals("邮箱")) {
				Uri uri = EmailMetaData.EmailTableMetaData.CONTENT_URI;
				if (check(tv_title.getText().toString())) {
					MyAsyncTask asyncTask = new MyAsyncTask(uri);
					asyncTask.execute(0);
				}
			} else if (tv_title.getText().toString().equals("地址")) {
				Uri uri = ContactMetaData.ContactTableMetaData.CONTENT_URI;
				save("address", uri);
			}
			break;
		case R.id.backbtn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * lable here is the server field key, not the title. With no network only a toast shows and no
	 * request is made. value is read once, so the result Intent carries the text as it was when
	 * saving began.
	 */
	private void save(final String lable, final Uri uri) {
		if (!MethodUtil.isNetWorkConnect(this)) {
			Toast.makeText(this, "抱歉，请检查网络连接~", Toast.LENGTH_SHORT).show();
		} else {
			loading.loading();
			final String value = edit_content.getText().toString();
			if (TextUtils.equals(lable, "name")) {
				UserinfoRequestManager.uploadUserName(userid, value,
						new INetJSONObjectCallback() {
							@Override
							public void onError(VolleyError error) {
								onUploadError();
							}

							@Override
							public void onFailed() {
								
							}
							@Override
							public void onComplete(JSONObject json) {
								onUploadResult(json, lable, value, uri);
							}
						});
			} else if (TextUtils.equals(lable, "phone")) {
				UserinfoRequestManager.uploadUserPhone(userid, value,
						new INetJSONObjectCallback() {
							@Override
							public void onError(VolleyError error) {
								onUploadError();
							}

							@Override
							public void onFailed() {
								
							}
							@Override
							public void onComplete(JSONObject json) {
								onUploadResult(json, lable, value, uri);
							}
						});
			} else if (TextUtils.equals(lable, "email")) {
				UserinfoRequestManager.uploadUserEmail(userid, value,
						new INetJSONObjectCallback() {
							@Override
							public void onError(VolleyError error) {
								onUploadError();
							}
							@Override
							public void onFailed() {
								
							}
							@Override
							public void onComplete(JSONObject json) {
								onUploadResult(json, lable, value, uri);
							}
						});
			} else if (TextUtils.equals(lable, "address")) {
				UserinfoRequestManager.uploadUserAddress(userid, value,
						new INetJSONObjectCallback() {
							@Override
							public void onError(VolleyError error) {
								onUploadError();
							}

							@Override
							public void onFailed() {
								
							}
							@Override
							public void onComplete(JSONObject json) {
								onUploadResult(json, lable, value, uri);
							}
						});
			}
		}
	}

	/**
	 * A response code of 0 counts as success. Any other code shows a system-error toast and leaves
	 * the screen open for another try. If code is missing or not an integer, JSONException is only
	 * printed; the dialog has already been dismissed by then.
	 */
	private void onUploadResult(JSONObject json, String lable, String value,
			Uri uri) {
		loading.dismissDialog();
		if (!TextUtils.isEmpty(json.toString())) {
			try {
				int code = json.getInt("code");
				if (code == 0) {
					Toast toast=Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// updateUserDb reads the field again and trims it, rather than using value.
					updateUserDb(lable, uri);
					Intent data = new Intent();
					// The caller receives the field key (for example "name"), not the display
					// title, together with the saved text.
					data.putExtra("lable", lable);
					data.putExtra("value", value);
					setResult(RESULT_OK, data);
					finish();
				}else {
					Toast toast=Toast.makeText(this, "系统错误！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void onUploadError() {
		if (loading != null) {
			loading.dismissDialog();
		}
		Toast.makeText(this, "连接超时，请重试~", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Pattern.matches needs the whole string to fit: an optional + with digits, an optional 3 to 4
	 * digit area code with optional dash, then 7 to 8 digits. "010-12345678" passes (010- then 8
	 * digits), while "12345" fails with fewer than 7 digits.
	 */
	public static boolean checkPhone(String str) {
	      String regex = "(\\+\\d+)?(\\d{3,4}\\-?)?\\d{7,8}$";
	      return Pattern.matches(regex, str);
	   } 
	
	public static boolean isEmail(String strEmail) {
        String strPattern = "[0-9A-Za-z\\._%+-]+@([0-9A-Za-z-]+\\.)+[A-Za-z]{2,4}";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }
	
	/**
	 * 更新数据库
	 */
	private void updateUserDb(String lable, Uri uri) {
		// Without a userid there is no row key, so the provider is left unchanged.
		if (!TextUtils.isEmpty(userid)) {
			String where = "";
			String[] slecttionArg = null; 
			ContentValues values = new ContentValues();
			// Name and address rows are matched on contact_id plus the logged-in user id and
			// enterprise number from preferences. Phone and email rows match on contact_id alone.
			if (lable.equals("name")) {
				values.put("display_name", edit_content
						.getText().toString().trim());
				/*** 把login_user_id和factory_num也作为查询条件 ******/
				
				where = "contact_id= ? and login_user_id= ? and  enterprise_number= ?";
	 			slecttionArg = new String[] {
	 						String.valueOf(userid),
	 						String.valueOf(PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "")),
	 						PreferencesManager.getInstance(this).getLoginInfo("factory_num", null)
	 					};	 
			} else if (lable.equals("phone")) {
				values.put("phone", edit_content
						.getText().toString().trim());
				
				 where = "contact_id= ?";
				 slecttionArg = new String[] {
						String.valueOf(userid)
				};
			} else if (lable.equals("email")) {
				values.put("email", edit_content
						.getText().toString().trim());
				 where = "contact_id= ?";
				 slecttionArg = new String[] {
						String.valueOf(userid)
				};
			} else if (lable.equals("address")) {
				values.put("address", edit_content
						.getText().toString().trim());
				 where = "contact_id= ? and login_user_id= ? and  enterprise_number= ?";
				 slecttionArg = new String[] {
						
						String.valueOf(userid),
						String.valueOf(PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "")),
	 					PreferencesManager.getInstance(this).getLoginInfo("factory_num", null)		
				};
			}
			getContentResolver().update(uri, values,where , slecttionArg);
		}

	}
	
	/**
	 * Runs the phone or email format test for the current title and hands a code to onPostExecute:
	 * positive for a valid value, negative for an invalid one. uri is passed through to save
	 * unchanged.
	 */
	class MyAsyncTask extends AsyncTask<Integer, String, Integer> {
		private final int MOBILE_SUCCESS = 1;
		private final int MOBILE_EOODR = -1;
		private final int EMAIL_SUCCESS = 2;
		private final int EMAIL_ERROR = -2;
		private Uri uri;

		public MyAsyncTask(Uri uri) {
			this.uri = uri;
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			// onClick starts this task only for the phone and email titles, so one of these two
			// branches applies.
			if(tv_title.getText().toString().equals("电话号码")){
				if (checkPhone(edit_content.getText().toString())) {
					return MOBILE_SUCCESS;
				} else {
					return MOBILE_EOODR;
				} 
			}else if(tv_title.getText().toString().equals("邮箱")){
				if(isEmail(edit_content.getText().toString())){
					return EMAIL_SUCCESS;
				}else{
					return EMAIL_ERROR;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer re) {
			// A valid phone is saved under "phone" and a valid email under "email". Either error
			// code only shows a centred toast.
			switch (re) {
			case MOBILE_SUCCESS:
				save("phone", uri);
				break;
			case MOBILE_EOODR:
				Toast toast=Toast.makeText(ModifyUserInfoActivity.this, "请输入有效的电话号码~",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case EMAIL_SUCCESS:
				save("email", uri);
				break;
			case EMAIL_ERROR:
				Toast toast1=Toast.makeText(ModifyUserInfoActivity.this, "请输入有效的邮箱地址~",
						Toast.LENGTH_SHORT);
				toast1.setGravity(Gravity.CENTER, 0, 0);
				toast1.show();
				break;
			default:
				break;
			}
			super.onPostExecute(re);
		}
	}
		
}
