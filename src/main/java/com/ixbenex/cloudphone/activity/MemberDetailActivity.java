/*
 * Shows one contact's detail card and lets the user call, text, chat with or email that contact.
 * onCreate takes the contact from the "member" extra and swaps it for the entry in
 * PackageData.allUsers with the same mobile number. It then fills the views through setData and
 * registers myHandler for messages 804 and 805, which onDestroy unregisters. When either message
 * arrives, the contact is looked up again and the card is redrawn, or the screen closes if message
 * 804 finds the contact gone. Every tap handled in onClick reads the user field at that moment, so
 * later calls and chats use refreshed data.
 */
package com.ixbenex.cloudphone.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.dialpad.CallManager;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.PicInfo;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.NumberUtil;
import com.ixbenex.cloudphone.util.PackageData;

import java.util.ArrayList;

public class MemberDetailActivity extends BasicActivity implements
		View.OnClickListener {
	private String TAG = MemberDetailActivity.class.getSimpleName();
	private RelativeLayout voip_rlayout;
	private RelativeLayout direct_rlayout;
	private RelativeLayout phone_layout;
	private ViewGroup layout_fixed_line;
	private ViewGroup layout_email;
	private TextView tv_user_name;
	private TextView tv_depart;
	private TextView tv_isvnet;
	private TextView tv_innerLine;
	private TextView tv_outLine;
	private TextView tv_direct;
	private TextView tv_fixed_line;
	private TextView tv_email;
	private ImageView mImageViewInnerLine;// 内部电话
	private ImageView mImageViewOutLine;// 呼叫
	private ImageView mImageViewDirectLine;// 直拨
	private RelativeLayout layout_im;
	private RelativeLayout layout_send_msg;
	private ImageView img_direct;
	private ImageView img_fixed_line;
	private ImageView img_email;

	private ImageView imageHeadView;
	/**
	 * Contact being shown. setCurrentUser and updateUser replace it with the matching entry from
	 * PackageData.allUsers, and setData and every click read it.
	 */
	private Depart user;
	/**
	 * Mobile number of the signed-in account, or an empty string when none is stored; setData
	 * compares it with the contact's mobile to detect the user's own card.
	 */
	private String login_account;

	/**
	 * Created as a field on the activity's thread, so messages delivered to it run on that thread
	 * and may update views directly.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 804:
				// updateUser returns true only when no entry in allUsers has this contact's
				// mobile; the toast then uses the old name, because user was left unchanged, and
				// the screen closes.
				if (updateUser()) {
					Toast.makeText(MemberDetailActivity.this,
							user.getUser_name() + "被管理员删除!", Toast.LENGTH_SHORT)
							.show();
					MemberDetailActivity.this.finish();
				} else {
					setData();
				}

				Log.d(TAG, "PackageData.SYNC_CONTACT");
				break;

			case 805:
				// The result of the lookup is ignored here: the card is redrawn with the refreshed
				// entry, or with the old one if no match exists.
				updateUser();
				setData();
				Log.d(TAG, "PackageData.SYNC_DEPT");
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_detail);

		login_account = PreferencesManager.getInstance(this).getLoginInfo(
				"login_account", "");
		ActionBar actionBar = getSupportActionBar();
		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_custom, null);
		android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(
				android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT);
		actionBarView.setLayoutParams(params);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The "parent" extra only picks the back label. "factory" and "contact" get their own
		// titles, and any other value, or none at all, gets the plain back text.
		String parent = getIntent().getStringExtra("parent");
		String parent_title = "";
		if (!TextUtils.isEmpty(parent)) {
			if (parent.equals("factory")) {
				parent_title = getString(R.string.factory);
			} else if (parent.equals("contact")) {
				parent_title = getString(R.string.contact_title);
			} else {
				parent_title = getString(R.string.back);
			}
		} else {
			parent_title = getString(R.string.back);
		}
		ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(parent_title,
				R.drawable.icon_back_bg);
		home.setListener(new ActionBarUtil.ClickListener() {

			@Override
			public void clickActionBarItem() {
				MemberDetailActivity.this.finish();
			}
		});
		ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains(
				getString(R.string.person_contact_detail), -1);
		ActionBarUtil.setActionBar(this, home, title, null);
		// The "member" extra must hold a serialized Depart. initView must run before setData,
		// which writes into the views it finds, and setCurrentUser runs first so that the first
		// draw already uses the global list's copy.
		user = (Depart) getIntent().getExtras().getSerializable("member");
		initView();
		setCurrentUser();
		setData();
		// Paired with the two unRegisterHandler calls in onDestroy, which use the same message
		// codes.
		HandlerManager.getInstance().registerHandler(myHandler,
				804, null);
		HandlerManager.getInstance().registerHandler(myHandler,
				805, null);
		Log.d(TAG, "OnCreate------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerManager.getInstance().unRegisterHandler(myHandler,
				804);
		HandlerManager.getInstance().unRegisterHandler(myHandler,
				805);
	}

	/**
	 * Finds every view and sends clicks on the avatar, both call icons, the direct, fixed-line and
	 * email icons and the chat and SMS rows to onClick.
	 */
	private void initView() {
		voip_rlayout = (RelativeLayout) findViewById(R.id.voip_rlayout);
		phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
		direct_rlayout = (RelativeLayout) findViewById(R.id.layout_direct);
		layout_fixed_line = (ViewGroup) findViewById(R.id.layout_fixed_line);
		layout_email = (ViewGroup) findViewById(R.id.layout_email);
		imageHeadView = (ImageView) findViewById(R.id.image);
		imageHeadView.setOnClickListener(this);
		tv_user_name = (TextView) findViewById(R.id.tv_detail_name);
		tv_depart = (TextView) findViewById(R.id.tv_depart);
		tv_innerLine = (TextView) findViewById(R.id.tv_inner_line);
		tv_outLine = (TextView) findViewById(R.id.tv_out_line);
		tv_direct = (TextView) findViewById(R.id.tv_direct);
		tv_fixed_line = (TextView) findViewById(R.id.tv_fixed_line);
		tv_email = (TextView) findViewById(R.id.tv_email);
		mImageViewInnerLine = (ImageView) findViewById(R.id.ImageView_innerLine);
		mImageViewOutLine = (ImageView) findViewById(R.id.ImageView_out_line);
		// Uses the same id as img_direct below, so both fields hold the same view and setData sets
		// its visibility twice with the same value.
		mImageViewDirectLine = (ImageView) findViewById(R.id.img_direct);
		layout_im = (RelativeLayout) findViewById(R.id.layout_send_im);
		layout_send_msg = (RelativeLayout) findViewById(R.id.layout_send_msg);
		tv_isvnet = (TextView) findViewById(R.id.tv_vnet_flag);
		mImageViewInnerLine.setOnClickListener(this);
		mImageViewOutLine.setOnClickListener(this);
		layout_im.setOnClickListener(this);
		layout_send_msg.setOnClickListener(this);
		img_direct = (ImageView) findViewById(R.id.img_direct);
		img_fixed_line = (ImageView) findViewById(R.id.img_fixed_line);
		img_email = (ImageView) findViewById(R.id.img_email);

		img_fixed_line.setOnClickListener(this);
		img_email.setOnClickListener(this);
		img_direct.setOnClickListener(this);
	}

	// 按手机号从全局通讯录中取回当前用户，找不到时返回true（已被删除）
	private boolean updateUser() {
		boolean delete = false;
		// Linear scan with TextUtils.equals, so the first entry with an equal mobile wins, and a
		// null mobile matches an entry whose mobile is also null. An empty list goes straight to
		// the miss branch.
		for (int i = 0; i < PackageData.allUsers.size(); i++) {
			if (TextUtils.equals(user.getUser_mobile(),
					PackageData.allUsers.get(i).getUser_mobile())) {
				user = PackageData.allUsers.get(i);
				return delete;
			}
		}
		// Reached only when no entry matched; user keeps its previous value.
		delete = true;
		return delete;
	}

	/**
	 * Same search as updateUser, but a miss is not reported; the copy from the intent then stays
	 * in use.
	 */
	private void setCurrentUser() {
		for (int i = 0; i < PackageData.allUsers.size(); i++) {
			if (TextUtils.equals(user.getUser_mobile(),
					PackageData.allUsers.get(i).getUser_mobile())) {
				user = PackageData.allUsers.get(i);
				break;
			}
		}
	}

	/**
	 * Rebuilds every section from user and sets both the shown and hidden states, so a repeat call
	 * after a sync undoes whatever the previous call set.
	 */
	private void setData() {
		// isLogin becomes true only when the contact's mobile is non-empty and equals
		// login_account. An empty mobile leaves the chat row's visibility as the previous call
		// left it.
		boolean isLogin = false;
		if (!TextUtils.isEmpty(user.getUser_mobile())) {
			if (user.getUser_mobile().equals(login_account)) {
				Log.d(TAG, "is loginUser------");
				layout_im.setVisibility(View.INVISIBLE);// 登录用户不显示聊天按钮
				isLogin = true;
			} else {
				layout_im.setVisibility(View.VISIBLE);
			}
		}
		if (isLogin) {// 不显示登录用户的快捷拨打电话
			this.mImageViewInnerLine.setVisibility(View.GONE);
			this.mImageViewOutLine.setVisibility(View.GONE);
			this.mImageViewDirectLine.setVisibility(View.GONE);
			img_direct.setVisibility(View.GONE);
			img_email.setVisibility(View.GONE);
			img_fixed_line.setVisibility(View.GONE);
		} else {
			this.mImageViewInnerLine.setVisibility(View.VISIBLE);
			this.mImageViewOutLine.setVisibility(View.VISIBLE);
			this.mImageViewDirectLine.setVisibility(View.VISIBLE);
			img_direct.setVisibility(View.VISIBLE);
			img_email.setVisibility(View.VISIBLE);
			img_fixed_line.setVisibility(View.VISIBLE);
			// -1 has every bit set, so when no permission is stored the bit test passes and the
			// chat row stays visible. Example: "6" gives 6 & 4 = 4, so it is shown; "3" gives 0,
			// so it is hidden, which overrides the VISIBLE set earlier in this method.
			int function_mask = -1;
			String permission = PreferencesManager.getInstance(this)
					.getLoginInfo(
							"function_permission",
							"");
			if (!TextUtils.isEmpty(permission)) {
				function_mask = Integer.parseInt(permission);
			}
			if ((function_mask & 4) != 0) {
				layout_im.setVisibility(View.VISIBLE);
			} else {
				layout_im.setVisibility(View.GONE);
			}
		}
		// 设置VOIP号码
		if (TextUtils.isEmpty(user.getExt_ext_num())) {
			voip_rlayout.setVisibility(View.GONE);
		} else {
			voip_rlayout.setVisibility(View.VISIBLE);
			tv_innerLine.setText(user.getExt_ext_num());
		}
		// 设置手机号码
		if (TextUtils.isEmpty(user.getUser_mobile())) {
			phone_layout.setVisibility(View.GONE);
		} else {
			// 显示用户名片如果不显示手机号码，则不显示发送短消息按钮
			if (!TextUtils.isEmpty(user.getSpecials())
					&& TextUtils.equals(user.getSpecials(),
							String.valueOf(1))
					&& !isLogin) {
				// Reached only when specials equals "1" and the card is not the signed-in user's
				// own, so the user always sees their own number and SMS row.
				phone_layout.setVisibility(View.GONE);
				layout_send_msg.setVisibility(View.GONE);
			} else {
				phone_layout.setVisibility(View.VISIBLE);
				layout_send_msg.setVisibility(View.VISIBLE);
				tv_outLine.setText(NumberUtil.fomatNumber(user
						.getUser_mobile()));
			}
		}
		// 设置直拨电话
		if (TextUtils.isEmpty(user.getExt_direct_num())
				|| TextUtils.equals(user.getExt_direct_num(), "-1")) {
			// A direct number of "-1" is treated the same as a missing one.
			direct_rlayout.setVisibility(View.GONE);
		} else {
			direct_rlayout.setVisibility(View.VISIBLE);
			tv_direct.setText(NumberUtil.fomatNumber(user.getExt_direct_num()));
		}
		tv_user_name.setText(user.getUser_name());
		tv_depart.setText(user.getDepart_name());
		// 显示用户头像
		if (!TextUtils.isEmpty(user.getUser_localPath())) {
			ImageLoader.getInstance().displayImage(
					"file://" + user.getUser_localPath(), imageHeadView,
					CPApplication.roungOptions);
		} else if (!TextUtils.isEmpty(user.getUser_photourl())) {
			ImageLoader.getInstance().displayImage(user.getUser_photourl(),
					imageHeadView, CPApplication.roungOptions);
		} else {
			imageHeadView.setImageResource(R.drawable.head_image);
		}
		if (user.getUser_isvnet() == 1) {
			tv_isvnet.setVisibility(View.VISIBLE);
		} else {
			tv_isvnet.setVisibility(View.GONE);
		}

		// 设置性别图标
		if (TextUtils.isEmpty(user.getUser_sex())) {
			// "1" puts the male icon and "2" the female icon at the right of the name. Any other
			// non-empty value clears the icon, and the padding is still applied.
			tv_user_name.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		} else {
			if (TextUtils.equals(user.getUser_sex(), String.valueOf(1))) {
				tv_user_name.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.male), null);
			} else if (TextUtils.equals(user.getUser_sex(),
					String.valueOf(2))) {
				tv_user_name.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.female),
						null);
			} else {
				tv_user_name.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, null);
			}
			tv_user_name.setCompoundDrawablePadding(7);
		}
		// 设置固定电话
		if (TextUtils.isEmpty(user.getTel_office_num())) {
			layout_fixed_line.setVisibility(View.GONE);
		} else {
			tv_fixed_line.setText(user.getTel_office_num());
			layout_fixed_line.setVisibility(View.VISIBLE);
		}
		// 设置email
		if (TextUtils.isEmpty(user.getEmail())) {
			layout_email.setVisibility(View.GONE);
		} else {
			tv_email.setText(user.getEmail());
			layout_email.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
			// The viewer opens only when there is a local path or a remote URL other than the
			// literal text "null". It receives a one-item PicInfo list under "data_pic".
			if (!TextUtils.isEmpty(user.getUser_localPath())
					|| (!TextUtils.isEmpty(user.getUser_photourl()) && !TextUtils
							.equals(user.getUser_photourl(), "null"))) {
				PicInfo pi = new PicInfo();
				pi.setPic_localPath(user.getUser_localPath());
				pi.setPic_netPath(user.getUser_photourl());
				ArrayList<PicInfo> picInfos = new ArrayList<PicInfo>();
				picInfos.add(pi);
				Intent intentShow = new Intent(MemberDetailActivity.this,
						SwitchPicActivity.class);
				intentShow.putParcelableArrayListExtra("data_pic", picInfos);
				startActivity(intentShow);
			}
			break;
		case R.id.ImageView_out_line:
			// Dials the mobile as the typed number, tagged as coming from "app", along with the
			// name, department and id.
			CallManager.DialReceiver receiver2 = new CallManager.DialReceiver();
			receiver2.setInputNumber(user.getUser_mobile());
			receiver2.setName(user.getUser_name());
			receiver2.setFrom("app");
			receiver2.setDeptName(user.getDepart_name());
			receiver2.setPersonId(user.getUser_id());
			CallManager.dial(this, receiver2);
			break;

		case R.id.ImageView_innerLine:
			// The typed number is empty. The extension is passed as the short number and the
			// mobile as the normal number, with the short-number priority flag set.
			CallManager.DialReceiver receiver = new CallManager.DialReceiver();
			receiver.setInputNumber("");
			receiver.setShortNumber(user.getExt_ext_num());
			receiver.setNormalNumber(user.getUser_mobile());
			receiver.setCallShortPriority(true);
			receiver.setName(user.getUser_name());
			receiver.setFrom("app");
			receiver.setDeptName(user.getDepart_name());
			receiver.setPersonId(user.getUser_id());
			CallManager.dial(this, receiver);

			break;
		case R.id.img_direct:
			CallManager.DialReceiver receiver4 = new CallManager.DialReceiver();
			receiver4.setInputNumber(user.getExt_direct_num());
			receiver4.setName(user.getUser_name());
			receiver4.setFrom("app");
			receiver4.setDeptName(user.getDepart_name());
			receiver4.setPersonId(user.getUser_id());
			CallManager.dial(this, receiver4);
			break;
		case R.id.img_fixed_line:
			CallManager.DialReceiver receiver5 = new CallManager.DialReceiver();
			receiver5.setInputNumber(user.getTel_office_num());
			receiver5.setName(user.getUser_name());
			receiver5.setFrom("app");
			receiver5.setDeptName(user.getDepart_name());
			receiver5.setPersonId(user.getUser_id());
			CallManager.dial(this, receiver5);
			break;
		case R.id.img_email:
			// The address is read from tv_email, which setData fills only when the contact has an
			// email; otherwise the row holding this icon is hidden.
			Uri emailuri = Uri.parse("mailto:"
					+ tv_email.getText().toString());
			Intent intent = new Intent(Intent.ACTION_SENDTO, emailuri);
			startActivity(intent);
			break;
		case R.id.layout_send_im:// 聊天
			// The chat is keyed by the contact's mobile as groupId, with type 0. The extension,
			// department, phone, name, id and specials flag go along as extras.
			Intent inent_im = new Intent(this, ChatRoomActivity.class);
			inent_im.putExtra("groupId", user.getUser_mobile());
			inent_im.putExtra("voip", user.getExt_ext_num());
			inent_im.putExtra("depart", user.getDepart_name());
			inent_im.putExtra("phone", user.getUser_mobile());
			inent_im.putExtra("title", user.getUser_name());
			inent_im.putExtra("person_id", user.getUser_id());
			inent_im.putExtra("special", user.getSpecials());
			inent_im.putExtra("type", 0);
			startActivity(inent_im);
			break;
		case R.id.layout_send_msg:// 发短信
			Uri uri = Uri.parse("smsto:" + user.getUser_mobile());
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			// A missing SMS handler is caught, so the tap simply leaves the screen as it is.
			try {
				startActivity(it);
			} catch (ActivityNotFoundException e) {
				// No messaging app is installed.
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes and is consumed. Every other key goes to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

}
