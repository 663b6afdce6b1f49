/*
 * Shows the details of one approval workflow item and lets the viewer act on it: revoke it, apply
 * again, approve or reject it, and choose a next approver. BaseActivity's hooks run in a fixed
 * order. getView binds the widgets, sets up pull-to-refresh and inflates the subclass body. init
 * then reads and checks the intent extras, and getHistory requests the detail from the server. The
 * "from" extra sets the viewer's role: 1 for the user's own application, 2 for one already
 * approved, and 3 for the view where the user may be the pending approver. The parsed response is
 * kept in resultObject and drawn by setData into a status header and a vertical list of
 * ProcessorView rows. After a later action succeeds, the code updates those rows in place instead
 * of reloading.
 */
package com.ixvono.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvono.base.BaseActivity;
import com.ixvono.base.Constants;
import com.ixvono.dialog.CustomAlertDialog;
import com.ixvono.model.ApplyInfo;
import com.ixvono.model.ApproveResult;
import com.ixvono.model.Processor;
import com.ixvono.net.base.INetJSONObjectCallback;
import com.ixvono.net.manager.AgreeApplyManager;
import com.ixvono.net.manager.CancelFlowManager;
import com.ixvono.net.manager.GetApproveManager;
import com.ixvono.utils.ParseJson;
import com.ixvono.utils.StringUtil;
import com.ixvono.utils.TimeUtil;
import com.ixvono.view.ChamferNetworkImageView;
import com.ixvono.view.PopWindow;
import com.ixvono.view.ProcessorView;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.FactoryActivity;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.util.MethodUtil;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the body layout for one flow type, fill it from the parsed result in initData,
 * and build a new application in addNewApply.
 */
