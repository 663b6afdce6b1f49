/*
 * Builds the application page: the user's avatar, six entry buttons and four unread badges for the
 * workflow entries. Badge values are read from the shared WorkFlowManager.msgcount map in three
 * situations: on every resume, whenever HandlerManager delivers a WORKFLOW_NOTICE message, and
 * right after an entry clears its own count. The handler is registered in onCreateView once the
 * badge views exist, and it is unregistered in onDestroyView. The host activity must implement
 * OnTopClickListener, which onAttach enforces before any view is made.
 */
package com.ixbenex.cloudphone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixvono.ui.ListViewActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.MultiActivity;
import com.ixbenex.cloudphone.activity.PayListActivity;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.myInterface.OnTopClickListener;
import com.ixbenex.cloudphone.util.LoginUserUtil;
import com.ixbenex.cloudphone.util.WorkFlowManager;
import com.ixbenex.cloudphone.view.CircleImageView;

/**
 * 应用（V_APP）页：请假、出差、报销、审批，群消息和工资条的入口
 * 审批流入口的角标为 WorkFlowManager.msgcount 中的未读数（0 请假，1 出差，2 报销，3 审批）
 */
public class VappFragment extends Fragment implements View.OnClickListener {

	/** 审批流通知到达时 WorkFlowManager 发出的消息 */
	private static final int WORKFLOW_NOTICE = 1001;

	/**
	 * Avatar view, assigned in onCreateView and filled from the login user's local photo or photo
	 * URL.
	 */
	public CircleImageView circleImageView;
	/**
	 * Host activity cast in onAttach; the top-left tap calls its showMore, so the attach check
	 * must succeed first.
	 */
	private OnTopClickListener onTopClickListener;
	/**
	 * Badge views stay null until onCreateView runs; showCounts dereferences all four, so it must
	 * not run before the view exists.
	 */
	private TextView leaveCount;
	private TextView tripCount;
	private TextView expenseCount;
	private TextView approveCount;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment; only
	 * WORKFLOW_NOTICE triggers a refresh, and any other what value is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WORKFLOW_NOTICE) {
				showCounts();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast at attach time with a message naming the activity, instead of failing later
		// at the first top-left tap.
		try {
			onTopClickListener = (OnTopClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement OnTopClickListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vapp, container, false);
		View topleftLayout = view.findViewById(R.id.top_left_layout);
		topleftLayout.setOnClickListener(this);
		circleImageView = (CircleImageView) view.findViewById(R.id.circleImageView1);
		Depart loginUser = LoginUserUtil.getLoginUser(getActivity());
		if (loginUser != null) {
			String photo;
			if (!TextUtils.isEmpty(loginUser.getUser_localPath())) {
				photo = "file://" + loginUser.getUser_localPath();
			} else {
				photo = loginUser.getUser_photourl();
			}
			if (!TextUtils.isEmpty(photo)) {
				ImageLoader.getInstance().displayImage(photo, circleImageView, CPApplication.rectOptions);
			}
		}

		// All six entries share this fragment as listener and onClick dispatches on the view id.
		view.findViewById(R.id.vapp_leave).setOnClickListener(this);
		view.findViewById(R.id.vapp_trip).setOnClickListener(this);
		view.findViewById(R.id.vapp_expense).setOnClickListener(this);
		view.findViewById(R.id.vapp_approve).setOnClickListener(this);
		view.findViewById(R.id.vapp_msggroup).setOnClickListener(this);
		view.findViewById(R.id.vapp_pay).setOnClickListener(this);
		leaveCount = (TextView) view.findViewById(R.id.vapp_leave_count);
		tripCount = (TextView) view.findViewById(R.id.vapp_trip_count);
		expenseCount = (TextView) view.findViewById(R.id.vapp_expense_count);
		approveCount = (TextView) view.findViewById(R.id.vapp_approve_count);

		// Registered only after the badge views are assigned, so a notice arriving now finds them;
		// onDestroyView removes this same handler and message code.
		HandlerManager.getInstance().registerHandler(handler, WORKFLOW_NOTICE, null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereads the counts on each resume, so changes made to msgcount while the page was hidden
		// show up.
		showCounts();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops notices from reaching a handler whose badge views belong to a destroyed view.
		HandlerManager.getInstance().unRegisterHandler(handler, WORKFLOW_NOTICE);
	}

	/**
	 * Keys 0 to 3 must match the keys passed to startList in onClick, or a tap would clear the
	 * wrong badge.
	 */
	private void showCounts() {
		showCount(leaveCount, 0);
		showCount(tripCount, 1);
		showCount(expenseCount, 2);
		showCount(approveCount, 3);
	}

	private void showCount(TextView countView, int key) {
		// A missing key and a count of zero or less both hide the badge; for example, with
		// msgcount holding only {1: 3}, the trip badge shows "3" and the other three are hidden.
		Integer count = WorkFlowManager.msgcount.get(key);
		if (count == null || count <= 0) {
			countView.setVisibility(View.GONE);
		} else {
			countView.setText(String.valueOf(count));
			countView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 打开审批流列表，并清除该入口的未读数
	 * @param flag ListViewActivity 的列表类型
	 * @param key msgcount 中的位置
	 */
	private void startList(int flag, int key) {
		// Removing the key rather than storing 0 also hides the badge, because showCount treats a
		// missing key as no count; the refresh makes the badge disappear before the list opens.
		WorkFlowManager.msgcount.remove(key);
		showCounts();
		// The account, company number and user id come from saved login info, with empty strings
		// when absent; the name is empty when no login user is stored.
		PreferencesManager preferences = PreferencesManager.getInstance(getActivity());
		Depart loginUser = LoginUserUtil.getLoginUser(getActivity());
		Intent intent = new Intent(getActivity(), ListViewActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("UserMobile", preferences.getLoginInfo("login_account", ""));
		intent.putExtra("UserName", loginUser == null ? "" : loginUser.getUser_name());
		intent.putExtra("CompanyId", preferences.getLoginInfo("factory_num", ""));
		intent.putExtra("UserId", preferences.getLoginInfo("login_User_Id", ""));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through and do nothing.
		switch (v.getId()) {
			case R.id.top_left_layout:
				onTopClickListener.showMore();
				break;
			case R.id.vapp_leave:
				startList(ListViewActivity.FLAG_HOLIDAY_LIST, 0);
				break;
			case R.id.vapp_trip:
				startList(ListViewActivity.FLAG_EVECTION_LIST, 1);
				break;
			case R.id.vapp_expense:
				startList(ListViewActivity.FLAG_REIMBURSE_LIST, 2);
				break;
			case R.id.vapp_approve:
				startList(ListViewActivity.FLAG_APPROVE_LIST, 3);
				break;
			// The group message and pay entries open their screens without touching any badge
			// count.
			case R.id.vapp_msggroup:
				startActivity(new Intent(getActivity(), MultiActivity.class));
				break;
			case R.id.vapp_pay:
				startActivity(new Intent(getActivity(), PayListActivity.class));
				break;
		}
	}
}
