/*
 * Shows a contact-picking screen whose picking is done by a FactoryContactsFragment, which gets
 * the launching intent's groupId, preselected members and "from" tag as arguments. The action
 * bar's back item and the hardware back key both run AsyncTaskLoad with BACK when
 * PackageData.getDataEnd() is true, and otherwise finish at once. The finish item runs
 * AsyncTaskLoad with FINISH, which gathers checked users in the background and then either shows a
 * toast or returns them through setResult. The cancelLoginUser extra sets how many checked entries
 * count as a selection, and onDestroy resets the checked users held in PackageData.
 */
package com.ixbenex.cloudphone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.fragment.FactoryContactsFragment;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.PackageData;

import java.util.ArrayList;

/**
 * 多人选择部门成员-手填联系人-选择单个人员共用此activity
 * 
 * 
 */
public class SelectContactsActivity extends BasicActivity {

	/**
	 * Added to R.id.content in onCreate; the async task and createMembers read its allCheckedUsrs,
	 * singleCheckDept and groupName.
	 */
	private FactoryContactsFragment factoryFragment;

	/**
	 * Read from the "cancelLoginUser" extra and passed to getCheckedUsers; when true one checked
	 * entry is enough to return, when false more than one is needed.
	 */
	private boolean cancelLoginUser = false;

	private String from;
	/**
	 * Task codes for AsyncTaskLoad; doInBackground returns the code unchanged so onPostExecute
	 * branches on the same value.
	 */
	private static final int BACK = 1, FINISH = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_contact_select);
		initTitle();
		factoryFragment = new FactoryContactsFragment();
		Bundle bundle = new Bundle();
		Intent intent = getIntent();
		// Each extra is copied only when present, so the fragment sees a missing key rather than a
		// null value.
		if (intent.hasExtra("groupId")) {
			bundle.putString("groupId", intent.getStringExtra("groupId"));
		}
		if (intent.hasExtra("chat_hasSelectmembers")) {
			ArrayList<Depart> serializable = (ArrayList) intent
					.getSerializableExtra("chat_hasSelectmembers");
			bundle.putSerializable("chat_hasSelectmembers",
					serializable);
		}
		if (intent.hasExtra("from")) {
			from = intent.getStringExtra("from");
			bundle.putString("from", from);
		}

		factoryFragment.setArguments(bundle);
		FragmentTransaction fTransaction = getSupportFragmentManager()
				.beginTransaction();
		fTransaction.add(R.id.content, factoryFragment);
		fTransaction.commit();
		// Read after the commit; it is used only later, when the task runs or the result is built.
		cancelLoginUser = getIntent().getBooleanExtra("cancelLoginUser", false);
	}

	private void initTitle() {
		// 显示ActionBar自定义标题
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View contentActionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_custom, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		contentActionBarView.setLayoutParams(params);
		actionBar.setCustomView(contentActionBarView);
		ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains("选择联系人",
				-1);
		ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(
				getString(R.string.back), R.drawable.icon_back_bg);
		home.setListener(new ActionBarUtil.ClickListener() {

			@Override
			public void clickActionBarItem() {
				// A true getDataEnd() sends the BACK code through the task so any reset runs off
				// the main thread before finishing.
				if (PackageData.getDataEnd()) {
					new AsyncTaskLoad(SelectContactsActivity.this)
							.execute(BACK);
				} else {
					finish();
				}
			}
		});

		 // The finish item is shown unless "from" equals "SELECT_FROM_LEAVE"; TextUtils.equals
		 // also handles a null "from".
		 boolean showFinishBtn = true;

		if (getIntent().hasExtra("from")) {
			from = getIntent().getStringExtra("from");
			if (TextUtils.equals(from, "SELECT_FROM_LEAVE")) {
				showFinishBtn = false;

			} else {
				showFinishBtn = true;
			}

		}

		// Stays null when hidden, and setActionBar then gets null for that slot.
		ActionBarUtil.ActionBarContains more = null;
		if (showFinishBtn) {
			more = new ActionBarUtil.ActionBarContains("完成",
					-1);
			more.setListener(new ActionBarUtil.ClickListener() {

				@Override
				public void clickActionBarItem() {

					// While getDeptStatusEnd() is false no task starts; a toast asks the user to
					// wait.
					if (factoryFragment.getDeptStatusEnd()) {

						new AsyncTaskLoad(SelectContactsActivity.this)
								.execute(FINISH);
					} else {
						Toast.makeText(SelectContactsActivity.this,
								"正在努力保存数据，请稍后操作~", Toast.LENGTH_SHORT).show();
					}

				}
			});
		}

		ActionBarUtil.setActionBar(this, home, title, more);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the checked users held in PackageData however the screen is closed.
		PackageData.restCheckedUsers(this);
	}

	/**
	 * 用户在群选项-选择群聊人员完成后操作
	 */
	private void createMembers(Context context) {
		// Every result carries selectDepts and groupName; the single-contact extras are added only
		// in the case below.
		Intent data = new Intent();
		data.putExtra("selectDepts", factoryFragment.allCheckedUsrs);

		//如果只勾选一个联系人----单人聊天需显示对方的VOIP号码与部门
		if ((factoryFragment.allCheckedUsrs.size() == 2)
				&& !cancelLoginUser) {
			data.putExtra("groupId", factoryFragment.singleCheckDept.getUser_mobile());
			data.putExtra("voip", factoryFragment.singleCheckDept.getExt_ext_num());
			data.putExtra("depart", factoryFragment.singleCheckDept
					.getDepart_name());
			data.putExtra("phone", factoryFragment.singleCheckDept
					.getUser_mobile());
			data.putExtra("title", factoryFragment.singleCheckDept
					.getUser_name());
			data.putExtra("person_id",
					factoryFragment.singleCheckDept.getUser_id());
		}

		data.putExtra("groupName", factoryFragment.groupName);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed in both branches, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (PackageData.getDataEnd()) {
				new AsyncTaskLoad(this).execute(BACK);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class AsyncTaskLoad extends AsyncTask<Integer, Void, Integer> {

		private Context context;

		public AsyncTaskLoad(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			int code = params[0];

			switch (code) {
			case BACK:
                // BACK resets the fragment's checks in the background only when "from" is
                // "MESSAGEMULTIESENDER".
                if (TextUtils.equals(from , "MESSAGEMULTIESENDER")){
                    factoryFragment.resetBlueChecked();
                }

				break;

			case FINISH:
				// FINISH collects checked users starting from the child departments mapped to
				// PackageData.nodeDept's id.
				factoryFragment.getCheckedUsers(PackageData.childDepts
						.get(PackageData.nodeDept.getDept_id()),
						cancelLoginUser);
				break;
			default:
				break;
			}

			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			switch (result) {
			case BACK:
				finish();
				break;
			case FINISH:
				// Thresholds differ: with cancelLoginUser true, one checked entry returns a
				// result; with it false, the same single entry gives the "nothing selected" toast.
				if (cancelLoginUser) {
					if (factoryFragment.allCheckedUsrs.size() == 0) {
						Toast.makeText(SelectContactsActivity.this, "未选择任何成员",
								Toast.LENGTH_LONG).show();
						factoryFragment.allCheckedUsrs.clear();
					} else {
						createMembers(context);
					}
				} else {
					if (factoryFragment.allCheckedUsrs.size() <= 1) {
						Toast.makeText(SelectContactsActivity.this, "未选择任何成员",
								Toast.LENGTH_LONG).show();
						factoryFragment.allCheckedUsrs.clear();
					} else {
						createMembers(context);
					}

				}
				break;

			default:

				break;
			}

		}

	}
}
