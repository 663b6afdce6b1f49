/*
 * Builds and submits an expense reimbursement request: the screen shows the applicant, a list of
 * expense detail rows, their running total, the department the cost is charged to and the
 * approver. Intent extras seed the approver and department from a Processor and can refill rows
 * from an earlier ApproveResult. Picker screens are started for a result, and their answers come
 * back through onActivityResult keyed by request code; picking a new applicant re-queries the
 * approver from the server. A money change in any row recomputes the total, and submit validates
 * the form and posts one JSON object, with submitAble blocking a second post until the server
 * answers.
 */
package com.ixvono.ui.reimburse;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvono.base.BaseActivity;
import com.ixvono.base.Constants;
import com.ixvono.model.ApplyInfo;
import com.ixvono.model.ApproveResult;
import com.ixvono.model.ExpenseDetai;
import com.ixvono.model.Processor;
import com.ixvono.model.User;
import com.ixvono.net.base.INetJSONObjectCallback;
import com.ixvono.net.manager.AddWorkFlowManager;
import com.ixvono.net.manager.GetApproveManager;
import com.ixvono.ui.ListViewActivity;
import com.ixvono.utils.ParseJson;
import com.ixvono.utils.StringUtil;
import com.ixvono.view.HeaderView;
import com.ixvono.view.ReimburseDetailView;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.FactoryActivity;
import com.ixbenex.cloudphone.model.Depart;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建报销单
 * 
 */
