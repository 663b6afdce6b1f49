/*
 * Builds and submits a business-trip application: the traveller, the place, the start and end
 * dates, a day count, the reason, the department that bears the cost and the approver. Views are
 * found in FirstInitViews, and SecondInitEvents and ThirdInitAction then use them. ThirdInitAction
 * fills defaults from the logged-in user, from the launch Intent's "data" Processor and from any
 * earlier "approveInfo" result. The person, department and approver pickers are FactoryActivity
 * screens started for a result, and onActivityResult writes each choice back into the shared
 * fields applyPeople, depart and processor. Submitting runs verify, then posts the form as JSON,
 * and a successful post returns RESULT_OK and closes the screen.
 */
package com.ixvono.ui.evection;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvono.base.BaseActivity;
import com.ixvono.base.Constants;
import com.ixvono.model.ApplyInfo;
import com.ixvono.model.ApproveResult;
import com.ixvono.model.Processor;
import com.ixvono.model.User;
import com.ixvono.net.base.INetJSONObjectCallback;
import com.ixvono.net.manager.AddWorkFlowManager;
import com.ixvono.net.manager.GetApproveManager;
import com.ixvono.utils.ParseJson;
import com.ixvono.utils.StringUtil;
import com.ixvono.utils.TimeUtil;
import com.ixvono.view.HeaderView;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.FactoryActivity;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.widget.CustomNumPicker;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建出差
 */
