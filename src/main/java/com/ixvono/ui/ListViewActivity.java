/*
 * Shows one paged, pull-to-refresh list of workflow records, chosen by the int "flag" extra: the
 * user's own leave, trip or reimbursement applications, approvals (waiting or finished), or a trip
 * record to link. ThirdInitAction reads and checks the flag, and setheadStyle then sets workType
 * and the header and loads the first page. getList hands off to getApplyList or getApproveList.
 * Both post JSON through GetApproveManager and merge the rows into the shared datas list, paged by
 * the page counter. Detail and new-application screens are started for a result, and a RESULT_OK
 * return reloads page 1. In select mode the header button instead returns the chosen record to the
 * caller.
 */
package com.ixvono.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvono.adapter.ApplyListAdapter;
import com.ixvono.base.BaseActivity;
import com.ixvono.base.Constants;
import com.ixvono.model.ApplyInfo;
import com.ixvono.model.Processor;
import com.ixvono.model.User;
import com.ixvono.net.base.INetJSONObjectCallback;
import com.ixvono.net.manager.GetApproveManager;
import com.ixvono.ui.evection.EvectionHistoryActivity;
import com.ixvono.ui.evection.NewEvectionActivity;
import com.ixvono.ui.leave.LeaveHistoryActivity;
import com.ixvono.ui.leave.NewLeaveActivity;
import com.ixvono.ui.reimburse.NewReimburseActivity;
import com.ixvono.ui.reimburse.ReimburseHistoryActivity;
import com.ixvono.utils.ParseJson;
import com.ixvono.utils.TimeUtil;
import com.ixvono.view.HeaderView;
import com.ixvono.view.XListView;
import com.ixbenex.cloudphone.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对应请假、出差、报销功能的List
 */
public class ListViewActivity extends BaseActivity {

	/**
	 * Flag values are distinct powers of two, so FLAG_SELECT | FLAG_EVECTION_LIST is 18, a value
	 * no single flag has. Every switch here uses that sum as its own case, the mode for choosing a
	 * related trip record.
	 */
	public static final int FLAG_HOLIDAY_LIST = 1;//请假列表
	public static final int FLAG_EVECTION_LIST = 2;//出差列表
	public static final int FLAG_REIMBURSE_LIST = 4;//报销列表
	public static final int FLAG_APPROVE_LIST = 8;//待审批列表
	public static final int FLAG_SELECT = 16;//待选择列表

	/**
	 * Request code for every detail or new-application screen started from here. onActivityResult
	 * reloads page 1 only when this code comes back with RESULT_OK.
	 */
	private static final int BACK_REFRESH_REQUEST_CODE = 1;//从申请结果详情回退，刷新数据
	/**
	 * A response with fewer rows than this is taken as the last page and turns pull-to-load-more
	 * off.
	 */
	private static final int PAGESIZE = 10;//显示列表的个数

	/**
	 * Read from the "flag" extra in ThirdInitAction and checked by every switch in this class; -1
	 * means no valid flag was given.
	 */
	private int flag = -1;//决定加载那个List
	/**
	 * Sent as flowType in apply-list requests and as flowStatus in approval requests. In approval
	 * mode, onHeadRadioCheck sets "1" for the waiting tab and "2" for the finished tab.
	 */
	private String workType;//决定请求的Flow的类型
	private User user;//用户信息

