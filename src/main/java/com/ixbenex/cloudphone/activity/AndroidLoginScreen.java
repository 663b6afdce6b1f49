/*
 * Runs the login screen for a phone number and password. It checks the input on the device, then
 * sends login and SMS-code requests through LoginUtils. The outcomes come back as numbered
 * messages on mHandler, which registerHttpMsg subscribes with HandlerManager in onCreate and
 * unRegisterHttpMsg removes in onDestroy. After a successful login it writes flags to
 * PreferencesManager, uploads telephony details, may start the SIP service and picks the next
 * activity from the server's isinitialpass value. Failed logins show the province selector, and
 * the code that SelectProvinceActivity returns feeds the next attempt. A partial wake lock is held
 * from onCreate to onDestroy, and launch extras describing an account state can force a logout.
 */
package com.ixbenex.cloudphone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicNoTitleActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.CallLogMetaData;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.feedback.FeedbackRequestManager;
import com.ixbenex.cloudphone.sync.model.LoginResponseBean;
import com.ixbenex.cloudphone.sync.model.MobileUserLoginBean;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.NumberUtil;
import com.ixbenex.cloudphone.util.TypeUtil;
import com.ixbenex.cloudphone.util.login.LoginUtils;
import com.ixbenex.cloudphone.util.login.SyncJniUtils;
import com.ixbenex.cloudphone.view.PasswordEditext;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.utils.SipManager;

/**
 * 登录界面
 */
public class AndroidLoginScreen extends BasicNoTitleActivity implements View.OnClickListener, ActionMode.Callback {
	private static final String TAG_LOG = "AndroidLoginScreen";
	private static final boolean DEBUG = true;

	private EditText telephoneEditext = null;

	private TextView tv_gotoreg;

	private ImageView telephonedeleteImageview = null;

	private EditText codeEditext = null;

	private Button registerCode = null;

	private ImageView codedelImageview = null;

	private Button okBtn = null;

	private TextView crowdCode = null;

	/**
	 * Seconds left on the SMS-code countdown. The 700 case sets it to SMS_TIME, and each
	 * SMS_GET_TIME tick lowers it by one.
	 */
	private int recLen;

	private PasswordEditext pwdEditext;

	private ViewGroup layout_selct_provience;

	//等待框
	private CustomeProgressDialog progress = null;

	private TextView error_province_text, selectProvinceEditext;

	/**
	 * Province code returned by SelectProvinceActivity. It stays null until a province is picked
	 * and is passed unchanged to every login request.
	 */
	private String provinceCode;

	private PowerManager.WakeLock wakeLock = null;//保持CPU运行

	/**
	 * Countdown length in seconds. The label runs from 120s down to 0s and resets on the next
	 * tick, so the code button stays locked for about 121 seconds.
	 */
	private static final int SMS_TIME = 120;
	/**
	 * Id of the loader that onDestroy destroys.
	 */
	private static final int QUERY_CONTACT = 100;
	/**
	 * Request code that onActivityResult matches for the province picker.
	 */
	private static final int SELECT_PROVINCE = 101;

	// 倒计时消息ID
	private static final int SMS_GET_TIME = 1;

	/**
	 * No Looper is passed, so the handler binds to the thread that constructs the activity, which
	 * is the main thread, and every case can touch views directly. Codes 700 to 708 arrive through
	 * HandlerManager, while SMS_GET_TIME is only ever posted by this handler to itself.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SMS_GET_TIME:
					// The value drops before it is shown, so a countdown starting at 120 reads
					// 119s after the first second.
					recLen--;
					registerCode.setText(recLen + "s");
					// The countdown stops once the value reaches -1, after 121 ticks. It also
					// stops early when the 701 or 704 case has already made the button clickable
					// again. Otherwise the next tick is queued one second later.
					if (recLen < 0 || registerCode.isClickable()) {
						codedelImageview.setImageResource(R.drawable.register_delete_icon);
						codedelImageview.setEnabled(true);
						codedelImageview.setVisibility(View.GONE);

						registerCode.setClickable(true);
						registerCode.setText(R.string.get_register_code);
						registerCode.setBackgroundResource(R.drawable.get_register_code_back);
					} else {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(SMS_GET_TIME), 1000);
					}
					break;

				/*******************发消息*************************************/
				case 702://登录成功
					MethodUtil.hideSoftInput(AndroidLoginScreen.this, codeEditext);
					PreferencesManager.getInstance(AndroidLoginScreen.this).putBoolean("cloudphone", "loginRegister", true);
					// 上传sim卡信息
					pushSimInfoToServer();

