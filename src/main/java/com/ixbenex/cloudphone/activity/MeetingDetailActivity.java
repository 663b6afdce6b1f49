/*
 * Shows the details of one meeting passed in through an intent extra, lists its members in a grid,
 * and offers a restart, edit or cancel action depending on the meeting's status and the logged-in
 * user's role. onCreate fills the header from the passed MeetingRecordItem. Meetings with status
 * 3, 4 or 9 then load their members from the server; any other status reads them from the local
 * conference member provider through QueryHandler. Two content observers re-run the local queries
 * whenever the conference or member tables change, and QueryHandler rebuilds the member list, the
 * header and the action button. The button's tag holds the meeting status: setStateView writes it,
 * and both QueryHandler and onClick read it back. Observers are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.ixbenex.cloudphone.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elravo.conferencedriver.ConferenceDriverEngine;
import com.elravo.conferencedriver.handler.ConferenceCompletionHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.contentprovider.ConferenceData;
import com.ixbenex.cloudphone.contentprovider.ConferenceMemberData;
import com.ixbenex.cloudphone.meeting.core.MeetSaveUtils;
import com.ixbenex.cloudphone.meeting.model.TConferenceBean;
import com.ixbenex.cloudphone.meeting.model.TMeetingMemberBean;
import com.ixbenex.cloudphone.model.ConferenceMember;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.MeetingRecordItem;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.meet.MeetingRequestManager;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.BitmapUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.widget.MyAlertDialog;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the restart/cancel button is routed to this listener; onClick handles only that view's id.
 */
public class MeetingDetailActivity extends BasicActivity implements View.OnClickListener {
    private static final String TAG = MeetingDetailActivity.class.getSimpleName();