public abstract class HistoryActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Read from the intent's "name" extra in init; it is kept only for subclasses.
	 */
	protected String name;

	private LinearLayout childContentLayout;
	private View content;
	private View bottomLayout;
	private View approveLayout;
	private Button agreeBtn;
	private Button rejectBtn;
	private Button revokeOrAgain;
	/**
	 * The subclass body, inflated from getLayout() into childContentLayout; findViewById2 looks up
	 * views inside it.
	 */
	private View childContent;
	private LinearLayout auditorsLayout;
	private View addApporverLayout;
	private EditText remarks;
	private TextView proposerName;
	private ChamferNetworkImageView proposerHead;
	private TextView examineStatus;
	private ImageView resultImg;
	private String companyId;
	private String flowId;
	private String workType;
	/**
	 * Stays at -1 when the intent has no "from" extra, and init rejects that value.
	 */
	private int from;
	/**
	 * The last parsed server detail, which stays null until the first load completes; cancelFlow,
	 * agreeApply, rejectApply, getApprover and onClick all read it, so those actions need loaded
	 * data.
	 */
	private ApproveResult resultObject;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * The single extra row for the chosen next approver; auditorLayoutAddView resets it to null,
	 * and addNextAuditor creates it again when needed.
	 */
	private ProcessorView newProcessorView;
	private PopWindow popWindow;
	/**
	 * The next approver, either picked by the user or preset by the server; agreeApply sends its
	 * mobile number as processorMobile.
	 */
	private Processor nextProcesser;
	/**
	 * Holds revoke or again and decides what revokeOrAgain does on click; setData and
	 * auditorLayoutAddView both write it.
	 */
	private int revokeOrAgainType;
	private final int revoke = 2;
	private final int again = 3;
	/** Subclasses start the new application for "再次申请" with this code. */
	protected static final int APPLY_AGAIN_REQUEST_CODE = 6;
	
	
	private String TAG="HistoryActivity";
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_history);
	}

	@Override
	protected void FirstInitViews() {
		// Views are bound here, before init runs, so startActivityFrom can hide bottomLayout.
		getView();
	}

	@Override
	protected void SecondInitEvents() {
		revokeOrAgain.setOnClickListener(this);
		agreeBtn.setOnClickListener(this);
		rejectBtn.setOnClickListener(this);
		addApporverLayout.setOnClickListener(this);
	}

	@Override
	protected void ThirdInitAction() {
		init();
		// This call only starts the request; setData and the subclass's initData run later, from
		// its callback.
		getHistory();//获取详情数据
		FirstInitViews2();
		SecondInitEvents2();
		ThirdInitAction2();
	}
	
	private void getView() {
		childContentLayout = (LinearLayout) findViewById(R.id.childContentLayout);
		content = findViewById(R.id.content);
		bottomLayout = findViewById(R.id.bottomLayout);
		approveLayout = findViewById(R.id.approveLayout);
		agreeBtn = (Button) findViewById(R.id.agreeBtn);
		rejectBtn = (Button) findViewById(R.id.rejectBtn);
		proposerHead = (ChamferNetworkImageView) findViewById(R.id.proposerHead);
		proposerName = (TextView) findViewById(R.id.proposerName);
		examineStatus = (TextView) findViewById(R.id.examineStatus);
		resultImg = (ImageView) findViewById(R.id.resultImg);
		auditorsLayout = (LinearLayout) findViewById(R.id.auditorLayout);
		addApporverLayout = findViewById(R.id.addApporverLayout);
		remarks = (EditText) findViewById(R.id.remarks);
		revokeOrAgain=(Button) findViewById(R.id.revokeOrAgain);
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout);
		 
		// A pull-down gesture calls onRefresh, which calls getHistory again.
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
		                android.R.color.holo_orange_light,
		                android.R.color.holo_red_light);
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		// Taken once, when the views are built, and captured for the layout listener below.
		final int windowHeight = metric.heightPixels;  // 屏幕高度（像素）  
		ViewTreeObserver vto=mSwipeLayout.getViewTreeObserver();
		// Runs after the first layout pass and then removes itself, so the trigger distance is set
		// only once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				 DisplayMetrics metrics = getResources().getDisplayMetrics();
				 // The trigger distance is the smaller of 40% of the screen height and (height /
				 // 3, in integer division) times density. For example, height 800 at density 1
				 // gives min(320, 266) = 266; height 1920 at density 3 gives min(768, 1920) = 768.
				 Float mDistanceToTriggerSync = Math.min(
			                (windowHeight * 0.4f),
			                windowHeight / 3 * metrics.density);
			        // Writes the private support-library field by reflection; if that field is
			        // missing, the exception is printed and the default distance stays.
			        try {
			            Field field = SwipeRefreshLayout.class
			                    .getDeclaredField("mDistanceToTriggerSync");
			            field.setAccessible(true);
			            field.setFloat(mSwipeLayout, mDistanceToTriggerSync);
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
			        ViewTreeObserver obs = mSwipeLayout.getViewTreeObserver();
			        // Below API 16 only the older removeGlobalOnLayoutListener name exists.
			        if (Build.VERSION.SDK_INT < 16) {
			            obs.removeGlobalOnLayoutListener(this);
			        } else {
			            obs.removeOnGlobalLayoutListener(this);
			        }
			}
		});
		// Inflated last, so findViewById2 already works when FirstInitViews2 runs.
		addChildContent();
	}

	private void init() {
		Intent intent = getIntent();
		companyId = intent.getStringExtra("companyId");
		flowId = intent.getStringExtra("flowId");
		workType = intent.getStringExtra("flowType");
		from = intent.getIntExtra("from", -1);
		name=intent.getStringExtra("name");
		initHeaderView(R.id.devices_title_view);
		Log.i(TAG, "init: "+companyId+";"+flowId+";"+workType+";"+from);
		// Any missing id or type, or a missing "from", throws out of init, so the screen cannot
		// start without all four values.
		if (TextUtils.isEmpty(companyId) || TextUtils.isEmpty(flowId)
				|| TextUtils.isEmpty(workType) || from == -1) {
			throw new InvalidParameterException();
		}
		startActivityFrom();
	}

	private void startActivityFrom() {
		Log.i(TAG, "startActivityFrom: "+from);
		// In role 2 the whole bottom action bar is hidden, so no approve, reject or remark input
		// is offered.
		if (from == 2) { // 我已审批
			bottomLayout.setVisibility(View.GONE);
		}
	}

	private void addChildContent() {
		// Inflated with no parent and then added to childContentLayout, which holds the subclass
		// body.
		childContent = getLayoutInflater().inflate(getLayout(), null);
		childContentLayout.addView(childContent);
	}

	protected abstract int getLayout();
	protected abstract void FirstInitViews2();
	protected abstract void SecondInitEvents2();
	protected abstract void ThirdInitAction2();
	
	/**
	 * Only valid after addChildContent has run, that is, inside the subclass hooks or later.
	 */
	protected View findViewById2(int id) {
		return childContent.findViewById(id);
	}

	@Override
	public void onHeadClick(int id) {
	}

	@Override
	public void onHeadRadioCheck(int id, boolean isChecked) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 5 is the approver picker, started from addApporverLayout or from the popup
		// menu. Picking yourself only shows a toast; any other pick becomes nextProcesser and is
		// shown as a pending row.
		if (requestCode == 5) { // 审批人
			if (resultCode == Activity.RESULT_OK) {
				// On RESULT_OK the picker is expected to return a Depart under "user"; data is
				// read without a null check.
				Depart user=(Depart) data.getSerializableExtra("user");
				if(TextUtils.equals(user.getUser_mobile(),Constants.user.getMobile())){
					showToast(getString(R.string.not_approver_self));
				}else{
					nextProcesser=new Processor();
					nextProcesser.setProcessorMobile(user.getUser_mobile());
					nextProcesser.setProcessorName(user.getUser_name());
					nextProcesser.setPhotoUrl(user.getUser_photourl());
					addNextAuditor(nextProcesser);
				}
			}
		}
		// A successful re-application is passed on, so the list behind refreshes.
		if (requestCode == APPLY_AGAIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
		}
	}

	/**
	 * Shows the content, lets the subclass fill its body, then sets the applicant header, the
	 * status text, the approver list and the role-specific buttons, in that order.
	 */
	private void setData(ApproveResult resultObject) {
		content.setVisibility(View.VISIBLE);
		initData(resultObject);
		ApplyInfo applyInfo = resultObject.getFlowInfo();
		ImageLoader.getInstance().displayImage(applyInfo.getPhotoUrl(),
				proposerHead, CPApplication.options);
		proposerName.setText(applyInfo.getLauncherName());
		if (applyInfo.getStatus() == 1) {
			examineStatus.setTextColor(getResources().getColor(
					R.color.gray_787878));
		} else if (applyInfo.getStatus() == 2) {
			examineStatus.setTextColor(getResources().getColor(
					R.color.theme_color));
			revokeOrAgain.setVisibility(View.GONE);
			// Clearing canWithdraw on the local object for status 2 makes later checks in
			// auditorLayoutAddView and onClick treat the flow as not revocable.
			resultObject.setCanWithdraw(0);
		} else if (applyInfo.getStatus() == 3) {
			examineStatus.setTextColor(getResources().getColor(R.color.red));
		}
		
		// In role 3, when the server's current processor is the user's own mobile number, the
		// approve and reject controls and the remark box are shown; otherwise the server's status
		// description is used.
		if (from == 3
				&& applyInfo.getCurrentProssor()
						.equals(Constants.user.getMobile())) {
			examineStatus.setTextColor(getResources()
					.getColor(R.color.gray_787878));
			examineStatus.setText("等待我审批");
			approveLayout.setVisibility(View.VISIBLE);
			remarks.setVisibility(View.VISIBLE);
		} else {
			examineStatus.setTextColor(getResources()
					.getColor(R.color.gray_787878));
			examineStatus.setText(applyInfo.getStatusDesc());
		}
		// Rebuilds the rows and resets nextProcesser and newProcessorView, so the role branches
		// below can add the next-approver row again from scratch.
		auditorLayoutAddView(resultObject);
		// For the user's own application, a rejection (status 3) offers "再次申请". A withdrawable
		// flow then overrides this with "撤销", because canWithdraw is checked last: status 3 with
		// canWithdraw 1 ends as revoke.
		if (from == 1) {
			if (2 == applyInfo.getStatus()) {
				resultImg.setImageResource(R.drawable.pass);
				resultImg.setVisibility(View.VISIBLE);
			} else if (3 == applyInfo.getStatus()) {
				resultImg.setImageResource(R.drawable.reject);
				resultImg.setVisibility(View.VISIBLE);
				revokeOrAgainType = again;
				revokeOrAgain.setText("再次申请");
				revokeOrAgain.setVisibility(View.VISIBLE);
			}
			if (resultObject.getCanWithdraw() == 1) {
				revokeOrAgain.setText("撤销");
				revokeOrAgain.setVisibility(View.VISIBLE);
				revokeOrAgainType = revoke;
			}
		} else if (from == 2) {
			if (2 == applyInfo.getStatus()) {
				resultImg.setImageResource(R.drawable.pass);
				resultImg.setVisibility(View.VISIBLE);
			} else if (3 == applyInfo.getStatus()) {
				resultImg.setImageResource(R.drawable.reject);
				resultImg.setVisibility(View.VISIBLE);
			}
			// Also hides any "再次申请" button that auditorLayoutAddView showed for a rejected row.
			revokeOrAgain.setVisibility(View.GONE);
		} else if (from == 3) {
			// True when the user's mobile number equals the flow's current processor; only that
			// user may see or pick a next approver.
			boolean isCurrentProccessor=applyInfo.getCurrentProssor().equals(Constants.user.getMobile());
			revokeOrAgain.setVisibility(View.GONE);
			if (2 == applyInfo.getStatus()) {
				approveLayout.setVisibility(View.GONE);
				remarks.setVisibility(View.GONE);
				resultImg.setImageResource(R.drawable.pass);
				resultImg.setVisibility(View.VISIBLE);
				examineStatus.setText(applyInfo.getStatusDesc());
				// Next-approver handling applies only to orderType 0; for any other order type,
				// addApporverLayout keeps its current visibility.
				if(applyInfo.getOrderType()==0){
					// A next processor preset by the server is shown as a row and hides the add
					// button; with none preset, only the current processor sees the add button.
					if (resultObject.getNextProcessor()!=null&&isCurrentProccessor) {
						addApporverLayout.setVisibility(View.GONE);
						nextProcesser = resultObject.getNextProcessor();
						addNextAuditor(resultObject.getNextProcessor());
					} else {
						if(!isCurrentProccessor){
							addApporverLayout.setVisibility(View.GONE);
						}else{
							addApporverLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			} else if (3 == applyInfo.getStatus()) {
				resultImg.setImageResource(R.drawable.reject);
				resultImg.setVisibility(View.VISIBLE);
				approveLayout.setVisibility(View.GONE);
				remarks.setVisibility(View.GONE);
				examineStatus.setText(applyInfo.getStatusDesc());
				addApporverLayout.setVisibility(View.GONE);
				if(applyInfo.getOrderType()==0){
					if (resultObject.getNextProcessor()!=null&&isCurrentProccessor) {
						nextProcesser = resultObject.getNextProcessor();
						addNextAuditor(resultObject.getNextProcessor());
					}
				}
			} else {
				if(applyInfo.getOrderType()==0){
					if (resultObject.getNextProcessor()!=null&&isCurrentProccessor) {
						addApporverLayout.setVisibility(View.GONE);
						nextProcesser = resultObject.getNextProcessor();
						addNextAuditor(resultObject.getNextProcessor());
					} else {
						if(!isCurrentProccessor){
							addApporverLayout.setVisibility(View.GONE);
						}else{
							addApporverLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Row 0 is always the applicant, marked as started or, for status 4, as revoked. Each later
	 * row follows flowStatus: 2 or 3 with flowResult 0 is rejected, 2 or 3 with any other result
	 * is agreed, and 1 is pending.
	 */
	private void auditorLayoutAddView(ApproveResult resultObject) {
		String timeFormat = "yyyy-MM-dd HH:mm";
		ArrayList<Processor> flowSeq = resultObject.getFlowSeq();
		int size;
		// A revoked flow (status 4) shows only the applicant row, which needs flowSeq to hold at
		// least one entry.
		if(resultObject.getFlowInfo().getStatus()==4){
			size=1;
		}else{
			size=flowSeq.size();
		}
		// Clearing first keeps a pull-to-refresh from adding the rows twice.
		auditorsLayout.removeAllViews();
		newProcessorView = null;
		nextProcesser = null;
		
		for (int i = 0; i < size; i++) {
			Processor pro = flowSeq.get(i);
			ProcessorView processorView = new ProcessorView(this);
			if (i == 0) {
				processorView.setAuditorStatusImgResource(R.drawable.pass_c);
				if (from == 1) {
					processorView.setTitle("我");
				} else {
					processorView.setTitle(pro.getProcessorName()+"的申请");
				}
				if(resultObject.getFlowInfo().getStatus()==4){
					processorView.setAuditorStatusColor(getResources().getColor(R.color.gray_787878));
					processorView.setAuditorStatus("已撤销");
				}else{
					processorView.setAuditorStatusColor(getResources().getColor(R.color.workflow_color));
					processorView.setAuditorStatus("发起申请");
				}
				processorView.setTime(TimeUtil.getFormatTime(pro.getUpdateTime(),
						timeFormat));
			} else {
				if (pro.getFlowStatus() == 2
						|| pro.getFlowStatus() == 3) {
					if (pro.getFlowResult() == 0) {
						processorView.setAuditorStatusImgResource(R.drawable.reject_c);
						processorView.setAuditorStatusColor(getResources().getColor(R.color.red));
						processorView.setAuditorStatus("已拒绝");
						// Any rejected row turns revokeOrAgain into "再次申请"; setData runs this
						// before its role branches, and those branches may hide the button again.
						revokeOrAgain.setVisibility(View.VISIBLE);
						revokeOrAgain.setText("再次申请");
						revokeOrAgainType=again;
					} else {
						processorView.setAuditorStatusImgResource(R.drawable.pass_c);
						processorView.setAuditorStatusColor(getResources().getColor(R.color.workflow_color));
						processorView.setAuditorStatus("已同意");
						// 如果不能撤销就是已审批
						if(resultObject.getCanWithdraw()==0){
							revokeOrAgain.setVisibility(View.GONE);
						}
					}
				}
				if (pro.getFlowStatus() == 1) {
					processorView.setAuditorStatusImgResource(R.drawable.wait_c);
					processorView.setAuditorStatusColor(getResources().getColor(R.color.gray_787878));
					processorView.setAuditorStatus("审批中");
				}
				processorView.setTitle(pro.getProcessorName());
				processorView.setTime(TimeUtil.getFormatTime(pro.getUpdateTime(),
						timeFormat));
			}
			processorView.setHeadUrl(pro.getPhotoUrl());
			if(!TextUtils.isEmpty(pro.getRemark())){
				processorView.setAuditorRemarks("备注: "+pro.getRemark());
			}
			// The tag holds the processor's mobile number, and findMyProcessorView matches rows by
			// it.
			processorView.setTag(pro.getProcessorMobile());
			auditorsLayout.addView(processorView);
		}
	}

	/**
	 * Reuses the single newProcessorView, so picking again replaces the shown approver instead of
	 * adding a row. Tapping the row opens a PopWindow anchored at agreeBtn; its pop_photogallery
	 * and pop_file items come back to onClick.
	 */
	private void addNextAuditor(Processor pro) {
		addApporverLayout.setVisibility(View.GONE);
		if (newProcessorView == null) {
			newProcessorView = new ProcessorView(this);
			newProcessorView.getHead();
			newProcessorView.getDeleteApprover();
			auditorsLayout.addView(newProcessorView);
		}
		newProcessorView
				.setAuditorStatusImgResource(R.drawable.wait_c);
		newProcessorView.setTitle(pro.getProcessorName());
		newProcessorView.setAuditorStatus("等待审批");
		newProcessorView
				.setAuditorStatusColor(getResources().getColor(
						R.color.gray_787878));
		newProcessorView.setHeadUrl(pro.getPhotoUrl());
		newProcessorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popWindow == null) {
					popWindow = new PopWindow(HistoryActivity.this,
							HistoryActivity.this);
				}
				popWindow.showPop(agreeBtn);
			}
		});
	}

	/**
	 * Scans from the last row down to index 1, skipping the applicant row, and returns the last
	 * row tagged with the user's mobile number. With 4 rows it checks indexes 3, 2 and 1. The
	 * next-approver row has no tag and never matches.
	 */
	private ProcessorView findMyProcessorView(){
		int count=auditorsLayout.getChildCount();
		for (int i = (count-1); i >0 ; i--) {
			ProcessorView processorView=(ProcessorView) auditorsLayout.getChildAt(i);
			if(Constants.user.getMobile().equals(processorView.getTag())){
				return processorView;
			}
		}
		return null;
	}
	
	private void getHistory() {
		// During pull-to-refresh the swipe spinner already shows progress, so the dialog is shown
		// only for other loads.
		if(!mSwipeLayout.isRefreshing()){
			showNoTitleProgressDialog();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// Only role 3 sends source 1 with the request.
			if (from == 3) {
				jsonObject.put("source", 1);
			}
			jsonObject.put("companyId", companyId);
			jsonObject.put("flowType", workType);
			jsonObject.put("flowId", flowId);
			Log.i(TAG, "getHistory: "+jsonObject.toString());
			GetApproveManager.getFlowDetail(jsonObject.toString(),
					new INetJSONObjectCallback() {

						@Override
						public void onComplete(JSONObject result, JSONObject data) {
							// Replaces resultObject with the fresh parse before it is drawn; every
							// callback path closes the dialog and stops the refresh spinner.
							resultObject = ParseJson.parseJson2Object(
									data.toString(), ApproveResult.class);
							closeProgressDialog();
							setData(resultObject);
							mSwipeLayout.setRefreshing(false);
							Log.i(TAG, "onComplete: "+resultObject.toString());
						}

						@Override
						public void onFailed(JSONObject result, String errMsg) {
							Log.e(TAG, "onFailed: "+errMsg);
							closeProgressDialog();
							showToast(errMsg);
							mSwipeLayout.setRefreshing(false);
						}

						@Override
						public void onError(Exception error) {
							Log.e(TAG, "onError: "+error.getMessage());
							closeProgressDialog();
							showToast("网络错误");
							mSwipeLayout.setRefreshing(false);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the workflow type from the loaded result, not the intent's flowType, together with the
	 * intent's company and flow ids.
	 */
	private void cancelFlow(INetJSONObjectCallback callback){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("companyId", companyId);
			String flowType=resultObject.getWorkflowType();
			jsonObject.put("flowType", flowType);
			jsonObject.put("flowId", flowId);
			Log.i(TAG, "cancelFlow: "+jsonObject.toString());
			CancelFlowManager.cancelFlow(jsonObject.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void rejectApply(INetJSONObjectCallback callback){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("companyId", companyId);
			jsonObject.put("flowId", flowId);
			String flowType=resultObject.getWorkflowType();
			Log.i(TAG, "rejectApply: "+flowType);
			jsonObject.put("flowType", flowType);
			jsonObject.put("currProcessorMobile", Constants.user.getMobile());
			// The remark is always sent here; onClick refuses to reject with an empty remark.
			jsonObject.put("remark", remarks.getText().toString());
			Log.i(TAG, "rejectApply: "+jsonObject.toString());
			CancelFlowManager.rejectApply(jsonObject.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void agreeApply(INetJSONObjectCallback callback){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("companyId", companyId);
			jsonObject.put("flowId", flowId);
			String flowType = resultObject.getWorkflowType();
			jsonObject.put("flowType", flowType);
			jsonObject.put("currProcessorMobile", Constants.user.getMobile());
			// The remark is optional when agreeing and is added only when it is not empty.
			if(!TextUtils.isEmpty(remarks.getText().toString())){
				jsonObject.put("remark", remarks.getText().toString());
			}
			// With no next approver, processorMobile is left out; the confirm dialog warns that
			// this ends the approval chain.
			if(nextProcesser!=null){
				jsonObject.put("processorMobile", nextProcesser.getProcessorMobile());
			}
			Log.i(TAG, "agreeApply: "+jsonObject.toString());
			AgreeApplyManager.agreeApply(jsonObject.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == revokeOrAgain) {
			// The revoke and apply-again button only acts in role 1.
			if (from == 1) {// 我发起的
				if (revokeOrAgainType == again) {
					addNewApply(resultObject);
				} else {
					// Revoking also needs canWithdraw to still be 1 when the button is clicked.
					if (resultObject.getCanWithdraw() == 1) {
						final CustomAlertDialog customAlertDialog = new CustomAlertDialog(
								this);
						customAlertDialog.init("确定撤销申请吗？", "确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										showNoTitleProgressDialog();
										cancelFlow(new INetJSONObjectCallback() {
											
											@Override
											public void onComplete(JSONObject result,
													JSONObject data) {
												// On success the rows are updated locally to match
												// how a revoked flow is drawn: row 0 is marked "已撤销"
												// and all later rows are removed. For example, with
												// 4 rows, removeViews(1, 3) drops indexes 1 to 3.
												revokeOrAgain.setVisibility(View.GONE);
												examineStatus.setText("已撤销");
												// Tells the caller that the flow changed, so a list
												// behind it can refresh.
												setResult(Activity.RESULT_OK);
												if(auditorsLayout.getChildCount()>0){
													ProcessorView processorView=(ProcessorView) auditorsLayout.getChildAt(0);
													processorView.setAuditorStatusImgResource(R.drawable.pass_c);
													processorView.setAuditorStatus("已撤销");
													processorView.setAuditorStatusColor(getResources().getColor(R.color.gray_787878));
													auditorsLayout.removeViews(1, auditorsLayout.getChildCount()-1);
												}
												closeProgressDialog();
											}
											
											@Override
											public void onFailed(JSONObject result,
													String errMsg) {
												closeProgressDialog();
												showToast(errMsg);
											}
											
											@Override
											public void onError(Exception error) {
												closeProgressDialog();
												showToast("网络错误");
											}
										});
									}
								}, "取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										customAlertDialog.dismiss();

									}
								});
						customAlertDialog.show();
					}
				}
			}
		} else if (v == agreeBtn) {
			CustomAlertDialog dialog = new CustomAlertDialog(this);
			String content;
			// addApporverLayout is visible only when no next approver is chosen, so the dialog
			// text warns that agreeing ends the flow.
			if (addApporverLayout.isShown()) {
				content="您没有选择下个审批人\n审批流程即将结束";
			}else{
				content="确认同意申请?";
			}
			dialog.init("", content, "是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showNoTitleProgressDialog();
							agreeApply(new INetJSONObjectCallback() {
								
								@Override
								public void onComplete(JSONObject result,
										JSONObject data) {
									// The row update reads the remark text after the request
									// succeeds; the text box is hidden but keeps its contents.
									MethodUtil.hideSoftInput(HistoryActivity.this, remarks);
									approveLayout.setVisibility(View.GONE);
									remarks.setVisibility(View.GONE);
									addApporverLayout.setVisibility(View.GONE);
									examineStatus.setText("我已同意");
									ProcessorView processorView=findMyProcessorView();
									if(processorView!=null){
										processorView.setAuditorStatusImgResource(R.drawable.pass_c);
										processorView.setAuditorStatus("已同意");
										processorView.setAuditorStatusColor(getResources().getColor(R.color.workflow_color));
										if(TextUtils.isEmpty(remarks.getText().toString())){
											processorView.setAuditorRemarks("");
										}else{
											processorView.setAuditorRemarks("备注: "+remarks.getText().toString());
										}
									}
									setResult(Activity.RESULT_OK);
									closeProgressDialog();
								}
								
								@Override
								public void onFailed(JSONObject result,
										String errMsg) {
									Log.i(TAG, "onFailed: ");
									closeProgressDialog();
									showToast(errMsg);
								}
								
								@Override
								public void onError(Exception error) {
									closeProgressDialog();
									showToast("网络错误");
								}
							});
							
						}
					}, "否", null);
			dialog.show();
		} else if (v == rejectBtn) {
			// A rejection needs a remark; the request is not sent without one.
			if(StringUtil.textViewIsEmpty(remarks)){
				showToast("请填写备注");
			}else{
				CustomAlertDialog dialog = new CustomAlertDialog(this);
				dialog.init("", "确认拒绝该申请", "是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showNoTitleProgressDialog();
								rejectApply(new INetJSONObjectCallback() {
									
									@Override
									public void onComplete(JSONObject result,
											JSONObject data) {
										MethodUtil.hideSoftInput(HistoryActivity.this, remarks);
										approveLayout.setVisibility(View.GONE);
										remarks.setVisibility(View.GONE);
										addApporverLayout.setVisibility(View.GONE);
										examineStatus.setText("我已拒绝");
										// When a next approver is set, its row is the last child;
										// it is removed because a rejection stops the flow there.
										if(nextProcesser!=null){
											auditorsLayout.removeViewAt(auditorsLayout.getChildCount()-1);
										}
										ProcessorView processorView=findMyProcessorView();
										if(processorView!=null){
											processorView.setAuditorStatusImgResource(R.drawable.reject_c);
											processorView.setAuditorStatus("已拒绝");
											processorView.setAuditorStatusColor(getResources().getColor(R.color.red));
											processorView.setAuditorRemarks("备注:"+remarks.getText().toString());
										}
										setResult(Activity.RESULT_OK);
										closeProgressDialog();
									}
									
									@Override
									public void onFailed(JSONObject result,
											String errMsg) {
										closeProgressDialog();
										showToast(errMsg);
									}
									
									@Override
									public void onError(Exception error) {
										closeProgressDialog();
										showToast("网络错误");
									}
								});
							}
						}, "否", null);
				dialog.show();
			}
		} else if (v == addApporverLayout) {
			// Opens the picker in its "SELECT_FROM_LEAVE" mode with request code 5; the pick is
			// handled in onActivityResult.
			Intent intent = new Intent(HistoryActivity.this,
					FactoryActivity.class);
			intent.putExtra("from", "SELECT_FROM_LEAVE");
			startActivityForResult(intent, 5);
		} else {
			// Any other click comes from the popup's items, because PopWindow was given this
			// activity as its click listener.
			switch (v.getId()) {
			case R.id.pop_photogallery:// 选择审批人
				popWindow.dismiss();
				Intent intent = new Intent(HistoryActivity.this,
						FactoryActivity.class);
				intent.putExtra("from", "SELECT_FROM_LEAVE");
				startActivityForResult(intent, 5);
				break;
			// Clears the chosen approver, removes its row and shows the add button again, so the
			// next pick creates a new row.
			case R.id.pop_file:// 删除当前选择审批人
				popWindow.dismiss();
				nextProcesser = null;
				auditorsLayout.removeView(newProcessorView);
				addApporverLayout.setVisibility(View.VISIBLE);
				newProcessorView = null;
				break;
			}
		}
	}
	
	/**
	 * For subclasses: looks up approvers by the launcher's mobile number, the company and the
	 * given type. The progress dialog opened here is not closed in this method, so the callback
	 * must close it.
	 */
	protected void getApprover(String type,INetJSONObjectCallback callback){
		showNoTitleProgressDialog();
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("launcherMobile", resultObject.getFlowInfo().getLauncherMobile());
			jsonObject.put("flowType", type);
			jsonObject.put("companyId", resultObject.getFlowInfo().getCompanyId());
			Log.i(TAG, "getApprover: "+jsonObject.toString());
			GetApproveManager.getApprover(jsonObject.toString(), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 赋值给所有除详情自定义的数据
	 * @param resultObject
	 */
	protected abstract void initData(ApproveResult resultObject);//赋值给子view
	
	/**
	 * Run for "再次申请" in role 1 with the loaded result, so the subclass can prefill a new
	 * application.
	 */
	public abstract void addNewApply(ApproveResult resultObject);
	@Override
	public void onRefresh() {
		// Reloads the detail; setData then rebuilds the rows and discards any local edits or
		// chosen next approver.
		getHistory();
	}
	
}