					// 登录成功之后VOIP登录
					int call_mask = -1;
					// With no stored permission string the mask stays -1, whose bits are all set,
					// so the 0x2 test passes. A stored "4" gives 4 & 2 = 0, and the decision then
					// rests on isVRSwitch alone.
					String mask = PreferencesManager.getInstance(AndroidLoginScreen.this)
							.getLoginInfo("callmanner_permission", "");
					if (!TextUtils.isEmpty(mask)) {
						call_mask = Integer.parseInt(mask);
					}

					if ((call_mask & 0x2) != 0 || MethodUtil.isVRSwitch(AndroidLoginScreen.this)) {
						//开始自动注册
						String voip_ip = PreferencesManager.getInstance(CPApplication.applicationContext)
								.getLoginInfo("voipServerIp", "");
						String voip_port = PreferencesManager.getInstance(CPApplication.applicationContext)
								.getLoginInfo("voipport", "");
						// The SIP service starts only when a server IP is stored. The port may be
						// empty and is passed through as it is.
						if (!TextUtils.isEmpty(voip_ip)) {
							SipManager.getInstance(CPApplication.applicationContext).setSipServerAddr(voip_ip, voip_port);
							SipManager.getInstance(CPApplication.applicationContext).startSipService();
						}
					}
					// startLogin opened this dialog, and every login outcome case closes it. The
					// null and isShowing checks stop a second outcome message from acting on a
					// dialog that is already closed.
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					// The payload is cast without a check, so a success message must carry an
					// AsyncResult that holds a MobileUserLoginBean. gotoNext then finishes this
					// activity.
					AsyncResult arr = (AsyncResult) msg.obj;
					gotoNext((MobileUserLoginBean) arr.result);
					break;
				case 703://登录失败
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					AsyncResult result = (AsyncResult) msg.obj;
					String tip;
					// A missing AsyncResult gives a fixed message. A missing bean inside it falls
					// back to the server_error string.
					if (result != null) {
						LoginResponseBean bean = (LoginResponseBean) result.result;
						if (bean != null) {
							tip = bean.getMsg();
						} else {
							tip = getString(R.string.server_error);
						}
						// For this server code the province selector and its error line are shown.
						// The tip names the chosen province, or a placeholder when none is picked.
						// Any other failure still shows the selector but hides the error line.
						if (bean != null && bean.getCode() == 10014) {
							//不存在账户服务器
							layout_selct_provience.setVisibility(View.VISIBLE);
							error_province_text.setVisibility(View.VISIBLE);
							String tips;
							if (TextUtils.isEmpty(selectProvinceEditext.getText())) {
								tips = String.format(getString(R.string.tip_server_null), "手机号归属省份");
							} else {
								tips = String.format(getString(R.string.tip_server_null), selectProvinceEditext.getText().toString());
							}
							error_province_text.setText(tips);
						} else {
							if (!layout_selct_provience.isShown()) {
								layout_selct_provience.setVisibility(View.VISIBLE);
							}
							error_province_text.setVisibility(View.GONE);
						}
					} else {
						tip = "服务器返回数据异常";
					}
					Toast.makeText(AndroidLoginScreen.this, tip, Toast.LENGTH_LONG).show();
					break;
				// Uses the same province error text as the 10014 branch of 703. The toast fills
				// tip_show_chance with whatever the result object carries.
				case 706:
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					layout_selct_provience.setVisibility(View.VISIBLE);
					error_province_text.setVisibility(View.VISIBLE);

					if (TextUtils.isEmpty(selectProvinceEditext.getText())) {
						tip = String.format(getString(R.string.tip_server_null), "手机号归属省份");
					} else {
						tip = String.format(getString(R.string.tip_server_null), selectProvinceEditext.getText().toString());
					}
					error_province_text.setText(tip);

					AsyncResult reesult = (AsyncResult) msg.obj;
					if (reesult != null) {
						tip = String.format(getString(R.string.tip_show_chance), reesult.result);
						Toast.makeText(AndroidLoginScreen.this, tip, Toast.LENGTH_LONG).show();
					}
					break;
				// Shows a fixed error line instead of the province-based text, followed by the
				// same tip_show_chance toast.
				case 707:
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					layout_selct_provience.setVisibility(View.VISIBLE);
					error_province_text.setVisibility(View.VISIBLE);
					error_province_text.setText(R.string.exist_in_multi_server);