public class NewReimburseActivity extends BaseActivity implements
		View.OnClickListener{

	private TextView peopleForReim;
	private View choosePeopleLayout;
	private LinearLayout detailRootLayout;
	private View addDetailLayout;
	private TextView allMoneyView;
	private TextView feeToDepartment;
	private View feeToDepartmentLayout;
	private View approverLayout;
	private TextView approverName;
	private ImageView processorView;
	private ImageView deleteApprover;
	private Button submit;

	/**
	 * Fee department sent as feeDepart and feeDepartName; it is filled from the Processor extra,
	 * the department picker or the approver lookup.
	 */
	private Depart depart;
	/**
	 * Request codes for the pickers: 2 is the fee department, 11 is the receipt chooser, and the
	 * literals 4 and 5 in onClick are the applicant and approver pickers.
	 */
	private static final int FEEDEPART_REQUEST_CODE = 2;
	private final int chaoosereceipt_requestCode = 11;
	
	/**
	 * Decimal total kept as text; it is posted unchanged as totalFee.
	 */
	private String allMoney = "0";
	private int rowTag = 0;// 明细行的tag，删除行后也不重复
	/**
	 * Cleared when a submit starts and set again in every server callback, so repeated taps cannot
	 * post twice.
	 */
	private boolean submitAble = true;

	/**
	 * Applicant whose mobile is sent as launcherMobile; it starts as the logged-in user.
	 */
	private User applyPeople;

	/**
	 * Approver data plus isSeq and the default department; many handlers dereference it without a
	 * null check, so the "data" extra must carry it.
	 */
	private Processor processor;

	private String TAG = NewReimburseActivity.class.getSimpleName();

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_newreimburse);
	}

	@Override
	protected void FirstInitViews() {
		peopleForReim = (TextView) findViewById(R.id.peopleForleave);
		choosePeopleLayout = findViewById(R.id.choosePeopleLayout);
		detailRootLayout = (LinearLayout) findViewById(R.id.detailRootLayout);
		addDetailLayout = findViewById(R.id.addDetailLayout);
		allMoneyView = (TextView) findViewById(R.id.allMoney);
		feeToDepartment = (TextView) findViewById(R.id.feeToDepartment);
		feeToDepartmentLayout = findViewById(R.id.feeToDepartmentLayout);
		approverLayout = findViewById(R.id.approverLayout);
		approverName = (TextView) findViewById(R.id.approverName);
		processorView = (ImageView) findViewById(R.id.approver);
		deleteApprover = (ImageView) findViewById(R.id.deleteApprover);
		submit = (Button) findViewById(R.id.submit);
	}

	@Override
	protected void SecondInitEvents() {
		choosePeopleLayout.setOnClickListener(this);
		addDetailLayout.setOnClickListener(this);
		feeToDepartmentLayout.setOnClickListener(this);
		submit.setOnClickListener(this);
		processorView.setOnClickListener(this);
		deleteApprover.setOnClickListener(this);

		// A long press reveals the delete icon only when an approver mobile is set; returning true
		// stops a normal click from also firing.
		processorView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (!TextUtils.isEmpty(processor.getProcessorMobile())) {
					deleteApprover.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});

	}

	@Override
	protected void ThirdInitAction() {
		// The applicant defaults to the logged-in user; setData or the applicant picker may
		// replace it later.
		applyPeople = Constants.user;
		peopleForReim.setText(applyPeople.getName());

		initHeaderView(R.id.devices_title_view);
		getHead().setStytle(HeaderView.HeaderStyle.BACK_TITLE, "新建报销");
		getHead().setCustomBack(true);
		getHead().setOnHeadBackClickListener(new HeaderView.OnHeadBackClickListener() {

			@Override
			public void onBackClick(int id) {
				showBackDialog("报销申请");
			}
		});
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// If the intent has no extras, the bundle is null and the resulting NullPointerException
		// is caught, so no approver, department or rows are set up.
		try {
			processor = (Processor) bundle.getParcelable("data");// 审批人
			if(processor != null){
				initProcessor();
				// With no "action" extra, getStringExtra returns null and the second test is also
				// true, so a blank first row is added only when no "action" extra is present.
				if(!intent.hasExtra("action")&&!TextUtils.equals(intent.getStringExtra("action"), "applyAagin")){
					addDetails();
				}
			}
			
			// A previous application, when supplied, refills the applicant, the total and the
			// rows.
			ApproveResult approveResult = (ApproveResult) bundle.getSerializable("approveInfo");
			if(approveResult != null){
				setData(approveResult);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the form from an earlier application: the launcher becomes the applicant, and each
	 * ExpenseDetai becomes a row that is wired like the rows from addDetails.
	 */
	private void setData(ApproveResult approveResult) {

		Log.i(TAG, "setData: " + approveResult.toString());
		
		ApplyInfo applyInfo = approveResult.getFlowInfo();
		// The applicant is rebuilt from the launcher's mobile, name and company, replacing the
		// logged-in user set in ThirdInitAction.
		applyPeople = new User(applyInfo.getLauncherMobile(),applyInfo.getLauncherName(),applyInfo.getCompanyId());
		peopleForReim.setText(applyPeople.getName());
		allMoneyView.setText(""+applyInfo.getTotalFee());
		allMoney = String.valueOf(applyInfo.getTotalFee());

		ArrayList<ExpenseDetai> expenseDetailList = approveResult.getExpenseDetai();
		Log.i(TAG, "setData: " + expenseDetailList);
		
		if (expenseDetailList != null && expenseDetailList.size() > 0) {
			for (int i = 0; i < expenseDetailList.size(); i++) {
				ReimburseDetailView reimbursedetailView = new ReimburseDetailView(
						this);
				// The first refilled row gets no delete button, so at least that row stays.
				if (i != 0) {
					reimbursedetailView.showDeleteBtn();
				}
				
				final ReimburseDetailView rrView = reimbursedetailView;
				// The tag comes from the shared counter, not from the loop index, so tags stay
				// unique alongside rows added later by addDetails.
				final int index = rowTag++;
				reimbursedetailView
						.setTitle("报销明细" + (i + 1));
				reimbursedetailView.setOnMoneyChangeListener(new ReimburseDetailView.OnMoneyChangeListener() {
					
					private float oldMoney = 0;
					
					@Override
					public void OnMoneyChange(View view,float money) {
						changeAllMoney();
						oldMoney = money;
					}
				});
				reimbursedetailView
						.setOnDetailViewClicKListener(new ReimburseDetailView.OnDetailViewClicKListener() {

							@Override
							public void onClick(int view) {
								// 1: delete this detail, 2: choose a receipt
								if (view == 1) {
									detailRootLayout.removeView(rrView);
									changeAllMoney();
									changeDetailTitle();
								}
								if (view == 2) {
									Intent intent = new Intent(
											NewReimburseActivity.this,
											ListViewActivity.class);
									intent.putExtra("flag", 18);
									// The receipt chooser echoes viewTag back, and setReceipt uses
									// it to find this row.
									intent.putExtra("viewTag", index);
									intent.putExtra("User", applyPeople);
									intent.putExtra("workFlowId", rrView.getWorkflowId());
									startActivityForResult(intent,
											chaoosereceipt_requestCode);
								}
							}
						});
				ExpenseDetai detail = expenseDetailList.get(i);
				// Only type 1 (travel) rows show the travel title as their receipt.
				if(detail.getExpenseType() == 1){
					//出差
					reimbursedetailView.setReceipt(detail.getTravelTitle());
				}
				reimbursedetailView.setMoney(""+detail.getFee());
				reimbursedetailView.setDetail(detail.getFeeDetail());
				reimbursedetailView.setExpenseType(detail.getExpenseType());
				reimbursedetailView.setWorkflowId(detail.getBusinesstripNo());
				detailRootLayout.addView(reimbursedetailView);
				// The tag is set after the row is added; setReceipt compares it later.
				reimbursedetailView.setTag(index);
			}
			// Recomputed once after all rows are added, so the total shown matches the rows and
			// not only the stored totalFee.
			changeAllMoney();
		}
	}

	/**
	 * Shows the approver picker only when isSeq is 0, the non-sequential case; otherwise the
	 * approver area is hidden. It also copies the Processor's department into depart, mapping an
	 * empty id to 0.
	 */
	private void initProcessor() {
		if (processor != null) {
			if (processor.getIsSeq() == 0) {
				approverLayout.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(processor.getProcessorMobile())){
					ImageLoader.getInstance().displayImage(processor.getPhotoUrl(),
							processorView, CPApplication.options);
					approverName.setText(processor.getProcessorName());
				}
			} else {
				approverLayout.setVisibility(View.GONE);
			}

			feeToDepartment.setText(processor.getDepartName());
			depart = new Depart();
			depart.setDepart_name(processor.getDepartName());
			depart.setDept_id(!TextUtils.isEmpty(processor.getDepartId())?Integer.parseInt(processor.getDepartId()):0);
		}

	}

	/**
	 * Appends one blank detail row, titled by its position, e.g. the third row when two exist is
	 * numbered 3.
	 */
	private void addDetails() {
		final ReimburseDetailView reimbursedetailView = new ReimburseDetailView(
				this);
		// A running counter becomes both the row's tag and the "viewTag" sent to the receipt
		// chooser, so tags stay unique after deletes. Only the first row, index 0, gets no delete
		// button.
		final int index = rowTag++;
		if (index != 0) {
			reimbursedetailView.showDeleteBtn();
		}
		reimbursedetailView.setTitle("报销明细"
				+ (detailRootLayout.getChildCount() + 1));
		reimbursedetailView
				.setOnDetailViewClicKListener(new ReimburseDetailView.OnDetailViewClicKListener() {

					@Override
					public void onClick(int view) {
						// 1: delete this detail, 2: choose a receipt
						if (view == 1) {
							detailRootLayout.removeView(reimbursedetailView);
							changeAllMoney();
							changeDetailTitle();
						}
						if (view == 2) {
							Intent intent = new Intent(
									NewReimburseActivity.this,
									ListViewActivity.class);
							intent.putExtra("flag", 18);
							intent.putExtra("viewTag", index);
							Bundle bundle = new Bundle();
							// The applicant and the row's current workflow id go to the receipt
							// chooser so it can show that person's receipts.
							bundle.putParcelable("User", applyPeople);
							String workFlowId = reimbursedetailView.getWorkflowId();
							bundle.putString("workFlowId", workFlowId);
							intent.putExtras(bundle);
							startActivityForResult(intent,
									chaoosereceipt_requestCode);
						}
					}
				});
		reimbursedetailView.setOnMoneyChangeListener(new ReimburseDetailView.OnMoneyChangeListener() {
			
			private float oldMoney = 0;
			
			@Override
			public void OnMoneyChange(View view,float money) {
				changeAllMoney();
				oldMoney = money;
			}
		});
		// This tag must match the viewTag sent above so setReceipt finds the row.
		reimbursedetailView.setTag(index);
		detailRootLayout.addView(reimbursedetailView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FEEDEPART_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The picker returns the chosen department as a serializable "depart" extra; a
				// null result leaves the previous choice.
				depart = (Depart) data.getSerializableExtra("depart");
				if (depart != null) {
					feeToDepartment.setText(depart.getDepart_name());
				}
			}

			break;
		case 4:
			// applicant chosen
			if (resultCode == RESULT_OK && data != null) {
				// The picker returns a Depart that carries the person's mobile and name; the
				// applicant is rebuilt from it, and the approver and department are looked up
				// again for the new applicant.
				Depart department = (Depart) data.getSerializableExtra("user");
				applyPeople = new User();
				applyPeople.setMobile(department.getUser_mobile());
				applyPeople.setName(department.getUser_name());
				peopleForReim.setText(department.getUser_name());
				getApprover();
			}
			break;
		case 5:
			// approver chosen
			if (resultCode == RESULT_OK) {
				// The chosen person overwrites the approver fields in place, so isSeq and the
				// department already in processor are kept.
				Depart department = (Depart) data.getSerializableExtra("user");
				processor.setProcessorMobile(department.getUser_mobile());
				processor.setProcessorName(department.getUser_name());
				processor.setPhotoUrl(department.getUser_photourl());
				ImageLoader.getInstance().displayImage(processor.getPhotoUrl(),
						processorView, CPApplication.options);
				approverName.setText(processor.getProcessorName());
			}
			break;
		case chaoosereceipt_requestCode:
			if (resultCode == RESULT_OK) {
				String receipt = data.getStringExtra("receipt");
				String SerialNumber = data.getStringExtra("SerialNumber");
				// -1 when the extra is missing, which matches no row tag, so nothing changes.
				int indext = data.getIntExtra("viewTag", -1);
				setReceipt(SerialNumber,receipt, indext);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Renumbers titles by position after a delete, e.g. after deleting the second of three rows
	 * the last row becomes "报销明细2"; a single row is left as is.
	 */
	private void changeDetailTitle() {
		int size = detailRootLayout.getChildCount();
		if (size > 1) {
			for (int i = 0; i < size; i++) {
				ReimburseDetailView readlView = (ReimburseDetailView) detailRootLayout
						.getChildAt(i);
				readlView.setTitle("报销明细" + (i + 1));
			}
		}

	}

	/**
	 * Sums every row's money text with BigDecimal to avoid float rounding, e.g. rows "12.50" and
	 * "3" give "15.50", then stores and shows the result.
	 */
	private void changeAllMoney() {
		int size = detailRootLayout.getChildCount();
		BigDecimal currentWholeMoney = null;
		for (int i = 0; i < size; i++) {
			ReimburseDetailView reimburseDetailView = (ReimburseDetailView) detailRootLayout
					.getChildAt(i);
			if (currentWholeMoney == null) {
				currentWholeMoney = new BigDecimal("0");
			}
			BigDecimal currentChildMoney = new BigDecimal(reimburseDetailView.getMoney());
			currentWholeMoney = currentWholeMoney.add(currentChildMoney);
		}
		allMoney = String.valueOf(currentWholeMoney);
		allMoneyView.setText(allMoney);
	}

	/**
	 * Finds the row whose tag equals the returned index; the serial number becomes the shown
	 * receipt and the "receipt" extra becomes the row's workflow id.
	 */
	private void setReceipt(String SerialNumber,String receipt, int index) {
		int size = detailRootLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			ReimburseDetailView readlView = (ReimburseDetailView) detailRootLayout
					.getChildAt(i);
			if ((Integer) readlView.getTag() == index) {
				readlView.setReceipt(SerialNumber);
				readlView.setWorkflowId(receipt);
				break;
			}
		}

	}

	@Override
	public void onHeadClick(int id) {

	}

	@Override
	public void onHeadRadioCheck(int id, boolean isChecked) {

	}

	@Override
	public void onClick(View v) {
		if (v == addDetailLayout) {
			addDetails();
		} else if (v == feeToDepartmentLayout) {
			Intent intent2 = new Intent(this, FactoryActivity.class);
			intent2.putExtra("from", "SELECT_FROM_DEPART");
			startActivityForResult(intent2, FEEDEPART_REQUEST_CODE);
		} else if (v == processorView) {
			Intent intent2 = new Intent(this, FactoryActivity.class);
			intent2.putExtra("from", "SELECT_FROM_LEAVE");
			startActivityForResult(intent2, 5);
		} else if (v == choosePeopleLayout) {
			Intent intent = new Intent(this, FactoryActivity.class);
			intent.putExtra("from", "SELECT_FROM_LEAVE");
			startActivityForResult(intent, 4);
		} else if (v == submit) {
			// A single & means verify() always runs and shows its messages, even while a submit is
			// in flight.
			if(verify()&submitAble){
				submitAble = false;
				addReimburseFlow();
			}
		} else if (v == deleteApprover) {
			// Clearing the approver empties its mobile, so verify() rejects the form until a new
			// approver is picked.
			deleteApprover.setVisibility(View.GONE);
			processorView.setImageResource(R.drawable.add_approver);
			approverName.setText("");
			processor.setProcessorMobile("");
			processor.setProcessorPic("");
		}
	}

	/**
	 * Checks the form in order and stops at the first failure with a message: the total's size,
	 * each row, the fee department, the approver, and that the approver is not the applicant.
	 */
	private boolean verify() {
		String money = allMoneyView.getText().toString();
		if(money.contains(".")){
			// Counts the digits before the decimal point; e.g. "123456789.5" has 9 and is
			// rejected, while "99999999.99" has 8 and passes.
			int topLength = money.substring(0, money.indexOf(".")).length();
			if(topLength > 8){
				Toast.makeText(this, "抱歉，不能报销千万以上的费用~", Toast.LENGTH_SHORT).show();
				return false;
			}
		}else{
			if(money.length() > 8){
				Toast.makeText(this, "抱歉，不能报销千万以上的费用~", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		for (int i = 0; i < detailRootLayout.getChildCount(); i++) {
			ReimburseDetailView reimbursedetailView = (ReimburseDetailView) detailRootLayout
					.getChildAt(i);
			// Each row checks its own fields; the message names the row by its 1-based position.
			if (!reimbursedetailView.verify()) {
				StringBuilder err = new StringBuilder();
				err.append("报销明细").append(i + 1).append(",")
						.append(reimbursedetailView.getErrMsg());
				Toast.makeText(this, err.toString(), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (StringUtil.textViewIsEmpty(feeToDepartment)) {
			Toast.makeText(this, "请选择费用所属部门", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(processor.getProcessorMobile())) {
			Toast.makeText(this, "请选择审批人", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if(processor.getIsSeq() ==0){
				if(TextUtils.isEmpty(processor.getProcessorMobile())){
					Toast.makeText(this, "请选择审批人", Toast.LENGTH_SHORT).show();
					return true;
				}
			}
			//验证发送人和审批人是否为同一人
			if (processor != null&& TextUtils.equals(processor.getProcessorMobile(), applyPeople.getMobile())) {
				showToast("申请人和审批人不能是同一个人哦");
				return false;
			}
		}
		return true;
	}

	/**
	 * Posts the request with a progress dialog; on success it returns RESULT_OK and closes, and on
	 * failure or error it shows the message and re-enables submit.
	 */
	private void addReimburseFlow() {
		showNoTitleProgressDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("launcherMobile", applyPeople.getMobile());
			jsonObject.put("createrMobile", Constants.user.getMobile());
			jsonObject.put("companyId", Constants.user.getCompanyId());
			// Department id and total are sent as strings; the total is the value last computed by
			// changeAllMoney or setData.
			jsonObject.put("feeDepart", ""+depart.getDept_id());
			jsonObject.put("feeDepartName", depart.getDepart_name());
			jsonObject.put("orderType", processor.getIsSeq());
			jsonObject.put("totalFee", allMoney);
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < detailRootLayout.getChildCount(); i++) {
				ReimburseDetailView reimbursedetailView = (ReimburseDetailView) detailRootLayout
						.getChildAt(i);
				// Rows are serialized in screen order, so the array index matches the row title
				// number minus one.
				jsonArray.put(i, reimbursedetailView.getJSONObject());
			}

			// The detail array is sent as a JSON string inside the object, not as a nested array.
			jsonObject.put("expenseDetail", jsonArray.toString());
			jsonObject.put("processorMobile", processor.getProcessorMobile());
			jsonObject.put("processorName", processor.getProcessorName());
			Log.i(TAG, "addEvectionFlow: " + jsonObject.toString());
			AddWorkFlowManager.addApplyFlow(com.ixbenex.cloudphone.util.Constants.ADD_EXPENSE_URL,
					jsonObject.toString(), new INetJSONObjectCallback() {

						@Override
						public void onComplete(JSONObject result, JSONObject data) {
							closeProgressDialog();
							Toast.makeText(NewReimburseActivity.this, "新建成功",
									Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
							submitAble = true;
						}

						@Override
						public void onFailed(JSONObject result,String errMsg) {
							submitAble = true;
							closeProgressDialog();
							showToast(errMsg);
						}

						@Override
						public void onError(Exception error) {
							submitAble = true;
							closeProgressDialog();
							showToast("网络错误");
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the server for the default approver and department of the current applicant, flow type
	 * "3"; any answer replaces the approver and department currently shown.
	 */
	private void getApprover(){
		showNoTitleProgressDialog();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("launcherMobile", applyPeople.getMobile());
			jsonObject.put("flowType", "3");
			jsonObject.put("companyId", Constants.user.getCompanyId());
			Log.i(TAG, "getApprover: " + jsonObject.toString());
			GetApproveManager.getApprover(jsonObject.toString(),
					new INetJSONObjectCallback() {

						@Override
						public void onFailed(JSONObject result, String errMsg) {
							closeProgressDialog();
							Log.e(TAG, "onFailed: " + errMsg);
							showToast(errMsg);
							try {
								// Even a failed lookup may carry a dataMap with the applicant's
								// department, which still prefills the fee department; an empty
								// departId maps to 0.
								if (result != null&& result.has("dataMap")) {
									if (depart == null) {
										depart = new Depart();
									}
									JSONObject dataMap = result.getJSONObject("dataMap");
									if (dataMap.has("departId")) {
										String departId = dataMap.getString("departId");
										depart.setDept_id(TextUtils.isEmpty(departId)?0:Integer.parseInt(departId));
									}
									if (dataMap.has("departName")) {
										String departName = dataMap.getString("departName");
										depart.setDepart_name(departName);
										feeToDepartment.setText(departName);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Exception error) {
							closeProgressDialog();
							Log.e(TAG, "onError: " + error.getMessage());
							showToast("网络错误");
						}

						@Override
						public void onComplete(JSONObject result,JSONObject data) {
							// The data object is parsed into a Processor; its approver fields are
							// copied into the existing processor only when a mobile is present, so
							// isSeq is kept.
							Processor processorResult = ParseJson.parseJson2Object(data.toString(), Processor.class);

							if (processorResult != null) {
								// 解析顺序审批人
								if (!TextUtils.isEmpty(processorResult.getProcessorMobile())) {
									processor.setProcessorMobile(processorResult.getProcessorMobile());
									processor.setProcessorName(processorResult.getProcessorName());
									processor.setProcessorPic(processorResult.getProcessorPic());
									processor.setPhotoUrl(processorResult.getPhotoUrl());
									ImageLoader.getInstance().displayImage(processor.getPhotoUrl(),processorView, CPApplication.options);
									approverName.setText(processor.getProcessorName()); 
								}
								// 初始化费用所属部门
								feeToDepartment.setText(processorResult.getDepartName());
								if (depart == null) {
									depart = new Depart();
								}
								depart.setDepart_name(processorResult.getDepartName());
								// An empty department id is stored as 0, as in initProcessor.
								depart.setDept_id(TextUtils.isEmpty(processorResult.getDepartId())?0:Integer.parseInt(processorResult.getDepartId()));
							}
							closeProgressDialog();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the inherited confirm dialog; if that dialog is already showing, the
		// key falls through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(backDialog == null){
				showBackDialog("报销申请");
				return true;
			}else if(!backDialog.isShowing()){
				backDialog.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
