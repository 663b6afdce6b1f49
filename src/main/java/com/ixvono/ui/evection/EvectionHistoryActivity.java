/*
 * Shows the details of one business trip approval and lets the user reapply from it.
 * FirstInitViews2 looks up seven text views, and the binder fills the other two in onCreate.
 * initData then copies fields from the result's flow info into all nine views, so both lookups
 * must have run first. addNewApply shows a progress dialog, fetches an approver, and opens
 * NewEvectionActivity with the old result and the parsed approver.
 */
package com.ixvono.ui.evection;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvono.model.ApplyInfo;
import com.ixvono.model.ApproveResult;
import com.ixvono.model.Processor;
import com.ixvono.net.base.INetJSONObjectCallback;
import com.ixvono.ui.HistoryActivity;
import com.ixvono.utils.ParseJson;
import com.ixvono.utils.TimeUtil;
import com.ixvono.view.HeaderView;
import com.ixbenex.cloudphone.R;

import org.json.JSONObject;

/**
 * 出差审批详细信息界面
 */
public class EvectionHistoryActivity extends HistoryActivity {
	private String TAG = "EvectionHistoryActivity";
	/**
	 * These are found by id in FirstInitViews2, unlike the two annotated fields below.
	 */
	private TextView No, department, address, startTime, endTime,
			feeToDepartment, duration;
	/**
	 * The annotated fields are package-visible because the binder in the same package assigns them
	 * directly.
	 */
	@Bind(R.id.tv_evection)
	TextView tvEvection;
	@Bind(R.id.tv_evection_reason)
	TextView tvEvectionReason;

	/**
	 * 1）初始化控件
	 */
	@Override
	protected void FirstInitViews2() {
		No = (TextView) findViewById(R.id.No);
		department = (TextView) findViewById2(R.id.department);
		address = (TextView) findViewById2(R.id.address);
		startTime = (TextView) findViewById2(R.id.startTime);
		endTime = (TextView) findViewById2(R.id.endTime);
		feeToDepartment = (TextView) findViewById2(R.id.feeToDepartment);
		duration = (TextView) findViewById2(R.id.duration);
	}

	/**
	 * 2)添加监听事件
	 */
	@Override
	protected void SecondInitEvents2() {
	}

	/**
	 * 3)执行
	 */
	@Override
	protected void ThirdInitAction2() {
		// The title joins the inherited name with a fixed suffix, so a null name shows as "null".
		getHead().setStytle(HeaderView.HeaderStyle.BACK_TITLE,
				name + "的出差");
	}

	/**
	 * 4）获取页面布局
	 */
	@Override
	protected int getLayout() {
		return R.layout.evectionhistory_content;
	}

	/**
	 * 5)初始化参数
	 */
	@Override
	protected void initData(ApproveResult resultObject) {
		ApplyInfo applyInfo = resultObject.getFlowInfo();
		No.setText(applyInfo.getSerialNumber());
		department.setText(applyInfo.getDepartName());
		address.setText(applyInfo.getBusinesstripAddr());
		// 加载出差开始时间和结束时间
		startTime.setText(TimeUtil.getFormatTime(applyInfo.getBeginTime(),
				"yyyy-MM-dd"));
		// Both dates are formatted to yyyy-MM-dd, so any time of day is not shown.
		endTime.setText(TimeUtil.getFormatTime(applyInfo.getEndTime(),
				"yyyy-MM-dd"));
		feeToDepartment.setText(applyInfo.getFeeDepartName());
		// 时间控件：单位是天和小时
		StringBuilder durationStr = new StringBuilder();
		// Each part is added only if present. For example, days "2" and hours "4" give "2天4小时",
		// hours alone gives "4小时", and neither leaves the view empty.
		if (!TextUtils.isEmpty(applyInfo.getDaysCount())) {
			durationStr.append(applyInfo.getDaysCount()).append("天");
		}
		if (!TextUtils.isEmpty(applyInfo.getHoursCount())) {
			durationStr.append(applyInfo.getHoursCount()).append("小时");
		}
		duration.setText(durationStr.toString());
		//出差人和出差的原因
		tvEvection.setText(applyInfo.getLauncherName());
		tvEvectionReason.setText(applyInfo.getReason());
	}

	/**
	 * 6)编写RadioButton点击事件
	 */
	@Override
	public void onHeadRadioCheck(int title, boolean checked) {
		
	}

	/**
	 * 7）编写上面点击按钮事件
	 */
	@Override
	public void onHeadClick(int id) {
		
	}

	/**
	 * 8）添加新的审批单
	 */
	@Override
	public void addNewApply(final ApproveResult resultObject) {
		showNoTitleProgressDialog();
		// Every callback path closes the dialog opened just above, so none leaves it showing.
		getApprover("2", new INetJSONObjectCallback() {

			public void onFailed(final JSONObject result,
					final String errorInfo) {
				showToast(errorInfo);
				closeProgressDialog();
			}

			public void onError(final Exception error) {
				// Transport errors show a fixed message, while onFailed shows the server's error
				// text.
				showToast("网络错误");
				closeProgressDialog();
			}

			public void onComplete(JSONObject result, JSONObject list) {
				// Only the list object is parsed into the Processor; the result object is not
				// read.
				Processor processor = ParseJson.parseJson2Object(
						list.toString(), Processor.class);
				Intent intent = new Intent(EvectionHistoryActivity.this,
						NewEvectionActivity.class);
				Bundle bundle = new Bundle();
				// The old result goes under "approveInfo" and the approver under "data";
				// NewEvectionActivity must read these same keys.
				bundle.putSerializable("approveInfo", resultObject);
				bundle.putParcelable("data", processor);
				intent.putExtras(bundle);
				closeProgressDialog();
				// The request code lets the result of the new application be told apart when it
				// returns.
				startActivityForResult(intent, APPLY_AGAIN_REQUEST_CODE);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding comes after super.onCreate, because the lookups need the layout to be in place.
		ButterKnife.bind(this);

	}

}