public class NewEvectionActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * startTime and endTime hold the chosen dates at local midnight. The day count, the
     * date-picker defaults and the date text on screen all come from them, but the submitted begin
     * and end values are read from that text.
     */
    private Calendar startTime = Calendar.getInstance();
    private Calendar endTime = Calendar.getInstance();
    /**
     * Request code for the fee-department picker. The traveller and approver pickers use the
     * literal codes 4 and 5, which onActivityResult matches.
     */
    private static final int FEEDEPART_REQUEST_CODE = 2;
    private TextView peopleForEvection; // 出差人
    private View choosePeopleLayout;
    private EditText evectionAddress; // 出差地点
    private View startTimeLayout;
    private TextView startTimeView;
    private View endTimeLayout;
    private TextView endTimeView;
    private TextView days; // 天数
    private EditText reason; // 事由
    private View feeToDepartmentLayout;
    private TextView feeToDepartment; // 费用所属部门
    private View approverLayout;
    private ImageView approverView; // 审批人头像
    private ImageView deleteApprover; // 删除按钮
    private TextView approverName; // 审批人姓名
    private Button submit;

    /**
     * Holds the approver and the flow order. It comes from the launch Intent, and the approver
     * picker, the delete button and getApprover change it in place. verify and addEvectionFlow
     * read it.
     */
    private Processor processor; // 审批人
    private User applyPeople; // 出差人
    private Depart depart; // 所属部门

    /**
     * Blocks a second submission. It is cleared when a post starts and set again only on failure
     * or error, so after a successful post it stays false until the screen finishes.
     */
    private boolean submitAble = true;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_newevection);
    }

    @Override
    protected void FirstInitViews() {
        peopleForEvection = (TextView) findViewById(R.id.peopleForEvection);
        choosePeopleLayout = findViewById(R.id.choosePeopleLayout);
        evectionAddress = (EditText) findViewById(R.id.evectionAddress);
        startTimeLayout = findViewById(R.id.startTimeLayout);
        startTimeView = (TextView) findViewById(R.id.startTime);
        endTimeLayout = findViewById(R.id.endTimeLayout);
        endTimeView = (TextView) findViewById(R.id.endTime);
        days = (TextView) findViewById(R.id.days);
        reason = (EditText) findViewById(R.id.reason);
        feeToDepartmentLayout = findViewById(R.id.feeToDepartmentLayout);
        feeToDepartment = (TextView) findViewById(R.id.feeToDepartment);
        approverLayout = findViewById(R.id.approverLayout);
        approverView = (ImageView) findViewById(R.id.approver);
        deleteApprover = (ImageView) findViewById(R.id.deleteApprover);
        approverName = (TextView) findViewById(R.id.approverName);
        submit = (Button) findViewById(R.id.submit);

        // 当前日期从0点开始
        startTime.set(startTime.get(Calendar.YEAR),
                startTime.get(Calendar.MONTH), startTime.get(Calendar.DATE), 0,
                0);
        // endTime is built from startTime's fields, so both start at the same midnight; initDate
        // then moves endTime on by one day. Seconds and milliseconds from getInstance are left in
        // place, but countDays works in whole local days, so they do not change the count.
        endTime.set(startTime.get(Calendar.YEAR),
                startTime.get(Calendar.MONTH), startTime.get(Calendar.DATE), 0,
                0);
    }

    @Override
    protected void SecondInitEvents() {
        choosePeopleLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        feeToDepartmentLayout.setOnClickListener(this);
        submit.setOnClickListener(this);
        deleteApprover.setOnClickListener(this);
        approverView.setOnClickListener(this);
        // A long press shows the delete button only when an approver mobile is set, so an empty
        // approver slot cannot be cleared.
        approverView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (!TextUtils.isEmpty(processor.getProcessorMobile())) {
                    deleteApprover.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
    }

    @Override
    protected void ThirdInitAction() {
        // The logged-in user is the default traveller. setData or the person picker may replace it
        // later.
        applyPeople = Constants.user;
        peopleForEvection.setText(applyPeople.getName());
        initHeaderView(R.id.devices_title_view);
        getHead().setStytle(HeaderView.HeaderStyle.BACK_TITLE, "新建出差");
        getHead().setCustomBack(true);
        // With a custom back handler, the header back arrow opens the same leave-confirmation
        // dialog as the hardware back key in onKeyDown.
        getHead().setOnHeadBackClickListener(new HeaderView.OnHeadBackClickListener() {

            @Override
            public void onBackClick(int viewId) {
                showBackDialog("出差申请");
            }
        });
        // initDate runs before initData, so a restored approveInfo overwrites the default dates
        // set by initDate.
        initDate();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press creates the dialog through showBackDialog, and later presses show
        // it again if it is hidden. A press while it is already showing goes to the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backDialog == null) {
                showBackDialog("出差申请");
                return true;
            }
            if (!backDialog.isShowing()) {
                backDialog.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows today as the start and tomorrow as the end, so the first count from countDays is the
     * one-day gap plus one, which is 2.
     */
    private void initDate() {
        startTimeView.setText(TimeUtil.getFormatTime(
                startTime.getTimeInMillis(), "yyyy-MM-dd"));
        endTime.add(Calendar.DAY_OF_YEAR, 1);
        endTimeView.setText(TimeUtil.getFormatTime(endTime.getTimeInMillis(),
                "yyyy-MM-dd"));
        // 自动计算天数
        countDays(endTime.getTimeInMillis(), startTime.getTimeInMillis());
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // If the Intent has no extras, the bundle is null and the NullPointerException is caught
        // here. processor is then left null and the form keeps its defaults.
        try {
            processor = (Processor) bundle.getParcelable("data");
            if (processor != null) {
                initProcessor();
            }
            // approveInfo is read after the processor, so a re-filled application gets both its
            // approver and its earlier field values.
            ApproveResult approveResult = (ApproveResult) bundle.getSerializable("approveInfo");
            if (approveResult != null) {
                setData(approveResult);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private final String TAG = "NewEvectionActivity";

    /**
     * 重新填充数据
     * @param approveResult
     */
    private void setData(ApproveResult approveResult) {
        Log.i(TAG, "setData: " + approveResult.toString());
        ApplyInfo applyInfo = approveResult.getFlowInfo();
        // The traveller is rebuilt from the earlier launcher's mobile, name and company. The
        // same-person check in verify and the launcherMobile in the post then use that launcher,
        // not the logged-in user.
        applyPeople = new User(applyInfo.getLauncherMobile(), applyInfo.getLauncherName(), applyInfo.getCompanyId());
        peopleForEvection.setText(applyPeople.getName());
        evectionAddress.setText(applyInfo.getBusinesstripAddr());
        // The restored begin and end millis are stored as they are, including any time of day.
        // countDays is not run again, so the day count shown is the saved value.
        startTime.setTimeInMillis(applyInfo.getBeginTime());
        startTimeView.setText(TimeUtil.getFormatTime(startTime.getTimeInMillis(), "yyyy-MM-dd"));
        endTime.setTimeInMillis(applyInfo.getEndTime());
        endTimeView.setText(TimeUtil.getFormatTime(endTime.getTimeInMillis(), "yyyy-MM-dd"));
        days.setText(applyInfo.getDaysCount());
        reason.setText(applyInfo.getReason());
    }

    /**
     * 初始化审批人相关信息
     * <p>如果是顺序流程则先隐藏审批人，否则就显示【审批人】信息</br>
     * 同时，填充【审批人】相关信息——头像，名称
     */
    private void initProcessor() {
        if (processor != null) {
            // An isSeq of 0 shows the approver row so the approver can be picked by hand, and any
            // other value hides it. In both cases the fee department defaults to the processor's
            // department.
            if (processor.getIsSeq() == 0) {
                approverLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(processor.getProcessorMobile())) {
                    ImageLoader.getInstance().displayImage(
                            processor.getPhotoUrl(), approverView,
                            CPApplication.options);
                    approverName.setText(processor.getProcessorName());
                }
            } else {
                approverLayout.setVisibility(View.GONE);
            }
            feeToDepartment.setText(processor.getDepartName());
            depart = new Depart();
            depart.setDepart_name(processor.getDepartName());
            // An empty departId becomes 0, so "12" gives 12 and "" gives 0.
            depart.setDept_id(!TextUtils.isEmpty(processor.getDepartId()) ? Integer
                    .parseInt(processor.getDepartId())
                    : 0);
        }
    }

    @Override
    public void onHeadClick(int viewId) {

    }

    @Override
    public void onHeadRadioCheck(int radioId, boolean isChecked) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 sets the fee department. Code 4 replaces the traveller and then asks the server
        // for that traveller's approver. Code 5 replaces the approver directly.
        switch (requestCode) {
            case FEEDEPART_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    depart = (Depart) data.getSerializableExtra("depart");
                    if (depart != null) {
                        feeToDepartment.setText(depart.getDepart_name());
                    }
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The picker returns a Depart under "user", and its user_mobile and
                        // user_name fields describe the chosen person.
                        Depart user = (Depart) data.getSerializableExtra("user");
                        applyPeople = new User();
                        applyPeople.setMobile(user.getUser_mobile());
                        applyPeople.setName(user.getUser_name());
                        peopleForEvection.setText(user.getUser_name());
                        // getApprover is called only after applyPeople is replaced, because it
                        // sends applyPeople's mobile.
                        getApprover();
                    }
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    Depart user = (Depart) data.getSerializableExtra("user");
                    // processor is edited in place, so its isSeq and department fields keep their
                    // values.
                    processor.setProcessorMobile(user.getUser_mobile());
                    processor.setProcessorName(user.getUser_name());
                    processor.setPhotoUrl(user.getUser_photourl());
                    ImageLoader.getInstance().displayImage(processor.getPhotoUrl(), approverView, CPApplication.options);
                    approverName.setText(processor.getProcessorName());
                }
                break;

            default:
                break;
        }

    }

    /**
     * 计算出差天数
     *
     * @param endTimeString 结束时间
     * @param startTime     开始时间
     */
    private void countDays(long endTimeString, long startTime) {
        // Counts both the start and the end day, so the result is the gap between the two dates,
        // plus one. The same day for both gives 1, an end one day after the start gives 2, an end
        // one day before gives 0, and an end two days before gives -1. verify() refuses anything
        // below 1.
        double dayBetween = 0;
        // Each time is taken as its local day number, so neither the time of day nor a
        // daylight-saving shift changes the count.
        TimeZone zone = TimeZone.getDefault();
        // Milliseconds in one day, 86,400,000. In a zone eight hours ahead, the offset is
        // 28,800,000. A local midnight at 57,600,000 ms UTC then becomes 86,400,000, which is day
        // number 1.
        long day = 24 * 60 * 60 * 1000;
        // Both operands are longs, so each division already truncates to a whole day number, and
        // dayBetween only ever holds whole values.
        dayBetween = (endTimeString + zone.getOffset(endTimeString)) / day
                - (startTime + zone.getOffset(startTime)) / day;
        dayBetween = dayBetween + 1;
        // The int cast drops the zero fraction, so the text is shown as "2" rather than "2.0".
        days.setText(String.valueOf((int) dayBetween));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        // The traveller row and the approver avatar open the same "SELECT_FROM_LEAVE" picker. The
        // request code, 4 or 5, decides whether the chosen person becomes the traveller or the
        // approver.
        if (view == choosePeopleLayout) {
            Intent intent = new Intent(this, FactoryActivity.class);
            intent.putExtra("from", "SELECT_FROM_LEAVE");
            startActivityForResult(intent, 4);
        } else if (view == startTimeLayout) {
            DatePickerDialog dialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // The picked date is set to 00:00 so that countDays compares whole
                            // days. The other date is not checked here: an end before the start
                            // only shows up as a count below 1, which verify rejects.
                            startTime.set(year, monthOfYear, dayOfMonth, 0, 0);
                            startTimeView.setText(TimeUtil.getFormatTime(
                                    startTime.getTimeInMillis(),
                                    "yyyy-MM-dd"));
                            countDays(endTime.getTimeInMillis(),
                                    startTime.getTimeInMillis());
                        }
                    }, startTime.get(Calendar.YEAR), startTime
                    .get(Calendar.MONTH), startTime.get(Calendar.DATE));
            dialog.show();
            int themeColor = getResources().getColor(R.color.theme_color);
            ColorDrawable color = new ColorDrawable(themeColor);
            CustomNumPicker.setDatePickerDividerColor(dialog.getDatePicker(), color);
        } else if (view == endTimeLayout) {
            DatePickerDialog dialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // The end picker works the same way as the start picker: it stores
                            // midnight of the chosen day and counts the days again against the
                            // current start.
                            endTime.set(year, monthOfYear, dayOfMonth, 0, 0);
                            endTimeView.setText(TimeUtil.getFormatTime(
                                    endTime.getTimeInMillis(), "yyyy-MM-dd"));
                            countDays(endTime.getTimeInMillis(),
                                    startTime.getTimeInMillis());
                        }
                    }, endTime.get(Calendar.YEAR), endTime
                    .get(Calendar.MONTH), endTime.get(Calendar.DATE));
            dialog.show();
            int themeColor = getResources().getColor(R.color.theme_color);
            ColorDrawable color = new ColorDrawable(themeColor);
            CustomNumPicker.setDatePickerDividerColor(dialog.getDatePicker(), color);

        } else if (view == feeToDepartmentLayout) {
            Intent intent = new Intent(this, FactoryActivity.class);
            intent.putExtra("from", "SELECT_FROM_DEPART");
            startActivityForResult(intent, FEEDEPART_REQUEST_CODE);
        } else if (view == submit) {
            // submitAble is cleared before the post starts, so a second tap while the request is
            // running is ignored.
            if (submitAble && verify()) {
                submitAble = false;
                addEvectionFlow();
            }
        } else if (view == deleteApprover) {
            // Clearing the approver empties its mobile and picture, and verify then asks for an
            // approver again. The processor's name and photo URL are left unchanged.
            deleteApprover.setVisibility(View.GONE);
            approverView.setImageResource(R.drawable.add_approver);
            approverName.setText("");
            processor.setProcessorMobile("");
            processor.setProcessorPic("");
        } else if (view == approverView) {
            Intent intent = new Intent(this, FactoryActivity.class);
            intent.putExtra("from", "SELECT_FROM_LEAVE");
            startActivityForResult(intent, 5);
        }
    }

    /**
     * 检验输入字符
     */
    private boolean verify() {
        // The checks run in order and stop at the first failure, which is reported with a toast:
        // address, negative count, count below 1, reason, fee department, approver, and finally
        // that the approver is not the traveller. The method returns true when every check passes.
        int dayCount = 0;
        if (StringUtil.textViewIsEmpty(evectionAddress)) {
            Toast.makeText(this, "请填写出差地点", Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(days.getText().toString()) < 0) {
            Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // A count that fails to parse after trimming leaves dayCount at 0, which the next
                // check rejects.
                dayCount = Integer.parseInt(days.getText().toString().trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (dayCount < 1) {
                Toast.makeText(this, "请正确填写出差天数", Toast.LENGTH_SHORT).show();
            } else if (StringUtil.textViewIsEmpty(reason)) {
                Toast.makeText(this, "请填写请假事由", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(feeToDepartment.getText().toString()
                    .trim())) {
                Toast.makeText(this, "请填选择费用所属部门", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(processor.getProcessorMobile())) {
                Toast.makeText(this, "请选择审批人", Toast.LENGTH_SHORT).show();
            } else {
                if (processor.getIsSeq() == 0
                        && TextUtils.isEmpty(processor.getProcessorMobile())) {
                    Toast.makeText(this, "请选择审批人", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    // The traveller and the approver count as the same person when their mobile
                    // numbers are equal.
                    if (processor != null && TextUtils.equals(processor.getProcessorMobile(), applyPeople.getMobile())) {
                        showToast("申请人和审批人不能是同一个人哦");
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Posts the form to the travel endpoint. Begin and end are sent as the "yyyy-MM-dd" text on
     * screen, not as millis. orderType carries the processor's isSeq, and the launcher can differ
     * from the creator, who is always the logged-in user.
     */
    private void addEvectionFlow() {
        showNoTitleProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("launcherMobile", applyPeople.getMobile());
            jsonObject.put("createrMobile", Constants.user.getMobile());
            jsonObject.put("companyId", Constants.user.getCompanyId());
            jsonObject.put("businessTripAddr", evectionAddress.getText()
                    .toString().trim());
            jsonObject.put("beginTime", startTimeView.getText().toString());
            jsonObject.put("endTime", endTimeView.getText().toString());
            jsonObject.put("daysCount", days.getText().toString().trim());
            jsonObject.put("reason", reason.getText().toString().trim());
            // depart is set by initProcessor, by the department picker or by getApprover. Its id
            // and name are sent together.
            jsonObject.put("feeDepart", depart.getDept_id());
            jsonObject.put("feeDepartName", depart.getDepart_name());
            jsonObject.put("orderType", processor.getIsSeq());
            jsonObject.put("processorMobile", processor.getProcessorMobile());
            jsonObject.put("processorName", processor.getProcessorName());
            AddWorkFlowManager.addApplyFlow(
                    com.ixbenex.cloudphone.util.Constants.ADD_TRAVEL_URL,
                    jsonObject.toString(), new INetJSONObjectCallback() {

                        @Override
                        public void onFailed(JSONObject rawData, String errorMsg) {
                            // Failure and error both close the progress dialog and enable
                            // submitting again so the user can retry. Success finishes the screen
                            // with RESULT_OK instead.
                            submitAble = true;
                            closeProgressDialog();
                            showToast(errorMsg);
                        }

                        @Override
                        public void onError(Exception e) {
                            submitAble = true;
                            closeProgressDialog();
                            showToast("网络错误");
                        }

                        @Override
                        public void onComplete(JSONObject rawData,
                                               JSONObject data) {
                            closeProgressDialog();
                            Toast.makeText(NewEvectionActivity.this, "新建成功",
                                    Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the default approver for the current traveller with flowType "2". A
     * successful reply can replace both the approver and the fee department.
     */
    private void getApprover() {
        showNoTitleProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("launcherMobile", applyPeople.getMobile());
            jsonObject.put("flowType", "2");
            jsonObject.put("companyId", Constants.user.getCompanyId());
            Log.i(TAG, "getApprover: " + jsonObject.toString());
            GetApproveManager.getApprover(jsonObject.toString(),
                    new INetJSONObjectCallback() {

                        @Override
                        public void onFailed(JSONObject rawData, String errorMsg) {
                            closeProgressDialog();
                            Log.e(TAG, "onFailed: " + errorMsg);
                            // A failed reply may still carry a dataMap with departId and
                            // departName. These update the fee department before the error is
                            // shown, and an empty departId becomes 0.
                            if (rawData != null) {
                                try {
                                    if (rawData.has("dataMap")) {
                                        if (depart == null) {
                                            depart = new Depart();
                                        }
                                        JSONObject dataMap = rawData.getJSONObject("dataMap");
                                        if (dataMap.has("departId")) {
                                            String deptId = dataMap.getString("departId");
                                            depart.setDept_id(TextUtils.isEmpty(deptId)
                                                    ? 0 : Integer.parseInt(deptId));
                                        }
                                        if (dataMap.has("departName")) {
                                            String deptName = dataMap.getString("departName");
                                            depart.setDepart_name(deptName);
                                            feeToDepartment.setText(deptName);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            showToast(errorMsg);
                        }

                        @Override
                        public void onError(Exception e) {
                            closeProgressDialog();
                            Log.e(TAG, "onError: " + e.getMessage());
                            showToast("网络错误");
                        }

                        @Override
                        public void onComplete(JSONObject rawData,
                                               JSONObject data) {
                            Processor processorResult = ParseJson
                                    .parseJson2Object(data.toString(), Processor.class);
                            // The approver is copied only when the reply has a processor mobile,
                            // but the fee department is replaced whenever a result is parsed. It
                            // is created first if none was chosen yet.
                            if (processorResult != null) {
                                if (!TextUtils.isEmpty(processorResult.getProcessorMobile())) {
                                    processor.setProcessorMobile(processorResult.getProcessorMobile());
                                    processor.setProcessorName(processorResult.getProcessorName());
                                    processor.setProcessorPic(processorResult.getProcessorPic());
                                    processor.setPhotoUrl(processorResult.getPhotoUrl());
                                    ImageLoader.getInstance().displayImage(
                                            processor.getPhotoUrl(), approverView, CPApplication.options);
                                    approverName.setText(processor.getProcessorName());
                                }
                                feeToDepartment.setText(processorResult.getDepartName());
                                if (depart == null) {
                                    depart = new Depart();
                                }
                                depart.setDepart_name(processorResult.getDepartName());
                                // The same rule as in initProcessor applies here: an empty
                                // departId is stored as 0, and otherwise it is parsed as an
                                // integer.
                                depart.setDept_id(TextUtils.isEmpty(processorResult.getDepartId()) ? 0
                                        : Integer.parseInt(processorResult.getDepartId()));
                            }
                            // The progress dialog is closed only after the approver and department
                            // fields have been updated.
                            closeProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