					AsyncResult asycresult = (AsyncResult) msg.obj;
					if (asycresult != null) {
						tip = String.format(getString(R.string.tip_show_chance), asycresult.result);
						Toast.makeText(AndroidLoginScreen.this, tip, Toast.LENGTH_LONG).show();
					}
					break;
				// Shows the province-based error line as 706 does, but its toast is a fixed
				// retry-limit message and it reads no payload.
				case 708:
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					layout_selct_provience.setVisibility(View.VISIBLE);
					error_province_text.setVisibility(View.VISIBLE);

					if (TextUtils.isEmpty(selectProvinceEditext.getText())) {
						tip = String.format(getString(R.string.tip_server_null), "手机号归属省份");
					} else {
						tip = String.format(getString(R.string.tip_server_null), selectProvinceEditext.getText().toString());
					}
					error_province_text.setText(tip);

					Toast.makeText(AndroidLoginScreen.this, R.string.login_retry_over, Toast.LENGTH_LONG).show();
					break;
				// Only closes the progress dialog and leaves the form as it was.
				case 705:
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					break;

				/*******************发送验证码*************************************/

				case 700: {
					MethodUtil.hideSoftInput(activity, codeEditext);
					AsyncResult asyncResult = (AsyncResult) msg.obj;
					codeEditext.setText((String) asyncResult.result);
					codeEditext.setError(null);
					codeEditext.requestFocus();

					codedelImageview.setImageResource(R.drawable.register_delete_icon);
					codedelImageview.setEnabled(true);
					codedelImageview.setVisibility(View.VISIBLE);

					codeEditext.setEnabled(true);

					// The button must be made unclickable before the first tick, because the tick
					// handler reads a clickable button as the signal to end the countdown.
					recLen = SMS_TIME;

					registerCode.setClickable(false);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(SMS_GET_TIME), 1000);
					registerCode.setText(recLen + "s");
					registerCode.setBackgroundResource(R.drawable.get_register_code_focus);
					break;
				}

				// Undoes what getCodeBySms locked and hides the spinner icon, leaving the button
				// ready for another request. Making the button clickable also ends any countdown
				// still running.
				case 701:
					Log.d("tracer", "GET_VERIFICATIONCODE_FAILED");

					codedelImageview.setImageResource(R.drawable.register_delete_icon);
					codedelImageview.setEnabled(true);
					codedelImageview.setVisibility(View.GONE);

					codeEditext.setEnabled(true);
					codeEditext.setError(getString(R.string.get_register_code_failed), null);
					codeEditext.requestFocus();

					registerCode.setClickable(true);
					registerCode.setBackgroundResource(R.drawable.get_register_code_back);
					break;
				// Restores the form the same way as 701 but puts no error mark on the code field.
				case 704://访问失败
					Log.d("tracer", "NETWORK_FAILED");

					codedelImageview.setImageResource(R.drawable.register_delete_icon);
					codedelImageview.setEnabled(true);
					codedelImageview.setVisibility(View.GONE);

					codeEditext.setEnabled(true);
					codeEditext.requestFocus();

					registerCode.setClickable(true);
					registerCode.setBackgroundResource(R.drawable.get_register_code_back);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The lock is taken before the layout is built so it covers the whole life of the screen.
		// releaseWakeLock in onDestroy drops it.
		acquireWakeLock();
		setContentView(R.layout.activity_login_select_province);
		initView();
		// Registration runs on every launch, before the early return below, so onDestroy always
		// has a registration to undo.
		registerHttpMsg();

		Intent intent = getIntent();
		// A plain launch stops here. The extras checked below report an account or app state
		// change that forces a logout.
		if (intent == null || !intent.hasExtra("STATE_KEY")) {
			return;
		}

		// Setting init_data_result to 0 undoes the 1 that gotoNext stores after a successful
		// login.
		PreferencesManager.getInstance(this).putInt(
				"cloudphone", "init_data_result", 0);
		PreferencesManager.getInstance(this).putBoolean("cloudphone", "callType", false);

		final String state_key = intent.getStringExtra("STATE_KEY");
		final int state_val = intent.getIntExtra("STATE_VAL", -1);
		// FACTORY with value 2 or 3, and USER with value 2, show a message and log out. Any other
		// value of these two keys skips both the toast and the logout.
		if ("FACTORY".equals(state_key)) {
			//厂商帐号状态变化
			if (state_val == 2) {
				//暂停服务
				final String tip = String.format(getString(R.string.account_state), getString(R.string.account_stop));
				Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
				SyncJniUtils.syncLogOut(this);
			} else if (state_val == 3) {
				//终止服务
				final String tip = String.format(getString(R.string.account_state), getString(R.string.account_destroy));
				Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
				SyncJniUtils.syncLogOut(this);
			}
		} else if ("USER".equals(state_key)) {
			//用户帐号状态变化
			if (state_val == 2) {
				//终止服务
				Toast.makeText(this, getString(R.string.user_destroy), Toast.LENGTH_LONG).show();
				SyncJniUtils.syncLogOut(this);
			}
		} else {
			// Any other key always logs out. An outip extra replaces the message text and deletes
			// every call-log row, because the selection passed is null.
			String tip = getString(R.string.app_destroy);
			if (intent.hasExtra("outip")) {
				String outip = intent.getStringExtra("outip");
				tip = outip;
				getContentResolver().delete(
						CallLogMetaData.CallLogTableMetaData.CONTENT_URI, null, null);
			}
			Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
			SyncJniUtils.syncLogOut(this);
		}
	}

	/**
	 * Marks initialization as done with 1, then routes on isinitialpass. "0" opens
	 * PasswordActivity and "1" opens Splash, each after storing isDefaultLoginPwd; "2" or "3"
	 * opens NameModifyActivity and passes the value along. Any other value, null included, only
	 * shows a toast, yet finish() still closes this screen.
	 */
	private void gotoNext(MobileUserLoginBean result) {
		PreferencesManager.getInstance(this).putInt(
				"cloudphone", "init_data_result", 1);

		String isinitialpass = result.getIsinitialpass();
		Log.d(TAG_LOG, "is initial password : " + isinitialpass);
		if (TextUtils.equals("0", isinitialpass)) {//初始密码
			Log.d(TAG_LOG, "please to reset passward.");
			PreferencesManager.getInstance(this).putBoolean("cloudphone", "isDefaultLoginPwd", true);
			Intent iPwd = new Intent(this, PasswordActivity.class);
			// Every target starts with NEW_TASK and CLEAR_TOP, and the finish() call below also
			// removes this screen.
			iPwd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			iPwd.putExtra("IS_FROM_LOGIN", true);
			startActivity(iPwd);
		} else if (TextUtils.equals("1", isinitialpass)) {//不是初始密码，直接进入
			PreferencesManager.getInstance(this).putBoolean("cloudphone", "isDefaultLoginPwd", false);
			Intent iSplash = new Intent(this, Splash.class);
			iSplash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			iSplash.putExtra("loginRegister", true);
			startActivity(iSplash);
		} else if (TextUtils.equals("2", isinitialpass) || TextUtils.equals("3", isinitialpass)) { //初始用户名、初始密码
			Intent iModify = new Intent(this, NameModifyActivity.class);
			iModify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			iModify.putExtra("isinitialpass", isinitialpass);
			startActivity(iModify);
		} else {
			Toast.makeText(this, getString(R.string.accout_exception), Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must list the same codes that registerHttpMsg added, so that no registration outlives
		// the activity.
		unRegisterHttpMsg();
		getSupportLoaderManager().destroyLoader(QUERY_CONTACT);
		releaseWakeLock();
	}

	/**
	 * Every code that mHandler handles except SMS_GET_TIME is subscribed here. A code added to the
	 * handler needs a matching line here and in unRegisterHttpMsg.
	 */
	private void registerHttpMsg() {
		HandlerManager.getInstance().registerHandler(mHandler, 702, null);
		HandlerManager.getInstance().registerHandler(mHandler, 703, null);
		HandlerManager.getInstance().registerHandler(mHandler, 705, null);
		HandlerManager.getInstance().registerHandler(mHandler, 700, null);
		HandlerManager.getInstance().registerHandler(mHandler, 701, null);
		HandlerManager.getInstance().registerHandler(mHandler, 704, null);
		HandlerManager.getInstance().registerHandler(mHandler, 707, null);
		HandlerManager.getInstance().registerHandler(mHandler, 708, null);
		HandlerManager.getInstance().registerHandler(mHandler, 706, null);
	}

	private void unRegisterHttpMsg() {
		HandlerManager.getInstance().unRegisterHandler(mHandler, 702);
		HandlerManager.getInstance().unRegisterHandler(mHandler, 703);
		HandlerManager.getInstance().unRegisterHandler(mHandler, 700);
		HandlerManager.getInstance().unRegisterHandler(mHandler, 701);
		HandlerManager.getInstance().unRegisterHandler(mHandler, 704);
		HandlerManager.getInstance().unRegisterHandler(mHandler, 705);
		HandlerManager.getInstance().unRegisterHandler(mHandler, 707);
		HandlerManager.getInstance().unRegisterHandler(mHandler, 708);
		HandlerManager.getInstance().unRegisterHandler(mHandler, 706);
	}

	private void initView() {
		telephoneEditext = (EditText) findViewById(R.id.telephoneEditext);
		tv_gotoreg = (TextView) findViewById(R.id.gotoreg_tv);
		telephonedeleteImageview = (ImageView) findViewById(R.id.telephonedeleteImageview);
		telephonedeleteImageview.setOnClickListener(this);
		tv_gotoreg.setOnClickListener(this);
		// The clear icon follows the field content on every edit, so it hides whenever the field
		// is empty, including after onClick clears it.
		telephoneEditext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					telephonedeleteImageview.setVisibility(View.GONE);
				} else {
					telephonedeleteImageview.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		codeEditext = (EditText) findViewById(R.id.codeEditext);
		codedelImageview = (ImageView) findViewById(R.id.codedeleteImageview);
		okBtn = (Button) findViewById(R.id.okBtn);
		registerCode = (Button) findViewById(R.id.register_code);
		registerCode.setOnClickListener(this);
		codedelImageview.setOnClickListener(this);

		okBtn.setOnClickListener(this);
		crowdCode = (TextView) findViewById(R.id.crowd);
		// When the app_version_type resource equals z, ignoring case, both the crowd code link and
		// the register link are hidden.
		String gVersion = getResources().getString(R.string.app_version_type);
		if (gVersion.equalsIgnoreCase("z")) {
			crowdCode.setVisibility(View.GONE);
			findViewById(R.id.gotoreg_tv).setVisibility(View.GONE);
		}
		crowdCode.setOnClickListener(this);
		TextView forgetPwdtext = (TextView) findViewById(R.id.forget_pwd);
		forgetPwdtext.setText(Html.fromHtml(getString(R.string.forget_pwd)));
		forgetPwdtext.setOnClickListener(this);
		/******************** 处理密码文本框 *********************/
		pwdEditext = (PasswordEditext) findViewById(R.id.pwdEditext);
		//密码文本框不支持长按选择
		pwdEditext.setLongClickable(false);
		// Returning false from onCreateActionMode cancels the selection menu. Together with the
		// disabled long click, this keeps copy and paste off the password field.
		pwdEditext.setCustomSelectionActionModeCallback(this);
		// Turns off the full-screen extract editor, so the password is never shown in a separate
		// landscape editing view.
		pwdEditext.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		//省份选择
		layout_selct_provience = (ViewGroup) findViewById(R.id.layout_selct_provience);
		error_province_text = (TextView) findViewById(R.id.error_province_text);
		selectProvinceEditext = (TextView) findViewById(R.id.selectProvinceEditext);
		final ImageView pwddeleteImageview = (ImageView) findViewById(R.id.pwddeleteImageview);
		pwddeleteImageview.setOnClickListener(this);
		layout_selct_provience.setOnClickListener(this);
		pwdEditext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					pwddeleteImageview.setVisibility(View.GONE);
				} else {
					pwddeleteImageview.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	@Override
	public void onClick(View v) {
		// Ids not listed here do nothing.
		int vid = v.getId();
		switch (vid) {
			case R.id.crowd:
				Toast.makeText(this, R.string.working_nouse, Toast.LENGTH_SHORT).show();
				break;
			case R.id.telephonedeleteImageview:
				telephoneEditext.setText("");
				break;
			case R.id.pwddeleteImageview:
				pwdEditext.setText("");
				break;
			case R.id.codedeleteImageview:
				codeEditext.setText("");
				break;
			case R.id.register_code:
				getCodeBySms();
				break;
			case R.id.forget_pwd:
				Toast.makeText(this, R.string.reset_pwd_tip, Toast.LENGTH_SHORT).show();
				break;
			case R.id.okBtn:
				startLogin();
				break;
			case R.id.layout_selct_provience:
				Intent intent = new Intent(AndroidLoginScreen.this, SelectProvinceActivity.class);
				startActivityForResult(intent, SELECT_PROVINCE);
				break;
			case R.id.gotoreg_tv:
				final Intent intent1 = new Intent();
				// The trimmed phone number is passed to RegisterActivity only when it is not
				// empty.
				if (!TextUtils.isEmpty(telephoneEditext.getText().toString().trim())) {
					intent1.putExtra("phoneNumber", telephoneEditext.getText().toString().trim());
				}
				intent1.setClass(this, RegisterActivity.class);
				startActivity(intent1);
				break;
		}
	}

	/**
	 * 本地校验
	 */
	private boolean localCheck() {
		// Checks run in order and stop at the first failure: a phone number that
		// NumberUtil.isCellPhone accepts, a non-empty password, no whitespace at either end, and a
		// length from 6 to 20 inclusive. For example, " abc123" has length 7 but a trimmed length
		// of 6, so it fails the whitespace test. "abc12" fails the length test, which shows a
		// toast instead of a field error.
		boolean flag = false;
		String phone = telephoneEditext.getText().toString().trim();
		if (!NumberUtil.isCellPhone(phone)) {
			telephoneEditext.setError(getString(R.string.telephone), null);
			telephoneEditext.requestFocus();
		} else {
			String pwd = pwdEditext.getText().toString();
			if (TextUtils.isEmpty(pwd)) {
				pwdEditext.setError(getString(R.string.error_pwd_empty_tip), null);
				pwdEditext.requestFocus();
			} else if (pwd.length() != pwd.trim().length()) {
				pwdEditext.setError(getString(R.string.error_pwd_blank), null);
				pwdEditext.requestFocus();
			} else {
				if (pwd.length() < 6 || pwd.length() > 20) {
					Toast.makeText(this, R.string.newpwd_nolenght, Toast.LENGTH_SHORT).show();
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	/*************************
	 * 登录处理逻辑
	 **********************************/
	private void startLogin() {
		// The dialog shown here stays up until a login outcome message (702, 703 or 705 to 708)
		// closes it.
		if (localCheck()) {
			if (MethodUtil.isNetWorkConnect(this)) {
				progress = CustomeProgressDialog.show(this, getText(R.string.app_name), getText(R.string.loging), true, false);
				String phone = telephoneEditext.getText().toString().trim();
				String pwd = pwdEditext.getText().toString();
				String securityCode = codeEditext.getText().toString().trim();
				// provinceCode is null until a province is picked, and the code field may be
				// empty. Both are sent as they are, and the outcome comes back through mHandler.
				LoginUtils.httpLoginUser(phone, pwd, provinceCode, "ECO", securityCode, this);
			} else {
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*************************
	 * 短信验证码处理逻辑
	 **********************************/

	private void getCodeBySms() {
		// Requesting an SMS code runs the full localCheck, so a valid password is needed as well
		// as the phone number.
		String phone = telephoneEditext.getText().toString().trim();
		if (localCheck()) {
			if (MethodUtil.isNetWorkConnect(this)) {
				// While the request runs, the delete slot shows a sync icon and the field and
				// button are locked. The 700, 701 or 704 case in mHandler restores them.
				codedelImageview.setImageResource(android.R.drawable.ic_popup_sync);
				codedelImageview.setVisibility(View.VISIBLE);
				codedelImageview.setEnabled(false);
				codeEditext.setError(null);
				codeEditext.setEnabled(false);
				registerCode.setClickable(false);
				registerCode.setBackgroundColor(getResources().getColor(R.color.light_gray));
				LoginUtils.httpGetVerificationCode("", phone, this);
			} else {
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 上传sim卡信息
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("DefaultLocale")
	private void pushSimInfoToServer() {
		// 获取TelephonyManager实例
		final TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		//登录名称
		String login_account = PreferencesManager.getInstance(this).getLoginInfo("login_account", "");
		//云终端专用号
		String company_Number = PreferencesManager.getInstance(this).getLoginInfo("factory_num", "");

		/******************** 获取信息并且提交DeviceInfo **************************/
		FeedbackRequestManager.LoginDevInfoParam params = new FeedbackRequestManager.LoginDevInfoParam();
		// Called from the login-success case. Each telephony value is turned into a string, with
		// an empty string standing in where a getter returns null, and neighboringcellinfo is
		// always sent empty.
		params.networktype = String.valueOf(tm.getNetworkType());
		params.number = company_Number;
		params.logname = login_account;
		params.carriername = TypeUtil.getCallerType(MethodUtil.getMobileType(this));

		params.mobilecountrycode = tm.getSimCountryIso() == null ? "" : tm.getSimCountryIso();

		params.mobilenetworkcode = tm.getSimOperator() == null ? "" : tm.getSimOperator();
		params.isocountrycode = tm.getNetworkCountryIso() == null ? "" : tm.getNetworkCountryIso();
		params.callstate = String.valueOf(tm.getCallState());
		params.deviceid = tm.getDeviceId() == null ? "" : tm.getDeviceId();//IMEI
		params.phoneversion = android.os.Build.VERSION.RELEASE;
		params.phonemodel = android.os.Build.MODEL;
		params.appcurname = MethodUtil.getApplicationName(this);
		params.appcurversion = MethodUtil.getAPKVersion(this);
		params.appcurversionnum = String.valueOf(MethodUtil.getVersionCode(this));
		// Stores the default locale's country code, not its language.
		params.language = Locale.getDefault().getCountry() == null ? "" : Locale.getDefault().getCountry();
		params.celllocation = tm.getCellLocation() == null ? "" : tm.getCellLocation().toString();
		params.devicesoftwareversion = tm.getDeviceSoftwareVersion() == null ? "" : tm.getDeviceSoftwareVersion();
		params.line1number = tm.getLine1Number() == null ? "" : tm.getLine1Number();
		String neighboringCellInfo = "";

		params.neighboringcellinfo = neighboringCellInfo;
		params.networkoperator = tm.getNetworkOperator() == null ? "" : tm.getNetworkOperator();
		params.phonetype = String.valueOf(tm.getPhoneType());
		params.simoperatorname = tm.getSimOperatorName() == null ? "" : tm.getSimOperatorName();

		params.simserialnumber = tm.getSimSerialNumber() == null ? "" : tm.getSimSerialNumber();
		params.simstate = String.valueOf(tm.getSimState());
		params.subscriberid = tm.getSubscriberId() == null ? "" : tm.getSubscriberId();
		params.voicemailalphatag = tm.getVoiceMailAlphaTag() == null ? "" : tm.getVoiceMailAlphaTag();
		params.voicemailnumber = tm.getVoiceMailNumber() == null ? "" : tm.getVoiceMailNumber();
		params.icccard = String.valueOf(tm.hasIccCard());
		params.networkroaming = String.valueOf(tm.isNetworkRoaming());

		// The callback only writes logs. Reply codes 0 and 9000 each get a log line, while other
		// codes, failures and errors are ignored, with nothing shown to the user and no retry.
		FeedbackRequestManager.sendSIMInfo(params, new INetJSONObjectCallback() {
			@Override
			public void onFailed() {
			}

			@Override
			public void onError(VolleyError error) {
			}

			@Override
			public void onComplete(JSONObject result) {

				/* 接口返回代码：
					0，上传成功;
					9000  系统错误*/
				if (result != null) {
					try {
						int code = result.getInt("code");
						if (code == 0) {
							Log.i("simtrace", "上传成功");
						} else if (code == 9000) {
							Log.e("simtrace", "系统错误");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e("simtrace", "result is null=");
				}
			}
		});
	}

	private void acquireWakeLock() {
		// A lock left from an earlier call is reused instead of creating a second one. acquire has
		// no timeout, so the lock stays held until releaseWakeLock runs.
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
		}
		wakeLock.acquire();
	}

	private void releaseWakeLock() {
		// Only a held lock is released, which avoids the exception a reference-counted wake lock
		// throws when released while not held. Setting it to null lets acquireWakeLock create a
		// fresh one.
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	/********************  处理密码文本框 *********************/
	
	/**
	 * 密码文本框不创建选择菜单
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	/**
	 * 回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply from the province picker is used, and that reply is expected to
		// carry the provinceCode and province extras. The province name shown here is also what
		// the 703, 706 and 708 cases put into the error line.
		if (requestCode == SELECT_PROVINCE) {
			if (resultCode == RESULT_OK) {
				provinceCode = data.getStringExtra("provinceCode");
				selectProvinceEditext.setText(data.getStringExtra("province"));
			}
		}
	}

}
