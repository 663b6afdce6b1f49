/*
 * Builds and submits a leave request. The form holds the applicant, leave type, start and end
 * times, day and hour counts, a reason, up to five pictures and an approver, and is posted as JSON
 * to the add-leave endpoint. ThirdInitAction fills the form from Constants.user, the current time
 * and the launching intent, which may carry a Processor under "data" and an ApproveResult under
 * "approveInfo" to prefill from. On submit, verify gates the request; pictures without a msgId are
 * uploaded first, and their returned ids are joined into imgpath before addLeaveFlow sends the
 * form. imgUrls, the uploadImg flag, imgpath, processor and applyPeople are shared by these steps,
 * and handler messages 40 and 41 also change the picture list.
 */
package com.ixvono.ui.leave;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavio.push.client.TcpConnection;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixvono.adapter.ImgGridAdapter;
import com.ixvono.adapter.LeaveAdapter;
import com.ixvono.base.BaseActivity;
import com.ixvono.base.Constants;
import com.ixvono.dialog.DateTimeDialog;
import com.ixvono.model.ApplyInfo;
import com.ixvono.model.ApproveResult;
import com.ixvono.model.Leave;
import com.ixvono.model.Picture;
import com.ixvono.model.Processor;
import com.ixvono.model.User;
import com.ixvono.net.base.INetJSONObjectCallback;
import com.ixvono.net.manager.AddWorkFlowManager;
import com.ixvono.net.manager.GetApproveManager;
import com.ixvono.utils.ParseJson;
import com.ixvono.utils.StringUtil;
import com.ixvono.utils.TimeUtil;
import com.ixvono.view.HeaderView;
import com.ixvono.view.ScrollGridView;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.FactoryActivity;
import com.ixbenex.cloudphone.activity.PreviewPicActivity;
import com.ixbenex.cloudphone.activity.SelectPicActivity;
import com.ixbenex.cloudphone.im.model.MessageGroupAttachments;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.PicInfo;
import com.ixbenex.cloudphone.util.FileUploadTask;
import com.ixbenex.cloudphone.util.MessageGroupUploadTask;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.UploadFileInfo;
import com.ixbenex.cloudphone.util.UploadListen;
import com.ixbenex.cloudphone.util.UploadProgressEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建请假流程
 */
