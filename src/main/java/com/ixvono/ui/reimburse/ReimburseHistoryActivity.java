/*
 * Shows one finished reimbursement request read-only and lets the user submit it again. initData
 * copies the request's flow info (applicant, serial number, department, charged department, total
 * fee) into views that FirstInitViews2 has already looked up. It then rebuilds one card per
 * expense item through addItineraryDetail. addNewApply first asks the network for an approver,
 * then opens NewReimburseActivity for a result, passing the original ApproveResult, that approver
 * and an "applyAagin" action. The base HistoryActivity supplies the header, the progress dialog,
 * the toast, getApprover and the request code.
 */
package com.ixvono.ui.reimburse;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvono.model.ApplyInfo;
import com.ixvono.model.ApproveResult;
import com.ixvono.model.ExpenseDetai;
import com.ixvono.model.Processor;
import com.ixvono.net.base.INetJSONObjectCallback;
import com.ixvono.ui.HistoryActivity;
import com.ixvono.utils.ParseJson;
import com.ixvono.view.HeaderView;
import com.ixbenex.cloudphone.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReimburseHistoryActivity extends HistoryActivity {

    private TextView peopleForReimburse;
    private TextView No;
    private TextView allMoney;
    private TextView department;
    private TextView feeToDepartment;
    private LinearLayout reimburseDetailRootView;

    private String TAG = "ReimburseHistoryActivity";


    @Override
    protected void FirstInitViews2() {
        // Every field view is bound here, so initData relies on this running first; a missing id
        // would leave a field null and fail at its first setText.
        peopleForReimburse = (TextView) findViewById2(R.id.peopleForReimburse);
        No = (TextView) findViewById2(R.id.No);
        department = (TextView) findViewById2(R.id.department);
        feeToDepartment = (TextView) findViewById2(R.id.feeToDepartment);
        reimburseDetailRootView = (LinearLayout) findViewById2(R.id.reimburseDetailRootView);
        allMoney = (TextView) findViewById2(R.id.allMoney);
    }

    @Override
    protected void SecondInitEvents2() {

    }

    @Override
    protected void ThirdInitAction2() {
        // The header shows only a back button and a title; the title is the inherited name
        // followed by a fixed suffix.
        getHead().setStytle(HeaderView.HeaderStyle.BACK_TITLE, name + "的报销");
    }

    @Override
    protected int getLayout() {
        return R.layout.reimbursehistory_content;
    }

    @Override
    public void onHeadClick(int opId) {

    }

    @Override
    public void onHeadRadioCheck(int opId, boolean isChecked) {

    }

    /**
     * Fills the screen from a loaded ApproveResult; the flow info and the expense list are both
     * dereferenced without null checks, so both must be present.
     */
    @Override
    protected void initData(final ApproveResult resultObject) {
        ApplyInfo applyInfo = resultObject.getFlowInfo();
        peopleForReimburse.setText(applyInfo.getLauncherName());
        No.setText(applyInfo.getSerialNumber());
        department.setText(applyInfo.getDepartName());
        feeToDepartment.setText(applyInfo.getFeeDepartName());
        // The empty-string concatenation turns whatever type getTotalFee returns into text, so
        // setText receives a String and not a resource id.
        allMoney.setText(applyInfo.getTotalFee() + "");

        StringBuilder durationStr = new StringBuilder();
        if (!TextUtils.isEmpty(applyInfo.getDaysCount())){
            durationStr.append(applyInfo.getDaysCount()).append("天");
        }
        if (!TextUtils.isEmpty(applyInfo.getHoursCount())){
            durationStr.append(applyInfo.getHoursCount()).append("小时");
        }

        // The expense list is rendered after the header fields, replacing any cards from an
        // earlier call.
        addItineraryDetail(resultObject.getExpenseDetai());

    }


    @Override
    public void addNewApply(final ApproveResult resultObject) {
        // The dialog stays up until one of the three callbacks closes it, so each path must call
        // closeProgressDialog.
        showNoTitleProgressDialog();
        getApprover("3", new INetJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject reObject, JSONObject dataObject) {
                // The approver comes from the data object of the response, parsed by Gson into a
                // Processor, which is then passed on as a Parcelable.
                Processor approver = ParseJson.parseJson2Object(dataObject.toString(), Processor.class);
                Intent intent = new Intent(ReimburseHistoryActivity.this, NewReimburseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("approveInfo", resultObject);
                bundle.putParcelable("data", approver);
                // The action string tells the new screen that it is re-applying with the
                // ApproveResult under "approveInfo" and the approver under "data".
                bundle.putString("action", "applyAagin");
                intent.putExtras(bundle);
                // The dialog is closed before the new activity starts so that it is not left
                // showing behind it.
                closeProgressDialog();
                startActivityForResult(intent, APPLY_AGAIN_REQUEST_CODE);
            }

            @Override
            public void onFailed(JSONObject reObject, String errMsg) {
               // Server-side failures show the server's own message; transport errors below show a
               // fixed network-error text.
               showToast(errMsg);
                closeProgressDialog();
            }

            @Override
            public void onError(Exception e) {
                showToast("网络错误");
                closeProgressDialog();
            }
        });
    }

    /**
     * Clears the container and inflates one reimburse_detail_show card per item, in list order; an
     * empty list leaves the container empty and a null list throws.
     */
    private void addItineraryDetail(ArrayList<ExpenseDetai> expenseDetai) {
        reimburseDetailRootView.removeAllViews();
        for (int i = 0; i < expenseDetai.size(); i++) {
            Log.i(TAG, "addItineraryDetail: " + expenseDetai.get(i));
            View itineraryItem = getLayoutInflater().inflate(R.layout.reimburse_detail_show, null);
            View receiptLayout = itineraryItem.findViewById(R.id.receiptLayout);
            TextView title = (TextView) itineraryItem.findViewById(R.id.title);
            TextView money = (TextView) itineraryItem.findViewById(R.id.money);
            TextView reimburseType = (TextView) itineraryItem.findViewById(R.id.reimburseType);//报销类型 1.差旅2费用
            TextView receipt = (TextView) itineraryItem.findViewById(R.id.receipt);
            TextView detail = (TextView) itineraryItem.findViewById(R.id.detail);
            // Cards are numbered from 1, so the third item, i = 2, is titled with suffix 3.
            title.setText("报销明细" + (i + 1));
            money.setText(expenseDetai.get(i).getFee());
            // Type 1 is labelled as travel and shows the receipt row; any other value is labelled
            // as expense and hides the row, while its receipt text is still set.
            if (1 == expenseDetai.get(i).getExpenseType()) {
                reimburseType.setText("差旅报销");
                receiptLayout.setVisibility(View.VISIBLE);
            } else {
                reimburseType.setText("费用报销");
                receiptLayout.setVisibility(View.GONE);
            }
            receipt.setText(expenseDetai.get(i).getTravelTitle());
            detail.setText(expenseDetai.get(i).getFeeDetail());
            reimburseDetailRootView.addView(itineraryItem);
        }
    }

}
