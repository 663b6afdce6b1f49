/*
 * Shows one past leave request read-only, lets the user browse its attached pictures and start a
 * new request from it. These overridden HistoryActivity hooks supply the layout, bind views, wire
 * the picture grid's taps, set the header and fill the fields from an ApproveResult.
 * SecondInitEvents2 and initData use views bound in FirstInitViews2, so that binding must run
 * first. The imgUrls list is shared: initData refills it and the grid tap handler reads it.
 * addNewApply looks up an approver, then opens NewLeaveActivity with the old record and that
 * approver.
 */
package com.ixvono.ui.leave;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvono.adapter.ImgGridAdapter;
import com.ixvono.model.ApplyInfo;
import com.ixvono.model.ApproveResult;
import com.ixvono.model.Picture;
import com.ixvono.model.Processor;
import com.ixvono.net.base.INetJSONObjectCallback;
import com.ixvono.ui.HistoryActivity;
import com.ixvono.utils.ParseJson;
import com.ixvono.utils.TimeUtil;
import com.ixvono.view.HeaderView;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.SwitchPicActivity;
import com.ixbenex.cloudphone.model.PicInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * desc:请假历史记录
 */

public class LeaveHistoryActivity extends HistoryActivity {
    private final String TAG = LeaveHistoryActivity.class.getSimpleName();
    private TextView proposerName1;// 申请人
    private TextView No;// 单号
    private TextView leaveType;// 请假类型
    private TextView startTime;// 起始时间
    private TextView endTime;// 结束时间
    private TextView duration;// 请假时长
    private TextView reason;// 申请事由
    private TextView department;// 部门

    private GridView imgsGridView;
    private View imgGroupLayout;
    private ImgGridAdapter adapter;
    /**
     * Kept as one list that is cleared and refilled, never reassigned, so the adapter and the
     * click handler see the same pictures.
     */
    private ArrayList<Picture> imgUrls = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.leavehistory_content;
    }

    @Override
    protected void FirstInitViews2() {
        proposerName1 = (TextView) findViewById2(R.id.peopleForleave);
        No = (TextView) findViewById2(R.id.No);
        department = (TextView) findViewById2(R.id.department);
        leaveType = (TextView) findViewById2(R.id.leaveType);
        startTime = (TextView) findViewById2(R.id.startTime);
        endTime = (TextView) findViewById2(R.id.endTime);
        duration = (TextView) findViewById2(R.id.duration);
        reason = (TextView) findViewById2(R.id.reason);

        imgsGridView = (GridView) findViewById2(R.id.imgsGridView);
        imgGroupLayout = findViewById2(R.id.imgGroupLayout);
    }

    @Override
    protected void SecondInitEvents2() {
        imgsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<PicInfo> messageGroupImages = new ArrayList<>();
                // Builds a PicInfo for every picture, not just the tapped one, using the index as
                // id so the tapped position matches an id; tapping the third image sends msgId
                // "2", which is the third PicInfo's id.
                for (int i = 0; i < imgUrls.size(); i++) {
                    PicInfo mPicInfo = new PicInfo();
                    // Whether getPic starts with "http" decides if getSrcPic is stored as a
                    // network or a local path.
                    if (imgUrls.get(i).getPic().startsWith("http")) {
                        // 网络图片
                        mPicInfo.setPic_netPath(imgUrls.get(i).getSrcPic());
                    } else {
                        // 非网络图片
                        mPicInfo.setPic_localPath(imgUrls.get(i).getSrcPic());
                    }
                    mPicInfo.setId(i + "");
                    messageGroupImages.add(mPicInfo);
                }
                Intent iImageView = new Intent(LeaveHistoryActivity.this, SwitchPicActivity.class);
                // CLEAR_TOP keeps repeated taps from stacking several picture viewers.
                iImageView.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                iImageView.putParcelableArrayListExtra("picData", messageGroupImages);
                iImageView.putExtra("msgId", position + "");
                startActivity(iImageView);
            }
        });
    }

    @Override
    protected void ThirdInitAction2() {
        // The title is the inherited name with the fixed leave suffix appended.
        getHead().setStytle(HeaderView.HeaderStyle.BACK_TITLE, name + "的请假");
    }

    /**
     * Header radio checks and clicks are ignored on this screen.
     */
    @Override
    public void onHeadRadioCheck(int viewId, boolean isChecked) {

    }

    @Override
    public void onHeadClick(int viewId) {

    }

    @Override
    protected void initData(final ApproveResult resultObject) {
        ApplyInfo applyInfo = resultObject.getFlowInfo();
        // 申请人
        proposerName1.setText(applyInfo.getLauncherName());
        No.setText(applyInfo.getSerialNumber());
        department.setText(applyInfo.getDepartName());
        leaveType.setText(applyInfo.getLeaveName());
        startTime.setText(TimeUtil.getYMDHmTime(applyInfo.getBeginTime()));
        endTime.setText(TimeUtil.getYMDHmTime(applyInfo.getEndTime()));
        // Days come before hours and each part is skipped when empty; days "2" and hours "3" give
        // "2天3小时", and two empty values leave the field blank.
        StringBuilder durationStr = new StringBuilder();
        if (!TextUtils.isEmpty(applyInfo.getDaysCount())) {
            durationStr.append(applyInfo.getDaysCount()).append("天");
        }
        if (!TextUtils.isEmpty(applyInfo.getHoursCount())) {
            durationStr.append(applyInfo.getHoursCount()).append("小时");
        }
        duration.setText(durationStr.toString());
        reason.setText(applyInfo.getReason());
        reason.setText(applyInfo.getReason());
        ArrayList<Picture> pics = resultObject.getPicList();
        // Clearing first keeps a reload from duplicating pictures; a null or empty list hides the
        // whole picture section.
        imgUrls.clear();
        if (pics != null && pics.size() > 0) {
            imgUrls.addAll(pics);
            // A fresh adapter is set on each load over the same shared list.
            adapter = new ImgGridAdapter(imgUrls, this);
            imgsGridView.setAdapter(adapter);
            imgGroupLayout.setVisibility(View.VISIBLE);
        } else {
            imgGroupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void addNewApply(final ApproveResult resultObject) {
        // The progress dialog opened here is closed on every callback path below, success, failure
        // or error.
        showNoTitleProgressDialog();
        getApprover("1", new INetJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject result, JSONObject data) {
                // The approver is parsed from the data object and sent along with the old record,
                // so the new form can start from them; the outcome returns under
                // APPLY_AGAIN_REQUEST_CODE.
                Processor processor = ParseJson.parseJson2Object(data.toString(), Processor.class);
                Intent intent = new Intent(LeaveHistoryActivity.this, NewLeaveActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("approveInfo", resultObject);
                bundle.putParcelable("data", processor);
                intent.putExtras(bundle);
                // The dialog is closed before the new screen starts so it does not stay over it.
                closeProgressDialog();
                startActivityForResult(intent, APPLY_AGAIN_REQUEST_CODE);
            }

            @Override
            public void onFailed(JSONObject result, String errMsg) {
                // Failures show the message supplied with the response.
                showToast(errMsg);
                closeProgressDialog();
            }

            @Override
            public void onError(Exception e) {
                // Exceptions get a fixed network-error message instead.
                showToast("网络错误");
                closeProgressDialog();
            }
        });
    }

    /**
     * Only delegates to the base class; nothing here is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
