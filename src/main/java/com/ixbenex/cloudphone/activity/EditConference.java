/*
 * Hosts the screen for creating or editing a phone conference, either instant or booked for a
 * later time, and submits it to ConferenceDriverEngine. onCreate reads the edit mode and any
 * existing meeting from the Intent, builds the views, and then initData fills mPersonDatas. That
 * list holds the attendees followed by two placeholder tiles ("add" and "delete"), and a grid
 * adapter renders it. Member picking, deletion and controller toggling all edit that shared list.
 * Submitting splits into insertMeeting (new, group and reopen modes) or updateMeeting (edit mode).
 * Each path builds attendee objects and, on success, saves the meeting locally through
 * MeetSaveUtils. While a booked time is shown, a one-minute timer keeps it at least 16 minutes in
 * the future.
 */
package com.ixbenex.cloudphone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavio.push.client.TcpConnection;
import com.kyleduo.switchbutton.SwitchButton;
import com.elravo.conferencedriver.ConferenceDriverEngine;
import com.elravo.conferencedriver.conference.ConferenceAttribute;
import com.elravo.conferencedriver.conference.ConferenceType;
import com.elravo.conferencedriver.conferenceattendee.ConfAttendeeAccessType;
import com.elravo.conferencedriver.conferenceattendee.ConfAttendeeRole;
import com.elravo.conferencedriver.conferenceattendee.ConferenceAttendee;
import com.elravo.conferencedriver.handler.ConferenceCompletionHandler;
import com.elravo.conferencedriver.handler.ConferenceDriverHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.audio.AudioManager;
import com.ixbenex.cloudphone.contentprovider.ConferenceData;
import com.ixbenex.cloudphone.meeting.core.MeetSaveUtils;
import com.ixbenex.cloudphone.message.MessageConstants;
import com.ixbenex.cloudphone.model.ConferenceMember;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.GroupMemberMetaData;
import com.ixbenex.cloudphone.model.MeetingRecordItem;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.BitmapUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.TimePickDialogUtil;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.util.VeDate;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EditConference extends BasicActivity implements View.OnClickListener, TextWatcher,
        AdapterView.OnItemClickListener {

    /**
     * Edit modes passed under KEY_EDIT. When the extra is missing, editType keeps its field
     * default of 0, which is the same value as KEY_EDIT_EDIT.
     */
    public final static int KEY_EDIT_EDIT = 0;
    public final static int KEY_EDIT_NEW = 1;
    public final static int KEY_EDIT_GROUP = 2;
    public final static int KEY_EDIT_REOPEN = 3;
    public final static String KEY_EDIT = "EDIT";

    /**
     * Intent keys shared with other screens. KEY_MSG_ENOUGH and KEY_MEET_TYPE are not read
     * anywhere in this class.
     */
    public static final String KEY_MSG_ENOUGH = "MSG_ENOUGH";
    public static final String KEY_MEET_TYPE = "TYPE";
    /**
     * User ids of the two placeholder tiles, "add members" and "delete mode". initData appends
     * them to the end of mPersonDatas. Every loop that turns the list into real attendees filters
     * them out by these ids.
     */
    public static final String INVDATA = "-111";
    public static final String INVDATA_DEL = "-112";

    private static final String TAG = EditConference.class.getSimpleName();
    private Button mettingImg;
    private Button mettingOrder;
    private TextView msg_absence;
    private SwitchButton msg_notified, auto_callNum;
    private TextView orderTimeDef, metting_except_time_default,max_count;
    private TextView theme;
    /**
     * 0 means an instant conference and 1 means a booked one. The metting_img and metting_order
     * buttons set it, and it selects the engine conference type on submit.
     */
    private int meetType = 0;
    private String contentTheme = "";
    private TextView metting_peoples;
    private GridView membersGridView;
    private MembersAdapter mMembersAdapter;
    private ViewGroup orderTime, autoCallNum;
    private EditText people_count;
    private Button mettingSubmit;
    /**
     * Set to true on almost every user interaction and when an existing meeting is loaded.
     */
    private boolean edited = false;
    private Button ctl;
    /**
     * When true, every real member tile shows a delete badge and tapping it asks to remove that
     * member. Tapping the delete placeholder toggles this flag.
     */
    private boolean deleteState = false;
    /**
     * Cleared by isMSGEnough when the engine reports that SMS notification is unavailable. The SMS
     * switch listener then forces the switch back off.
     */
    private boolean isMsgEnough = true;
    private boolean isSendMSG = false;
    private boolean isAutoCall = false;
    private Calendar calendar = Calendar.getInstance();
    /**
     * The grid's backing list. Real members come first, then the INVDATA and INVDATA_DEL tiles as
     * the last two entries. Counts are therefore computed as size() minus 2, and new members are
     * inserted at size() minus 2.
     */
    private ArrayList<ConferenceMember> mPersonDatas = new ArrayList<>();
    private ArrayList<Depart> selectDepts = new ArrayList<>();
    private String orderDate = "";
    private Dialog dialog;
    private PopupWindow popupWindow;
    private View popRoot;
    private QueryHandler queryHandler = null;
    /**
     * Charging mode read from preferences in initData: 1 shows the expected-count row, while 2 and
     * 3 hide it. Group mode returns before that read, so it keeps the value 1.
     */
    private int meet_charge_type = 1;
    private MeetingRecordItem currentMeet;
    /**
     * Attendee list of the meeting being edited, taken from the "currentUsers" extra. In edit and
     * reopen modes it replaces mPersonDatas in initData.
     */
    private ArrayList<ConferenceMember> editPersons;
    private RelativeLayout layout_conference_num;
    private CustomeProgressDialog progressDialog;

    private int editType;
    private String mGroupId;
    private ScrollView scrollView;
    /**
     * The timer and its task exist only while a booked time is displayed. initTimer creates them,
     * and cancelTimer cancels and nulls them so they can be recreated.
     */
    private Timer autoUpdateDateTimer;
    private TimerTask task;
    private ConferenceObsever conferenceObsever;
    private Handler handler = new Handler();

    private final static int QUERY_CONFERENCE = 11;
    private final static int REQUEST_CODE_THEME_MODIFY = 12;

    /**
     * Preference group name and keys. The capacity key gives the maximum number of participants
     * the account may book, read with a default of 2 in most places.
     */
    public static final String SHARE_CONFERENCE = "conference";
    public static final String SHARE_CONFERENCE_CAPACITY = "capacity";
    public static final String SHARE_CONFERENCE_USERID = "userid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The extras must be read before initActionBar, whose title depends on
        // editType. The views and adapter must exist before initData, which fills and notifies the
        // adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_conferences);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(KEY_EDIT)) {
                editType = intent.getIntExtra(KEY_EDIT, KEY_EDIT_NEW);
            }

            if (intent.hasExtra("CURRENT_MEET_INFO")) {
                currentMeet = intent.getParcelableExtra("CURRENT_MEET_INFO");
            }
            if (intent.hasExtra("currentUsers")) {
                editPersons = intent.getParcelableArrayListExtra("currentUsers");
            }
            if (intent.hasExtra("groupId")) {
                mGroupId = intent.getStringExtra("groupId");
            }
        }
        initActionBar();
        initViews();
        // Column count must be set before the adapter is attached so that the first layout uses
        // it.
        setGrideNumColumns();
        mMembersAdapter = new MembersAdapter();
        membersGridView.setAdapter(mMembersAdapter);
        initData();
        // The query handler and observer are created after initData because only later content
        // changes need them.
        queryHandler = new QueryHandler(getContentResolver());
        conferenceObsever = new ConferenceObsever(handler);
        // Registered with descendants enabled, so any change under the conference URI reaches the
        // observer. It is unregistered in onDestroy.
        getContentResolver().registerContentObserver(ConferenceData.ConferenceMetaData.CONTENT_URI, true, conferenceObsever);
    }

    /**
     * Listens for local conference data changes. When an existing meeting is being edited, it
     * re-reads that meeting's state so that QueryHandler can close the screen if the meeting has
     * started or ended.
     */
    private class ConferenceObsever extends ContentObserver {
        public ConferenceObsever(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (currentMeet != null) {
                getConferenceData(currentMeet.getId());
            }

        }
    }


    /**
     * Starts an asynchronous query for one conference row, scoped to the logged-in user and
     * enterprise. Both are read from login preferences with a default of "0". The result arrives
     * in QueryHandler.onQueryComplete under token QUERY_CONFERENCE.
     */
    private void getConferenceData(String conferenceId) {
        String enterprise_id = PreferencesManager.getInstance(this).getLoginInfo("enterprise_id", "0");
        String login_user_id = PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "0");
        queryHandler.startQuery(QUERY_CONFERENCE, null, ConferenceData.ConferenceMetaData.CONTENT_URI, null, "conference_id=? and login_user_id= ? and enterprise_id= ? ", new String[]{conferenceId, login_user_id, enterprise_id}, null);
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed so that its window is not left attached to a finished
        // activity. The observer and timer are released so they stop calling back into this
        // instance.
        super.onDestroy();
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        getContentResolver().unregisterContentObserver(conferenceObsever);
        cancelTimer();
    }

    /**
     * Fits as many 75dp tiles with 15dp spacing as the screen width allows. Adding one padding to
     * the width accounts for there being one gap fewer than tiles. For example, at 1080 px and
     * density 3: (1080 + 45) / (225 + 45) = 4.16, which gives 4 columns.
     */
    private void setGrideNumColumns() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int windowWidth = metric.widthPixels;
        float dendity = metric.density;
        float childWidth = dendity * 75;
        float padding = dendity * 15;
        int clomn = (int) ((windowWidth + padding) / (childWidth + padding));
        membersGridView.setNumColumns(clomn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_THEME_MODIFY:
                    // The theme editor returns the new text under "content". Both the stored theme
                    // and its label are updated.
                    String content = data.getStringExtra("content");
                    contentTheme = content;
                    theme.setText(contentTheme);
                    int flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
                    getWindow().addFlags(flags);
                    break;
                case MessageConstants.SELECT_USERS:
                    // New users come back from MeetSelectUsers as Depart objects. Each one is
                    // skipped if its mobile number, with spaces removed, already matches an
                    // existing member's number, so re-picking someone never duplicates them.
                    ArrayList<Depart> selectUsers = (ArrayList<Depart>) data.getSerializableExtra("users");

                    ArrayList<Depart> newUsers = new ArrayList<>();
                    for (Depart dpt : selectUsers) {
                        String mobile = dpt.getUser_mobile().replace(" ", "");
                        boolean exist = false;
                        for (ConferenceMember member : mPersonDatas) {
                            if (!TextUtils.isEmpty(member.getMemberNumber()) && (TextUtils.equals(member.getMemberNumber().replace(" ", ""), mobile.replace(" ", "")))) {
                                exist = true;
                                break;
                            }
                        }

                        if (!exist) {
                            newUsers.add(dpt);
                        }
                    }

                    ArrayList<ConferenceMember> members = new ArrayList<ConferenceMember>();
                    for (int i = 0; i < newUsers.size(); i++) {
                        Depart depart = newUsers.get(i);
                        // Each picked user becomes an ordinary attendee (autor 2) keyed by their
                        // user id. For the photo, a local file path is preferred, then a remote
                        // URL, otherwise an empty string.
                        ConferenceMember conferenceMember = new ConferenceMember();
                        conferenceMember.setUserId(String.valueOf(depart.getUser_id()));
                        conferenceMember.setAutor(2);
                        conferenceMember.setMemberNumber(depart.getUser_mobile().replace(" ", ""));
                        conferenceMember.setName(depart.getUser_name());
                        conferenceMember.setUserFrom(depart.getFrom());

                        if (!TextUtils.isEmpty(depart.getUser_localPath())) {
                            conferenceMember.setPhotoPath(depart.getUser_localPath());
                        } else if (!TextUtils.isEmpty(depart.getUser_photourl())) {
                            conferenceMember.setPhotoPath(depart.getUser_photourl());
                        } else {
                            conferenceMember.setPhotoPath("");
                        }
                        members.add(conferenceMember);
                    }

                    if (editType == KEY_EDIT_EDIT || KEY_EDIT_NEW == editType || KEY_EDIT_GROUP == editType
                            || KEY_EDIT_REOPEN == editType) {
                        // Inserting at size() minus 2 keeps the add and delete tiles last.
                        // Resetting the adapter forces the grid to re-measure inside the
                        // ScrollView.
                        mPersonDatas.addAll(mPersonDatas.size() - 2, members);
                        membersGridView.setAdapter(mMembersAdapter);
                        scrollView.requestLayout();

                        // If the members now outnumber the expected count, the count is raised to
                        // match. For example, 4 members with an expected count of 3 sets the field
                        // to 4. That triggers afterTextChanged, which may clamp the value again in
                        // non-type-1 charging.
                        int currentSelectCount = Integer.valueOf(people_count.getText().toString().trim());
                        if (currentSelectCount < mPersonDatas.size() - 2) {
                            people_count.setText(String.valueOf(mPersonDatas.size() - 2));
                        }
                        controlMeetPeopleCount();
                    }
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the member count, plus the expected count when the charge type is 1. The parenthesised
     * part of the formatted string is coloured red when members exceed the expected count,
     * otherwise black. The format strings must contain "(" and ")", or the substring call throws.
     * An empty count field is read as 0.
     */
    private void controlMeetPeopleCount() {
        int currentCount = mPersonDatas.size() - 2;
        int exceptCount = Integer.valueOf(TextUtils.isEmpty(people_count.getText().toString()) ? "0" : people_count.getText().toString());
        String countTips = "";
        if (meet_charge_type == 1) {
            countTips = String.format(getString(R.string.meeting_peoples), currentCount, exceptCount);
        } else if (meet_charge_type == 3) {
            countTips = String.format(getString(R.string.meet_people), currentCount);
        } else if (meet_charge_type == 2) {
            countTips = String.format(getString(R.string.meet_people), currentCount);
        }

        String replaceContent = countTips.substring(countTips.indexOf('('), countTips.indexOf(')') + 1);

        if (currentCount > exceptCount) {
            metting_peoples.setText(Html.fromHtml(countTips.replace(replaceContent,
                    "<font color='#FF0000'>" + replaceContent + "</font>")));

        } else {
            metting_peoples.setText(Html.fromHtml(countTips.replace(replaceContent,
                    "<font color='#000000'>" + replaceContent + "</font>")));
        }
    }

    /**
     * Runs on the database queue thread in group mode. It joins group members to active contacts
     * (state 1) of the current user and enterprise. Every row becomes an employee attendee. The
     * row whose contact id equals the logged-in user becomes the moderator (autor 0), and everyone
     * else is ordinary.
     */
    private synchronized ArrayList<ConferenceMember> querymembers(String groupId) {
        String login_user_id = PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "");
        String enterprise_id = PreferencesManager.getInstance(this).getLoginInfo("enterprise_id", "0");
        ArrayList<ConferenceMember> conferenceMembers = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(GroupMemberMetaData.GroupMemberTableMetaData.MEMBER_INFO_CONTENT_URI, null,
                    "group_member.[group_id]= ? and contact.[state]= ? and contact.[login_user_id]= ? and contact.[enterprise_id]= ? ",
                    new String[]{groupId, String.valueOf(1), login_user_id, enterprise_id}, null
            );
            while (cursor.moveToNext()) {
                ConferenceMember conferenceMember = new ConferenceMember();
                conferenceMember.setName(cursor.getString(cursor.getColumnIndex("display_name")));
                conferenceMember.setMemberNumber(cursor.getString(cursor.getColumnIndex("user_phone")));
                conferenceMember.setUserId(String.valueOf(cursor.getInt(cursor.getColumnIndex("contact_id"))));
                conferenceMember.setPhotoPath(cursor.getString(cursor.getColumnIndex("remote_photo_url")));
                conferenceMember.setUserFrom(1);
                // The default theme for the logged-in user is posted to the UI thread because this
                // method is not on it. The name falls back to the phone number when empty.
                if (conferenceMember.getUserId().equals(login_user_id)) {
                    conferenceMember.setAutor(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String name = conferenceMember.getName();
                            if (TextUtils.isEmpty(name)) {
                                name = conferenceMember.getMemberNumber();
                            }
                            theme.setText(String.format(getString(R.string.meeting_theme_tip), name));
                            contentTheme = String.format(getString(R.string.meeting_theme_tip), name);
                        }
                    });
                } else {
                    conferenceMember.setAutor(2);
                }
                conferenceMembers.add(conferenceMember);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return conferenceMembers;
    }

    /**
     * Replaces the action bar with a custom layout. The title reads "new meeting" for the new and
     * group modes and "edit meeting" otherwise. The back item routes through the discard
     * confirmation rather than finishing directly.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        actionBarView.setLayoutParams(params);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ActionBarUtil.ActionBarContains meeting_title = null;

        if (KEY_EDIT_NEW == editType || KEY_EDIT_GROUP == editType) {
            meeting_title = new ActionBarUtil.ActionBarContains(getString(R.string.new_meeting), -1);
        } else {
            meeting_title = new ActionBarUtil.ActionBarContains(getString(R.string.edit_meeting), -1);
        }

        ActionBarUtil.ActionBarContains more_back = new ActionBarUtil.ActionBarContains(getString(R.string.more_back),
                R.drawable.icon_back_bg);
        more_back.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                showConformDialog();
            }
        });
        ActionBarUtil.setActionBar(this, more_back, meeting_title, null);
    }

    /**
     * Asks before leaving, inserting a word for "new" or "edit" into the give-up message by mode.
     * Only the positive button finishes the activity, and cancel leaves everything untouched.
     */
    private void showConformDialog() {
        String tips = "";
        if (editType == KEY_EDIT_NEW || editType == KEY_EDIT_GROUP) {
            tips = "新建";
        } else if (editType == KEY_EDIT_EDIT || KEY_EDIT_REOPEN == editType) {
            tips = "编辑";
        }
        new AlertDialog.Builder(activity).setTitle("").setMessage(String.format(getString(R.string.giveup_meeting_tip), tips)).setPositiveButton(R.string.giveup, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();
    }

    private void initViews() {
        layout_conference_num = (RelativeLayout) findViewById(R.id.layout_conference_num);

        findViewById(R.id.metting_theme).setOnClickListener(this);
        mettingImg = (Button) findViewById(R.id.metting_img);
        mettingImg.setOnClickListener(this);
        mettingOrder = (Button) findViewById(R.id.metting_order);
        mettingOrder.setOnClickListener(this);
        orderTime = (ViewGroup) findViewById(R.id.metting_order_time);
        orderTime.setOnClickListener(this);
        msg_absence = (TextView) findViewById(R.id.meeting_msg_absence_notified);
        autoCallNum = (ViewGroup) findViewById(R.id.layout_aotu_callNum);
        msg_notified = (SwitchButton) findViewById(R.id.msg_notified_default);
        // While SMS is unavailable, any attempt to switch the notification on is immediately
        // reverted. Otherwise the switch state is mirrored into isSendMSG, which is sent on
        // submit.
        msg_notified.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isMsgEnough) {
                    msg_notified.setChecked(false);
                } else {
                    isSendMSG = isChecked;
                }

            }
        });
        auto_callNum = (SwitchButton) findViewById(R.id.auto_calNum_default);
        auto_callNum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                isAutoCall = isChecked;
            }
        });
        orderTimeDef = (TextView) findViewById(R.id.metting_order_time_default);
        theme = (TextView) findViewById(R.id.metting_theme_content);
        findViewById(R.id.metting_except_time).setOnClickListener(this);
        metting_except_time_default = (TextView) findViewById(R.id.metting_except_time_default);
        // The default expected duration is 30 minutes. getExceptTime later parses this label back
        // into minutes.
        metting_except_time_default.setText(String.format(getString(R.string.meeting_except_time_minute_unit), 30));
        people_count = (EditText) findViewById(R.id.metting_except_people_count);
        people_count.addTextChangedListener(this);
        findViewById(R.id.metting_except_people_reduce).setOnClickListener(this);
        findViewById(R.id.metting_except_people_plus).setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.edit_scrollview);
        max_count = (TextView) findViewById(R.id.max_count);

        // The participant limit from preferences, with a default of 2, is shown as the maximum
        // count.
        int capacity = PreferencesManager.getInstance(this).getInt(SHARE_CONFERENCE,SHARE_CONFERENCE_CAPACITY,2);
        max_count.setText(String.format(getString(R.string.mux_people_count), capacity));

        metting_peoples = (TextView) findViewById(R.id.metting_peoples);

        membersGridView = (GridView) findViewById(R.id.members);
        membersGridView.setOnItemClickListener(this);

        membersGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @SuppressLint("NewApi")
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The grid is re-laid out whenever scrolling stops, so it keeps measuring
                // correctly inside the ScrollView.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    view.requestLayout();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mettingSubmit = (Button) findViewById(R.id.submit);
        mettingSubmit.setOnClickListener(this);

        popRoot = findViewById(R.id.bottom);
        // The popup is built once here and reused for every controller toggle.
        initPopWindow();
    }

    /**
     * Cancelling first guarantees a single running timer. The task fires immediately and then
     * every minute. It posts message 1 instead of touching views directly, because TimerTask runs
     * on the Timer's own thread.
     */
    private void initTimer() {
        cancelTimer();
        if (autoUpdateDateTimer == null) {
            autoUpdateDateTimer = new Timer();
        }

        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    mDateHander.sendMessage(Message.obtain(mDateHander, 1));
                }
            };
        }

        autoUpdateDateTimer.schedule(task, 0, 1 * 60 * 1000); // 立即启动任务,每分钟执行一次
    }

    private void cancelTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }

        if (autoUpdateDateTimer != null) {
            autoUpdateDateTimer.cancel();
            autoUpdateDateTimer = null;
        }
    }

    /**
     * Runs on the thread that created the activity. Message 1 re-checks the booked time and
     * message 2 asks whether SMS notification is available.
     */
    private Handler mDateHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updatetime();
                    break;
                case 2:
                    isMSGEnough();
                    break;
            }
        }
    };

    private void querySMSisEnough() {
        mDateHander.sendMessage(Message.obtain(mDateHander, 2));
    }

    /**
     * The SMS availability check is queued first and runs after the current UI setup completes.
     * Each mode then fills mPersonDatas differently. The group mode returns early and appends the
     * placeholders itself after its background load. The other modes fall through to the shared
     * tail that appends them.
     */
    private void initData() {
        querySMSisEnough();
        if (KEY_EDIT_NEW == editType) {
            orderTime.setVisibility(View.GONE);
            // For a new meeting, the list starts with only the logged-in user as moderator. Their
            // name and photo are filled later by MemberInfoTask when the tile is drawn.
            ConferenceMember self = new ConferenceMember();
            String login_user_id = PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "");
            self.setUserId(login_user_id);
            self.setAutor(0);
            self.setUserFrom(1);
            mPersonDatas.add(self);
            deleteState = false;
            // A new meeting defaults to auto-call on. isAutoCall only follows it once the booked
            // type is chosen.
            auto_callNum.setChecked(true);
        } else if (editType == KEY_EDIT_EDIT || KEY_EDIT_REOPEN == editType) {
            edited = true;
            contentTheme = currentMeet.getTheme();
            theme.setText(contentTheme);
            people_count.setText(String.valueOf(currentMeet.getPeopleCount()));
            // The type button handlers are called directly so that the same UI switching applies
            // as for a tap. For a booked meeting, onClick first writes a default time, which is
            // then overwritten with the stored order date.
            if (currentMeet.getMeeting_type() == 0) {
                onClick(mettingImg);
                orderTime.setVisibility(View.GONE);
                msg_notified.setChecked(currentMeet.isSendMSG());
            } else {
                onClick(mettingOrder);
                orderTime.setVisibility(View.VISIBLE);
                orderTimeDef.setText(currentMeet.getOrderDate());
                auto_callNum.setChecked(currentMeet.isAotuCall());
                msg_notified.setChecked(currentMeet.isSendMSG());
            }

            // Formats the stored duration in minutes. For example, 45 gives the minute text, 120
            // gives 2 in the hour text, and 90 gives 1 hour followed by 30 minutes.
            int exptime = currentMeet.getMeeting_duration();
            if (exptime < 60) {
                metting_except_time_default.setText(String.format(activity.getString(R.string.meeting_except_time_minute_unit), exptime));
            } else {
                if (exptime % 60 == 0) {
                    metting_except_time_default.setText(String.format(activity.getString(R.string.meeting_except_time_hour_unit), exptime / 60));
                } else {
                    int hour = exptime / 60;
                    int minute = exptime % 60;
                    metting_except_time_default.setText(String.format(activity.getString(R.string.meeting_except_time_hour_unit), hour) + " " + String.format(activity.getString(R.string.meeting_except_time_minute_unit), minute));
                }

            }

            mPersonDatas.clear();
            mPersonDatas.addAll(editPersons);

            deleteState = true;
        } else if (KEY_EDIT_GROUP == editType) {
            deleteState = true;
            layout_conference_num.setVisibility(View.GONE);
            onClick(mettingImg);
            layout_conference_num.setVisibility(View.GONE);
            // Group members are loaded off the UI thread because querymembers blocks on a content
            // query. The list, expected count and placeholders are then applied together on the UI
            // thread.
            Utilities.dbQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<ConferenceMember> conferenceMembers = querymembers(mGroupId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            people_count.setText(String.valueOf(conferenceMembers.size()));
                            mPersonDatas.clear();
                            mPersonDatas.addAll(conferenceMembers);

                            ConferenceMember addDef = new ConferenceMember();
                            addDef.setUserId(INVDATA);
                            mPersonDatas.add(addDef);

                            ConferenceMember delDef = new ConferenceMember();
                            delDef.setUserId(INVDATA_DEL);
                            mPersonDatas.add(delDef);
                            mMembersAdapter.notifyDataSetChanged();
                            scrollView.requestLayout();
                            controlMeetPeopleCount();
                        }
                    });

                }
            });
            // The return skips the charge-type read and the shared placeholder tail, which the
            // runnable above already covers for this mode.
            return;
        }

        meet_charge_type = PreferencesManager.getInstance(this).getInt(SHARE_CONFERENCE, "meet_charge_type", 1);

        if (meet_charge_type == 1) {
            layout_conference_num.setVisibility(View.VISIBLE);
            if (KEY_EDIT_NEW == editType) {
                // Initial label before any count change. A new meeting shows 1 member of an
                // expected 2. An edited one shows its attendee count as both values.
                metting_peoples.setText(String.format(getString(R.string.meeting_peoples), 1, 2));
            }else if(editType == KEY_EDIT_EDIT || KEY_EDIT_REOPEN == editType){
                metting_peoples.setText(String.format(getString(R.string.meeting_peoples),editPersons.size(),editPersons.size()));

            }
        } else if (meet_charge_type == 3) {
            layout_conference_num.setVisibility(View.GONE);
            if (KEY_EDIT_NEW == editType) {
                metting_peoples.setText(String.format(getString(R.string.meet_people), 1));
            }else if(editType == KEY_EDIT_EDIT || KEY_EDIT_REOPEN == editType){
                metting_peoples.setText(String.format(getString(R.string.meet_people),editPersons.size()));
            }
        } else if(meet_charge_type == 2){
            layout_conference_num.setVisibility(View.GONE);
            if (KEY_EDIT_NEW == editType) {
                metting_peoples.setText(String.format(getString(R.string.meet_people), 1));
            }else if(editType == KEY_EDIT_EDIT || KEY_EDIT_REOPEN == editType){
                metting_peoples.setText(String.format(getString(R.string.meet_people),editPersons.size()));
            }
        }


        ConferenceMember addDef = new ConferenceMember();
        addDef.setUserId(INVDATA);
        mPersonDatas.add(addDef);

        ConferenceMember delDef = new ConferenceMember();
        delDef.setUserId(INVDATA_DEL);
        mPersonDatas.add(delDef);
        mMembersAdapter.notifyDataSetChanged();
        scrollView.requestLayout();
    }

    /**
     * Sets the default booked time to now plus 6 minutes, and Calendar.add handles any hour or day
     * rollover. The label is zero-padded as yyyy-MM-dd HH:mm. orderDate, which is passed to the
     * date picker, leaves month, day and hour unpadded and only pads the minute.
     */
    private void autoupdateDate() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 6);
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        if (currentMinute >= 60) {
            currentMinute = currentMinute - 60;
            currentHour++;
            if (currentHour > 23) {
                currentHour = 23;
            }
        }

        String month = String.valueOf(monthOfYear);
        if (monthOfYear < 10) {
            month = "0" + monthOfYear;
        }

        String day = String.valueOf(dayOfMonth);
        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        }

        String hour = String.valueOf(currentHour);
        if (currentHour < 10) {
            hour = "0" + currentHour;
        }

        String minute = String.valueOf(currentMinute);
        if (currentMinute < 10) {
            minute = "0" + minute;
        }
        orderTimeDef.setText(year + "-" + month + "-" + day + " " + hour
                + ":" + minute);

        orderDate = year + "-" + monthOfYear + "-" + dayOfMonth + " " + currentHour + ":" + minute;
    }

    /**
     * Builds now plus 16 minutes as a yyyyMMddHHmm digit string for numeric comparison. A minute
     * overflow carries into the hour, and an hour past 23 becomes 0 with the day number
     * incremented. For example, 23:50 gives hour 00 and minute 06.
     */
    private String onGetAfterSixteenMinteDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String date = "";
        int year = calendar.get(Calendar.YEAR);
        String yearOfNow = String.valueOf(year);

        int monthOfYear = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE) + 16;

        if (currentMinute >= 60) {
            currentMinute = currentMinute - 60;
            currentHour++;
            if (currentHour > 23) {
                currentHour = 0;
                dayOfMonth++;
            }
        }
        String month = String.valueOf(monthOfYear);
        if (monthOfYear < 10) {
            month = "0" + monthOfYear;
        }

        String day = String.valueOf(dayOfMonth);
        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        }

        String hour = String.valueOf(currentHour);
        if (currentHour < 10) {
            hour = "0" + currentHour;
        }

        String minute = String.valueOf(currentMinute);
        if (currentMinute < 10) {
            minute = "0" + minute;
        }
        date = yearOfNow + month + day + hour + minute;
        return date;
    }

    /**
     * Keeps only the digits of the displayed booked time, so "yyyy-MM-dd HH:mm" becomes
     * yyyyMMddHHmm, and compares that to now plus 16 minutes. If the booked time is not later, it
     * is reset to now plus 6 minutes. For example, on the same day a time of 10:50 against a
     * current time of 10:40 compares 1050 with 1056, so it is reset to 10:46.
     */
    private void updatetime() {
        String orderChangeDate = orderTimeDef.getText().toString();
        char[] c = orderChangeDate.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i <= c.length - 1; i++) {
            if (c[i] >= '0' && c[i] <= '9') {
                sb.append(c[i]);
            }
        }
        String changeDate = sb.toString().trim();
        String nowTime = onGetAfterSixteenMinteDate().trim();
        BigDecimal ch = new BigDecimal(changeDate);
        BigDecimal de = new BigDecimal(nowTime);
        Log.e(TAG, "ch.compareTo(de)=" + ch.compareTo(de));
        if (ch.compareTo(de) <= 0) {
            autoupdateDate();
        }
    }

    /**
     * Asks the engine whether attendees can be notified by SMS. Code 0 hides the warning label and
     * allows the switch. Any other code shows the warning and blocks the switch.
     */
    private void isMSGEnough() {
        ConferenceDriverEngine.getInstance().canNotifyConfAttendeesUsingSMS(new ConferenceDriverHandler.IOperateCompletionWithoutDataHandler() {
            @Override
            public void onOperateCompletion(Integer code, Error error) {
                if (code == 0) {
                    msg_absence.setVisibility(View.GONE);
                    isMsgEnough = true;
                } else {
                    msg_absence.setVisibility(View.VISIBLE);
                    isMsgEnough = false;
                }

            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        String count = "";
        switch (id) {
            case R.id.submit:
                // The button is disabled before validation to stop double submission. Every early
                // return, and every engine callback, re-enables it.
                if (!TcpConnection.isNetworkOnline()) {
                    Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                v.setEnabled(false);
                // Members other than one entry, with the two placeholder tiles excluded. An
                // instant meeting with no one else is refused.
                int currentCount = mPersonDatas.size() - 3;
                if (meetType == 0 && currentCount == 0) {
                    Toast.makeText(this, "请选择与会人员", Toast.LENGTH_SHORT).show();
                    v.setEnabled(true);
                    return;
                }

                String ct = people_count.getText().toString();
                // The field is never empty here, because afterTextChanged replaces empty text with
                // "0".
                int exceptCount = Integer.valueOf(ct);

                // Counting the one excluded entry, the total must not exceed the expected count.
                // For example, 6 list entries give 3, and 3 + 1 = 4 is greater than an expected 3,
                // so submission is refused. Delete mode is switched on so the user can trim
                // members.
                if (currentCount + 1 > exceptCount) {
                    Toast.makeText(this, R.string.meeting_member_toomore_tip, Toast.LENGTH_SHORT).show();
                    deleteState = true;
                    mMembersAdapter.notifyDataSetChanged();
                    scrollView.requestLayout();
                    v.setEnabled(true);
                    return;
                }

                progressDialog = CustomeProgressDialog.show(this, "提交中", "稍等", true, false);

                saveConference();
                break;

            case R.id.metting_theme:
                edited = true;
                Intent intent = new Intent(this, ModifyInfos.class);
                intent.putExtra("title", getString(R.string.metting_theme_modify));
                intent.putExtra("content", contentTheme);
                startActivityForResult(intent, REQUEST_CODE_THEME_MODIFY);
                break;

            // Switches to an instant meeting. The booked-time and auto-call rows are hidden and
            // the refresh timer is stopped, since there is no time to keep in the future.
            case R.id.metting_img:
                edited = true;
                orderTime.setVisibility(View.GONE);
                autoCallNum.setVisibility(View.GONE);
                mettingImg.setBackgroundResource(R.drawable.type_switch_btn);
                if (Build.VERSION.SDK_INT < 16) {
                    mettingOrder.setBackgroundDrawable(null);
                } else {
                    mettingOrder.setBackground(null);
                }
                mettingImg.setTextColor(getResources().getColor(R.color.white));
                mettingOrder.setTextColor(getResources().getColor(R.color.theme_color));
                meetType = 0;
                cancelTimer();
                break;

            // Switches to a booked meeting. Auto-call is turned on, a default time of now plus 6
            // minutes is shown, and the minute timer starts so that the time never drifts within
            // 16 minutes of now.
            case R.id.metting_order:
                edited = true;
                auto_callNum.setChecked(true);
                orderTime.setVisibility(View.VISIBLE);
                autoCallNum.setVisibility(View.VISIBLE);
                autoupdateDate();
                initTimer();
                mettingOrder.setBackgroundResource(R.drawable.type_switch_btn);
                mettingOrder.setTextColor(getResources().getColor(R.color.white));
                mettingImg.setTextColor(getResources().getColor(R.color.theme_color));
                if (Build.VERSION.SDK_INT < 16) {
                    mettingImg.setBackgroundDrawable(null);
                } else {
                    mettingImg.setBackground(null);
                }
                meetType = 1;
                break;

            case R.id.metting_order_time:
                edited = true;
                // The time label and the unpadded orderDate are handed to the picker utility.
                TimePickDialogUtil.dateTimePicKDialog(this, orderTimeDef, orderDate);
                break;
            case R.id.metting_except_time:
                edited = true;
                TimePickDialogUtil.timePicKDialog(this, metting_except_time_default);
                break;

            // The expected count never goes below 2 through this button.
            case R.id.metting_except_people_reduce:
                edited = true;
                count = people_count.getText().toString().trim();
                if (Integer.valueOf(count) > 2) {
                    people_count.setText(String.valueOf(Integer.valueOf(count) - 1));
                }
                break;

            case R.id.metting_except_people_plus:
                edited = true;
                String countt = people_count.getText().toString().trim();
                // The expected count is capped at the account capacity from preferences, which
                // defaults to 2.
                int capacity = PreferencesManager.getInstance(this).getInt(SHARE_CONFERENCE,SHARE_CONFERENCE_CAPACITY,2);
                if (Integer.valueOf(countt) < capacity) {
                    people_count.setText(String.valueOf(Integer.valueOf(countt) + 1));
                } else {
                    Toast.makeText(this, "不能超过最大人数", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * For charge types other than 1, the count is clamped to the capacity or to 100. Each setText
     * re-enters this method once with a value already in range. The cursor is moved to the end
     * because setText resets the selection. Empty text becomes "0", which also re-enters. The
     * coloured count label is refreshed every time.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if(!TextUtils.isEmpty(s)){
            if (meet_charge_type != 1) {
                edited = true;
                int capacity = PreferencesManager.getInstance(this).getInt(SHARE_CONFERENCE,SHARE_CONFERENCE_CAPACITY,2);
                // For example, with capacity 10, typing 15 becomes 10, and typing 150 shows the
                // 100-person limit toast and becomes 100.
                if (Integer.valueOf(s.toString()) < 101 && Integer.valueOf(s.toString()) > capacity) {
                    people_count.setText(String.valueOf(capacity));
                } else if (Integer.valueOf(s.toString()) >= 101) {
                    Toast.makeText(this, "单次会议最大方数不能超过100", Toast.LENGTH_SHORT).show();
                    people_count.setText("100");
                }
                CharSequence text = people_count.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        }else{
            people_count.setText("0");
        }
        controlMeetPeopleCount();
    }

    /**
     * Collects the form into a MeetingRecordItem. The order date and auto-call values are set only
     * for booked meetings. The new, group and reopen modes create a new conference, while edit
     * mode updates the existing one by its id.
     */
    private void saveConference() {
        final MeetingRecordItem meet = new MeetingRecordItem();
        meet.setMeeting_type(meetType);
        meet.setTheme(theme.getText().toString());
        meet.setPeopleCount(Integer.valueOf(people_count.getText().toString()));
        meet.setMeeting_duration(getExceptTime());
        meet.setSendMSG(isSendMSG);

        if (meetType == 1) {
            meet.setOrderDate(orderTimeDef.getText().toString());
            meet.setAotuCall(isAutoCall);
        }
        Log.e(TAG, "isSendMSG=" + isSendMSG);
        Log.e(TAG, "isAutoCall=" + isAutoCall);
        if (KEY_EDIT_NEW == editType || KEY_EDIT_GROUP == editType || KEY_EDIT_REOPEN == editType) {
            // With three or fewer entries (two of them placeholders), an instant meeting has no
            // one to call. The progress dialog is dismissed and submit re-enabled before
            // returning.
            if (mPersonDatas.size() <= 3 && meetType == 0) {
                Toast.makeText(this, R.string.meeting_member_choose_tip, Toast.LENGTH_SHORT).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                mettingSubmit.setEnabled(true);
                return;
            }

            ArrayList<ConferenceMember> saveDatas = new ArrayList<>();
            for (ConferenceMember member : mPersonDatas) {
                if (!INVDATA.equals(member.getUserId()) && !INVDATA_DEL.equals(member.getUserId())) {
                    saveDatas.add(member);
                }
            }
            // For charge types other than 1, the booked capacity is the account capacity from
            // preferences, with a default of 0, instead of the typed count.
            int meetNum = Integer.valueOf(people_count.getText().toString());
            if(meet_charge_type != 1){
                meetNum = PreferencesManager.getInstance(this).getInt(SHARE_CONFERENCE,SHARE_CONFERENCE_CAPACITY,0);
            }
            meet.setPeopleCount(meetNum);
            insertMeeting(saveDatas, meet, meetType, getExceptTime(), meetNum);
        } else if (editType == KEY_EDIT_EDIT) {
            // The existing id and creation date are carried over so the local record is updated,
            // not duplicated.
            meet.setId(currentMeet.getId());
            meet.setCreateDate(currentMeet.getCreateDate());
            ArrayList<ConferenceMember> saveDatas = new ArrayList<>();
            for (ConferenceMember member : mPersonDatas) {
                if (!INVDATA.equals(member.getUserId()) && !INVDATA_DEL.equals(member.getUserId())) {
                    saveDatas.add(member);
                }
            }
            int meetNum = Integer.valueOf(people_count.getText().toString());
            if(meet_charge_type != 1){
                meetNum = PreferencesManager.getInstance(this).getInt(SHARE_CONFERENCE,SHARE_CONFERENCE_CAPACITY,0);
            }
            meet.setPeopleCount(meetNum);
            // The displayed booked time is parsed back into a Date for the engine. It is parsed in
            // this mode even when the meeting is instant.
            updateMeeting(currentMeet.getId(), saveDatas, VeDate.strToDateMeeting(orderTimeDef.getText().toString()), getExceptTime(), meetNum,
                    meet);
        }
    }

    /**
     * Converts members into PSTN attendees and sends the full attribute set to
     * editBookedConference. On code 0, the local copy is updated and the screen closes. Otherwise,
     * the progress dialog is dismissed and the error toasted. The submit button is re-enabled
     * either way.
     */
    private void updateMeeting(final String conferenceId, final ArrayList<ConferenceMember> members, final Date time, final int duration,
                               final int capacity, final MeetingRecordItem meet) {

        List<ConferenceAttendee> _attendees = new ArrayList<ConferenceAttendee>();
        int _count = members.size();
        for (int _index = 0; _index < _count; _index++) {
            ConferenceMember tempconferenceMember = members.get(_index);
            ConferenceAttendee _attendee = new ConferenceAttendee();
            _attendee.setAccessType(ConfAttendeeAccessType.CONFATTENDEE_ACCESS_PSTN);

            // A non-numeric user id is ignored, leaving the attendee without an id but still
            // dialled by its mobile number.
            if(!TextUtils.isEmpty(tempconferenceMember.getUserId())) {
                try {
                    _attendee.setAttendeeId(Integer.valueOf(tempconferenceMember.getUserId()));
                } catch (NumberFormatException nfe) {
                }
            }

            _attendee.setMobilePhone(tempconferenceMember.getMemberNumber());

            // Members not from source 1 are marked as non-employees.
            if(tempconferenceMember.getUserFrom() != 1){
                _attendee.setEmployee(false);
            }

            // autor maps 0 to moderator, 1 to controller and 2 to normal. Any other value leaves
            // the role unset.
            switch (tempconferenceMember.getAutor()) {
                case 0:
                    _attendee.setRole(ConfAttendeeRole.CONFATTENDEE_ROLE_MODERATOR);
                    break;
                case 1:
                    _attendee.setRole(ConfAttendeeRole.CONFATTENDEE_ROLE_CONTROLLER);
                    break;
                case 2:
                    _attendee.setRole(ConfAttendeeRole.CONFATTENDEE_ROLE_NORMAL);
                    break;
            }

            _attendee.setAccessPhone(_attendee.getMobilePhone());
            _attendees.add(_attendee);
        }
        // Attributes are keyed by each ConferenceAttribute's integer value. The dial-in flag is
        // the inverse of auto-call, because all attendees dial in exactly when the system does not
        // call them.
        SparseArray<Object> _d = new SparseArray<Object>();
        _d.append(ConferenceAttribute.CONF_TYPE.getValue(), meet.getMeeting_type());
        _d.append(ConferenceAttribute.CONF_TOPIC.getValue(), theme.getText().toString());
        _d.append(ConferenceAttribute.CONF_DESCRIPTION.getValue(), "");
        _d.append(ConferenceAttribute.CONF_ESTABLISHTIME.getValue(), time);
        _d.append(ConferenceAttribute.CONF_DURATION.getValue(), duration);
        _d.append(ConferenceAttribute.CONF_CAPACITY.getValue(), capacity);
        _d.append(ConferenceAttribute.CONF_ATTENDEES.getValue(), _attendees);
        _d.append(ConferenceAttribute.CONF_NOTIFYUSINGSMS_EXT.getValue(), isSendMSG);
        _d.append(ConferenceAttribute.CONF_BOOKEDALLDIALIN_EXT.getValue(), !isAutoCall);
        ConferenceDriverEngine _conferenceDriverEngine = ConferenceDriverEngine.getInstance();

        _conferenceDriverEngine.editBookedConference(conferenceId, _d,
                new ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler() {
                    @Override
                    public void onConferenceOperateCompletion(
                            Integer code, Error error) {
                        Log.d("conference", "time=" + time);
                        if (code == 0) {
                            MeetSaveUtils.updateMeet(EditConference.this, meet, members);
                            finish();
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            showError(code, error);
                        }
                        mettingSubmit.setEnabled(true);
                    }
                });
    }

    /**
     * Builds attendees the same way as updateMeeting, then creates either a booked conference,
     * with the parsed order date, SMS flag and dial-in flag, or an instant one, with no time and
     * only the SMS flag. Success requires code 0 and non-empty response data, which
     * conferenceCompletion parses.
     */
    private void insertMeeting(final ArrayList<ConferenceMember> members, final MeetingRecordItem meet,
                               int meetType, final int duration, final int capacity) {
        ConferenceDriverEngine _conferenceDriverEngine = ConferenceDriverEngine
                .getInstance();

        List<ConferenceAttendee> _attendees = new ArrayList<ConferenceAttendee>();
        int _count = members.size();
        for (int _index = 0; _index < _count; _index++) {

            ConferenceMember tempconferenceMember = members.get(_index);

            ConferenceAttendee _attendee = new ConferenceAttendee();
            _attendee.setAccessType(ConfAttendeeAccessType.CONFATTENDEE_ACCESS_PSTN);
            // An empty or non-numeric user id throws, and the exception is swallowed so the
            // attendee is still added without an id.
            try {
                _attendee.setAttendeeId(Integer
                        .valueOf(tempconferenceMember.getUserId()));
            } catch (NumberFormatException nfe) {
            }

            _attendee.setMobilePhone(tempconferenceMember.getMemberNumber());

            switch (tempconferenceMember.getAutor()) {
                case 0:
                    _attendee
                            .setRole(ConfAttendeeRole.CONFATTENDEE_ROLE_MODERATOR);
                    break;
                case 1:
                    _attendee
                            .setRole(ConfAttendeeRole.CONFATTENDEE_ROLE_CONTROLLER);
                    break;
                case 2:
                    _attendee
                            .setRole(ConfAttendeeRole.CONFATTENDEE_ROLE_NORMAL);
                    break;
            }

            if(tempconferenceMember.getUserFrom() != 1){
                _attendee.setEmployee(false);
            }

            _attendee.setAccessPhone(_attendee
                    .getMobilePhone());
            _attendees.add(_attendee);
        }
        if (meetType == 1) {
            SparseArray<Object> _userInfo_order = new SparseArray<Object>();
            _userInfo_order.append(
                    ConferenceAttribute.CONF_NOTIFYUSINGSMS_EXT.getValue(),
                    meet.isSendMSG());
            _userInfo_order.append(
                    ConferenceAttribute.CONF_BOOKEDALLDIALIN_EXT.getValue(),
                    !meet.isAotuCall());
            String dateString = meet.getOrderDate();

            _conferenceDriverEngine
                    .createConference(ConferenceType.CONF_BOOKED, theme.getText()
                                    .toString(), "",
                            VeDate.strToDateMeeting(dateString), duration, capacity,
                            _attendees, _userInfo_order,
                            new ConferenceCompletionHandler.ConferenceCompletionWithDataHandler() {

                                @Override
                                public void onConferenceOperateCompletion(
                                        Integer code, Error error, String data) {
                                    if (code == 0 && !TextUtils.isEmpty(data)) {
                                        // A booked conference has been created, so the time
                                        // refresh is stopped before the screen closes.
                                        cancelTimer();
                                        conferenceCompletion(true, data, meet, members);
                                    } else {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        showError(code, error);
                                    }
                                    mettingSubmit.setEnabled(true);
                                }
                            });
        } else if (meetType == 0) {
            SparseArray<Object> _userInfo_now = new SparseArray<Object>();
            _userInfo_now
                    .append(ConferenceAttribute.CONF_NOTIFYUSINGSMS_EXT.getValue(),
                            meet.isSendMSG());
            _conferenceDriverEngine.createConference(
                    ConferenceType.CONF_INSTANT, theme.getText().toString(), "",
                    null, duration, capacity, _attendees, _userInfo_now,
                    new ConferenceCompletionHandler.ConferenceCompletionWithDataHandler() {
                        @Override
                        public void onConferenceOperateCompletion(Integer code,
                                                                  Error error, String data) {
                            if (code == 0 && !TextUtils.isEmpty(data)) {
                                conferenceCompletion(false, data, meet, members);
                            } else {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                showError(code, error);
                            }
                            mettingSubmit.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Code 10020 is shown as the app's network error text. Any other code shows the engine error's
     * message.
     */
    private void showError(Integer code, Error error) {
        String errorString = error.getMessage();
        if (code == 10020) {
            errorString = getString(R.string.net_error);
        }
        Toast.makeText(activity, errorString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the new conference id and establishment time from the engine's JSON. When the time is
     * absent, the current time is used. A JSON error is only logged, and the meeting is still
     * saved. An instant meeting then opens MeetingActivity. The calling sound is started 500 ms
     * later through queryHandler, which is a Handler created on the UI thread, and only when a
     * network is active.
     */
    private void conferenceCompletion(boolean isOrder, String data, MeetingRecordItem meet, ArrayList<ConferenceMember> members) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String id = jsonObject.getString("willCreateConferenceId");
            if (id == null) {
                return;
            }

            meet.setId(id);
            if (jsonObject.has("willCreateConfEstablishtime")) {
                long createDate = jsonObject.getLong("willCreateConfEstablishtime");
                meet.setCreateDate(VeDate.getDateTimeByNumber(createDate));
            } else {
                meet.setCreateDate(VeDate.getCurrentStringDate());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MeetSaveUtils.insertMeet(this, meet, members);


        if (!isOrder) {
            gotoMeet(meet, members);
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = manager.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isAvailable()) {
                queryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AudioManager.getIntence().startPlayCalling(null);
                    }
                }, 500);
            }
        }
        finish();
    }

    /**
     * Opens the messaging app addressed to every real non-moderator member, with numbers joined by
     * commas and the trailing comma dropped. A missing messaging app is ignored.
     */
    private void sendSms(String message) {
        String numbers = "";
        for (ConferenceMember member : mPersonDatas) {
            if (!INVDATA.equals(member.getUserId()) && !INVDATA_DEL.equals(member.getUserId())) {
                if (member.getAutor() == 0) {
                    String nname = member.getName();
                    if (TextUtils.isEmpty(nname)) {
                        nname = member.getMemberNumber();
                    }
                    continue;
                }
                numbers += member.getMemberNumber() + ",";
            }
        }

        Uri uri = Uri.parse("smsto:" + numbers.substring(0, numbers.length() - 1));
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        sendIntent.putExtra("sms_body", message);
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // No messaging app is installed.
        }
    }

    /**
     * Instant meetings pass their creation date as "orderdate" and booked ones pass the chosen
     * time. The saved members travel as "currentUsers".
     */
    private void gotoMeet(MeetingRecordItem meet, ArrayList<ConferenceMember> saveDatas) {
        Intent intent = new Intent(this, MeetingActivity.class);

        if (meet.getMeeting_type() == 0) {
            intent.putExtra("orderdate", meet.getCreateDate());
        } else {
            intent.putExtra("orderdate", meet.getOrderDate());
        }

        intent.putExtra("durn", meet.getMeeting_duration());
        intent.putExtra("conference_id", meet.getId());
        intent.putExtra("theme", theme.getText().toString());
        intent.putExtra("type", meetType);
        intent.putExtra("expect_contact_count", meet.getPeopleCount());

        intent.putExtra("From", "1");
        intent.putParcelableArrayListExtra("currentUsers", saveDatas);
        startActivity(intent);
    }

    /**
     * Converts the duration label back into minutes. The leading number before the hour unit
     * counts as hours, and any minute unit counts as 30. For example, "1 hour 30 minutes" gives
     * 90, and "30 minutes" gives 30.
     */
    private int getExceptTime() {
        String content = metting_except_time_default.getText().toString();
        int hour = 0;
        if (content.contains("小时")) {
            hour = Integer.valueOf(content.split("小时")[0]);
        }
        int minute = 0;
        if (content.contains("分钟")) {
            minute = 30;
        }
        return hour * 60 + minute;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        final ConferenceMember member = mPersonDatas.get(position);
        if (INVDATA.equals(member.getUserId())) {
            // The current members are converted to Depart objects so that the picker can show them
            // as already selected.
            selectDepts = MethodUtil.convertoDeptList(this, mPersonDatas);
            if (KEY_EDIT_GROUP == editType || KEY_EDIT_NEW == editType || editType == KEY_EDIT_EDIT
                    || KEY_EDIT_REOPEN == editType) {
                // The remaining slots are the capacity, capped at 100, minus the selected count
                // and one more. For example, capacity 10 with 4 selected leaves 10 - 4 - 1 = 5
                // picks. If the remainder is not positive, a "full" toast is shown instead of the
                // picker. A capacity of 0 shows the configuration error.
                int totalCout = PreferencesManager.getInstance(this).getInt(SHARE_CONFERENCE,SHARE_CONFERENCE_CAPACITY,2);

                if(PreferencesManager.getInstance(this).getInt(SHARE_CONFERENCE,SHARE_CONFERENCE_CAPACITY,2) == 0){
                    Toast.makeText(this, R.string.meetNumError,Toast.LENGTH_SHORT).show();
                }else{
                    if (totalCout > 100) {
                        totalCout = 100;
                    }

                    if (totalCout > selectDepts.size() + 1) {
                        totalCout = totalCout - selectDepts.size() - 1;
                    } else {
                        totalCout = 0;
                    }

                    if (totalCout > 0) {
                        Intent intent = new Intent(this, MeetSelectUsers.class);
                        intent.putExtra("selectusers", selectDepts);
                        intent.putExtra("count", totalCout);
                        intent.putExtra("from", "EDITCONFERENCE");
                        startActivityForResult(intent, MessageConstants.SELECT_USERS);
                    } else {
                        Toast.makeText(this, "人数已满", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        } else if (INVDATA_DEL.equals(member.getUserId())) {
            // Delete mode can be toggled only when there is at least one entry besides the two
            // placeholders and one more.
            if (mPersonDatas.size() > 3) {
                if (deleteState) {
                    deleteState = false;
                } else {
                    deleteState = true;
                }
                mMembersAdapter.notifyDataSetChanged();
                scrollView.requestLayout();
            }
        } else {
            String login_user_id = PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "");
            // In delete mode, the logged-in user's own tile cannot be removed.
            if (deleteState) {
                if (TextUtils.equals(login_user_id, member.getUserId())) {
                } else {
                    String nname = member.getName();
                    if (TextUtils.isEmpty(nname)) {
                        nname = member.getMemberNumber();
                    }
                    // The guard prevents stacking a second confirmation while one is showing. The
                    // removal uses the tapped position, so the list must not change while the
                    // dialog is open.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new AlertDialog.Builder(activity).setTitle("").setMessage(String.format(getString(R.string.meet_delete_member_tip), nname)).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mPersonDatas.remove(position);
                                mMembersAdapter.notifyDataSetChanged();
                                scrollView.requestLayout();
                                controlMeetPeopleCount();
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                    }

                }
            } else if (TextUtils.equals(login_user_id, member.getUserId()) || member.getUserId().equals("0") || member.getUserFrom() == 3) {

            } else {
                // The tapped member rides on the button's tag so that the popup's click handler
                // knows whom to toggle.
                ctl.setTag(member);
                if (1 == member.getAutor()) {
                    ctl.setText(R.string.cancel_controler);
                } else {
                    ctl.setText(R.string.set_controler);
                }
                showPop(popRoot, 0, popRoot.getMeasuredHeight());
            }
        }
    }

    /**
     * Reuses the in-call controls layout with mute and recall hidden. Only cancel and the
     * controller toggle remain.
     */
    private void initPopWindow() {
        View popView = getLayoutInflater().inflate(R.layout.conference_controls, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popView.findViewById(R.id.mute).setVisibility(View.GONE);
        popView.findViewById(R.id.recall).setVisibility(View.GONE);
        Button cancle = (Button) popView.findViewById(R.id.cacel_btn);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ctl = (Button) popView.findViewById(R.id.ctl_set);
        ctl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A controller (autor 1) is demoted to ordinary (2), and anyone else becomes a
                // controller. The grid redraw updates the role badge.
                ConferenceMember ctrl = (ConferenceMember) v.getTag();
                if (1 == ctrl.getAutor()) {
                    ctrl.setAutor(2);
                } else {
                    ctrl.setAutor(1);
                }
                mMembersAdapter.notifyDataSetChanged();
                scrollView.requestLayout();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shows the full-screen popup at the top of the window. The parent, x and y arguments are not
     * used.
     */
    public void showPop(final View parent, final int x, final int y) {
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup when it is open. Otherwise it asks before discarding the form, and
        // it is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            } else {
                showConformDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Renders mPersonDatas as grid tiles. Each tile shows a role badge for moderator or
     * controller, a delete badge in delete mode, and a photo. The placeholder ids become the add
     * and delete buttons.
     */
    class MembersAdapter extends BaseAdapter {

        public MembersAdapter() {

        }

        @Override
        public int getCount() {
            return mPersonDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mPersonDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // The standard view holder pattern. Recycled views reuse their looked-up children, so
            // every branch below must reset each child it might have changed.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(EditConference.this).inflate(R.layout.item_member, null);
                mHolder.headImg = (ImageView) convertView.findViewById(R.id.head_image);
                mHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder.deleteImg = (ImageView) convertView.findViewById(R.id.head_delete_image);
                mHolder.autorImg = (ImageView) convertView.findViewById(R.id.head_autor_image);
                mHolder.tv_autor = (TextView) convertView.findViewById(R.id.tv_autor);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            if (deleteState) {
                mHolder.deleteImg.setVisibility(View.VISIBLE);
            } else {
                mHolder.deleteImg.setVisibility(View.GONE);
            }
            ConferenceMember member = mPersonDatas.get(position);

            // autor 0 shows the moderator badge and 1 shows the controller badge. Anything else
            // hides both.
            switch (member.getAutor()) {
                case 0:
                    mHolder.autorImg.setVisibility(View.VISIBLE);
                    mHolder.autorImg.setImageResource(R.drawable.manager_flag);
                    mHolder.tv_autor.setVisibility(View.VISIBLE);
                    mHolder.tv_autor.setText(R.string.meeting_autor_manager);
                    break;
                case 1:
                    mHolder.autorImg.setVisibility(View.VISIBLE);
                    mHolder.autorImg.setImageResource(R.drawable.controlor_flag);
                    mHolder.tv_autor.setVisibility(View.VISIBLE);
                    mHolder.tv_autor.setText(R.string.meeting_autor_ctlor);
                    break;
                default:
                    mHolder.autorImg.setVisibility(View.GONE);
                    mHolder.tv_autor.setVisibility(View.GONE);
                    break;
            }
            String name;
            if (TextUtils.isEmpty(member.getName())) {
                name = member.getMemberNumber();
            } else {
                name = member.getName();
            }
            mHolder.name.setText(name);

            if (INVDATA.equals(member.getUserId())) {
                // Any pending image load is cancelled so that a recycled view does not later show
                // a member photo over the placeholder icon.
                ImageLoader.getInstance().cancelDisplayTask(mHolder.headImg);
                mHolder.deleteImg.setVisibility(View.GONE);
                mHolder.name.setText("添加");
                mHolder.headImg.setImageResource(R.drawable.btn_group_add);
            } else if (INVDATA_DEL.equals(member.getUserId())) {
                ImageLoader.getInstance().cancelDisplayTask(mHolder.headImg);
                mHolder.deleteImg.setVisibility(View.GONE);
                mHolder.headImg.setImageResource(R.drawable.btn_group_remove);
                mHolder.name.setText("删除");
            } else {
                // The default head is set first so a recycled tile never shows the previous
                // member's photo while loading. The user's own tile never gets a delete badge.
                mHolder.name.setVisibility(View.VISIBLE);
                mHolder.headImg.setImageResource(R.drawable.head_image);
                String login_user_id = PreferencesManager.getInstance(EditConference.this).getLoginInfo("login_User_Id", "");
                if (TextUtils.equals(login_user_id, member.getUserId())) {
                    mHolder.deleteImg.setVisibility(View.GONE);
                }
                // In a new meeting, the moderator entry starts with only a user id. An empty name
                // means its details have not been loaded yet, so MemberInfoTask fills them. The
                // task runs serially, and it reads the member from the image tag.
                if (KEY_EDIT_NEW == editType) {
                    if (member.getAutor() == 0) {
                        mHolder.headImg.setTag(member);
                        if (TextUtils.isEmpty(member.getName())) {
                            new MemberInfoTask(mHolder.name, mHolder.headImg).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        } else {
                            if (!TextUtils.isEmpty(member.getPhotoPath())) {
                                if (member.getPhotoPath().startsWith("/")) {
                                    ImageLoader.getInstance().displayImage("file://" + member.getPhotoPath(), mHolder.headImg, CPApplication.imDetailOptions);
                                } else if (member.getPhotoPath().startsWith("content://")) {
                                    try {
                                        ImageLoader.getInstance().cancelDisplayTask(mHolder.headImg);
                                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), Uri.parse(member.getPhotoPath()));
                                        if (input != null) {
                                            Bitmap drawable = BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeStream(input));
                                            mHolder.headImg.setImageBitmap(drawable);
                                        }
                                        if (input != null) {
                                            input.close();
                                            input = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mHolder.headImg.setImageResource(R.drawable.head_image);
                                    }

                                } else {
                                    ImageLoader.getInstance().displayImage(member.getPhotoPath(), mHolder.headImg, CPApplication.imDetailOptions);
                                }
                            }
                        }

                    } else {
                        if (!TextUtils.isEmpty(member.getPhotoPath())) {
                            if (member.getPhotoPath().startsWith("/")) {
                                ImageLoader.getInstance().displayImage("file://" + member.getPhotoPath(), mHolder.headImg, CPApplication.imDetailOptions);
                            } else if (member.getPhotoPath().startsWith("content://")) {
                                try {
                                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), Uri.parse(member.getPhotoPath()));
                                    if (input != null) {
                                        Bitmap drawable = BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeStream(input));
                                        mHolder.headImg.setImageBitmap(drawable);
                                        input.close();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mHolder.headImg.setImageResource(R.drawable.head_image);
                                }
                            } else {
                                ImageLoader.getInstance().displayImage(member.getPhotoPath(), mHolder.headImg, CPApplication.imDetailOptions);
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(member.getPhotoPath())) {
                        if (member.getPhotoPath().startsWith("/")) {
                            ImageLoader.getInstance().displayImage("file://" + member.getPhotoPath(), mHolder.headImg, CPApplication.imDetailOptions);
                        } else if (member.getPhotoPath().startsWith("content://")) {
                            try {
                                ImageLoader.getInstance().cancelDisplayTask(mHolder.headImg);
                                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), Uri.parse(member.getPhotoPath()));
                                if (input != null) {
                                    Bitmap drawable = BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeStream(input));
                                    mHolder.headImg.setImageBitmap(drawable);
                                    input.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mHolder.headImg.setImageResource(R.drawable.head_image);
                            }

                        } else {
                            ImageLoader.getInstance().displayImage(member.getPhotoPath(), mHolder.headImg, CPApplication.imDetailOptions);
                        }
                    }
                }
            }
            return convertView;
        }

        class ViewHolder {
            public ImageView headImg, deleteImg, autorImg;
            public TextView name, tv_autor;
        }

        /**
         * Loads the logged-in user's name, number and photo from the local contacts table in the
         * background. It then fills the tile, and sets the default meeting theme from that name.
         */
        public class MemberInfoTask extends AsyncTask<Void, Void, ConferenceMember> {

            private TextView nameTxt;
            private ImageView headImg;
            private Context mContext;

            public MemberInfoTask(TextView name, ImageView headImg) {
                nameTxt = name;
                this.headImg = headImg;
                mContext = headImg.getContext();
            }

            @Override
            protected ConferenceMember doInBackground(Void... params) {
                // The member object is taken from the image tag and updated in place. Because it
                // is the same instance held in mPersonDatas, the next getView finds a non-empty
                // name and does not start another task.
                ConferenceMember member = (ConferenceMember) headImg.getTag();
                String userId = member.getUserId();
                Cursor cursor = null;
                String enterprise_num = PreferencesManager.getInstance(EditConference.this).getLoginInfo("factory_num", null);
                String login_user_id = PreferencesManager.getInstance(EditConference.this).getLoginInfo("login_User_Id", "0");
                try {
                    // Matches by contact id, login user and enterprise number. A local photo path
                    // is preferred and the remote URL is the fallback. No row leaves the member
                    // unchanged.
                    cursor = mContext.getContentResolver().query(ContactMetaData.ContactTableMetaData.CONTENT_URI, new String[]{"display_name", "mobile_phone", "local_photo_path",
                                    "remote_photo_url"},
                            "contact_id=? and login_user_id= ? and enterprise_number= ?", new String[]{userId, login_user_id, enterprise_num}, null
                    );

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        member.setName(cursor.getString(cursor.getColumnIndex("display_name")));
                        member.setMemberNumber(cursor.getString(cursor.getColumnIndex("mobile_phone")));
                        String photopath = cursor.getString(cursor.getColumnIndex("local_photo_path"));
                        if (TextUtils.isEmpty(photopath)) {
                            photopath = cursor.getString(cursor.getColumnIndex("remote_photo_url"));
                        }
                        member.setPhotoPath(photopath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return member;
            }

            @Override
            protected void onPostExecute(ConferenceMember result) {
                // The tile shows the name, or the number when the name is empty.
                if (TextUtils.isEmpty(result.getName())) {
                    nameTxt.setText(result.getMemberNumber());
                } else {
                    nameTxt.setText(result.getName());
                }

                // The visible theme is set only if still empty, but contentTheme is always
                // replaced. The theme editor is then pre-filled with this default.
                if (TextUtils.isEmpty(theme.getText())) {
                    theme.setText(String.format(mContext.getString(R.string.meeting_theme_tip), nameTxt.getText().toString()));
                }
                contentTheme = String.format(mContext.getString(R.string.meeting_theme_tip), nameTxt.getText().toString());
                if (!TextUtils.isEmpty(result.getPhotoPath())) {
                    if (result.getPhotoPath().startsWith("/")) {
                        ImageLoader.getInstance().displayImage("file://" + result.getPhotoPath(), headImg, CPApplication.imDetailOptions);
                    } else if (result.getPhotoPath().startsWith("content://")) {
                        try {
                            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), Uri.parse(result.getPhotoPath()));
                            if (input != null) {
                                Bitmap drawable = BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeStream(input));
                                headImg.setImageBitmap(drawable);
                                input.close();
                                input = null;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            headImg.setImageResource(R.drawable.head_image);
                        }

                    } else {
                        ImageLoader.getInstance().displayImage(result.getPhotoPath(), headImg, CPApplication.imDetailOptions);
                    }
                }
            }

        }

    }


    /**
     * Receives the asynchronous conference state query started by getConferenceData and reacts on
     * the UI thread.
     */
    private class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            switch (token) {
                case QUERY_CONFERENCE:
                    if (cursor != null){
                        try{
                            if(cursor.getCount()>0){
                                cursor.moveToFirst();
                                // State 0 does nothing. States 3, 4 and 9 close the screen at
                                // once. Any other state shows a dialog saying the meeting is
                                // already in that phase, which closes the screen on confirm.
                                int state  = cursor.getInt(cursor.getColumnIndex("state"));
                                String msg = "";
                                if (state == 0) {
                                } else if (state == 1) {
                                    msg = getString(R.string.meeting_prepare);
                                } else if (state == 2) {
                                    msg = getString(R.string.meeting_running);
                                } else if (state == 3) {
                                    msg = getString(R.string.meeting_done);
                                } else if (state == 4) {
                                    msg = getString(R.string.meeting_xms_error);
                                } else if (state == 9) {
                                    msg = getString(R.string.meeting_cancel);
                                }
                                if (state == 3 || state == 9 || state == 4) {
                                    finish();
                                } else if (state != 0)
                                {
                                    // The dialog is built on the application context with a
                                    // system-alert window type, so it is not attached to this
                                    // activity's window.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CPApplication.applicationContext, R.style.MyDialogStyle);
                                    builder.setMessage("会议已经在" + msg)
                                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            });
                                    AlertDialog ad = builder.create();
                                    ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                    ad.setCanceledOnTouchOutside(false);
                                    ad.show();
                                }

                            }
                        }catch (Exception e){
                                Log.d("12345",e.getMessage());
                            e.printStackTrace();
                        }finally {
                            if (cursor != null){
                                cursor.close();
                            }
                        }

                    }
                    break;
            }
        }
    }
}
