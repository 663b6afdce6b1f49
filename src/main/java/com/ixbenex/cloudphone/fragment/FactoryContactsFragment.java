/*
 * Shows the enterprise contact tree (departments and users) held in PackageData's shared static
 * structures, as a breadcrumb bar of department names above a filterable list. The list is filled
 * once PackageData is ready, either at once or when message 800 arrives through HandlerManager,
 * and is rebuilt on the sync messages 804 and 805. The adapter's check and uncheck callbacks push
 * selection down to child rows and add or remove counts on parent departments, while
 * restOfCheckCount tracks how many more users may be picked. The "from" argument sets the mode:
 * pick one department and return it, pick one user and return it, or multi-select starting from
 * users chosen earlier. Selection flags are written onto the shared Depart objects, so any other
 * code reading PackageData sees them.
 */
package com.ixbenex.cloudphone.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.MeetSelectUsers;
import com.ixbenex.cloudphone.activity.MemberDetailActivity;
import com.ixbenex.cloudphone.adapter.SelectUsrsAdapter;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.GroupMemberMetaData;
import com.ixbenex.cloudphone.myInterface.OnCheckedListener;
import com.ixbenex.cloudphone.myInterface.OnSearchContactListener;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.PackageData;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.view.NetLoadingDailog;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FactoryContactsFragment extends Fragment implements
		View.OnClickListener, OnCheckedListener, OnSearchContactListener {
	private static final String TAG = FactoryContactsFragment.class
			.getSimpleName();
	private CustomeProgressDialog progressDialog;
	/**
	 * Department ids of the breadcrumb views, in the same order as mLayout's children, so index i
	 * in ids matches child i of mLayout.
	 */
	private List<Integer> ids = new ArrayList<Integer>();
	private LinearLayout mLayout;
	private ListView mListView;
	public SelectUsrsAdapter adapter;
	private RelativeLayout searchLayout;
	public static final String SELECT_FROM_DEPART = "SELECT_FROM_DEPART";
	public static final String SELECT_FROM_LEAVE = "SELECT_FROM_LEAVE";
	public static final String SELECT_FROM_NORMAL = "SELECT_FROM_NORMAL";
	public static final String SELECT_FROM_EDITCONFERENCE = "EDITCONFERENCE";
	public static final String SELECT_FROM_CHATROOMDETAIL = "CHATROOMDETAIL";
	public static final String SELECT_FROM_MESSAGEMULTIESENDER = "MESSAGEMULTIESENDER";
	private EditText mEditText;
	private ArrayList<Depart> mArraylist;
	/**
	 * Current search text after unwanted characters are stripped. Empty means browse mode. While
	 * it is non-empty, updateData does nothing and the handler runs the filter again after each
	 * reload.
	 */
	private String condition = "";
	private Dialog loadingDialog;
	private Bundle bundle;
	private HorizontalScrollView title_scroll;
	private String from;
	private ImageView deleteImageView;
	private TextView tv_warnning;
	public ArrayList<String> allCheckedUsrs = new ArrayList<String>();
	public String groupName = "";
	/**
	 * When false, tapping a user row returns that user or opens its detail screen instead of being
	 * part of a multi-select.
	 */
	private boolean isCheck = true;
	/**
	 * Collects the chosen user names, each followed by "、", which getCheckedUsers turns into
	 * groupName.
	 */
	private StringBuffer workName = new StringBuffer();
	/**
	 * Screen density from onCreateView, used to scale scroll offsets and the breadcrumb margin.
	 */
	private float dendity;
	/**
	 * How many more users may still be checked. Preselection and checks lower it and unchecks
	 * raise it. Every change goes through setRestOfCheckCount so the adapter gets the same value.
	 */
	private int restOfCheckCount = 500;
	private Depart selectDepart;
	/**
	 * Department id of the level being shown. 0 stands for the root, and updateData replaces it
	 * with nodeDept's id.
	 */
	private int currentId = 0;
	/**
	 * Running sum of breadcrumb widths measured in smmoth, scaled by density to get the scroll
	 * target.
	 */
	private int smoothWidth = 0;
	/**
	 * Department id carried by the last 805 message. While it is -1, updateData skips renaming a
	 * breadcrumb.
	 */
	private int updateDeptId = -1;
	/**
	 * Adapter position of the department checked in single-department mode, or -1 when none is
	 * checked.
	 */
	private int lastposition = -1;
	/**
	 * The last user that getCheckedUsers added from a checked, non-preselected row.
	 */
	public Depart singleCheckDept;

	/**
	 * Handles the four codes registered in onCreateView. super.dispatchMessage runs first, then
	 * the switch on msg.what.
	 */
	private final Handler mHandlerRefresh = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// PackageData has finished building after initView started it. The root's children are
			// appended, the breadcrumb is reset to the single root crumb, preselection is applied,
			// and any typed search is filtered again so the list matches the text.
			case 800:
				mLayout.removeAllViews();
				ids.clear();
				ArrayList<Depart> data = new ArrayList<Depart>();
				data.addAll(PackageData.childDepts.get(PackageData.nodeDept
						.getDept_id()));
				mArraylist.addAll(data);
				showAtTitle();
				setHasSelect();
				adapter.notifyDataSetChanged();
				Log.d(TAG, "PackageData.SUCCESS");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (condition.length() > 0) { // 正在查询中
					adapter.getFilter().filter(condition);
				}
				break;

			// Building failed: only the progress dialog is closed, and the list stays empty.
			case 801:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Log.d(TAG, " PackageData.FAIL");
				break;
			// Contacts changed: the current level is reloaded, then the active search, if any, is
			// applied again.
			case 804:
				updateData();

				if (condition.length() > 0) { // 正在查询中
					adapter.getFilter().filter(condition);
				}
				showWarn();
				Log.d(TAG, "PackageData.SYNC_CONTACT");
				break;
			// A department changed, and ar.result holds its id. If the id is no longer in
			// getAllDeparts, the last crumb is dropped when it is that department. updateData then
			// reloads the level and renames the crumb whose id matches.
			case 805:
				if (msg.obj != null) {
					AsyncResult ar = (AsyncResult) msg.obj;

					if (ar != null && ar.result != null) {

						updateDeptId = (Integer) ar.result;
						if (isCurrentDeptDeleted(updateDeptId)) {
							// 如果是当前显示的部门被删除了，就直接删掉最后一个view
							removeLastView();
						}

						Log.d(TAG, "PackageData.SYNC_DEPT---" + "deptId="
								+ currentId);
					}
				}
				updateData();
				if (condition.length() > 0) { // 正在查询中
					adapter.getFilter().filter(condition);
				}
				showWarn();
				Log.d(TAG, "PackageData.SYNC_DEPT");
				break;
			}
		}
	};

	/**
	 * Applies the preselection for the current mode. Adapter actions are switched off at the
	 * start, so taps are ignored until a branch switches them back on. The group-member branch
	 * does this later on the main thread. Other modes, including leave mode and a missing bundle,
	 * leave actions off here.
	 */
	private void setHasSelect() {
		loadingDialog.show();
		adapter.setActionClick(false);
		if (bundle != null && bundle.containsKey("from")) {
			from = bundle.getString("from");
			if (TextUtils.equals(from, SELECT_FROM_CHATROOMDETAIL)) {
				if (bundle.containsKey("groupId")) {
					final String groupId = bundle.getString("groupId");
					Log.d(TAG, "groupId=" + groupId);
					// The content-provider query runs on dbQueue. Its result is applied on the
					// main thread through applicationHandler, because that step changes the
					// adapter and the quota.
					Utilities.dbQueue.postRunnable(new Runnable() {

						@Override
						public void run() {
							final ArrayList<Depart> serializable = querymembers(groupId);
							Log.d(TAG, "setCacheUserSelect().....serializable.size()="
									+ serializable.size());
							CPApplication.applicationHandler.post(new Runnable() {

								@Override
								public void run() {
									setRestOfCheckCount(restOfCheckCount - serializable.size());
									setCacheUserSelect(serializable);
									updateData();
									adapter.setActionClick(true);
								}
							});

						}
					});
				} else if (bundle.containsKey("chat_hasSelectmembers")) {
					@SuppressWarnings("unchecked")
					ArrayList<Depart> serializable = (ArrayList<Depart>) bundle
					.getSerializable("chat_hasSelectmembers");
					if (serializable != null) {

						// Reserves one slot more than the list size. For example, 500 with 3
						// members leaves 496.
						setRestOfCheckCount(restOfCheckCount - serializable.size() - 1);
						setCacheUserSelect(serializable);
						CPApplication.applicationHandler.post(new Runnable() {

							@Override
							public void run() {
								updateData();
								adapter.setActionClick(true);
							}
						});
					}
				}
			} else if (TextUtils.equals(from, SELECT_FROM_EDITCONFERENCE)) {
				// SHOW_SECHER_VIEW shows or hides the search bar. TOTAL_COUNT replaces the quota
				// instead of subtracting from it. CHECKED_USERS are marked as preselected.
				if (bundle.containsKey("SHOW_SECHER_VIEW")) {
					boolean show = bundle.getBoolean("SHOW_SECHER_VIEW", true);
					if (show) {
						searchLayout.setVisibility(View.VISIBLE);
					} else {
						searchLayout.setVisibility(View.GONE);
					}
				}
				if (bundle.containsKey("TOTAL_COUNT")) {
					setRestOfCheckCount(bundle.getInt("TOTAL_COUNT"));
				}
				if (bundle.containsKey("CHECKED_USERS")) {

					Serializable serializable = bundle.getSerializable("CHECKED_USERS");
					if (serializable != null) {
						@SuppressWarnings("unchecked")
						ArrayList<Depart> checkedDeparts = (ArrayList<Depart>) serializable;
						setCacheUserSelect(checkedDeparts);
					}
				}
				adapter.setActionClick(true);
			} else if (TextUtils.equals(from, SELECT_FROM_MESSAGEMULTIESENDER)) {
				// Recipients picked before are taken from PackageData's multi-message list.
				ArrayList<Depart> mMultiMessageSends = PackageData.getMultiMessageSends();
				if (mMultiMessageSends.size() > 0) {
					setCacheUserSelect(mMultiMessageSends);
				}
				adapter.setActionClick(true);
			} else if (TextUtils.equals(from, SELECT_FROM_NORMAL)) {
				// Reserves one slot. For example, 500 becomes 499.
				setRestOfCheckCount(restOfCheckCount - 1);
				adapter.setActionClick(true);
			} else if (TextUtils.equals(from, SELECT_FROM_DEPART)) {
				adapter.setActionClick(true);
			}
		}
		loadingDialog.dismiss();
	}

	/**
	 * Compares every user in allUsers with every entry of the given list. A match needs the same
	 * mobile, user id and from value. A matched user becomes select (preselected) with checked
	 * off, which getCheckedUsers then skips, and each ancestor's count is raised through
	 * setParentChecked. This costs users × selected comparisons, with a preferences read on each
	 * one.
	 */
	private void setCacheUserSelect(ArrayList<Depart> selectWorkDeparts) {
		for (Depart dept : PackageData.allUsers) {
			// In multi-message mode the logged-in user's department chain is counted whether or
			// not that user is in the list.
			if (TextUtils.equals(from, SELECT_FROM_MESSAGEMULTIESENDER)) {
				String login_account = PreferencesManager.getInstance(
						getActivity()).getLoginInfo("login_account",
								"");
				if (TextUtils.equals(dept.getUser_mobile(),login_account)) {
					setParentChecked(dept.getParent());
				}
			}
			for (int i = 0; i < selectWorkDeparts.size(); i++) {
				Depart old = selectWorkDeparts.get(i);
				String login_account = PreferencesManager.getInstance(
						getActivity()).getLoginInfo("login_account",
								"");
				// The logged-in account counts toward its parents but is not itself marked select.
				if (TextUtils.equals(dept.getUser_mobile(),login_account)&&dept.getUser_id() == old.getUser_id() && dept.getFrom()==old.getFrom()) {
					setParentChecked(dept.getParent());
					break;
				}
				if (TextUtils.equals(dept.getUser_mobile(), old.getUser_mobile())
						&& dept.getUser_id() == old.getUser_id() && dept.getFrom()==old.getFrom()) {
					dept.setSelect(true);
					dept.setChecked(false);
					Log.d(TAG, "dept.select.name---" + dept.getUser_name());
					// Only in multi-message mode is the list's own entry marked as well, and one
					// quota slot used up, never below zero.
					if (TextUtils.equals(from, SELECT_FROM_MESSAGEMULTIESENDER)) {
						old.setSelect(true);
						old.setChecked(false);
						if (restOfCheckCount > 0) {
							setRestOfCheckCount(restOfCheckCount - 1);
						}
					}
					setParentChecked(dept.getParent());
					break;
				}

			}
		}
	}

	/**
	 * Raises checkCount by one on this department and then on each ancestor in turn. It stops at a
	 * non-department or a null parent. A department whose count reaches userCount becomes select.
	 * For example, with userCount 3, a count going from 2 to 3 turns select on.
	 */
	private void setParentChecked(Depart dptt) {
		if (dptt.isDepart()) {
			dptt.setCheckCount(dptt.getCheckCount() + 1);
			if (dptt.getCheckCount() == dptt.getUserCount()) {
				dptt.setSelect(true);
				dptt.setChecked(false);
			} else {
				dptt.setSelect(false);
				dptt.setChecked(false);
			}
			Depart parentDpt = dptt.getParent();
			if (parentDpt != null) {
				long curretTime = System.currentTimeMillis();
				setParentChecked(parentDpt);
				Log.d(TAG,
						"time=" + (System.currentTimeMillis() - curretTime));
			}
			Log.d(TAG, "Depart--" + dptt.getDepart_name() + "--checkCount="
					+ dptt.getCheckCount() + "--userCount="
					+ dptt.getUserCount() + "--isSelect="+dptt.isSelect());
		}
	}

	/**
	 * Drops from the multi-message list the entries that are checked but not select, meaning
	 * picked in this session, and keeps preselected ones. j-- makes the next pass read the element
	 * that moved into the removed slot. For example, with [A, B] both checked, removing A at 0
	 * sends j back so B at 0 is still checked.
	 */
	public void resetBlueChecked() {
		ArrayList<Depart> departss = PackageData.getMultiMessageSends();
		for (int j = 0; j < departss.size(); j++) {
			Depart dptt = departss.get(j);
			if (dptt.isChecked() && !dptt.isSelect()) {
				departss.remove(j);
				j--;
			}
		}
	}

	/**
	 * Reads the members of the group from the member content URI, limited to contacts in state 1
	 * for the logged-in user and the enterprise number. Each row becomes a user Depart with
	 * checked on, from 1, and the phone and contact id that setCacheUserSelect matches on. Any
	 * exception is printed and the rows read so far are returned. The cursor is closed in finally.
	 */
	private ArrayList<Depart> querymembers(String groupId) {

		String login_user_id = PreferencesManager.getInstance(getActivity()).getLoginInfo(
				"login_User_Id", "");
		ArrayList<Depart> serializable = new ArrayList<Depart>();
		String enterprise_num = PreferencesManager.getInstance(getActivity())
				.getLoginInfo("factory_num", null);
		Cursor cursor = null;
		try {
			cursor = getActivity().getContentResolver().query(
					GroupMemberMetaData.GroupMemberTableMetaData.MEMBER_INFO_CONTENT_URI,
					null,
					"group_member.[group_id] = ? and contact.[state]=? and login_user_id=? and enterprise_number=?",
							new String[] { groupId,
							String.valueOf(1),
							login_user_id, enterprise_num }, null);
			while (cursor.moveToNext()) {

				Depart depart = new Depart();
				depart.setDepart(false);
				depart.setChecked(true);
				depart.setUser_mobile(cursor.getString(cursor.getColumnIndex("user_phone")));
				depart.setUser_id(cursor.getInt(cursor.getColumnIndex("contact_id")));
				depart.setFrom(1);
				serializable.add(depart);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return serializable;
	}

	/**
	 * Registers for ACTION_CLOSE_SYSTEM_DIALOGS so the keyboard can be hidden. The matching
	 * unregisterReceiver is in onDestroyView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().registerReceiver(receiver,
				new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_usres_activity, null);

		DisplayMetrics metric = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
		.getMetrics(metric);
		// Density and from are set before initView, because showAtTitle and setCacheUserSelect,
		// both reachable from initView, read them.
		dendity = metric.density;
		bundle = getArguments();
		from = bundle == null ? null : bundle.getString("from");
		initView(view);
		HandlerManager.getInstance().registerHandler(mHandlerRefresh,
				800, null);
		HandlerManager.getInstance().registerHandler(mHandlerRefresh,
				801, null);
		HandlerManager.getInstance().registerHandler(mHandlerRefresh,
				804, null);
		HandlerManager.getInstance().registerHandler(mHandlerRefresh,
				805, null);
		// A MeetSelectUsers host is given this fragment so it can pass search text to
		// OnSearchContact.
		if (getActivity() instanceof MeetSelectUsers) {
			((MeetSelectUsers) getActivity()).registFactoryListener(this);
		}
		if (getArguments() != null) {
			// Leave mode: tapping a user returns it. Department mode: user rows are hidden, the
			// hint asks for a department and the breadcrumb is disabled. Otherwise isCheck comes
			// from the arguments and defaults to true.
			if (TextUtils.equals(from, SELECT_FROM_LEAVE)) {
				isCheck = false;
				title_scroll.setEnabled(true);
				title_scroll.setClickable(true);

			} else if (TextUtils.equals(from, SELECT_FROM_DEPART)) {
				// 选择部门
				adapter.isHideUserView(true);
				adapter.setActionClick(true);
				adapter.setFrom(from);
				isCheck = true;
				mEditText.setHint(R.string.search_dept);
				title_scroll.setEnabled(false);
				title_scroll.setClickable(false);
			} else {
				title_scroll.setEnabled(true);
				title_scroll.setClickable(true);
				isCheck = getArguments().getBoolean("isCheck", true);
			}
			adapter.setIsCheck(isCheck);
			adapter.notifyDataSetChanged();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the same four codes registered in onCreateView.
		HandlerManager.getInstance().unRegisterHandler(mHandlerRefresh,
				800);
		HandlerManager.getInstance().unRegisterHandler(mHandlerRefresh,
				801);
		HandlerManager.getInstance().unRegisterHandler(mHandlerRefresh,
				804);
		HandlerManager.getInstance().unRegisterHandler(mHandlerRefresh,
				805);
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Sets only the text. The empty view itself shows through ListView.setEmptyView whenever the
	 * list has no rows.
	 */
	public void showWarn() {

		if (adapter.departs.size() == 0) {
			if (TextUtils.isEmpty(condition)) {
				tv_warnning.setText(R.string.child_empty);
			} else {
				tv_warnning.setText(R.string.search_empty);
			}
		}

	}

	private void initView(View view) {
		mLayout = (LinearLayout) view.findViewById(R.id.title_group);

		mListView = (ListView) view.findViewById(android.R.id.list);

		// The empty view is added to the list's parent so that setEmptyView has a view in the
		// layout to show.
		View emptyView = LinearLayout.inflate(getActivity(),
				R.layout.warnning, null);
		tv_warnning = (TextView) emptyView.findViewById(R.id.textView1);
		tv_warnning.setText(R.string.search_empty);
		emptyView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

		((ViewGroup) mListView.getParent()).addView(emptyView);

		mListView.setEmptyView(emptyView);

		searchLayout = (RelativeLayout) view.findViewById(R.id.layout_search);
		mEditText = (EditText) searchLayout.findViewById(R.id.auto_edit_search);
		deleteImageView = (ImageView) searchLayout
				.findViewById(R.id.image_delete);
		title_scroll = (HorizontalScrollView) view
				.findViewById(R.id.title_scroll);
		mArraylist = new ArrayList<Depart>();
		if (loadingDialog == null) {
			loadingDialog = NetLoadingDailog.createLoadingDialog(getActivity(),
					"正在获取数据...");
		}
		// The cursor stays hidden until the field is tapped.
		mEditText.clearFocus();
		mEditText.setCursorVisible(false);
		mEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setCursorVisible(true);
			}
		});

		// Clearing the text fires afterTextChanged with an empty condition, which rebuilds the
		// breadcrumb at the root.
		deleteImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText("");
				deleteImageView.setVisibility(View.GONE);
				mLayout.setVisibility(View.VISIBLE);
			}
		});
		adapter = new SelectUsrsAdapter(getActivity(), mArraylist);
		adapter.setFragment(this);
		mListView.setAdapter(adapter);
		adapter.setCheckEvent(this);
		adapter.setResultOfCount(restOfCheckCount);

		// If PackageData is not built yet, setData is started and the list is filled when message
		// 800 or 801 arrives. Otherwise the root's children are shown and preselected now.
		if (!PackageData.getDataEnd()) {
			progressDialog = CustomeProgressDialog.show(getActivity(),
					"创建数据", "请稍等...", true, false);
			PackageData.setData(getActivity());
		} else {
			ArrayList<Depart> departs = PackageData.childDepts
			.get(PackageData.nodeDept.getDept_id());

			Log.d(TAG, "departs is null =" + (departs == null));
			if(departs !=null){
				mArraylist.addAll(departs);
			}
			showAtTitle();
			setHasSelect();
			adapter.notifyDataSetChanged();
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Department rows open one level deeper. User rows are returned or opened only
				// when isCheck is false. Checking arrives through checked and unChecked instead.
				Depart dpt = adapter.departs.get(position);

				if (dpt.isDepart()) {
					currentId = dpt.getDept_id();
					ArrayList<Depart> data = new ArrayList<Depart>();
					ArrayList<Depart> childs = PackageData.childDepts.get(dpt.getDept_id());
					// In department mode a department opens only if at least one child is itself a
					// department, so a department holding only users is not opened. The old single
					// check is cleared because list positions change.
					if (TextUtils.equals(from, SELECT_FROM_DEPART)) {
						ArrayList<Depart> childDepts = new ArrayList<Depart>();
						if (childs != null && childs.size() > 0) {
							for (int i1 = 0; i1 < childs.size(); i1++) {
								if (childs.get(i1).isDepart()) {
									childDepts.add(childs.get(i1));
								}
							}
							if (childDepts.size() > 0) {
								if (lastposition >= 0 && lastposition < adapter.departs.size()) {
									adapter.departs.get(lastposition)
									.setChecked(false);
								}
								lastposition = -1;
								notifyData(position, dpt, data, childs);
							}
						}

					} else {
						if (childs != null) {
							notifyData(position, dpt, data, childs);
						}
					}
					adapter.notifyDataSetChanged();
					showWarn();

				} else {
					if (!isCheck) {
						if (TextUtils.equals(from, SELECT_FROM_LEAVE)) {

							// Leave mode returns the tapped user as "user" with RESULT_OK and
							// closes the activity.
							Intent intent = new Intent();
							intent.putExtra("user", dpt);
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();

						} else {
							Intent intent = new Intent(getActivity(),
									MemberDetailActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("member", dpt);
							intent.putExtra("parent", "factory");
							startActivity(intent);
						}
					}

				}

			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d(TAG, "onTextChanged=====");

				// Strips / : * ? < > | " and newline and tab. For example, "a*b" becomes "ab".
				// setText fires this method again with the clean text, which then matches and
				// stops the loop. setSelection puts the cursor at the end.
				String regEx = "[/:*?<>|\"\n\t]"; // 要过滤掉的字符
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(s.toString());
				// 这里把想要过滤的字符替换成空的
				condition = m.replaceAll("");
				if (!s.toString().equals(condition)) {
					mEditText.setText(condition);
					mEditText.setSelection(condition.length());
				}

				// An empty search shows the breadcrumb again, rebuilt to a single root crumb
				// (showAtTitle also resets currentId). A non-empty search hides it.
				if (condition.length() == 0) {
					deleteImageView.setVisibility(View.GONE);
					mLayout.setVisibility(View.VISIBLE);
					if (mLayout.getChildCount() >= 1) {
						mLayout.removeAllViews();
						ids.clear();
						showAtTitle();
					}

				} else {
					deleteImageView.setVisibility(View.VISIBLE);
					mLayout.setVisibility(View.GONE);

				}
				// The filter runs only after the data is built. Before that, the 800 handler
				// applies the condition.
				if (PackageData.getDataEnd()) {
					adapter.getFilter().filter(condition);
				}

			}
		});

	}

	/**
	 * Adds a crumb for dpt, replaces the list in place with a copy of its children, then scrolls
	 * the breadcrumb. data is an empty list supplied by the caller.
	 */
	private void notifyData(int position, Depart dpt,
			ArrayList<Depart> data,
			ArrayList<Depart> childs) {
		showAtNextTitle(dpt.getDepart_name(),
				adapter.departs.get(position).getDept_id());
		data.addAll(childs);
		adapter.departs.clear();
		adapter.departs.addAll(data);
		smmoth();
	}

	/**
	 * Clears the remembered single check, returns selectDepart as "depart" with RESULT_OK and
	 * closes the activity. checked calls this right after a department is picked.
	 */
	public void goBack() {
		if (lastposition >= 0 && lastposition < adapter.departs.size()) {
			adapter.departs.get(lastposition).setChecked(false);
		}
		lastposition = -1;
		Intent intent = new Intent();
		intent.putExtra("depart", selectDepart);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();

	}

	/**
	 * Measures each crumb with UNSPECIFIED specs to get its natural width even before layout, and
	 * adds it to smoothWidth. The scroll is posted so it runs after the new crumb has been laid
	 * out. Crumbs are then recoloured: all gray except the last, which is highlighted.
	 */
	private void smmoth() {
		int i;
		for (i = 0; i < mLayout.getChildCount(); i++) {
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			mLayout.getChildAt(i).measure(w, h);
			smoothWidth += mLayout.getChildAt(i).getMeasuredWidth();
		}
		title_scroll.post(new Runnable() {
			@Override
			public void run() {
				title_scroll.scrollTo((int) (smoothWidth * dendity), 0);
				Log.d(TAG,
						"changeWidth=" + (int) (smoothWidth * dendity));
			}
		});

		if (ids.size() > 0) {
			for (i = 0; i < mLayout.getChildCount(); i++) {
				if (i < mLayout.getChildCount() - 1) {
					TextView titleView = (TextView) mLayout.getChildAt(i);
					titleView.setTextColor(getResources().getColor(R.color.gray));

				} else {

					TextView titleView = (TextView) mLayout.getChildAt(mLayout
							.getChildCount() - 1);
					titleView.setTextColor(getResources().getColor(
							R.color.company_title_highlight_color));
				}
			}

		}
		Log.d(TAG, "notifyData---mLayout.getChildCount()---" + mLayout.getChildCount());
	}

	/**
	 * Adds the root crumb. Its view id is the department id, so onClick can match it against ids.
	 * The root is then the level shown, so a later updateData redraws the root (currentId 0).
	 */
	private void showAtTitle() {
		currentId = 0;
		TextView nodeView = new TextView(getActivity());
		nodeView.setGravity(Gravity.CENTER);
		nodeView.setId(PackageData.nodeDept.getDept_id());
		nodeView.setTextColor(getResources().getColor(
				R.color.company_title_highlight_color));
		nodeView.setText(PackageData.nodeDept.getDepart_name());
		nodeView.setBackgroundResource(R.drawable.radio_first_tab);

		mLayout.addView(nodeView, -2, -2);
		nodeView.setOnClickListener(this);
		ids.add(PackageData.nodeDept.getDept_id());

		// HorizontalScrollView limits the scroll to its content, so an oversized offset ends at
		// the right edge.
		title_scroll.scrollBy((int) (mLayout.getWidth() * dendity
				+ mLayout.getChildAt(mLayout.getChildCount() - 1).getWidth()
				* dendity), 0);
	}

	/**
	 * Only the root crumb, found by its id, is greyed here; smmoth recolours the rest. The
	 * negative margin overlaps the previous tab by 10 dp, for example -20 px at density 2. Adding
	 * to ids keeps it aligned with mLayout's children.
	 */
	private void showAtNextTitle(String name, int id) {
		TextView nodeView = new TextView(getActivity());
		nodeView.setGravity(Gravity.CENTER);
		nodeView.setId(id);
		nodeView.setText(name);
		nodeView.setTextColor(getResources().getColor(
				R.color.company_title_highlight_color));

		TextView titleView = (TextView) mLayout.findViewById(PackageData.nodeDept.getDept_id());
		if (titleView != null) {
			titleView.setTextColor(getResources().getColor(
					R.color.company_no_focus_color));
		}
		LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(
				-2, -2);
		params.setMargins((int) (-10 * dendity), 0, 0, 0);
		nodeView.setLayoutParams(params);
		nodeView.setBackgroundResource(R.drawable.radio_next_tab);
		mLayout.addView(nodeView, params);
		nodeView.setOnClickListener(this);
		ids.add(id);

	}

	/**
	 * Finds the tapped crumb's index i in ids. If its department has a child list, crumbs after i
	 * are removed, ids is cut to match, and the list shows that level. For example, with crumbs
	 * [root, A, B], tapping A (i=1) calls removeViews(2, 1), which drops B, and ids becomes [root,
	 * A].
	 */
	@Override
	public void onClick(View v) {
		int i;
		for (i = 0; i < ids.size(); i++) {
			if (v.getId() == ids.get(i)) {
				int id = v.getId();

				for (int j = 0; j < PackageData.childDepts.size(); j++) {
					if (PackageData.childDepts.keyAt(j) == id) {
						if (mLayout.getChildCount() > 0 && mLayout != null
								&& ids != null) {
							mLayout.removeViews(i + 1, ids.size() - (i + 1));// 把后面的删除
							ids = ids.subList(0, i + 1);
							// 删除List
							if(ids.size()>0){
								currentId = ids.get(ids.size() - 1);
							}else{
								currentId = 0;
							}
							ArrayList<Depart> data = new ArrayList<Depart>();
							data.addAll(PackageData.childDepts.get(id));
							adapter.departs.clear();
							adapter.departs.addAll(data);
							adapter.notifyDataSetChanged();
						}
						break;
					}
				}
				break;
			}
		}
		Log.d("shao", "--size==" + ids.size());
		if (ids.size() > 0) {
			// Recolouring follows the same rule as smmoth: the last crumb is highlighted and the
			// rest are gray.
			for (i = 0; i < ids.size(); i++) {
				if (i < mLayout.getChildCount() - 1) {
					TextView titleView = (TextView) mLayout.getChildAt(i);
					titleView.setTextColor(getResources().getColor(R.color.gray));
				} else {
					TextView titleView = (TextView) mLayout.getChildAt(mLayout
							.getChildCount() - 1);
					titleView.setTextColor(getResources().getColor(
							R.color.company_title_highlight_color));
				}
			}

		}
	}

	/**
	 * Refreshes the list after a check change. For a department row it reloads that row's parent
	 * level. For a user row it reloads childDepts under the user's dept id. It runs only with no
	 * active search and a valid position, so filtered results are not replaced.
	 */
	public void notifyData(int position) {
		if (condition.length() == 0 && adapter.departs.size() != 0 && position < adapter.departs.size()) {
			ArrayList<Depart> data = new ArrayList<Depart>();
			if (adapter.departs.get(position).isDepart()) {
				data.addAll(PackageData.childDepts.get(adapter.departs.get(
						position).getDept_parent_id()));
			} else {
				data.addAll(PackageData.childDepts.get(adapter.departs.get(position)
						.getDept_id()));
			}
			adapter.departs.clear();
			adapter.departs.addAll(data);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Browse mode only. It reloads currentId's children into adapter.departs in place, so the
	 * adapter keeps the same list object. A crumb whose id equals updateDeptId is renamed from
	 * getAllDeparts.
	 */
	private synchronized void updateData() {

		if (condition.length() == 0) {
			if (currentId == 0) {
				currentId = PackageData.nodeDept.getDept_id();
			}
			Log.d(TAG, "updateData---currentId---" + currentId);
			ArrayList<Depart> newData = PackageData.childDepts.get(currentId);
			if (newData != null) {
				ArrayList<Depart> data = new ArrayList<Depart>();
				data.addAll(newData);
				adapter.departs.clear();
				adapter.departs.addAll(data);
				Log.d(TAG, "newData is null "+(newData == null));
			}
			if (updateDeptId != -1) {
				for (int i = 0; i < ids.size(); i++) {
					View view = mLayout.getChildAt(i);
					if (ids.get(i) == updateDeptId) {
						Depart dept = PackageData.getAllDeparts().get(updateDeptId);
						if (dept != null) {
							((TextView) view).setText(dept.getDepart_name());
						}
						break;
					}
				}

			}

			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Acts only when the level shown is the changed department. It pops that crumb and its id, and
	 * the new last crumb becomes currentId. For example, [root, A, B] with B shown becomes [root,
	 * A] with currentId A. With no crumbs left, currentId is 0, which updateData maps to the root.
	 */
	private void removeLastView() {
		if (mLayout == null) {
			return;
		}
		if (currentId == updateDeptId) {
			mLayout.removeViewAt(mLayout.getChildCount() - 1);
			ids.remove(ids.size() - 1);
			if(ids.size()>0){
				currentId = ids.get(ids.size() - 1);
			}else{
				currentId = 0;
			}
			
		}
	}

	/**
	 * True when the id has no entry in getAllDeparts. Whether that id is the level being shown is
	 * checked in removeLastView.
	 */
	private boolean isCurrentDeptDeleted(int deleteDeptId) {
		return PackageData.getAllDeparts().get(deleteDeptId) == null;
	}

	// 改变选中的时候调用的方法
	public void notifyChilds(Depart depart,
			MeetSelectUsers meetSelectUsers, boolean isCheck) {
		if (depart.isDepart()) {
			ArrayList<Depart> dpts = PackageData.childDepts
			.get(depart.getDept_id());
			for (Depart dpt : dpts) {
				notifyChilds(dpt, meetSelectUsers, isCheck);
			}
		} else {
			if (isCheck) {
				if (!depart.isSelect()) {
					meetSelectUsers.notifyCheckedDepart(depart);
				}
			} else {
				meetSelectUsers.notifyUnCheckedDepart(depart);
			}

		}
	}

	/**
	 * Only the first user in allUsers whose mobile matches with spaces ignored is updated. For
	 * example, "12 34" matches "1234". The quota is not changed here.
	 */
	public void setUserStatus(Depart dept, boolean isCheck) {
		for (int i = 0; i < PackageData.allUsers.size(); i++) {
			Depart mDept = PackageData.allUsers.get(i);
			if (TextUtils.equals(dept.getUser_mobile().replaceAll(" ", "")
					, mDept.getUser_mobile().replaceAll(" ", ""))) {

				setCurrentUser(mDept, isCheck);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void checked(int position) {
		// Department mode is single choice: the row is marked, the previous one is cleared, and
		// the result is returned at once through goBack.
		if (TextUtils.equals(SELECT_FROM_DEPART, from)) {
			// 只选一个部门,改变选中状态,单选方法
			Depart depart = adapter.departs.get(position);
			depart.setChecked(true);
			if (lastposition >= 0 && lastposition < adapter.departs.size()) {
				adapter.departs.get(lastposition).setChecked(false);
			}
			lastposition = position;
			selectDepart = depart;
			adapter.notifyDataSetChanged();
			goBack();
		} else {
			// Actions stay off while the tree and counts are updated, so another tap cannot start
			// a second update before this one ends.
			adapter.setActionClick(false);
			Depart depart = adapter.departs.get(position);
			setDeptChecked(depart, depart.getUserCount());
			notifyData(position);
			adapter.setActionClick(true);
		}

	}

	@Override
	public void unChecked(int position) {
		if (TextUtils.equals(SELECT_FROM_DEPART, from)) {
			lastposition = -1;
			Depart depart = adapter.departs.get(position);
			depart.setChecked(false);
			depart.setCheckCount(0);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setActionClick(false);
			Depart depart = adapter.departs.get(position);
			// The department's current checkCount is the amount given back to the quota and
			// removed from its ancestors. A user row always gives back 1.
			setDeptUnChecked(depart, depart.getCheckCount());
			notifyData(position);
			FragmentActivity fa = getActivity();
			if (fa instanceof MeetSelectUsers) {
				MeetSelectUsers meetSelectUsers = (MeetSelectUsers) fa;
				notifyChilds(depart, meetSelectUsers, false);
			}
			if (TextUtils.equals(this.from, SELECT_FROM_MESSAGEMULTIESENDER)) {
				PackageData.removeMuiltMessageSendChild(getActivity(),depart);
			}
			adapter.setActionClick(true);
		}

	}

	/**
	 * True when the adapter accepts actions, meaning no selection update is in progress.
	 */
	public boolean getDeptStatusEnd() {
		return adapter.getActionClick();
	}

	/**
	 * Starts from the given count and subtracts one for every user in the subtree already select
	 * or checked, which gives the number newly added. For example, userCount 5 with 2 already
	 * checked gives 3.
	 */
	private int computeUserCount(Depart dptt, int count) {
		ArrayList<Depart> dpts = PackageData.childDepts.get(dptt.getDept_id());
		if (dpts != null) {
			for (Depart dpt : dpts) {
				if (dpt.isDepart()) {
					count = computeUserCount(dpt, count);
				} else {
					if (dpt.isSelect() || dpt.isChecked()) {
						count = count - 1;
					}
				}
			}

		}
		return count;
	}

	// 部门全选的逻辑，判断总人数是否超限
	public boolean setDeptChecked(Depart dptt, int userCount) {// 部门选中
		boolean overFlow = false;
		if (dptt.isDepart()) {
			int count = computeUserCount(dptt, userCount);
			Log.d(TAG, "computeUserCount=" + count);
			if (restOfCheckCount -count>= 0) {
				setCurrentDept(dptt, true);
				setChildCheck(dptt);
				setParentCheck(dptt, count);
				setRestOfCheckCount(restOfCheckCount - count);
				if (TextUtils.equals(from, SELECT_FROM_MESSAGEMULTIESENDER)) {
					PackageData.addMuiltMessageSendChild(dptt, getActivity());
				}
				FragmentActivity fa = getActivity();
				if (fa instanceof MeetSelectUsers) {
					MeetSelectUsers meetSelectUsers = (MeetSelectUsers) fa;
					notifyChilds(dptt, meetSelectUsers, true);
				}

			} else {
				overFlow = true;
				if(restOfCheckCount<=0){
					Toast.makeText(getActivity(), "人数已满~", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "最多还能选择" + restOfCheckCount +"人~", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// A single user needs one free slot. Under a MeetSelectUsers host, a user the host
			// already holds is refused with a toast.
			if (restOfCheckCount - 1 >= 0) {
				FragmentActivity fa = getActivity();

				if (fa instanceof MeetSelectUsers) {
					MeetSelectUsers meetSelectUsers = (MeetSelectUsers) fa;
					if (!meetSelectUsers.isUserSelect(dptt)) {
						setCurrentUser(dptt, true);
						setParentCheck(dptt, 1);
						setRestOfCheckCount(restOfCheckCount - 1);
						notifyChilds(dptt, meetSelectUsers, true);

					} else {
						Toast.makeText(getActivity(), "该号码已存在~",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					setCurrentUser(dptt, true);
					setParentCheck(dptt, 1);
					setRestOfCheckCount(restOfCheckCount - 1);
					if (TextUtils.equals(from, SELECT_FROM_MESSAGEMULTIESENDER)) {
						PackageData.addMuiltMessageSendChild(dptt, getActivity());
					}
				}
			} else {
				overFlow = true;
				if(restOfCheckCount<=0){
					Toast.makeText(getActivity(), "人数已满~", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "最多还能选择" + restOfCheckCount +"人~", Toast.LENGTH_SHORT).show();
				}
			}
			// 就一条，并不会像部门一样需要做循环去寻找和添加
		}
		return overFlow;

	}

	/**
	 * Clears the children, then lowers every ancestor by cancelCount, then resets the department's
	 * own entry, then gives cancelCount back to the quota.
	 */
	public void setDeptUnChecked(Depart dptt, int cancelCount) {
		if (dptt.isDepart()) {
			setChildUnCheck(dptt);
			setDeptParentUnCheck(dptt, cancelCount);
			setCurrentDept(dptt, false);
			setRestOfCheckCount(restOfCheckCount + cancelCount);
		} else {
			setCurrentUser(dptt, false);
			setUserParentUnCheck(dptt);
			setRestOfCheckCount(restOfCheckCount + 1);
		}

	}

	/**
	 * The quota is copied to the adapter as well. No bounds are applied.
	 */
	public void setRestOfCheckCount(int count) {
		this.restOfCheckCount = count;
		adapter.setResultOfCount(restOfCheckCount);
		Log.d(TAG, "restOfCheckCount=" + restOfCheckCount);
	}

	public int getRestOfCheckCount() {
		return restOfCheckCount;
	}

	// 设置选中的部门
	private void setCurrentDept(Depart dptt, boolean isCheck) {
		ArrayList<Depart> dpts = PackageData.childDepts
		.get(dptt.getDept_parent_id());

		for (Depart dpt : dpts) {
			if (dpt.isDepart()) {
				if (dpt.getDept_id() == dptt.getDept_id()) {
					if (isCheck) {
						dpt.setCheckCount(dpt.getUserCount());
					} else {
						dpt.setCheckCount(0);
					}
					dpt.setChecked(isCheck);
					break;
				}
			}
		}
	}

	// 设置选中的用户
	private void setCurrentUser(Depart dptt, boolean isCheck) {
		ArrayList<Depart> dpts = PackageData.childDepts.get(dptt.getDept_id());
		if (dpts != null) {
			for (Depart dpt : dpts) {
				if (!dpt.isDepart()) {
					if (dpt.getUser_id() == dptt.getUser_id()) {
						if (isCheck) {
							dpt.setChecked(true);// 选中
						} else {
							dpt.setChecked(false);

						}
						break;
					}
				}
			}
		}
	}

	// 选中该部门下的子项
	private void setChildCheck(Depart dptt) {
		ArrayList<Depart> dpts = PackageData.childDepts.get(dptt.getDept_id());
		for (Depart dpt : dpts) {
			if (dpt.isDepart()) {
				dpt.setChecked(true);
				dpt.setCheckCount(dpt.getUserCount());
				setChildCheck(dpt);
				Log.d(TAG,"setChildCheck.dpt.checkout="+dpt.getCheckCount()+"----name="+dpt.getDepart_name());
			} else {
				dpt.setChecked(true);
			}
		}
	}

	// 选中父部门
	private void setParentCheck(Depart dptt, int checkCount) {
		if (dptt.isDepart()) {
			Depart parentDpt = dptt.getParent();
			if (parentDpt != null) {
				parentDpt.setCheckCount(parentDpt.getCheckCount() + checkCount);
				if (parentDpt.getCheckCount() == parentDpt.getUserCount()) {
					parentDpt.setChecked(true);
				} else {
					parentDpt.setChecked(false);
				}
				setParentCheck(parentDpt, checkCount);
				Log.d(TAG,"setParentCheck.parent.checkout="+parentDpt.getCheckCount()+"----name="+parentDpt.getDepart_name());
			}
		} else {
			Depart parentDpt = dptt.getParent();
			if (parentDpt != null) {
				parentDpt.setCheckCount(parentDpt.getCheckCount() + 1);
				if (parentDpt.getCheckCount() == parentDpt.getUserCount()) {
					parentDpt.setChecked(true);
				} else {
					parentDpt.setChecked(false);
				}
				setParentCheck(parentDpt, checkCount);
			}
		}
	}

	// 取消选中改部门下子项
	private void setChildUnCheck(Depart dptt) {
		ArrayList<Depart> dpts = PackageData.childDepts.get(dptt.getDept_id());

		for (Depart dpt : dpts) {
			if (dpt.isDepart()) {
				dpt.setCheckCount(0);
				dpt.setChecked(false);

				setChildUnCheck(dpt);
			} else {
				String login_account = PreferencesManager.getInstance(
						getActivity()).getLoginInfo("login_account",
								"");
				if (!dpt.getUser_mobile().equals(login_account)) {
					dpt.setChecked(false);
				}
			}
		}
	}

	/**
	 * Every ancestor loses cancelCount and its checked flag, since removing any user means it is
	 * no longer full.
	 */
	private void setDeptParentUnCheck(Depart dptt, int cancelCount) {
		Depart parentDpt = dptt.getParent();
		if (parentDpt != null) {
			parentDpt.setChecked(false);
			parentDpt.setCheckCount(parentDpt.getCheckCount() - cancelCount);
			Log.d(TAG, "parentDpt.name---" + parentDpt.getDepart_name() + "--CheckCount=" + parentDpt.getCheckCount());
			setDeptParentUnCheck(parentDpt, cancelCount);
		}
	}

	/**
	 * Every ancestor loses one from its count and its checked flag.
	 */
	private void setUserParentUnCheck(Depart dptt) {
		Depart parentDpt = dptt.getParent();
		if (parentDpt != null) {
			parentDpt.setCheckCount(parentDpt.getCheckCount() - 1);
			parentDpt.setChecked(false);
			setUserParentUnCheck(parentDpt);
		}
	}

	/**
	 * Adds to allCheckedUsrs and workName; workName starts again with an empty allCheckedUsrs
	 * (the caller clears it after a Done that picked nobody). The logged-in account is
	 * added unless cancelLoginUser is set, whatever its check state. Other users need checked and
	 * not select, and singleCheckDept ends as the last one added.
	 */
	public void getCheckedUsers(ArrayList<Depart> checkedDeparts,
			boolean cancelLoginUser) {
		String login_account = PreferencesManager.getInstance(getActivity()).getLoginInfo(
				"login_account", "");
		if (allCheckedUsrs.isEmpty()) {
			workName.setLength(0);
		}
		for (Depart dpt : checkedDeparts) {
			if (dpt.isDepart()) {
				ArrayList<Depart> dpts = PackageData.childDepts
				.get(dpt.getDept_id());
				getCheckedUsers(dpts, cancelLoginUser);
			} else {
				if (dpt.getUser_mobile().equals(login_account)) {
					if (!cancelLoginUser) {
						allCheckedUsrs.add(dpt.getUser_mobile());
						workName.append(dpt.getUser_name() + "、");
					}
				} else {
					if (dpt.isChecked() && !dpt.isSelect()) {
						singleCheckDept = dpt;
						allCheckedUsrs.add(dpt.getUser_mobile());
						workName.append(dpt.getUser_name() + "、");
						Log.d(TAG,"checkedUsre.size="+allCheckedUsrs.size()+"----name="+dpt.getUser_id());
					}
				}
			}
		}
		// Drops the trailing "、". For example, "A、B、" becomes "A、B". With fewer than two
		// characters, groupName keeps its earlier value.
		if (workName.length() - 1 > 0) {
			groupName = (String) workName.toString().subSequence(0,
					workName.length() - 1);
		}

	}

	/**
	 * Hides the search field's soft keyboard when the system broadcasts
	 * ACTION_CLOSE_SYSTEM_DIALOGS.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MethodUtil.hideSoftInput(FactoryContactsFragment.this.getActivity(),
					mEditText);
		}
	};

	/**
	 * Breadcrumb handling matches afterTextChanged, but the condition field is not set, so
	 * updateData and the handler still act as in browse mode. The filter also runs without
	 * checking getDataEnd.
	 */
	@Override
	public void OnSearchContact(String condition) {
		Log.d(TAG,"111condition="+condition);
		if (condition.length() == 0) {
			deleteImageView.setVisibility(View.GONE);
			mLayout.setVisibility(View.VISIBLE);
			if (mLayout.getChildCount() >= 1) {
				mLayout.removeAllViews();
				ids.clear();
				showAtTitle();
			}

		} else {
			deleteImageView.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.GONE);

		}
		adapter.getFilter().filter(condition);
		
	}
}