    /**
     * Extra key for the MeetingRecordItem this screen shows. The same key is used when forwarding
     * the meeting to EditConference, so both screens must agree on it.
     */
    public static final String KEY_CURRENT_MEET_INFO = "CURRENT_MEET_INFO";
    /**
     * Token values passed to AsyncQueryHandler.startQuery so onQueryComplete can tell which query
     * a cursor belongs to.
     */
    private static final int QUERY_MEMBER = 10;
    private static final int QUERY_CONFERENCE = 11;
    private TextView tv_theme = null;
    private TextView tv_type = null;
    private TextView tv_start = null;
    private TextView tv_duration = null;
    private TextView tv_status = null;
    private GridView gv_member = null;
    private Button btn_restart_cancel = null;
    /**
     * Meeting shown on this screen. It is read from the intent in onCreate, and a QUERY_CONFERENCE
     * result overwrites its fields in place.
     */
    private MeetingRecordItem currentMeet = null;
    private Intent intent = null;
    private ListViewAdapter adapter = null;
    /**
     * Single member list shared by the grid adapter, the server load, the QUERY_MEMBER handler,
     * sendSms and the extras sent to EditConference.
     */
    private ArrayList<ConferenceMember> memberlist = null;
    private QueryHandler queryHandler = null;
    private ActionBarUtil.ActionBarContains back = null;
    private ActionBarUtil.ActionBarContains title = null;
    private ActionBarUtil.ActionBarContains edit = null;
    /**
     * Created during field initialisation on the main thread, so the observers below deliver
     * onChange on the main looper.
     */
    private Handler hand = new Handler();
    /**
     * Starts from the meeting's moderator flag and becomes true if the server reports the
     * logged-in user as creator. It only affects the server-loading path; the local path decides
     * visibility from member roles instead.
     */
    private boolean reOpenPermission = false;
    private TextView auto_call_operation, msg_operation;
    private RelativeLayout operatonLayout;
    /**
     * Uses notifyForDescendants=true in registration, so any change anywhere under the member URI
     * re-queries this meeting's members, even when the change concerns another meeting.
     */
    private ContentObserver conferenceMemberObsever = new ContentObserver(hand) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getMemberData(currentMeet.getId());
        }
    };
    /**
     * Re-reads this meeting's conference row on any change under the conference URI, which
     * refreshes the header and the status tag.
     */
    private ContentObserver conferenceObsever = new ContentObserver(hand) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getConferenceData(currentMeet.getId());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        // The handler must exist before the observers are registered, because their onChange
        // callbacks call startQuery on it.
        queryHandler = new QueryHandler(getContentResolver());
        getContentResolver().registerContentObserver(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI, true,
                conferenceMemberObsever);
        getContentResolver().registerContentObserver(ConferenceData.ConferenceMetaData.CONTENT_URI, true,
                conferenceObsever);
        initActionbar();
        initView();
        intent = getIntent();
        if (intent != null) {
            currentMeet = intent.getParcelableExtra(KEY_CURRENT_MEET_INFO);
            // Moderators may restart or edit. This initial value is what onError uses to decide
            // whether to show the button.
            reOpenPermission = currentMeet.isModerator();
            tv_theme.setText(currentMeet.getTheme());
            // Immediate meeting (type 0): the start time shown is the creation date. Only the SMS
            // operation row can appear; without the SMS flag, the whole operations layout is
            // hidden.
            if (currentMeet.getMeeting_type() == 0) {           //立即会议
                tv_type.setText(R.string.meeting_immediately);
                tv_start.setText(currentMeet.getCreateDate());
                if (currentMeet.isSendMSG()) {
                    auto_call_operation.setVisibility(View.GONE);
                    msg_operation.setVisibility(View.VISIBLE);
                } else {
                    operatonLayout.setVisibility(View.GONE);
                }
            } else {                                                                            //预约会议
                // Scheduled meeting: the order date is the start time. The auto-call and SMS rows
                // are toggled independently, and the whole layout is hidden only when both flags
                // are false.
                tv_type.setText(R.string.meeting_orderly);
                tv_start.setText(currentMeet.getOrderDate());
                if (currentMeet.isSendMSG() || currentMeet.isAotuCall()) {
                    if (currentMeet.isAotuCall()) {
                        auto_call_operation.setVisibility(View.VISIBLE);
                    } else {
                        auto_call_operation.setVisibility(View.GONE);
                    }
                    if (currentMeet.isSendMSG()) {
                        msg_operation.setVisibility(View.VISIBLE);
                    } else {
                        msg_operation.setVisibility(View.GONE);
                    }
                } else {
                    operatonLayout.setVisibility(View.GONE);
                }
            }
            // Duration is shown as the raw number followed by a fixed unit suffix, for example 30
            // becomes "30" plus the suffix.
            tv_duration.setText(currentMeet.getMeeting_duration() + "分钟");
            // Must run before any member query completes, because it stores the status in the
            // button tag that QueryHandler casts back to int.
            setStateView();
        }
        // Statuses 3, 4 and 9 (done, error and cancelled, per setStateView) use server detail.
        // Every other status relies on the local provider.
        if (currentMeet.getMeeting_status() == 3 || currentMeet.getMeeting_status() == 4 || currentMeet.getMeeting_status() == 9) {
            MeetingRequestManager.getMeetingDetail(currentMeet.getId(), new INetJSONObjectCallback() {
                @Override
                public void onComplete(final JSONObject result) {
                    // The response is parsed on Utilities.parseQueue rather than on the callback
                    // thread. All view changes are posted back with runOnUiThread below.
                    Utilities.parseQueue.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "loadHistoryMeetByMeetId--result=" + result);
                            if (!TextUtils.isEmpty(result.toString())) {
                                // Only code 0 proceeds. A missing "code" key makes getInt throw
                                // JSONException, which is logged and leaves the screen unchanged.
                                int code = 1;
                                try {
                                    code = result.getInt("code");

                                    if (code == 0) {//正常
                                        String list = result.getString("list");

                                        ObjectMapper mapper = new ObjectMapper();
                                        // The "list" field is itself a JSON array string,
                                        // deserialised by Jackson into TConferenceBean objects.
                                        // Only the first element is used afterwards.
                                        final List<TConferenceBean> myObjects = mapper.readValue(list.toString(), new TypeReference<List<TConferenceBean>>() {
                                        });
                                        if (myObjects != null && myObjects.size() > 0) {
                                            String loginUserId = PreferencesManager.getInstance
                                                    (MeetingDetailActivity.this).getLoginInfo("login_User_Id", "");
                                            // Grants restart permission when the stored login user
                                            // id equals the meeting's create user. If no login id
                                            // is stored, the default "" matches only an empty
                                            // creator.
                                            if (TextUtils.equals(loginUserId, myObjects.
                                                    get(0).getMeetingBean().getCreateuser())) {
                                                reOpenPermission = true;
                                            }
                                            List<TMeetingMemberBean> beans = myObjects.get(0).getMemberList();
                                            final List<ConferenceMember> conferenceMembers = new ArrayList<ConferenceMember>();
                                            for (int i = 0; i < beans.size(); i++) {
                                                ConferenceMember conferenceMember = new ConferenceMember();
                                                conferenceMember.setConferenceId(beans.get(i).getMeetingid());
                                                conferenceMember.setUserId(beans.get(i).getUser());
                                                conferenceMember.setMemberNumber(beans.get(i).getUserphone());
                                                // A member with an empty user id or the literal text
                                                // "null" is marked 3 (outside user); otherwise 1.
                                                // MemberInfoTask looks up type 1 in the app contact
                                                // table and any other type in the phone's contacts
                                                // by number.
                                                conferenceMember.setUserFrom(TextUtils.isEmpty
                                                        (beans.get(i).getUser()) || TextUtils.equals
                                                        ("null", beans.get(i).getUser()) ? 3 : 1);
                                                // A missing role or "null" becomes 2, which the
                                                // adapter shows without a badge. Otherwise the text
                                                // is parsed, so "0" shows the manager badge.
                                                // Non-numeric text throws NumberFormatException,
                                                // which the generic catch swallows, discarding the
                                                // whole result.
                                                conferenceMember.setAutor(TextUtils.isEmpty
                                                        (beans.get(i).getUserrole()) || TextUtils.equals
                                                        ("null", beans.get(i).getUserrole()) ? 2 : Integer.valueOf(beans.get(i).getUserrole()));
                                                conferenceMembers.add(conferenceMember);
                                            }
                                            // Views and the adapter's backing list may only be
                                            // touched on the UI thread, so the converted members
                                            // are applied here.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On this path, the header duration is replaced by
                                                    // the server's actual length rather than the planned
                                                    // duration.
                                                    tv_duration.setText(myObjects.get(0).getMeetingBean().getPracticaltimelength() + "分钟");
                                                    if (reOpenPermission)
                                                        btn_restart_cancel.setVisibility(View.VISIBLE);

                                                    // Members are appended to memberlist, and the grid
                                                    // is refreshed right after so getCount sees the new
                                                    // size.
                                                    memberlist.addAll(conferenceMembers);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e2) {
                                    // Only JSON errors reach this branch; other failures, such as
                                    // a Jackson mapping error or a null member list, fall to the
                                    // generic catch below.
                                    Log.e("", "parser login ver error :" + e2.getMessage());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onError(VolleyError error) {
                    // A network failure still shows the button when the moderator flag from the
                    // intent allows it. The member grid stays empty.
                    Toast.makeText(MeetingDetailActivity.this, R.string.net_notice, Toast.LENGTH_SHORT).show();
                    if (reOpenPermission)
                        btn_restart_cancel.setVisibility(View.VISIBLE);
                }

                // Failure without a VolleyError is ignored: no toast and no button.
                @Override
                public void onFailed() {

                }
            });
        } else
            getMemberData(currentMeet.getId());
    }

    /**
     * Maps the status code to its label: 0 not started, 1 preparing, 2 running, 3 done, 4 error, 9
     * cancelled. Any other code leaves state null, which TextView shows as empty text.
     */
    private void setStateView() {
        String state = null;
        switch (currentMeet.getMeeting_status()) {
            case 0:
                state = getString(R.string.meeting_unstart);
                break;
            case 1:
                state = getString(R.string.meeting_prepare);
                break;
            case 2:
                state = getString(R.string.meeting_running);
                break;
            case 3:
                state = getString(R.string.meeting_done);
                break;
            case 4:
                state = getString(R.string.meeting_xms_error);
                break;
            case 9:
                state = getString(R.string.meeting_cancel);
                break;
            default:
                break;
        }
        tv_status.setText(state);
        // Stored as a boxed Integer; QueryHandler and onClick unbox it with an (int) cast to
        // choose the button's behaviour.
        btn_restart_cancel.setTag(currentMeet.getMeeting_status());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both observers hold this activity through their onChange code. Unregistering stops them
        // from querying and touching views after the screen is gone.
        getContentResolver().unregisterContentObserver(conferenceMemberObsever);
        getContentResolver().unregisterContentObserver(conferenceObsever);
    }

    /**
     * Builds a custom action bar view that fills the bar, then shows only back and title. The edit
     * item is created here but added only when QueryHandler finds the user is the manager.
     */
    private void initActionbar() {
        ActionBar actionBar = getSupportActionBar();
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
                android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar
                .LayoutParams.MATCH_PARENT);
        actionBarView.setLayoutParams(params);
        actionBar.setCustomView(actionBarView);

        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);

        title = new ActionBarUtil.ActionBarContains(getString(R.string.meeting_detail), -1);
        back = new ActionBarUtil.ActionBarContains(getString(R.string.more_back), R.drawable.icon_back_bg);
        back.setListener(new ActionBarUtil.ClickListener() {

            @Override
            public void clickActionBarItem() {
                MeetingDetailActivity.this.finish();
            }
        });

        // Edit opens EditConference in mode 0 with the current meeting and members, then closes
        // this screen. A later save is therefore shown by reopening the detail screen.
        edit = new ActionBarUtil.ActionBarContains(getString(R.string.edit_calllogs), -1);
        edit.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                Intent intent = new Intent(MeetingDetailActivity.this, EditConference.class);
                intent.putExtra("EDIT", 0);
                intent.putExtra(KEY_CURRENT_MEET_INFO, currentMeet);
                if (memberlist != null)
                    intent.putParcelableArrayListExtra("currentUsers", memberlist);
                startActivity(intent);

                MeetingDetailActivity.this.finish();
            }

        });

        // The right-hand slot starts empty; QueryHandler may later call setActionBar again with
        // edit.
        ActionBarUtil.setActionBar(this, back, title, null);
    }


    private void initView() {
        tv_theme = (TextView) findViewById(R.id.tv_theme);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        tv_status = (TextView) findViewById(R.id.tv_status);
        operatonLayout = (RelativeLayout) findViewById(R.id.operaton_layout);
        auto_call_operation = (TextView) findViewById(R.id.auto_call_operation);
        msg_operation = (TextView) findViewById(R.id.msg_operation);
        gv_member = (GridView) findViewById(R.id.gv_member);
        btn_restart_cancel = (Button) findViewById(R.id.btn_restart);
        // The button stays hidden until either the server load or a member query decides whether
        // the user may act.
        btn_restart_cancel.setVisibility(View.GONE);
        btn_restart_cancel.setOnClickListener(this);

        // The list must exist before the adapter is attached, since getCount reads
        // memberlist.size() directly.
        memberlist = new ArrayList<ConferenceMember>();
        adapter = new ListViewAdapter(this);
        gv_member.setAdapter(adapter);
        gv_member.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops, the grid is laid out again, so cells resized by
                        // late name or photo updates are measured afresh.
                        view.requestLayout();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
            }
        });

    }

    /**
     * Asynchronous query for every member row of the given conference id. The cursor arrives in
     * onQueryComplete under QUERY_MEMBER.
     */
    private void getMemberData(String id) {
        queryHandler.startQuery(QUERY_MEMBER, null, ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI, null,
                "conference_id=?", new String[]{id}, null);
    }

    /**
     * Narrows the conference row to the logged-in user and enterprise taken from preferences. Both
     * default to "0" when not stored.
     */
    private void getConferenceData(String id) {
        String enterprise_id = PreferencesManager.getInstance(this).getLoginInfo
                ("enterprise_id", "0");
        String login_user_id = PreferencesManager.getInstance(this).getLoginInfo
                ("login_User_Id", "0");
        queryHandler.startQuery(QUERY_CONFERENCE, null,
                ConferenceData.ConferenceMetaData.CONTENT_URI, null,
                "conference_id=? and login_user_id= ? and enterprise_id= ?",
                new String[]{id, login_user_id, enterprise_id}, null);
    }

    /**
     * AsyncQueryHandler runs queries on a worker thread but calls onQueryComplete on the thread
     * that created it. Here that is the main thread from onCreate, so views can be updated
     * directly.
     */
    @SuppressLint("HandlerLeak")
    private class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            switch (token) {
                case QUERY_MEMBER:
                    if (cursor != null) {
                        try {
                            // An empty cursor leaves the existing member list and button state
                            // untouched. Only a non-empty result replaces the list.
                            if (cursor.getCount() > 0) {
                                // The list is cleared before rebuilding, so repeated observer
                                // notifications do not duplicate members.
                                memberlist.clear();
                                ConferenceMember item = null;
                                String login_user_id = PreferencesManager.getInstance
                                        (MeetingDetailActivity.this).getLoginInfo("login_User_Id", "");
                                while (cursor.moveToNext()) {
                                    item = new ConferenceMember();
                                    item.setConferenceId(cursor.getString(cursor.getColumnIndex
                                            ("conference_id")));
                                    item.setUserId(cursor.getString(cursor.getColumnIndex
                                            ("member_id")));
                                    item.setMemberNumber(cursor.getString(cursor.getColumnIndex
                                            ("member_number")));

                                    item.setUserFrom(cursor.getInt(cursor.getColumnIndex
                                            ("come_from_type")));
                                    item.setAutor(cursor.getInt(cursor.getColumnIndex
                                            ("role")));
                                    memberlist.add(item);

                                    // Button and edit action are only changed when the logged-in
                                    // user appears in this meeting with role 0. For any other
                                    // user, the button keeps whatever visibility it had, initially
                                    // hidden.
                                    if (TextUtils.equals(login_user_id, item.getUserId()) &&
                                            item.getAutor() == 0) {
                                        // Status written by setStateView. For example, a cancelled
                                        // meeting (9) shows the restart label and adds the edit
                                        // action.
                                        int state = (int) btn_restart_cancel.getTag();
                                        switch (state) {
                                            case 3:            //结束、异常、取消
                                            case 4:
                                            case 9:
                                                ActionBarUtil.setActionBar(MeetingDetailActivity.this, back, title, edit);
                                                btn_restart_cancel.setVisibility(View.VISIBLE);
                                                btn_restart_cancel.setText(R.string.restart_meeting);
                                                break;
                                            // Not started: an immediate meeting can only be
                                            // restarted, with no edit item. A scheduled one offers
                                            // cancellation and keeps the edit item.
                                            case 0:            //未开始
                                                btn_restart_cancel.setVisibility(View.VISIBLE);
                                                if (currentMeet.getMeeting_type() == 0) {
                                                    ActionBarUtil.setActionBar(MeetingDetailActivity.this, back, title, null);
                                                    btn_restart_cancel.setText(R.string.restart_meeting);
                                                } else {
                                                    ActionBarUtil.setActionBar(MeetingDetailActivity.this, back, title, edit);
                                                    btn_restart_cancel.setText(R.string.cancel_order_meeting);
                                                }
                                                break;
                                            case 1:            //准备中、正在进行中
                                            case 2:
                                                btn_restart_cancel.setVisibility(View.GONE);
                                                break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }
                    }
                    // Runs even for a null or empty cursor, so the grid redraws from whatever
                    // memberlist currently holds.
                    adapter.notifyDataSetChanged();
                    break;
                // Takes the first matching conference row, overwrites currentMeet and redraws the
                // header the same way onCreate does. The operation rows are not recomputed, and
                // the button only reflects a new status after the next member query.
                case QUERY_CONFERENCE:
                    if (cursor != null) {
                        try {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                currentMeet.setTheme(cursor.getString(cursor.getColumnIndex
                                        ("theme")));
                                currentMeet.setCreateDate(cursor.getString(cursor.getColumnIndex
                                        ("create_time")));
                                currentMeet.setOrderDate(cursor.getString(cursor.getColumnIndex
                                        ("start_time")));
                                // expect_time is read as text and parsed, so "45" becomes 45. A
                                // non-numeric value throws; fields set before it keep their new
                                // values, and the header is not redrawn.
                                currentMeet.setMeeting_duration(Integer.valueOf(cursor.getString
                                        (cursor.getColumnIndex
                                                ("expect_time"))));
                                // setStateView, called just below, copies this new status into the
                                // button tag for later member queries and clicks.
                                currentMeet.setMeeting_status(cursor.getInt(cursor.getColumnIndex
                                        ("state")));

                                tv_theme.setText(currentMeet.getTheme());
                                if (currentMeet.getMeeting_type() == 0) {
                                    tv_type.setText(R.string.meeting_immediately);
                                    tv_start.setText(currentMeet.getCreateDate());
                                } else {
                                    tv_type.setText(R.string.meeting_orderly);
                                    tv_start.setText(currentMeet.getOrderDate());
                                }
                                tv_duration.setText(currentMeet.getMeeting_duration() + "分钟");
                                setStateView();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("12345", e.getMessage());
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Grid adapter backed directly by the activity's memberlist, so every list change must be
     * followed by notifyDataSetChanged on the UI thread.
     */
    class ListViewAdapter extends BaseAdapter {
        Context context;

        public ListViewAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return memberlist.size();
        }

        @Override
        public Object getItem(int position) {
            return memberlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because members carry no stable numeric key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Reuses a recycled cell when one is offered; the ViewHolder stored as the view tag
            // avoids repeated findViewById calls.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(MeetingDetailActivity.this).inflate(R.layout
                        .item_member, null);
                mHolder.headImg = (ImageView) convertView.findViewById(R.id.head_image);
                mHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                mHolder.deleteImg = (ImageView) convertView.findViewById(R.id.head_delete_image);
                // The delete icon from the shared item layout is always hidden on this read-only
                // screen.
                mHolder.deleteImg.setVisibility(View.GONE);
                mHolder.autorImg = (ImageView) convertView.findViewById(R.id.head_autor_image);
                mHolder.tv_autor = (TextView) convertView.findViewById(R.id.tv_autor);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            ConferenceMember item = memberlist.get(position);

            // Role 0 gets the manager badge, role 1 the controller badge, and every other role,
            // including the default 2, shows no badge.
            switch (item.getAutor()) {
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

            // The number is shown as a placeholder, and the head image is reset so a recycled cell
            // does not keep another member's photo.
            mHolder.name.setText(item.getMemberNumber());
            mHolder.headImg.setImageResource(R.drawable.head_image);
            // Tags the image with this exact member object; MemberInfoTask compares the tag by
            // reference to drop stale results.
            mHolder.headImg.setTag(item);
            // A new lookup task is started on every bind, including rebinds of the same member
            // while scrolling.
            new MemberInfoTask(mHolder.name, mHolder.headImg).execute();

            return convertView;
        }

        class ViewHolder {
            public ImageView headImg;
            public TextView name;
            public TextView tv_autor;
            public ImageView deleteImg;
            public ImageView autorImg;
        }

        /**
         * Resolves a member's display name and photo path off the UI thread, then updates the cell
         * only if it still shows that member.
         */
        class MemberInfoTask extends AsyncTask<Void, Void, ConferenceMember> {

            private TextView nameTxt;
            private ImageView headImg;
            private Context mContext;

            public MemberInfoTask(TextView name, ImageView headImg) {
                nameTxt = name;
                this.headImg = headImg;
                // The context comes from the image view, so the content resolver used in both
                // lookups belongs to the hosting activity.
                mContext = headImg.getContext();
            }


            @Override
            protected ConferenceMember doInBackground(Void... params) {
                // The member is taken from the image tag set in getView, and its name and photo
                // path are written onto that same object.
                ConferenceMember item = (ConferenceMember) headImg.getTag();
                // App users (type 1) are looked up in the app's contact table by user id, scoped
                // to the login user and the enterprise number kept under "factory_num".
                if (item.getUserFrom() == 1) {
                    String uid = item.getUserId();

                    Cursor cursor = null;
                    try {
                        String enterprise_num = PreferencesManager.getInstance(MeetingDetailActivity.this).getLoginInfo("factory_num", null);
                        String login_user_id = PreferencesManager.getInstance(MeetingDetailActivity.this).getLoginInfo("login_User_Id", "0");
                        cursor = mContext.getContentResolver().query(ContactMetaData.ContactTableMetaData.CONTENT_URI,
                                new String[]{"display_name", "local_photo_path", "remote_photo_url"},
                                "contact_id=? and login_user_id= ? and enterprise_number= ?",
                                new String[]{uid, login_user_id, enterprise_num}, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String name = cursor.getString(cursor.getColumnIndex("display_name"));
                            item.setName(name);


                            // The chosen path can be a file path or a URL; onPostExecute picks the
                            // loader by its prefix.
                            String localPath = cursor.getString(cursor.getColumnIndex("local_photo_path"));
                            if (TextUtils.isEmpty(localPath)) {
                                // no local photo, fall back to the remote one
                                localPath = cursor.getString(cursor.getColumnIndex("remote_photo_url"));
                            }
                            item.setPhotoPath(localPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                } else {

                    Cursor cursor = null;

                    // Other members are matched against the phone's contacts by number. The number
                    // is URI-encoded for the filter path, and only the first row in sort-key order
                    // is used.
                    Uri baseUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(item.getMemberNumber()));
                    try {
                        cursor = mContext.getContentResolver().query(baseUri,
                                new String[]{
                                        ContactsContract.PhoneLookup.DISPLAY_NAME,
                                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                        ContactsContract.PhoneLookup.LOOKUP_KEY
                                }, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + "  COLLATE LOCALIZED asc");

                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                            item.setName(name);

                            int contactid = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            String lookup = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                            String localPath = "";
                            if (contactid > 0) {
                                Uri uri = ContactsContract.Contacts.getLookupUri(contactid, lookup);
                                localPath = uri.toString();
                            }
                            item.setPhotoPath(localPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
                // Returns the same member that was passed in, now mutated, so the reference check
                // in onPostExecute can match it against the image tag.
                return item;
            }


            @Override
            protected void onPostExecute(ConferenceMember result) {
                // The cell has been rebound to another member since this task started.
                if (headImg.getTag() != result)
                    return;
                // With no resolved name, the phone number remains the label.
                if (TextUtils.isEmpty(result.getName())) {
                    nameTxt.setText(result.getMemberNumber());
                } else {
                    nameTxt.setText(result.getName());
                }
                if (!TextUtils.isEmpty(result.getPhotoPath())) {
                    if (result.getPhotoPath().startsWith("/"))
                        ImageLoader.getInstance().displayImage("file://" + result.getPhotoPath(), headImg, CPApplication.imDetailOptions);
                    else if (result.getPhotoPath().startsWith("content://"))
                        try {
                            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), Uri.parse(result.getPhotoPath()));
                            if (input != null) {
                                // The decoded bitmap is rounded before display, matching the
                                // rounded heads shown elsewhere.
                                Bitmap bt = BitmapFactory.decodeStream(input);
                                bt = BitmapUtil.getRoundedCornerBitmap(bt);
                                headImg.setImageBitmap(bt);
                                // The stream is closed only after decoding succeeds; an exception
                                // above falls through to the catch, which restores the default
                                // head image.
                                input.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            headImg.setImageResource(R.drawable.head_image);
                        }
                    else
                        ImageLoader.getInstance().displayImage(result.getPhotoPath(), headImg, CPApplication.imDetailOptions);
                }
            }
        }
    }

    /**
     * The action depends on the status stored in the button tag by setStateView, not on the
     * button's current label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_restart:
                int state = (int) v.getTag();
                switch (state) {
                    // Status 0: an immediate meeting is restarted right away, while a scheduled
                    // one asks for confirmation before cancelling.
                    case 0:    //未开始：立即会议重新开会，预约会议取消会议
                        if(currentMeet.getMeeting_type() == 0)
                            meetStartAgain();
                        else {
                            MyAlertDialog alertDialog = new MyAlertDialog(activity);
                            AlertDialog.Builder builder = alertDialog.getBuilder();
                            // The dialog message fills the string resource's placeholder with a
                            // fixed literal. The title is blank, and the negative button only
                            // dismisses.
                            builder.setTitle("")
                                    .setMessage(String.format(getString(R.string.giveup_meeting_tip), "预约"))
                                    .setPositiveButton(R.string.giveup, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            cancelMeet();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                            alertDialog.setBuilder(builder);
                            alertDialog.Show();
                        }
                        break;
                    // Preparing or running meetings have no action, so a click on the button just
                    // hides it.
                    case 1:    //准备中和进行中显示为无
                    case 2:
                        btn_restart_cancel.setVisibility(View.GONE);
                        break;
                    // Done, error or cancelled meetings reopen the editor in restart mode through
                    // meetStartAgain.
                    case 3:    //已完成、异常和取消的会议重新开会，跳转到编辑页面
                    case 4:
                    case 9:
                        meetStartAgain();
                        break;
                }
                break;
        }
    }

    /**
     * Opens EditConference with EDIT 3, the current meeting and its members (possibly none), then
     * closes this screen.
     */
    private void meetStartAgain() {
        Intent intent = new Intent(this, EditConference.class);
        // Mode 3 marks a restart, while the action bar's edit item uses mode 0 with the same
        // meeting and member extras.
        intent.putExtra("EDIT", 3);
        intent.putExtra(KEY_CURRENT_MEET_INFO, currentMeet);
        if (memberlist != null)
            intent.putParcelableArrayListExtra("currentUsers", memberlist);
        startActivity(intent);

        MeetingDetailActivity.this.finish();
    }

    /**
     * Cancels a booked meeting only when a network connection is reported. On result code 0, the
     * local copy is marked cancelled through MeetSaveUtils and the screen closes; any other code
     * shows the error's message.
     */
    private void cancelMeet() {
        if (MethodUtil.isNetWorkConnect(this)) {
            ConferenceDriverEngine.getInstance().cancelBookedConference(currentMeet.getId(), new ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler() {

                @Override
                public void onConferenceOperateCompletion(Integer code, Error error) {
                    if (code.intValue() == 0) {
                        MeetSaveUtils.cancelMeeting(currentMeet.getId());
                        finish();
                    } else {
                        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else
            Toast.makeText(this, R.string.net_notice, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds an SMS invitation. The name of the role-0 member (or their number when the name is
     * empty) goes into the text; every other member's number goes into the recipients,
     * comma-separated, with the trailing comma cut off.
     */
    private void sendSms(int duration) {
        String name = "";
        String numbers = "";
        for (ConferenceMember member : memberlist) {
            if (member.getAutor() == 0) {
                name = member.getName();
                if (TextUtils.isEmpty(name)) {
                    name = member.getMemberNumber();
                }
            } else {
                // Example: members with roles 1 and 2 and numbers 111 and 222 build "111,222,",
                // and the substring below turns it into "smsto:111,222".
                numbers += member.getMemberNumber() + ",";
            }
        }
        // The time in the message is the moment of sending, formatted to minutes. The duration
        // comes from the caller, not from currentMeet.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = formatter.format(new Date());
        String message = String.format(getString(R.string.meeting_sms_msg), name, currentMeet.getTheme(), dateString, duration);
        Uri uri = Uri.parse("smsto:" + numbers.substring(0, numbers.length() - 1));
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        // "sms_body" is the extra that messaging apps read to prefill the text of an ACTION_VIEW
        // smsto: intent.
        sendIntent.putExtra("sms_body", message);
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // No messaging app is installed.
        }
    }
}