public class NewLeaveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the camera capture. onActivityResult checks it before its switch, so a
     * capture result also reaches that switch's default branch and super.onActivityResult.
     */
    private static final int REQUEST_IMG_CODE = 0x10;
    private TextView peopleForLeave;
    private View choosePeopleLayout;
    private View leaveTypeLayout;
    private TextView leaveType;
    /**
     * Shared array of leave types. The picker dialog builds its LeaveAdapter from this same array,
     * so a clicked position indexes straight into it.
     */
    private Leave[] leaveTypes = Constants.leaveTypes;
    /**
     * Defaults to the first leave type, which FirstInitViews displays. setData replaces it by
     * looking up the prefilled leave id in Constants.leaveMap.
     */
    private Leave selectedLeave = leaveTypes[0];
    private View startTimeLayout;
    private TextView startTimeView;
    private View endTimeLayout;
    private TextView endTimeView;
    private EditText days;
    private EditText hours;
    private EditText reason;
    private ImageView cameraImg;
    private ScrollGridView imgsGridView;
    private View approverLayout;
    private ImageView approverView;
    private TextView approverName;
    private Button submit;
    private PopupWindows popupWindows;
    private ImgGridAdapter adapter;
    /**
     * startTime and endTime both start at the moment the activity is created. initDate then moves
     * endTime one day later, so the default span is 24 hours and passes the time check in verify.
     */
    private Calendar startTime = Calendar.getInstance();
    private Calendar endTime = Calendar.getInstance();
    private ImageView deleteApprover;
    /**
     * Approver settings, taken only from the intent extra "data". getIsSeq() controls the approver
     * row and the picker, and it is sent as orderType. Picker results and getApprover write into
     * this same object, so isSeq is kept.
     */
    private Processor processor;
    /**
     * Applicant. It defaults to Constants.user and is replaced by the request-4 picker or by
     * setData. Its mobile is sent as launcherMobile and is compared with the approver's mobile in
     * verify.
     */
    private User applyPeople;
    /**
     * True while imgUrls may hold local files that still need uploading before submit. A finished
     * upload sets it to false; setData, a new camera or gallery pick, a replaced list, or a
     * failed upload set it back to true.
     */
    private boolean uploadImg = true;
    /**
     * Pictures shown in the grid. ImgGridAdapter is built on this same list object, so every
     * change becomes visible after adapternotifyDataSetChanged. An entry with a msgId counts as
     * uploaded, and any other entry is uploaded from its getPic() path.
     */
    private ArrayList<Picture> imgUrls = new ArrayList<>();

    private final String TAG = "NewLeaveActivity";

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_newleave);
        // Subscribes MessageHandler to the codes 40 and 41. onDestroy unregisters the same pair.
        HandlerManager.getInstance().registerHandler(MessageHandler, 40,
                null);
        HandlerManager.getInstance().registerHandler(MessageHandler, 41,
                null);
    }

    @Override
    protected void FirstInitViews() {
        peopleForLeave = (TextView) findViewById(R.id.peopleForleave);
        choosePeopleLayout = findViewById(R.id.choosePeopleLayout);
        leaveTypeLayout = findViewById(R.id.leaveTypeLayout);
        leaveType = (TextView) findViewById(R.id.leaveType);
        startTimeLayout = findViewById(R.id.startTimeLayout);
        startTimeView = (TextView) findViewById(R.id.startTime);
        endTimeLayout = findViewById(R.id.endTimeLayout);
        endTimeView = (TextView) findViewById(R.id.endTime);
        days = (EditText) findViewById(R.id.days);
        hours = (EditText) findViewById(R.id.hours);
        reason = (EditText) findViewById(R.id.reason);
        cameraImg = (ImageView) findViewById(R.id.cameraImg);
        imgsGridView = (ScrollGridView) findViewById(R.id.imgsGridView);
        approverLayout = findViewById(R.id.approverLayout);
        approverView = (ImageView) findViewById(R.id.approver);
        deleteApprover = (ImageView) findViewById(R.id.deleteApprover);
        approverName = (TextView) findViewById(R.id.approverName);
        submit = (Button) findViewById(R.id.submit);
        // The leave-type label starts with selectedLeave's name, so it is never blank before a
        // choice is made.
        leaveType.setText(selectedLeave.getLeaveName());
    }

    @Override
    protected void SecondInitEvents() {
        choosePeopleLayout.setOnClickListener(this);
        leaveTypeLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        cameraImg.setOnClickListener(this);
        approverView.setOnClickListener(this);
        submit.setOnClickListener(this);
        deleteApprover.setOnClickListener(this);
        imgsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the pictures for the preview screen. A srcPic starting with "http" is
                // passed as a network path and anything else as a local path. The tapped position
                // travels under the extra key "msgId".
                ArrayList<PicInfo> messageGroupImages = new ArrayList<>();
                for (int i = 0; i < imgUrls.size(); i++) {
                    PicInfo mPicInfo = new PicInfo();
                    if (imgUrls.get(i).getSrcPic().startsWith("http")){
                        mPicInfo.setPic_netPath(imgUrls.get(i).getSrcPic());
                    }else {
                        mPicInfo.setPic_localPath(imgUrls.get(i).getSrcPic());
                    }
                    messageGroupImages.add(mPicInfo);
                }

                Intent intent = new Intent(NewLeaveActivity.this, PreviewPicActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putParcelableArrayListExtra("picData", messageGroupImages);
                intent.putExtra("msgId", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void ThirdInitAction() {
        // The logged-in user is the applicant by default. Choosing another person later replaces
        // this.
        applyPeople = Constants.user;
        peopleForLeave.setText(applyPeople.getName());
        initHeaderView(R.id.devices_title_view);
        getHead().setStytle(HeaderView.HeaderStyle.BACK_TITLE, "新建请假");
        // A custom back action sends the header's back button to the same confirmation dialog that
        // onKeyDown shows.
        getHead().setCustomBack(true);
        getHead().setOnHeadBackClickListener(new HeaderView.OnHeadBackClickListener() {
            @Override
            public void onBackClick(int id) {
                showBackDialog("请假申请");
            }
        });
        // The adapter is built on imgUrls itself rather than on a copy, which is why later list
        // edits only need a refresh.
        adapter = new ImgGridAdapter(imgUrls, this);
        imgsGridView.setAdapter(adapter);
        adapternotifyDataSetChanged();
        // initDate must run before initData. setData overwrites both calendars with the prefilled
        // times; in the reverse order, initDate would add a day to the prefilled end time.
        initDate();
        initData();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        // For the back key, the first press creates the dialog through showBackDialog, and a later
        // press while it is hidden shows it again. Both cases consume the key by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backDialog == null) {
                showBackDialog("请假申请");
                return b;
            }
            if (!backDialog.isShowing()) {
                backDialog.show();
                return b;
            }
        }
        // 返回键在对话框已显示时交给父类处理
        b = super.onKeyDown(keyCode, event);
        return b;
    }

    private void initDate() {
        // The displayed "yyyy-MM-dd HH:mm" text is what addLeaveFlow later sends as beginTime and
        // endTime, so this format is the one the request carries.
        startTimeView.setText(TimeUtil.getFormatTime(startTime.getTimeInMillis(), "yyyy-MM-dd HH:mm"));
        // Calendar.add carries into the month and year, so a start on December 31 gives an end on
        // January 1 of the next year.
        endTime.add(Calendar.DAY_OF_YEAR, 1);
        endTimeView.setText(TimeUtil.getFormatTime(endTime.getTimeInMillis(), "yyyy-MM-dd HH:mm"));
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // When the intent has no extras, bundle is null and the NullPointerException is caught.
        // processor then stays null and nothing is prefilled. A missing "data" entry still lets
        // "approveInfo" prefill the form.
        try {
            processor = bundle.getParcelable("data");
            if (processor != null) {
                initProcessor();
            }
            ApproveResult approveResult = (ApproveResult) bundle.getSerializable("approveInfo");
            if (approveResult != null) {
                setData(approveResult);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last upload result with its commas turned into semicolons, set in uploadFinish.
     */
    private String pathString;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result uses savedPath, which the pop_camera branch set before launching the
        // capture. The new Picture has no msgId, so the next submit uploads it.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMG_CODE) {
            uploadImg = true;
            Picture picture = new Picture();
            picture.setPic(savedPath);
            picture.setSrcPic(savedPath);
            imgUrls.add(picture);
            adapternotifyDataSetChanged();
        }
        // Code 4 is the applicant picker and code 5 the approver picker. Both start
        // FactoryActivity with from=SELECT_FROM_LEAVE and read a Depart from the "user" extra.
        switch (requestCode) {
            case 4:
                if (resultCode == RESULT_OK && data != null) {
                    Depart user = (Depart) data.getSerializableExtra("user");
                    applyPeople = new User();
                    applyPeople.setMobile(user.getUser_mobile());
                    applyPeople.setName(user.getUser_name());
                    peopleForLeave.setText(user.getUser_name());
                    // After the applicant changes, the server's approver for that applicant
                    // replaces the current one, but only when the reply carries a mobile.
                    getApprover();
                }
                break;
            case 5:
                if (resultCode == RESULT_OK && data != null) {
                    Depart user = (Depart) data.getSerializableExtra("user");
                    // The chosen approver's mobile, name and photo are copied into the existing
                    // processor, so its isSeq and orderType stay unchanged.
                    processor.setProcessorMobile(user.getUser_mobile());
                    processor.setProcessorName(user.getUser_name());
                    processor.setPhotoUrl(user.getUser_photourl());
                    ImageLoader.getInstance().displayImage(processor.getPhotoUrl(), approverView,
                            CPApplication.options);
                    approverName.setText(processor.getProcessorName());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void setData(ApproveResult approveResult) {
        // Prefilled pictures keep their msgId, so submit goes through uploadImg(), which sends
        // them in "pic" without uploading them again.
        uploadImg = true;
        Log.i(TAG, "setData: " + approveResult.toString());
        ApplyInfo applyInfo = approveResult.getFlowInfo();
        applyPeople = new User(applyInfo.getLauncherMobile(), applyInfo.getLauncherName(), applyInfo.getCompanyId());
        peopleForLeave.setText(applyPeople.getName());
        // The leave type is looked up by the id stored in the prefilled application.
        selectedLeave = Constants.leaveMap.get(applyInfo.getLeaveType());
        leaveType.setText(selectedLeave.getLeaveName());
        // Both calendars take the prefilled epoch milliseconds, which replaces the defaults from
        // initDate, including the extra day.
        startTime.setTimeInMillis(applyInfo.getBeginTime());
        startTimeView.setText(TimeUtil.getYMDHmTime(startTime.getTimeInMillis()));
        endTime.setTimeInMillis(applyInfo.getEndTime());
        endTimeView.setText(TimeUtil.getYMDHmTime(endTime.getTimeInMillis()));
        days.setText(applyInfo.getDaysCount());
        hours.setText(applyInfo.getHoursCount());
        reason.setText(applyInfo.getReason());
        ArrayList<Picture> pics = approveResult.getPicList();
        // The prefilled pictures are appended to imgUrls. initData runs once, from
        // ThirdInitAction, so the list is still empty at this point.
        imgUrls.addAll(pics);
        adapternotifyDataSetChanged();
    }

    private void initProcessor() {
        if (processor != null) {
            // With isSeq 0 the approver row is shown, and the avatar and name are filled only when
            // a mobile is already set. Any other value hides the row, yet verify still requires an
            // approver mobile.
            if (processor.getIsSeq() == 0) {
                approverLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(processor.getProcessorMobile())) {
                    ImageLoader.getInstance().displayImage(processor.getPhotoUrl(), approverView,
                            CPApplication.options);
                    approverName.setText(processor.getProcessorName());
                }
            } else {
                approverLayout.setVisibility(View.GONE);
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
    public void onClick(View view) {
        // Views are matched by identity against the stored fields. Anything unmatched falls
        // through to the id switch below, which handles the popup buttons, because PopupWindows
        // registers this activity as their listener.
        if (view == choosePeopleLayout) {
            Intent intent = new Intent(this, FactoryActivity.class);
            intent.putExtra("from", "SELECT_FROM_LEAVE");
            startActivityForResult(intent, 4);
        } else if (view == leaveTypeLayout) {
            // Leave-type chooser: a ListView inside an AlertDialog. Tapping a row sets
            // selectedLeave and updates the label, then closes the dialog.
            ListView listview = new ListView(this);
            listview.setDividerHeight(2);
            final AlertDialog dialog = new AlertDialog.Builder(this).setView(listview).create();
            listview.setAdapter(new LeaveAdapter(leaveTypes, this));
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectedLeave = leaveTypes[position];
                    leaveType.setText(selectedLeave.getLeaveName());
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (view == startTimeLayout) {
            DateTimeDialog startDialog = new DateTimeDialog(this, new DateTimeDialog.OnClickListener() {
                @Override
                public void onClick(int year, int month, int day, int hour, int minute) {
                    // Calendar.set leaves the seconds and milliseconds untouched, so they keep the
                    // values from creation time. verify compares full milliseconds.
                    startTime.set(year, month, day, hour, minute);
                    startTimeView
                            .setText(TimeUtil.getFormatTime(startTime.getTimeInMillis(), "yyyy-MM-dd HH:mm"));
                }
            }, startTime);
            startDialog.show();
        } else if (view == endTimeLayout) {
            DateTimeDialog startDialog = new DateTimeDialog(this, new DateTimeDialog.OnClickListener() {
                @Override
                public void onClick(int year, int month, int day, int hour, int minute) {
                    // Same as the start picker, but for endTime. The dialog opens at the current
                    // end value.
                    endTime.set(year, month, day, hour, minute);
                    endTimeView
                            .setText(TimeUtil.getFormatTime(endTime.getTimeInMillis(), "yyyy-MM-dd HH:mm"));
                }
            }, endTime);
            startDialog.show();
        } else if (view == cameraImg) {
            // The five-picture limit is checked here, before the popup opens. The gallery branch
            // then asks for only the remaining count.
            if (null != imgUrls && imgUrls.size() == 5) {
                Toast.makeText(this, "最多选择5张图片", Toast.LENGTH_SHORT).show();
            } else {
                popupWindows = new PopupWindows(this, submit);
            }
        } else if (view == approverView) {
            // The approver can be picked freely unless processor exists with isSeq 1.
            if (null == processor || processor.getIsSeq() != 1) {
                Intent intent = new Intent(this, FactoryActivity.class);
                intent.putExtra("from", "SELECT_FROM_LEAVE");
                startActivityForResult(intent, 5);
            }
        } else if (view == submit) {
           // When uploadImg is false, the last upload finished and imgpath already holds every id,
           // so the form is sent at once. An empty list needs no upload either. Both paths open
           // the progress dialog, and a callback closes it.
           if (verify()) {
               if (!uploadImg || null == imgUrls || imgUrls.size() <= 0) {
                   showNoTitleProgressDialog();
                   addLeaveFlow();
               } else {
                   showNoTitleProgressDialog();
                   uploadImg();
               }
           }
        } else if (view == deleteApprover) {
            // Clearing the approver's mobile makes verify refuse to submit until a new approver is
            // picked.
            deleteApprover.setVisibility(View.GONE);
            approverView.setImageResource(R.drawable.add_approver);
            approverName.setText("");
            processor.setProcessorMobile("");
            processor.setProcessorPic("");
        } else {
            switch (view.getId()) {
                case R.id.pop_cancel:
                    popupWindows.dismiss();
                    break;
                case R.id.pop_camera:
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentFromCapture.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (MethodUtil.hasSdcard()) {
                        // The photo file is named after the current milliseconds inside the cached
                        // directory, e.g. "<cache>/<millis>.jpg". savedPath is read back when the
                        // capture returns RESULT_OK.
                        String cachePath = PreferencesManager.getInstance(this).getLoginInfo("cache_file_path", "");
                        savedPath = cachePath + "/" + System.currentTimeMillis() + ".jpg";
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(savedPath)));
                        startActivityForResult(intentFromCapture, REQUEST_IMG_CODE);
                    } else {
                        Toast.makeText(this, "未找到存储卡，无法拍照片！", Toast.LENGTH_LONG).show();
                    }
                    popupWindows.dismiss();
                    break;
                case R.id.pop_photogallery:
                    // Example: with 3 pictures held, the gallery is allowed 2 more. The gallery is
                    // started with startActivity, so no result comes back through
                    // onActivityResult.
                    int count = 5 - imgUrls.size();
                    Intent intent = new Intent(this, SelectPicActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("maxselectcount", count);
                    intent.putExtra("buttontext", "确定");
                    startActivity(intent);

                    popupWindows.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Refreshes the grid and makes it visible once the list holds at least one picture. It does
     * nothing before the adapter exists.
     */
    private void adapternotifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (imgUrls != null && imgUrls.size() > 0){
                imgsGridView.setVisibility(View.VISIBLE);
            }
        }
    }


    private String savedPath = "";

    /**
     * Full-screen bottom sheet for adding a picture. Each open creates a new instance stored in
     * popupWindows, which the camera, gallery and cancel handlers dismiss.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.pop_messagegroup, null);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Being focusable and touchable outside, with a background drawable set, lets a tap
            // outside the content dismiss the popup.
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0x90000000);
            this.setBackgroundDrawable(dw);
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.update();
            view.findViewById(R.id.pop_camera).setOnClickListener(NewLeaveActivity.this);
            view.findViewById(R.id.pop_photogallery).setOnClickListener(NewLeaveActivity.this);
            // The file option in the shared layout is hidden. Only camera, gallery and cancel are
            // wired to the activity.
            view.findViewById(R.id.pop_file).setVisibility(View.GONE);
            view.findViewById(R.id.pop_cancel).setOnClickListener(NewLeaveActivity.this);
        }
    }


    /**
     * The checks run in order: time span, duration, reason, approver, then the same-person check.
     * The first one that fails shows its toast, and the method returns false.
     */
    private boolean verify() {
        boolean b = false;
        if (endTime.getTimeInMillis() - startTime.getTimeInMillis() <= 0) {
            Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
        } else {
            int hour = 0;
            int day = 0;
            // If the hours field is empty, parsing it throws, and days is parsed again on its own.
            // Example: hours "" and days "2" give hour 0 and day 2, which passes. Hours "3" and
            // days "" keep hour 3 with day 0, which also passes.
            try {
                hour = Integer.parseInt(hours.getText().toString());
                day = Integer.parseInt(days.getText().toString());
            } catch (NumberFormatException e) {
                // the hours field may be empty; still read the days
                try {
                    day = Integer.parseInt(days.getText().toString());
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }
            if (hour == 0 && day == 0) {
                Toast.makeText(this, "请填写请假时长", Toast.LENGTH_SHORT).show();
            } else if (hour > 8) {
                Toast.makeText(this, "不能超过8小时", Toast.LENGTH_SHORT).show();
            } else if (StringUtil.textViewIsEmpty(reason)) {
                Toast.makeText(this, "请填写请假事由", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(processor.getProcessorMobile())) {
                Toast.makeText(this, "请选择审批人", Toast.LENGTH_SHORT).show();
            } else if (processor.getIsSeq() == 0 && (TextUtils.isEmpty(processor.getProcessorMobile()))) {
                Toast.makeText(this, "请选择审批人", Toast.LENGTH_SHORT).show();
            } else if (processor != null && TextUtils.equals(processor.getProcessorMobile(), applyPeople.getMobile())) {
                showToast("申请人和审批人不能是同一个人哦");
            } else {
                b = true;
            }
        }
        return b;
    }

    private Handler MessageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage runs first. The switch then casts msg.obj to an AsyncResult
            // holding an ArrayList of PicInfo.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 40:
                    AsyncResult sendResult = (AsyncResult) msg.obj;
                    ArrayList<PicInfo> picInfos = (ArrayList<PicInfo>) sendResult.result;

                    // Message 40 appends each local path as both pic and srcPic without a msgId,
                    // so those pictures are uploaded on the next submit.
                    uploadImg = true;
                    for (int i = 0; i < picInfos.size(); i++) {
                        Picture picture = new Picture();
                        picture.setSrcPic(picInfos.get(i).getPic_localPath());
                        picture.setPic(picInfos.get(i).getPic_localPath());
                        imgUrls.add(picture);
                    }
                    adapternotifyDataSetChanged();
                    break;
                case 41:
                    AsyncResult replaceResult = (AsyncResult) msg.obj;
                    ArrayList<PicInfo> replaceList = (ArrayList<PicInfo>) replaceResult.result;
                    // Message 41 replaces the whole list. An entry without a local path keeps its
                    // network path, and a picture already held is kept as it is, so earlier
                    // uploaded pictures keep their msgId and are not uploaded again.
                    ArrayList<Picture> held = new ArrayList<>(imgUrls);
                    imgUrls.clear();
                    uploadImg = true;
                    for (int i = 0; i < replaceList.size(); i++) {
                        Picture picture = new Picture();
                        if (TextUtils.isEmpty(replaceList.get(i).getPic_localPath())){
                            picture.setPic(replaceList.get(i).getPic_netPath());
                            picture.setSrcPic(replaceList.get(i).getPic_netPath());
                        }else {
                            picture.setPic(replaceList.get(i).getPic_localPath());
                            picture.setSrcPic(replaceList.get(i).getPic_localPath());
                        }
                        for (Picture old : held) {
                            if (TextUtils.equals(old.getSrcPic(), picture.getSrcPic())) {
                                picture = old;
                                break;
                            }
                        }
                        imgUrls.add(picture);
                    }
                    adapternotifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Semicolon-joined picture ids sent as "pic". Example: held ids a and b plus an upload
     * returning "c,d" give "a;b;c;d". When submit skips the upload, addLeaveFlow reuses the
     * content left by the last finished upload.
     */
    private StringBuilder imgpath = new StringBuilder();

    private void uploadImg() {
        // Without a network, the progress dialog opened by submit is closed here, because no
        // callback will close it.
        if (!TcpConnection.isNetworkOnline()) {
            closeProgressDialog();
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        } else {
            // imgpath is reset so that repeated submits don't pile up ids from earlier attempts.
            imgpath.setLength(0);
            MessageGroupAttachments messageGroupAttachments = new MessageGroupAttachments();
            for (int i = 0; i < imgUrls.size(); i++) {
                // An empty msgId marks a picture that is still local. Its getPic() path is queued
                // for upload, and a picture that already has an id is added to imgpath directly.
                String path = imgUrls.get(i).getMsgId();
                if (TextUtils.isEmpty(path)) {
                    Log.i(TAG, "uploadImg: " + path);
                    String pathImg = imgUrls.get(i).getPic();
                    UploadFileInfo fileInfo = new UploadFileInfo();
                    File file = new File(pathImg);
                    fileInfo.filename = file.getName();
                    fileInfo.fileType = 1;
                    fileInfo.pathString = pathImg;
                    fileInfo.category = 3;
                    messageGroupAttachments.addAttachment(fileInfo);
                } else {
                    imgpath.append(path).append(";");
                }
            }

            // When every picture already has an id, nothing is uploaded and the form is sent
            // straight away.
            if (messageGroupAttachments.getAttachments().size() <= 0) {
                addLeaveFlow();
            } else {
                MessageGroupUploadTask task = new MessageGroupUploadTask(this, "", FileUploadTask.FileType.PICTURE);
                task.setListen(new UploadListen() {

                    @Override
                    public void uploadStart(String msgId, String pathString) {

                    }

                    @Override
                    public void uploadProgressUpdate(
                            UploadProgressEntity uProgressEntity) {
                    }

                    @Override
                    public void uploadPaused(String msgString) {
                    }

                    @Override
                    public void uploadFinish(String msgString, String path) {
                        Log.i(TAG, "uploadFinish: msgString=" + msgString);
                        // Clearing the flag lets a resubmit after a failed addLeaveFlow skip the
                        // upload and reuse imgpath.
                        uploadImg = false;
                        pathString = msgString.replace(",", ";");
                        imgpath.append(pathString);
                        addLeaveFlow();
                        msgString.split(",");
                    }

                    @Override
                    public void uploadFail(String msgString, String path) {
                        // A failed upload closes the dialog and keeps the flag true, so the next
                        // submit rebuilds imgpath and uploads again.
                        closeProgressDialog();
                        uploadImg = true;
                    }
                });

                task.start(messageGroupAttachments);
            }

        }

    }

    /**
     * Sends the form as JSON. createrMobile is always the logged-in user, while launcherMobile is
     * the chosen applicant. Every callback closes the progress dialog, and success returns
     * RESULT_OK and finishes the activity.
     */
    private void addLeaveFlow() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("launcherMobile", applyPeople.getMobile());
            jsonObject.put("createrMobile", Constants.user.getMobile());
            jsonObject.put("companyId", Constants.user.getCompanyId());
            jsonObject.put("leaveType", selectedLeave.getLeaveId());
            jsonObject.put("beginTime", startTimeView.getText().toString());
            jsonObject.put("endTime", endTimeView.getText().toString());
            // "pic" is included only when at least one picture id has been collected.
            if (!TextUtils.isEmpty(imgpath)) {
                jsonObject.put("pic", imgpath.toString());
            }
            jsonObject.put("reason", reason.getText().toString().trim());
            // An empty count is sent as the number 0. Otherwise the trimmed text is sent as a
            // string.
            if (StringUtil.textViewIsEmpty(days)) {
                jsonObject.put("daysCount", 0);
            } else {
                jsonObject.put("daysCount", days.getText().toString().trim());
            }
            if (StringUtil.textViewIsEmpty(hours)) {
                jsonObject.put("hoursCount", 0);
            } else {
                jsonObject.put("hoursCount", hours.getText().toString().trim());
            }

            jsonObject.put("orderType", processor.getIsSeq());
            jsonObject.put("processorMobile", processor.getProcessorMobile());
            jsonObject.put("processorName", processor.getProcessorName());
            Log.i(TAG, "addLeaveFlow: " + jsonObject);
            AddWorkFlowManager.addApplyFlow(com.ixbenex.cloudphone.util.Constants.ADD_LEAVE_URL, jsonObject.toString(), new INetJSONObjectCallback() {
                @Override
                public void onComplete(JSONObject result, JSONObject data) {
                    closeProgressDialog();
                    Toast.makeText(NewLeaveActivity.this, "新建成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(JSONObject result, String errMsg) {
                    closeProgressDialog();
                    showToast(errMsg);
                }

                @Override
                public void onError(Exception exception) {
                    closeProgressDialog();
                    showToast("网络错误");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the approver of the current applicant, using flowType "1". The progress
     * dialog opened here is closed in every callback.
     */
    private void getApprover() {
        showNoTitleProgressDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("launcherMobile", applyPeople.getMobile());
            jsonObject.put("flowType", "1");
            jsonObject.put("companyId", Constants.user.getCompanyId());
            Log.i(TAG, "getApprover: " + jsonObject.toString());
            GetApproveManager.getApprover(jsonObject.toString(), new INetJSONObjectCallback() {
                @Override
                public void onComplete(JSONObject result, JSONObject data) {
                    Processor processorResult = ParseJson.parseJson2Object(data.toString(), Processor.class);
                    // The reply overwrites the current approver only when it carries a mobile.
                    // Otherwise the approver already shown stays.
                    if (processorResult != null && !TextUtils.isEmpty(processorResult.getProcessorMobile())){
                        processor.setProcessorMobile(processorResult.getProcessorMobile());
                        processor.setProcessorName(processorResult.getProcessorName());
                        processor.setProcessorPic(processorResult.getProcessorPic());
                        processor.setPhotoUrl(processorResult.getPhotoUrl());
                        ImageLoader.getInstance().displayImage(processor.getPhotoUrl(),
                                approverView,
                                CPApplication.options);
                        approverName.setText(processor.getProcessorName());
                    }
                    closeProgressDialog();

                }

                @Override
                public void onFailed(JSONObject result, String errMsg) {
                    closeProgressDialog();
                    Log.e(TAG, "onFailed: "+errMsg );
                    showToast(errMsg);
                }

                @Override
                public void onError(Exception exception) {
                    closeProgressDialog();
                    Log.e(TAG, "onError: "+exception.getMessage() );
                    showToast("网络错误");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The handler is unregistered so that HandlerManager stops delivering codes 40 and 41 to
        // this finished activity.
        super.onDestroy();
        HandlerManager.getInstance().unRegisterHandler(MessageHandler, 40);
        HandlerManager.getInstance().unRegisterHandler(MessageHandler, 41);
    }

}