	private final int WAIT_RADIOBTN = 1;//等待审核
	private final int FINISH_RADIOBTN = 2;//审批完成
	/**
	 * Holds WAIT_RADIOBTN or FINISH_RADIOBTN. An approval response is dropped if this has changed
	 * since its request was sent.
	 */
	private int radioBtn = 1;//决定RadioBtn的选择类型
	/**
	 * One-based page index: reset to 1 on refresh, raised before a load-more request, and stepped
	 * back when that request fails.
	 */
	private int page = 1;//决定查询列表的那一页
	/**
	 * Set only in select mode; setItemChecked marks the row whose workflow id equals it.
	 */
	private String bills_workFlowId;
	private final String TAG = "ListViewActivity";

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_listview);
	}

	private XListView listView;
	private TextView listViewEmptyHint;
	/**
	 * One list shared with the adapter: a page-1 response replaces its contents, later pages
	 * append to it.
	 */
	private ArrayList<ApplyInfo> datas = new ArrayList<ApplyInfo>();
	private ApplyListAdapter adapter;

	@Override
	protected void FirstInitViews() {
		listView = (XListView) findViewById(R.id.listView);
		listViewEmptyHint = (TextView) findViewById(R.id.listViewEmptyHint);
	}

	@Override
	protected void SecondInitEvents() {
		//单个itemView的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemOnclick(position);
			}
		});
		//下拉刷新，上拉加载更多
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Load-more stays off until the page-1 response decides whether more pages exist.
				page = 1;
				listView.setPullLoadEnable(false);
				getList(radioBtn, false);
			}

			@Override
			public void onLoadMore() {
				page++;
				getList(radioBtn, false);
			}
		});
		listViewEmptyHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty hint retries from page 1 with a progress dialog.
				page = 1;
				getList(radioBtn, true);
			}
		});
	}

	/**
	 * 单个Item的点击事件
	 * @param position 点击的位置，position需要-1
	 */
	private void itemOnclick(int position) {
		// The click position is one ahead of the index in datas, so clicking position 3 opens
		// datas.get(2).
		switch (flag) {
			case FLAG_HOLIDAY_LIST://请假列表
				// Own-application lists copy their workType into the record before passing it on,
				// so the flowType extra matches the list being shown.
				datas.get(position - 1).setWorkflowType(workType);
				startApplyResultActivity(1, LeaveHistoryActivity.class, datas.get(position - 1));
				break;
			case FLAG_EVECTION_LIST://出差列表
				datas.get(position - 1).setWorkflowType(workType);
				startApplyResultActivity(1, EvectionHistoryActivity.class, datas.get(position - 1));
				break;
			case FLAG_REIMBURSE_LIST://报销列表
				datas.get(position - 1).setWorkflowType(workType);
				startApplyResultActivity(1, ReimburseHistoryActivity.class, datas.get(position - 1));
				break;

			case FLAG_APPROVE_LIST://审批列表
				// Approval records carry their own workflow type: "1", "2" and "3" open the leave,
				// trip and reimbursement screens, with from set to 2 for finished and 3 for
				// waiting. Any other type opens nothing.
				if (radioBtn == FINISH_RADIOBTN) {//审核完成的列表
					Log.i(TAG, "itemOnclick:FINISH_RADIOBTN ");
					if ("1".equals(datas.get(position - 1).getWorkflowType())) {
						startApplyResultActivity(2, LeaveHistoryActivity.class, datas.get(position - 1));
					} else if ("2".equals(datas.get(position - 1).getWorkflowType())) {
						startApplyResultActivity(2, EvectionHistoryActivity.class, datas.get(position - 1));
					} else if ("3".equals(datas.get(position - 1).getWorkflowType())) {
						startApplyResultActivity(2, ReimburseHistoryActivity.class, datas.get(position - 1));
					}
				} else {	//等待审核的列表
					Log.i(TAG, "itemOnclick: WAIT_RADIOBTN");
					if ("1".equals(datas.get(position - 1).getWorkflowType())) {
						startApplyResultActivity(3, LeaveHistoryActivity.class, datas.get(position - 1));
					} else if ("2".equals(datas.get(position - 1).getWorkflowType())) {
						startApplyResultActivity(3, EvectionHistoryActivity.class, datas.get(position - 1));
					} else if ("3".equals(datas.get(position - 1).getWorkflowType())) {
						startApplyResultActivity(3, ReimburseHistoryActivity.class, datas.get(position - 1));
					}
				}
				break;
			// Select mode opens the trip record with plain startActivity, so coming back from it
			// never triggers the reload in onActivityResult.
			case FLAG_SELECT | FLAG_EVECTION_LIST://选择关联的出差单据
				ApplyInfo info = datas.get(position - 1);
				Intent intent = new Intent(ListViewActivity.this, EvectionHistoryActivity.class);
				intent.putExtra("from", 1);//申请结果列表
				intent.putExtra("companyId", Constants.user.getCompanyId());
				intent.putExtra("flowId", info.getWorkflowId());
				intent.putExtra("name", info.getLauncherName());
				intent.putExtra("flowType", "2");
				startActivity(intent);

		}
	}

	//启动结果列表
	private void startApplyResultActivity(int from, Class clazz, ApplyInfo info) {
		Intent intent = new Intent(ListViewActivity.this, clazz);
		intent.putExtra("from", from);
		intent.putExtra("companyId", Constants.user.getCompanyId());
		intent.putExtra("flowId", info.getWorkflowId());
		intent.putExtra("name", info.getLauncherName());
		intent.putExtra("flowType", info.getWorkflowType());
		startActivityForResult(intent, BACK_REFRESH_REQUEST_CODE);
	}


	@Override
	protected void ThirdInitAction() {

		//获取数据
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", -1);

		// In the four single-flag modes, the user extras build a new User that replaces the global
		// Constants.user. Select mode leaves Constants.user as it is and reads a Parcelable "User"
		// later, in setheadStyle.
		if (flag == FLAG_HOLIDAY_LIST || flag == FLAG_EVECTION_LIST || flag == FLAG_REIMBURSE_LIST || flag == FLAG_APPROVE_LIST) {
			String mobile = intent.getStringExtra("UserMobile");
			String name = intent.getStringExtra("UserName");
			String companyId = intent.getStringExtra("CompanyId");
			String userId = intent.getStringExtra("UserId");
			User userTemp = new User(mobile, name, companyId, userId);
			Constants.user = userTemp;
		}
		user = Constants.user;
		// Any other flag, including -1 when the extra is missing, throws before the header is set
		// up or a request is sent.
		if (flag != FLAG_HOLIDAY_LIST && flag != FLAG_EVECTION_LIST && flag != FLAG_REIMBURSE_LIST && flag != FLAG_APPROVE_LIST && flag != (FLAG_SELECT | FLAG_EVECTION_LIST)) {
			throw new IllegalArgumentException("Intent.putExtra('flag',flag),flag is FLAG_HOLIDAY_LIST,FLAG_EVECTION_LIST,FLAG_REIMBURSE_LIST or FLAG_APPROVE_LIST,flag=" + flag);
		}

		setheadStyle();
		// Blank until the first response, so the empty view shows no hint while loading.
		listViewEmptyHint.setText("");
		listView.setPullLoadEnable(true);//读取更多的功能加载
		listView.setEmptyView(listViewEmptyHint);
	}

	/**
	 * 设置Head的样式
	 */
	private void setheadStyle() {
		//标题处理
		initHeaderView(R.id.devices_title_view);

		// Each case sets workType before getList, since the request body reads it.
		switch (flag) {
			case FLAG_HOLIDAY_LIST:
				workType = "1";
				getHead().setStytle(HeaderView.HeaderStyle.BACK_TITLE_BTN, "请假申请", "新建");
				getList(radioBtn, true);
				break;
			case FLAG_EVECTION_LIST:
				workType = "2";
				getHead().setStytle(HeaderView.HeaderStyle.BACK_TITLE_BTN, "出差申请", "新建");
				getList(radioBtn, true);
				break;

			case FLAG_REIMBURSE_LIST:

				workType = "3";
				getHead().setStytle(HeaderView.HeaderStyle.BACK_TITLE_BTN, "报销申请", "新建");
				getList(radioBtn, true);
				break;
			case FLAG_APPROVE_LIST:
				// Approval mode opens on the waiting tab (radioBtn 1), so workType starts at the
				// waiting status "1".
				workType = "1";
				getHead().setStytle(HeaderView.HeaderStyle.BACK_RADIO, null);
				getList(radioBtn, true);
				break;
			case FLAG_SELECT | FLAG_EVECTION_LIST:
				workType = "2";
				getHead().setStytle(HeaderView.HeaderStyle.BACK_TITLE_BTN, "关联单据", "完成");
				Intent intent = getIntent();
				// Replaces user for this screen. getApplyList falls back to Constants.user if this
				// extra gives null.
				user = intent.getExtras().getParcelable("User");
				bills_workFlowId = intent.getExtras().getString("workFlowId");
				getList(radioBtn, true);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BACK_REFRESH_REQUEST_CODE && resultCode == RESULT_OK) {
			page = 1;
			getList(radioBtn, true);
		}
	}

	@Override
	public void onHeadClick(int id) {
		// 申请按钮
		if (id == R.id.headRightBtn) {
			// The right header button starts a new application of the list's type, or in select
			// mode confirms the choice.
			switch (flag) {
				case FLAG_HOLIDAY_LIST:
					getApprover("1", NewLeaveActivity.class);
					break;
				case FLAG_EVECTION_LIST:
					getApprover("2", NewEvectionActivity.class);
					break;
				case FLAG_REIMBURSE_LIST:
					getApprover("3", NewReimburseActivity.class);
					break;
				case FLAG_SELECT | FLAG_EVECTION_LIST:
					// Without an adapter or a selected row, a toast is shown and the screen stays
					// open.
					ApplyInfo temp = adapter == null ? null : adapter.getSelecteIndex();
					if (temp == null) {
						showToast("请选择关联单据");
						break;
					}
					// The result reuses the launching intent, adding the workflow id as "receipt"
					// and the serial number as a string.
					Intent intent = getIntent();
					intent.putExtra("receipt", temp.getWorkflowId());
					intent.putExtra("SerialNumber", String.valueOf(temp.getSerialNumber()));
					setResult(RESULT_OK, intent);//设置返回数据
					finish();

			}
		}
	}

	@Override
	public void onHeadRadioCheck(int id, boolean isChecked) {
		// Only the checked event acts, so the unchecked event of the other button changes nothing.
		// Each tab switch resets to page 1 and reloads with a dialog.
		if (id == R.id.waitForApproval && isChecked) {
			workType = "1";
			radioBtn = WAIT_RADIOBTN;
			page = 1;
			getList(radioBtn, true);
		} else if (id == R.id.finishApproval && isChecked) {
			workType = "2";
			radioBtn = FINISH_RADIOBTN;
			page = 1;
			getList(radioBtn, true);
		}
	}

	/**
	 * Looks up the approver for the given flow type, then opens clazz with that Processor in the
	 * bundle. The progress dialog is closed in all three callbacks.
	 */
	private void getApprover(String type, final Class clazz) {
		showNoTitleProgressDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("launcherMobile", user.getMobile());
			jsonObject.put("flowType", type);
			jsonObject.put("companyId", Constants.user.getCompanyId());
			Log.i(TAG, "getApprover: " + jsonObject.toString());
			GetApproveManager.getApprover(jsonObject.toString(), new INetJSONObjectCallback() {
				@Override
				public void onComplete(JSONObject result, JSONObject data) {
					// The new-application screen is started for a result, so finishing it with
					// RESULT_OK reloads this list.
					Processor processor = ParseJson.parseJson2Object(data.toString(), Processor.class);
					Intent intent = new Intent(ListViewActivity.this, clazz);
					Bundle bundle = new Bundle();
					bundle.putParcelable("data", processor);
					intent.putExtras(bundle);
					startActivityForResult(intent, BACK_REFRESH_REQUEST_CODE);
					closeProgressDialog();
				}

				@Override
				public void onFailed(JSONObject result, String errMsg) {
					closeProgressDialog();
					Log.e(TAG, "onFailed: " + errMsg);
					showToast(errMsg);
				}

				@Override
				public void onError(Exception exception) {
					closeProgressDialog();
					Log.e(TAG, "onError: " + exception.getMessage());
					showToast("网络错误");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The three single-flag modes and select mode share getApplyList; whichRadioBtn matters only
	 * in approval mode.
	 */
	private void getList(int whichRadioBtn, boolean showProgressDialog) {
		switch (flag) {
			case FLAG_HOLIDAY_LIST:
			case FLAG_EVECTION_LIST:
			case FLAG_REIMBURSE_LIST:
			case FLAG_SELECT | FLAG_EVECTION_LIST:
				if (showProgressDialog) showNoTitleProgressDialog();
				getApplyList();
				break;
			case FLAG_APPROVE_LIST:
				if (showProgressDialog) showNoTitleProgressDialog();
				getApproveList(whichRadioBtn);
				break;
		}
	}

	//获取审批列表数据
	private void getApproveList(final int type) {
		// Paging values are sent as strings here, while getApplyList sends them as numbers.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("currProcessorMobile", user.getMobile());
			jsonObject.put("companyId", Constants.user.getCompanyId());
			jsonObject.put("flowStatus", workType);
			jsonObject.put("currentPage", page + "");
			jsonObject.put("pageSize", "10");
			if (flag == (FLAG_SELECT | FLAG_EVECTION_LIST)) {
				jsonObject.put("isExpensed", 0);
			}
			Log.i(TAG, "getApproveList: " + jsonObject.toString());
			GetApproveManager.getWorkFlow(jsonObject.toString(), new INetJSONObjectCallback() {
				@Override
				public void onComplete(JSONObject result, JSONObject data) {
					try {
						// type is the tab that was active when the request was sent. Returning
						// here also skips the refresh stop and dialog close below, leaving them to
						// the newer request's callback.
						if (type != radioBtn) {
							return;
						}
						ArrayList<ApplyInfo> temp;

						temp = ParseJson.parseJson2List(data.getString("list"), ApplyInfo.class);

						Log.i(TAG, "onComplete: " + temp);
						// A null list means no rows: page 1 empties the list and load-more is
						// turned off. For a non-null list, 7 rows (fewer than 10) turns load-more
						// off, while a full 10 keeps it on.
						if (temp == null) {//刷新没有数据
							if (page == 1) {datas.clear();}
							listView.setPullLoadEnable(false);
						} else {//刷新回来的数据
							if (temp.size() < PAGESIZE) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							if (page == 1) {datas.clear();}
							datas.addAll(temp);
						}
						//显示数据
						if (adapter == null) {
							adapter = new ApplyListAdapter(datas, ListViewActivity.this, flag);
							listView.setAdapter(adapter);
						} else adapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after both a successful parse and a JSONException, so the pull
					// indicators always stop.
					listView.setRefreshTime(TimeUtil.getFormatTime(new Date().getTime(), "yyyy-MM-dd HH:mm:ss"));
					//结束Xlistview的刷新
					listView.stopLoadMore();
					listView.stopRefresh();
					// Set only after a load finishes, so this text appears only when a finished
					// load left no rows.
					listViewEmptyHint.setText("没有申请数据\n点击我更新数据哦");
					closeProgressDialog();
				}

				@Override
				public void onFailed(JSONObject result, String errMsg) {
					Log.e(TAG, "onFailed: " + errMsg);
					listView.stopLoadMore();
					listView.stopRefresh();
					closeProgressDialog();
					listViewEmptyHint.setText(errMsg + ",点击请重试");
					// The page steps back only if the tab is unchanged: a failed load-more from
					// page 2 to 3 returns page to 2, and the next pull asks for page 3 again.
					if (type == radioBtn && page > 1) page--;
				}

				@Override
				public void onError(Exception exception) {
					Log.e(TAG, "onError: " + exception.getMessage());
					listView.stopLoadMore();
					listView.stopRefresh();
					closeProgressDialog();
					if (type == radioBtn && page > 1) page--;
					listViewEmptyHint.setText("网络错误,点击请重试");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first row whose id matches is marked and the search stops. The adapter already exists
	 * whenever this is called.
	 */
	private void setItemChecked() {
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getWorkflowId().equals(bills_workFlowId)) {
				datas.get(i).setSelected(true);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	//获取申请列表数据
	private void getApplyList() {

		JSONObject jsonObject = new JSONObject();
		try {
			// Fallback for select mode when the "User" extra was missing.
			if (user == null) user = Constants.user;
			jsonObject.put("createrMobile", user.getMobile());
			jsonObject.put("companyId", Constants.user.getCompanyId());
			jsonObject.put("flowType", workType);
			if (flag == (FLAG_SELECT | FLAG_EVECTION_LIST)) {
				jsonObject.put("isExpensed", 0);
			}
			jsonObject.put("currentPage", page);
			jsonObject.put("pageSize", PAGESIZE);
			GetApproveManager.getApplyList(jsonObject.toString(), new INetJSONObjectCallback() {
				@Override
				public void onComplete(JSONObject result, JSONObject data) {
					try {
						ArrayList<ApplyInfo> temp = ParseJson.parseJson2List(data.getString("flowList"), ApplyInfo.class);

						if (temp == null) {//刷新没有数据
							if (page == 1) {datas.clear();}
							listView.setPullLoadEnable(false);
						} else {//刷新回来的数据
							if (temp.size() < PAGESIZE) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							if (page == 1) {datas.clear();}
							datas.addAll(temp);
						}
						//显示数据
						if (adapter == null) {
							adapter = new ApplyListAdapter(datas, ListViewActivity.this, flag);
							listView.setAdapter(adapter);
						} else adapter.notifyDataSetChanged();

						// After each select-mode load, the record chosen earlier is marked again
						// if it is among the loaded rows.
						if (flag == (FLAG_SELECT | FLAG_EVECTION_LIST)) {
							setItemChecked();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					listView.setRefreshTime(TimeUtil.getFormatTime(new Date().getTime(), "yyyy-MM-dd HH:mm:ss"));
					//结束Xlistview的刷新
					listView.stopLoadMore();
					listView.stopRefresh();
					listViewEmptyHint.setText("没有申请数据\n点击我更新数据哦");
					closeProgressDialog();
				}

				@Override
				public void onFailed(JSONObject result, String errMsg) {
					Log.e(TAG, "onFailed: " + errMsg);
					listView.stopLoadMore();
					listView.stopRefresh();
					closeProgressDialog();
					// No tab check on this path, since apply lists have no tabs; any failed
					// load-more steps the page back.
					if (page > 1) page--;
					listViewEmptyHint.setText(errMsg + ",点击请重试");
				}

				@Override
				public void onError(Exception exception) {
					Log.e(TAG, "onError: " + exception.getMessage());
					listView.stopLoadMore();
					listView.stopRefresh();
					closeProgressDialog();
					if (page > 1) page--;
					listViewEmptyHint.setText("网络错误,点击请重试");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
