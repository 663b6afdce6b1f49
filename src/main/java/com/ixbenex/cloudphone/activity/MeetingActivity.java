/*
 * Shows one running conference as a grid of members and keeps that grid in step with pushed
 * conference events, the local conference tables and the network state. Events reach mHandler by
 * message code (400 to 407 and 900), each carrying an AsyncResult. The handler updates mPersons in
 * place and then re-sets the adapter. decideAutorShow finds the logged-in user's role in mPersons
 * and stores it as the bottom button's tag; most click handling reads that tag. For roles 0 and 1
 * it also keeps an "add" member ("-111") and a "delete" member ("-112") at the end of the list,
 * which is why member counts subtract 2. User actions go through the conference engine, and their
 * callbacks update mPersons, conferenceCount, the end-time tag and the local provider.
 */
package com.ixbenex.cloudphone.activity;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavio.ctp.core.MEETING;
import com.elravo.conferencedriver.ConferenceDriverEngine;
import com.elravo.conferencedriver.conferenceattendee.ConfAttendeeAccessType;
import com.elravo.conferencedriver.conferenceattendee.ConfAttendeeRole;
import com.elravo.conferencedriver.conferenceattendee.ConferenceAttendee;
import com.elravo.conferencedriver.handler.ConferenceAttendeeCompletionHandler;
import com.elravo.conferencedriver.handler.ConferenceCompletionHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.contentprovider.ConferenceData;
import com.ixbenex.cloudphone.contentprovider.ConferenceMemberData;
import com.ixbenex.cloudphone.meeting.core.MeetHttpRequest;
import com.ixbenex.cloudphone.meeting.core.MeetSaveUtils;
import com.ixbenex.cloudphone.meeting.model.TMeetingMemberBean;
import com.ixbenex.cloudphone.message.MessageConstants;
import com.ixbenex.cloudphone.model.ConferenceMember;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.BitmapUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.VeDate;
import com.ixbenex.cloudphone.view.TimerShadowImage;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;
import com.ixbenex.cloudphone.widget.MeetingMutePopWindow;
import com.ixbenex.cloudphone.widget.MyAlertDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own click listener, dispatching on view id, and as the grid's item listener,
 * dispatching on the tapped entry of mPersons.
 */
public class MeetingActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "MeetingActivity";

	private GridView membersGrid;

	private MembersAdapter mMembersAdapter;

	/**
	 * Members in grid order. For a moderator or controller the last two entries are the
	 * placeholder members with user ids "-111" and "-112". The whole list is replaced when the
	 * intent carries CURRENT_USERS; the adapter reads this field on every call, so it sees the new
	 * list.
	 */
	private ArrayList<ConferenceMember> mPersons;

	/**
	 * Its tag holds the logged-in user's role as an Integer (0, 1 or 2), written by
	 * decideAutorShow. onClick, onItemClick, onActivityResult and the adapter cast it back, so the
	 * button stays disabled until the tag exists.
	 */
	private Button bottom;

	/**
	 * Toggled by tapping the "-112" tile. While true, the adapter shows delete badges and a tap on
	 * a member asks whether to kick them. decideAutorShow clears it when the user's role is 2.
	 */
	private boolean deleteState = false;

	private Button muskTip;

	/**
	 * Overlay that checkNet shows when no network is available. Its touch listener consumes every
	 * touch, so nothing beneath it can be used.
	 */
	private View musk;

	/**
	 * Expected participant count shown after the slash in the "present/expected" label. It comes
	 * from the intent or from the QUERY_PEOPLE_COUNT query, and changes only after a capacity call
	 * succeeds.
	 */
	private int conferenceCount;

	/**
	 * Action sheet for one member: recall, mute and role buttons, each tagged with the target
	 * member before it is shown.
	 */
	private PopupWindow conference_controls_popupWindow;
	/**
	 * Full-screen hint, shown or dismissed from the launch intent and from the user's own state
	 * events; any touch on it dismisses it.
	 */
	private PopupWindow call_hint_popupWindow;

	/**
	 * Button in the action sheet; showPop tags it with the member and labels it by that member's
	 * mute flag.
	 */
	private Button mute;

	/**
	 * Button in the action sheet that redials the member stored in its tag.
	 */
	private Button recall;

	/**
	 * Button in the action sheet that grants or revokes the controller role for the member stored
	 * in its tag.
	 */
	private Button ctl;

	private Button allMuteBtn;

	/**
	 * Row holding the end time and the prolong button; it is visible only to roles 0 and 1.
	 */
	private ViewGroup end_time_bar;

	/**
	 * Its tag holds the end time as a Long of epoch milliseconds; prolonging adds to that tag
	 * rather than re-parsing the text.
	 */
	private TextView end_time_ctx;

	/**
	 * Its tag is a Boolean that is true while the prolong picker panel is open.
	 */
	private Button meeting_add_time_bar;

	/**
	 * Panel with the hour and half-hour pickers and the cancel and confirm buttons; it is hidden
	 * at start.
	 */
	private ViewGroup meeting_add_time_bar_cotin;
	/**
	 * Row with the count label and the buttons that lower and raise the capacity; it is shown only
	 * when meet_charge_type is 1.
	 */
	private ViewGroup canhuirenshu;

	/**
	 * Label in the form "members/capacity", where members is the size of mPersons minus the two
	 * placeholder entries.
	 */
	private TextView metting_current_peoples;

	/**
	 * Hours to add, 0 to 23.
	 */
	private NumberPicker hourpicker;

	/**
	 * Index 0 or 1, displayed as "0" and "30"; add_time_sure turns index 1 into 30 minutes.
	 */
	private NumberPicker minuteicker;

	/**
	 * Every event, query and engine call here is keyed or filtered by this id.
	 */
	private String conferenceId;

	private MyAlertDialog mAlertDialog;
	private CustomeProgressDialog progressDialog;

	private ImageView metting_except_people_reduce;

	private ImageView metting_except_people_plus;

	/**
	 * Read from the "conference" preferences with a default of 1; only the value 1 shows the
	 * capacity row.
	 */
	private int meet_charge_type;

	/**
	 * Current members converted to Depart entries, passed to the user picker as already chosen and
	 * rebuilt after each add call.
	 */
	private ArrayList<Depart> selectDepts = new ArrayList<>();

	public static final String CURRENT_USERS = "currentUsers";

	/**
	 * Total conference length in minutes, starting from the "durn" extra; it grows with each
	 * successful prolong and is written to expect_time.
	 */
	private int ljtime;

	/**
	 * Member whose number equals the login account, as found by the last state event.
	 */
	private ConferenceMember currentMember = null;

	//网络监听器
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {

		// Each connectivity broadcast rechecks the active network and shows or hides the overlay.
		@Override
		public void onReceive(Context context, Intent intent) {
			checkNet();
		}
	};

	/**
	 * msg.obj is cast to AsyncResult, and the type of its result depends on the code. Most
	 * branches ignore events whose conference id differs from conferenceId; 900 checks each item
	 * instead. Setting the adapter again makes the grid rebind every cell.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AsyncResult args = (AsyncResult) msg.obj;
			switch (msg.what) {
				// The loop stops at the changed member, so currentMember is set only when the
				// logged-in number appears at or before it in the list.
				case 400: //成员状态变化监听
					ConferenceMember changeMember = (ConferenceMember) args.result;
					if (TextUtils.equals(conferenceId, changeMember.getConferenceId())) {
						// Compared with member numbers, unlike the "login_User_Id" value that
						// other code compares with user ids.
						String login_acount = PreferencesManager.getInstance(MeetingActivity.this).getLoginInfo("login_account", null);
						currentMember = null;
						for (ConferenceMember member : mPersons) {
							if (TextUtils.equals(member.getMemberNumber(), login_acount)) {
								currentMember = member;
							}
							if (TextUtils.equals(member.getMemberNumber(), changeMember.getMemberNumber())) {
								member.setState(changeMember.getState());
								break;
							}
						}
						membersGrid.setAdapter(mMembersAdapter);
						// The call hint popup is only driven for a current user with role 0, by
						// his own state: 1 shows the hint, 2 and 3 dismiss it, and 4 does nothing.
						if (currentMember != null && TextUtils.equals(changeMember.getMemberNumber(), login_acount)) {
							if (currentMember.getAutor() == 0) {
								switch (changeMember.getState()) {
									case 1:
										if (!call_hint_popupWindow.isShowing()) {
											call_hint_popupWindow.showAtLocation(findViewById(R.id.content),
												Gravity.CENTER, 0, 0);
										}
										break;
									case 2:
										if (call_hint_popupWindow != null) {
											call_hint_popupWindow.dismiss();
										}
										break;
									case 3:
										if (call_hint_popupWindow != null) {
											call_hint_popupWindow.dismiss();
										}
										break;
									case 4:

										break;
								}
							}
						}
					}
					break;
				// Role change for one member. decideAutorShow(null) then re-derives the user's own
				// role, which may add or strip the placeholders, and any open confirm dialog is
				// closed.
				case 405:
					ConferenceMember autorMember = (ConferenceMember) args.result;
					if (TextUtils.equals(conferenceId, autorMember.getConferenceId())) {
						for (ConferenceMember member : mPersons) {
							if (TextUtils.equals(member.getMemberNumber(), autorMember.getMemberNumber())) {
								member.setAutor(autorMember.getAutor());
								decideAutorShow(null);
								if (mAlertDialog != null) {
									mAlertDialog.dismiss();
								}
								membersGrid.setAdapter(mMembersAdapter);
								break;
							}
						}
					}
					break;
				// The conference with this id has ended, so the screen closes.
				case 402:
					ConferenceMember member = (ConferenceMember) args.result;
					if (TextUtils.equals(conferenceId, member.getConferenceId())) {
						finish();
					}
					break;
				// A member was removed. If it is the user, the screen closes; otherwise only the
				// first entry with that number is dropped and the label is recomputed.
				case 403:
					ConferenceMember deleteMember = (ConferenceMember) args.result;
					if (TextUtils.equals(conferenceId, deleteMember.getConferenceId())) {
						String login_account = PreferencesManager.getInstance(activity).getLoginInfo("login_account", "");
						if (TextUtils.equals(login_account, deleteMember.getMemberNumber())) {
							finish();
						} else {
							for (int i = 0; i < mPersons.size(); i++) {
								if (TextUtils.equals(mPersons.get(i).getMemberNumber(), deleteMember.getMemberNumber())) {
									mPersons.remove(i);

									metting_current_peoples.setText((mPersons.size() - 2) + "/"
											+ conferenceCount);
									membersGrid.setAdapter(mMembersAdapter);
									break;
								}
							}
						}
					}
					break;
				// A member joined. For roles 0 and 1, decideAutorShow adds it only if its number
				// is new and places it before the rebuilt placeholders; for role 2 it is appended.
				case 404:
					ConferenceMember addMember = (ConferenceMember) args.result;
					if (TextUtils.equals(conferenceId, addMember.getConferenceId())) {
						decideAutorShow(addMember);
						membersGrid.setAdapter(mMembersAdapter);
					}
					break;
				// Sync result: a list of TMeetingMemberBean, or null when the server gave nothing.
				case 401: //同步完成
					@SuppressWarnings("unchecked")
					List<TMeetingMemberBean> meetMembers = (List<TMeetingMemberBean>) args.result;
					// The fallback query completes in QueryHandler under QUERY_PEOPLES.
					if (args.result == null) {
						//没有同步结果时直接从数据库取成员
						queryHandler.startQuery(QUERY_PEOPLES, null,
							ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI,
							null,
							"conference_id=?",
							new String[] { conferenceId }, null);
					} else {
						// The list is applied only when it is non-empty and its first entry
						// belongs to this conference; the other entries are not checked.
						if (meetMembers.size() > 0
							&& TextUtils.equals(conferenceId, meetMembers.get(0).getMeetingid())) {
							// First load: each bean becomes a new member appended to the list.
							if (mPersons.size() <= 0) {

								for (TMeetingMemberBean bmb : meetMembers) {
									insertNewMember(bmb);
								}
							} else {
								// Merge by phone number. Origin becomes 3 when the bean has no
								// user, otherwise 1; role defaults to 2 and state to 0. An empty
								// string and the literal "null" both count as absent.
								for (TMeetingMemberBean bmb : meetMembers) { //修改
									boolean multiMember = false;
									for (ConferenceMember mem : mPersons) {
										if (TextUtils.equals(mem.getMemberNumber(), bmb.getUserphone())) {
											multiMember = true;
											mem.setUserId(bmb.getUser());
											mem.setUserFrom(TextUtils.isEmpty(bmb.getUser())
												|| TextUtils.equals("null", bmb.getUser()) ? 3 : 1);
											mem.setAutor(TextUtils.isEmpty(bmb.getUserrole())
												|| TextUtils.equals("null", bmb.getUserrole()) ? 2
												: Integer.valueOf(bmb.getUserrole()));

											mem.setState(TextUtils.isEmpty(bmb.getStatus())
												|| TextUtils.equals("null", bmb.getStatus()) ? 0
												: Integer.valueOf(bmb.getStatus()));
										}
									}
									if (!multiMember) { //添加
										insertNewMember(bmb);
									}
								}
								// Drops every local entry whose number matches no bean; i-- keeps
								// the index on the element that moved into the freed slot.
								// decideAutorShow below re-appends the placeholders for roles 0
								// and 1.
								for (int i = 0; i < mPersons.size(); i++) { //删除
									boolean isDelete = true;
									for (TMeetingMemberBean bmb : meetMembers) {
										if (TextUtils.equals(mPersons.get(i).getMemberNumber(), bmb.getUserphone())) {
											isDelete = false;
										}
									}
									if (isDelete) {
										mPersons.remove(i--);
										metting_current_peoples.setText((mPersons.size() - 2) + "/" + conferenceCount);

									}
								}
							}
							// The user's role is derived again from the merged list before the
							// grid rebinds.
							decideAutorShow(null);
							membersGrid.setAdapter(mMembersAdapter);
						}
					}

					break;
				// Capacity change: the new capacity from the body goes into the label only;
				// conferenceCount keeps its value.
				case 406:
					MEETING conferenceCapacity = (MEETING) args.result;
					if (TextUtils.equals(conferenceId, conferenceCapacity.getConfid())) {
						metting_current_peoples.setText((mPersons.size() - 2) + "/"
								+ conferenceCapacity.getBody());
					}
					break;
				// New end time: the body is parsed, and both the displayed text and the
				// millisecond tag are replaced so that a later prolong adds to this value.
				case 407:
					MEETING conferenceForTime = (MEETING) args.result;
					if (TextUtils.equals(conferenceId, conferenceForTime.getConfid())) {

						Date d = VeDate.strToDateMeeting(conferenceForTime.getBody());
						end_time_ctx.setText(VeDate.getMeetEndTime(d.getTime()));
						end_time_ctx.setTag(d.getTime());
					}
					break;
				// Speaking list: each item carries the conference id in userObj and a phone number
				// in result. Matching members get the ripple flag; this branch never clears it.
				case 900:
					final ArrayList<AsyncResult> speakResults = (ArrayList<AsyncResult>) args.result;
					for (AsyncResult speakResult : speakResults) {
						String meetId = (String) speakResult.userObj;
						String phoneNumber = (String) speakResult.result;
						if (TextUtils.equals(conferenceId, meetId)) {
							for (ConferenceMember mem : mPersons) {
								if (TextUtils.equals(mem.getMemberNumber(), phoneNumber)) {
									mem.setShowShadow(true);
									break;
								}
							}
						}
					}
					// notifyDataSetChanged, rather than a new adapter, rebinds the visible cells.
					mMembersAdapter.notifyDataSetChanged();
					break;
			}
		}
	};
	private QueryHandler queryHandler = null;

	/**
	 * Tokens that tell onQueryComplete which of the two queries finished.
	 */
	private static final int QUERY_PEOPLE_COUNT = 11;
	private static final int QUERY_PEOPLES = 12;

	/**
	 * Built on mHandler, so onChange runs on that handler's thread. Any change under the
	 * conference table triggers a query for this user's and enterprise's conferences in states 3,
	 * 9 or 4; if this conference is among them, the screen closes. Errors are printed, and the
	 * cursor is closed in every case.
	 */
	private ContentObserver conferenceObsever = new ContentObserver(mHandler) { //会议表变化的监听

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Cursor cursor = null;
			boolean currentMeet = false;
			try {
				String enterprise_id = PreferencesManager.getInstance(MeetingActivity.this).getLoginInfo("enterprise_id", "0");
				String login_user_id = PreferencesManager.getInstance(MeetingActivity.this).getLoginInfo("login_User_Id", "0");
				cursor = getContentResolver().query(ConferenceData.ConferenceMetaData.CONTENT_URI,
					new String[] { "conference_id" },
					"(state=? or state= ? or state=? ) and login_user_id= ? and enterprise_id= ?",
					new String[] { String.valueOf(3), String.valueOf(9), String.valueOf(4), login_user_id, enterprise_id },
					null);
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String mConferenceId = cursor.getString(cursor.getColumnIndex("conference_id"));
						if (TextUtils.equals(conferenceId, mConferenceId)) {
							currentMeet = true;
							break;
						}
					}
				}
				if (currentMeet) {
					finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	};

	/**
	 * Order matters here. initPopWindow must run before the posted runnable and the handler
	 * branches use the popups and the mute, recall and ctl buttons, and the count label must exist
	 * before decideAutorShow writes it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//若有网络变化
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		setContentView(R.layout.meeting);
		ActionBar actionBar = getSupportActionBar();
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
		android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
			android.app.ActionBar.LayoutParams.MATCH_PARENT,
			android.app.ActionBar.LayoutParams.MATCH_PARENT);
		actionBarView.setLayoutParams(params);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		//监听会议表变化
		getContentResolver().registerContentObserver(ConferenceData.ConferenceMetaData.CONTENT_URI, true,
			conferenceObsever);

		// "theme" must be present. A theme of seven or more characters becomes its first seven
		// plus "...": a ten-character theme shows seven characters and an ellipsis, and a theme of
		// exactly seven also gains the ellipsis.
		String titleContent = getIntent().getStringExtra("theme");
		if (titleContent.length() >= 7) {
			titleContent = titleContent.substring(0, 7) + "...";
		}
		ActionBarUtil.ActionBarContains tittle = new ActionBarUtil.ActionBarContains(titleContent, 0xFFFFFFFF);
		ActionBarUtil.ActionBarContains back = new ActionBarUtil.ActionBarContains(getString(R.string.more_back), R.drawable.icon_back_bg);
		back.setListener(new ActionBarUtil.ClickListener() {
			@Override
			public void clickActionBarItem() {
				finish();
			}
		});
		ActionBarUtil.setActionBar(MeetingActivity.this, back, tittle, null);

		initPopWindow();

		queryHandler = new QueryHandler(getContentResolver());

		// Subscribes to the nine event codes the handler handles; onDestroy unsubscribes the same
		// nine.
		HandlerManager.getInstance().registerHandler(mHandler,
			400, null);
		HandlerManager.getInstance().registerHandler(mHandler,
			405, null);
		HandlerManager.getInstance().registerHandler(mHandler,
			402, null);
		HandlerManager.getInstance().registerHandler(mHandler,
			403, null);
		HandlerManager.getInstance().registerHandler(mHandler,
			404, null);
		HandlerManager.getInstance().registerHandler(mHandler,
			401, null);
		HandlerManager.getInstance().registerHandler(mHandler,
			406, null);
		HandlerManager.getInstance().registerHandler(mHandler,
			407, null);
		HandlerManager.getInstance().registerHandler(mHandler,
			900, null);
		conferenceId = getIntent().getStringExtra("conference_id");

		bottom = (Button) findViewById(R.id.meeting_bottom);
		// Disabled until decideAutorShow stores the role tag, because onClick casts that tag.
		bottom.setEnabled(false);
		bottom.setOnClickListener(this);

		allMuteBtn = (Button) findViewById(R.id.all_mute);
		allMuteBtn.setOnClickListener(this);

		end_time_bar = (ViewGroup) findViewById(R.id.end_time_bar);
		end_time_ctx = (TextView) end_time_bar.findViewById(R.id.end_time_ctx);
		// End time is the order date plus the duration in minutes. With "durn" 90, for example, 90
		// * 60 * 1000 = 5,400,000 ms is added to the parsed date.
		Date d = VeDate.strToDateMeeting(getIntent().getStringExtra("orderdate"));
		ljtime = getIntent().getIntExtra("durn", 0);
		long mm = d.getTime() + ljtime * 60 * 1000;
		end_time_ctx.setText(VeDate.getMeetEndTime(mm));
		end_time_ctx.setTag(mm);

		meeting_add_time_bar = (Button) end_time_bar.findViewById(R.id.meeting_add_time_bar);
		meeting_add_time_bar.setOnClickListener(this);
		// false means the picker panel starts closed.
		meeting_add_time_bar.setTag(false);

		canhuirenshu = (ViewGroup) findViewById(R.id.canhuirenshu);
		metting_current_peoples = (TextView) canhuirenshu.findViewById(R.id.metting_current_peoples);
		metting_except_people_reduce = (ImageView) canhuirenshu.findViewById(R.id.metting_except_people_reduce);
		metting_except_people_reduce.setOnClickListener(this);
		metting_except_people_plus = (ImageView) canhuirenshu.findViewById(R.id.metting_except_people_plus);
		metting_except_people_plus.setOnClickListener(this);
		meet_charge_type = PreferencesManager.getInstance(MeetingActivity.this).getInt("conference", "meet_charge_type",
			1);

		// Charge type 1 shows the capacity row; types 2 and 3 hide it. decideAutorShow applies the
		// same rule again for roles 0 and 1.
		if (meet_charge_type == 1) {
			canhuirenshu.setVisibility(View.VISIBLE);
		} else if (meet_charge_type == 3) {
			canhuirenshu.setVisibility(View.GONE);
		} else if (meet_charge_type == 2) {
			canhuirenshu.setVisibility(View.GONE);
		}

		meeting_add_time_bar_cotin = (ViewGroup) findViewById(R.id.meeting_add_time_bar_cotin);
		meeting_add_time_bar_cotin.setVisibility(View.GONE);
		hourpicker = (NumberPicker) meeting_add_time_bar_cotin.findViewById(R.id.hourpicker);
		minuteicker = (NumberPicker) meeting_add_time_bar_cotin.findViewById(R.id.minuteicker);

		// getValue on the minute picker returns the index, 0 or 1, and not the displayed text.
		hourpicker.setMaxValue(23);
		hourpicker.setMinValue(0);
		minuteicker.setMaxValue(1);
		minuteicker.setMinValue(0);

		minuteicker.setDisplayedValues(new String[] { "0", "30" });
		// Making the inner text fields unfocusable stops keyboard entry, so values can only be
		// scrolled. The cast expects each picker's first child to be an EditText.
		EditText hourEditText = (EditText) hourpicker.getChildAt(0);
		hourEditText.setFocusable(false);
		EditText minuteEditText = (EditText) minuteicker.getChildAt(0);
		minuteEditText.setFocusable(false);

		meeting_add_time_bar_cotin.findViewById(R.id.add_time_cancel).setOnClickListener(this);
		meeting_add_time_bar_cotin.findViewById(R.id.add_time_sure).setOnClickListener(this);

		membersGrid = (GridView) findViewById(R.id.meeting_members);
		// When scrolling stops (state 0), a layout pass is requested for the grid.
		membersGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == 0) {
					view.requestLayout();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		musk = findViewById(R.id.musk);
		muskTip = (Button) findViewById(R.id.musk_tip);
		musk.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Column count depends on screen width, so it is set before items are bound.
		setGrideNumColumns();

		mPersons = new ArrayList<>();
		mMembersAdapter = new MembersAdapter();
		membersGrid.setAdapter(mMembersAdapter);
		membersGrid.setOnItemClickListener(this);
		// The progress bar stands in for the grid while mPersons is empty.
		ProgressBar emptyView = (ProgressBar) findViewById(R.id.progress_tip);
		membersGrid.setEmptyView(emptyView);

		checkNet();

		// The expected count comes from the intent when present (defaulting to -1); otherwise it
		// is read asynchronously from this user's conference row.
		if (getIntent().hasExtra("expect_contact_count")) {
			conferenceCount = getIntent().getIntExtra("expect_contact_count", -1);
		} else {
			String login_user_id = PreferencesManager.getInstance(MeetingActivity.this).getLoginInfo("login_User_Id", "0");
			String enterprise_id = PreferencesManager.getInstance(MeetingActivity.this).getLoginInfo("enterprise_id", "0");
			queryHandler.startQuery(QUERY_PEOPLE_COUNT, null, ConferenceData.ConferenceMetaData.CONTENT_URI,
				new String[] { "expect_contact_count" },
				"conference_id=? and enterprise_id=  ? and login_user_id= ?",
				new String[] { conferenceId, enterprise_id, login_user_id }, null);
		}

		// Members passed in are used at once. Otherwise the history request is sent, and its
		// result returns as event 401.
		if (getIntent().hasExtra(CURRENT_USERS)) {
			mPersons = getIntent().getParcelableArrayListExtra(
				CURRENT_USERS);
			decideAutorShow(null);
			membersGrid.setAdapter(mMembersAdapter);

		} else {
			MeetHttpRequest.loadHistoryMeetMemberByMeetId(activity, conferenceId);
		}

		// Posted so that it runs after the content view is attached, which showAtLocation needs.
		// "From" equal to "0" hides the hint; any other value shows it; without the extra nothing
		// changes.
		findViewById(R.id.content).post(new Runnable() {
			public void run() {
				if (getIntent() != null) {
					if (getIntent().hasExtra("From")) {
						if (getIntent().getStringExtra("From").equals("0")) {
							if (call_hint_popupWindow.isShowing()) {
								call_hint_popupWindow.dismiss();
							}
						} else {
							if (!call_hint_popupWindow.isShowing()) {
								call_hint_popupWindow.showAtLocation(findViewById(R.id.content),
									Gravity.CENTER, 0, 0);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Fits as many 75dp cells with 15dp gaps as the width allows; the padding is added to the
	 * width because the last column has no trailing gap. At 1080 px and density 3: (1080 + 45) /
	 * (225 + 45) = 4.16, giving 4 columns.
	 */
	private void setGrideNumColumns() {
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int windowWidth = metric.widthPixels; // 窗口的宽度
		float dendity = metric.density;

		float childWidth = 75 * dendity;
		float padding = 15 * dendity;

		int clomn = (int) ((windowWidth + padding) / (childWidth + padding));
		membersGrid.setNumColumns(clomn);
	}

	/**
	 * Undoes each registration made in onCreate. progressDialog is null if no action ever created
	 * it; the catch covers that case.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(netReceiver);
		HandlerManager.getInstance().unRegisterHandler(mHandler,
			400);
		HandlerManager.getInstance().unRegisterHandler(mHandler,
			405);
		HandlerManager.getInstance().unRegisterHandler(mHandler,
			402);
		HandlerManager.getInstance().unRegisterHandler(mHandler,
			404);
		HandlerManager.getInstance().unRegisterHandler(mHandler,
			403);
		HandlerManager.getInstance().unRegisterHandler(mHandler,
			401);
		HandlerManager.getInstance().unRegisterHandler(mHandler,
			406);
		HandlerManager.getInstance().unRegisterHandler(mHandler,
			407);
		HandlerManager.getInstance().unRegisterHandler(mHandler,
			900);
		getContentResolver().unregisterContentObserver(conferenceObsever);
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			Log.e(TAG, "progressDialog取消，失败！");
		}
		if (call_hint_popupWindow != null) {
			call_hint_popupWindow.dismiss();

		}
		super.onDestroy();
	}

	/**
	 * No active network, or one that isn't available, shows the overlay with the network error
	 * text.
	 */
	private void checkNet() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			musk.setVisibility(View.GONE);
		} else {
			musk.setVisibility(View.VISIBLE);
			muskTip.setText(R.string.net_error);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.metting_except_people_reduce:
				// Lowering is allowed only while the new capacity still covers the real members
				// (size minus the two placeholders). With 5 members and 2 placeholders, capacity 6
				// may drop to 5, but capacity 5 may not drop to 4.
				int shenqingReduceCount = (conferenceCount - 1);
				if (shenqingReduceCount >= (mPersons.size() - 2)) { //减人时不能小于总数
					// Lowering uses the increase call with a delta of -1.
					ConferenceDriverEngine.getInstance().increaseConferenceCapacity(conferenceId,
						-1,
						new ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler() {
							@Override
							public void onConferenceOperateCompletion(Integer code,
								Error error) {
								switch (code) {
									case 0:
										// The count changes only after the engine reports code 0;
										// it is then saved locally and the label is redrawn.
										conferenceCount--;
										MeetSaveUtils.updateMeetExcCount(
											metting_current_peoples.getContext(),
											conferenceId,
											conferenceCount);
										metting_current_peoples.setText((mPersons.size() - 2) + "/"
											+ conferenceCount);
										break;
									default:
										Toast.makeText(activity,
											error.getMessage(),
											Toast.LENGTH_SHORT).show();
										break;
								}
							}
						}
					);
				} else {
					Toast.makeText(activity, "再减容就需要减人了哦~", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.metting_except_people_plus:
				// The upper bound comes from the "capacity" preference, defaulting to 2; raising
				// is allowed only while the count is below it.
				int capacityPlus = PreferencesManager.getInstance(MeetingActivity.this).getInt(
					"conference", "capacity", 2);
				if (conferenceCount < capacityPlus) {
					ConferenceDriverEngine.getInstance().increaseConferenceCapacity(conferenceId,
						1,
						new ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler() {

							@Override
							public void onConferenceOperateCompletion(Integer code,
								Error error) {
								switch (code) {
									case 0:
										conferenceCount++;
										MeetSaveUtils.updateMeetExcCount(
											metting_current_peoples.getContext(),
											conferenceId,
											conferenceCount);
										metting_current_peoples.setText((mPersons.size() - 2) + "/"
											+ conferenceCount);
										break;
									default:
										Toast.makeText(activity,
											error.getMessage(),
											Toast.LENGTH_SHORT).show();
										break;
								}
							}
						}
					);
				} else {
					Toast.makeText(activity, "已达到最大值，无需扩容", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.all_mute:

				// Choice 0 mutes everyone and choice 1 unmutes everyone; other indexes do nothing.
				MeetingMutePopWindow mutePopWindow = new MeetingMutePopWindow(this);

				mutePopWindow.setOnItemClickListener(new MeetingMutePopWindow.OnItemClickListener() {

					@Override
					public void onSelect(int index) {

						if (index == 0) {
							muteAll();
						} else if (index == 1) {
							unMuteAll();
						}
					}
				});

				mutePopWindow.showPopupWindow(v);

				break;
			case R.id.meeting_bottom:

				// Roles 0 and 1 get a confirm dialog that closes the conference for all; role 2
				// only leaves this screen.
				int autor = (Integer) v.getTag();
				if (0 == autor || 1 == autor) {
					mAlertDialog = new MyAlertDialog(activity);
					AlertDialog.Builder builder = mAlertDialog.getBuilder();
					builder.setTitle("").setMessage(R.string.stop_meet_tip)
						.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									ConferenceDriverEngine.getInstance().closeConference(conferenceId,
										new ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler() {
											@Override
											public void onConferenceOperateCompletion(Integer code,
												Error error) {
												switch (code) {
													case 0:
														// On success the local meeting record is deleted
														// before the screen closes.
														MeetSaveUtils.deleteMeeting(conferenceId);
														finish();
														break;
													default:
														Toast.makeText(activity, error.getMessage(),
															Toast.LENGTH_SHORT).show();
														break;
												}
											}
										});
								}
							}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						});
					mAlertDialog.setBuilder(builder);
					mAlertDialog.Show();
				} else if (2 == autor) {
					finish();
				}

				break;
			case R.id.meeting_add_time_bar:

				// The tag holds the panel's current open state, and the click flips both the tag
				// and the visibility.
				boolean clieck = (Boolean) meeting_add_time_bar.getTag();

				meeting_add_time_bar.setTag(!clieck);
				if (clieck) {
					meeting_add_time_bar_cotin.setVisibility(View.GONE);
				} else {
					meeting_add_time_bar_cotin.setVisibility(View.VISIBLE);
				}

				break;

			case R.id.add_time_cancel:
				meeting_add_time_bar_cotin.setVisibility(View.GONE);
				meeting_add_time_bar.setTag(false);
				break;

			case R.id.add_time_sure:
				// Duration in minutes is hours * 60, plus 30 when the second minute entry is
				// picked; hour 1 with index 1 gives 90. Zero sends nothing and just closes the
				// panel.
				int hour = 0;
				if (hourpicker.getValue() > 0) {
					hour = hourpicker.getValue();
				}
				int minute = 0;
				if (minuteicker.getValue() > 0) {
					minute = 30;
				}
				final int select_duration = hour * 60 + minute;
				if (select_duration > 0) {
					ConferenceDriverEngine.getInstance().prolongConferenceDuration(conferenceId,
						select_duration,
						new ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler() {

							@Override
							public void onConferenceOperateCompletion(Integer code, Error error) {

								switch (code) {
									case 0:
										meeting_add_time_bar_cotin.setVisibility(View.GONE);
										meeting_add_time_bar.setTag(false);
										// On success the running total grows and is stored, and
										// the end tag moves forward: 90 added minutes add
										// 5,400,000 ms to the previous end time.
										ljtime = ljtime + select_duration;
										updateDuradion(ljtime);
										long endDate = select_duration * 60 * 1000 + (Long) end_time_ctx.getTag();
										end_time_ctx.setText(VeDate.getMeetEndTime(endDate));
										end_time_ctx.setTag(endDate);
										break;
									default:
										Toast.makeText(activity,
											error.getMessage(),
											Toast.LENGTH_SHORT).show();
										break;
								}
							}
						}
					);
				} else {
					meeting_add_time_bar_cotin.setVisibility(View.GONE);
					meeting_add_time_bar.setTag(false);
				}
				break;

		}

	}

	/** 更新延长后的时间 */
	private void updateDuradion(int time) {
		// Writes the new total minutes, as a string, into expect_time of this user's row for the
		// conference.
		String enterprise_id = PreferencesManager.getInstance(MeetingActivity.this).getLoginInfo("enterprise_id", "0");
		String login_user_id = PreferencesManager.getInstance(MeetingActivity.this).getLoginInfo("login_User_Id", "0");
		ContentValues values = new ContentValues();
		values.put("expect_time", String.valueOf(time));
		int result = getContentResolver().update(
			ConferenceData.ConferenceMetaData.CONTENT_URI,
			values,
			"conference_id=? and login_user_id= ? and enterprise_id= ? ",
			new String[] { conferenceId, login_user_id, enterprise_id });
		System.out.println("result---" + result);
	}

	/**
	 * Shares the progressDialog field with the other actions. On success, every connected member
	 * (state 2) except the one whose user id equals the login user id moves to state 5. The
	 * adapter then sets each member's mute flag from that state.
	 */
	private synchronized void muteAll() {
		progressDialog = CustomeProgressDialog.show(activity,
			"提交中", "稍等", true,
			false);
		ConferenceDriverEngine.getInstance().muteConferenceAllAttendees(conferenceId,
			true,
			new ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithoutDataHandler() {
				@Override
				public void onConferenceAttendeeOperateCompletion(Integer code,
					Error error) {
					switch (code) {
						case 0:
							String login_user_id = PreferencesManager.getInstance(MeetingActivity.this).getLoginInfo(
								"login_User_Id",
								"");
							for (int i = 0; i < mPersons.size(); i++) {
								ConferenceMember member = mPersons.get(i);
								if (member.getState() == 2
									&& !TextUtils.equals(login_user_id,
										member.getUserId())) {
									member.setState(5);
								}
							}
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							membersGrid.setAdapter(mMembersAdapter);
							break;
						default:
							progressDialog.dismiss();
							Toast.makeText(activity,
								error.getMessage(),
								Toast.LENGTH_SHORT).show();
							break;
					}
				}
			});
	}

	/**
	 * Reverses muteAll: members in state 5 return to state 2, and the adapter clears their mute
	 * flag on the next bind.
	 */
	private synchronized void unMuteAll() {
		progressDialog = CustomeProgressDialog.show(activity,
			"提交中", "稍等", true,
			false);
		ConferenceDriverEngine.getInstance().muteConferenceAllAttendees(conferenceId,
			false,
			new ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithoutDataHandler() {

				@Override
				public void onConferenceAttendeeOperateCompletion(Integer code,
					Error error) {
					switch (code) {
						case 0:
							for (int i = 0; i < mPersons.size(); i++) {
								ConferenceMember member = mPersons.get(i);
								if (member.getState() == 5) {
									member.setState(2);
								}
							}
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							membersGrid.setAdapter(mMembersAdapter);
							break;
						default:
							progressDialog.dismiss();
							Toast.makeText(activity,
								error.getMessage(),
								Toast.LENGTH_SHORT).show();
							break;
					}
				}
			});
	}

	/**
	 * Reads mPersons directly, so replacing the list or editing it in place is reflected on the
	 * next bind; the item id is the position.
	 */
	class MembersAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPersons.size();
		}

		@Override
		public Object getItem(int position) {
			return mPersons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell reuses its holder; a new cell inflates the layout and caches each
			// child view in the holder.
			ViewHolder mHolder = null;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(MeetingActivity.this)
					.inflate(R.layout.item_member, null);
				mHolder.headImg = (ImageView) convertView.findViewById(R.id.head_image);
				mHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
				mHolder.deleteImg = (ImageView) convertView.findViewById(R.id.head_delete_image);
				mHolder.autorImg = (ImageView) convertView.findViewById(R.id.head_autor_image);
				mHolder.coverHead = (TextView) convertView.findViewById(R.id.cover_head);
				mHolder.muteImg = (ImageView) convertView.findViewById(R.id.mute_image);
				mHolder.tv_autor = (TextView) convertView.findViewById(R.id.tv_autor);
				mHolder.shadow = (TimerShadowImage) convertView.findViewById(R.id.shadow);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			ConferenceMember member = mPersons.get(position);
			// The ripple view is tagged with the member while it is shown.
			if (member.isShowShadow()) {//显示波纹
				mHolder.shadow.setVisibility(View.VISIBLE);
				mHolder.shadow.setTag(member);
				mHolder.shadow.setShowShadow(true);

			} else {
				mHolder.shadow.setVisibility(View.GONE);
				mHolder.shadow.setShowShadow(false);
			}

			// The cover starts visible and blank, then the state picks its text. State 2 hides it
			// and closes the call hint. The mute flag is rewritten from the state: false for 2, 3
			// and 4, true for 5, unchanged for 0, 1 and others.
			mHolder.coverHead.setVisibility(View.VISIBLE);
			mHolder.coverHead.setText("");
			switch (member.getState()) {
				case 0:
					mHolder.coverHead.setText("未呼叫");
					break;
				case 1:
					mHolder.coverHead.setText("呼叫中");
					break;
				case 2:
					member.setMute(false);
					mHolder.coverHead.setVisibility(View.GONE);
					call_hint_popupWindow.dismiss();
					break;
				case 3:
					member.setMute(false);
					mHolder.coverHead.setText("挂断");
					break;
				case 4:
					member.setMute(false);
					mHolder.coverHead.setText("未接通");
					break;
				case 5:
					member.setMute(true);
					break;
				default:
					mHolder.coverHead.setText("");
					break;
			}

			// Role 0 shows the manager badge and label, role 1 the controller ones; any other role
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

			if (member.isMute()) {
				mHolder.muteImg.setVisibility(View.VISIBLE);
			} else {
				mHolder.muteImg.setVisibility(View.GONE);
			}

			// In delete mode, role 0 sees a delete badge on every member, role 1 on every member
			// except role 0, and role 2 on none. The placeholder branch below hides it again.
			if (deleteState) {
				mHolder.deleteImg.setImageResource(R.drawable.group_delete);
				int autor2 = (Integer) bottom.getTag();
				if (autor2 == 0) {
					mHolder.deleteImg.setVisibility(View.VISIBLE);
				} else if (autor2 == 1) {
					if (member.getAutor() == 0) {
						mHolder.deleteImg.setVisibility(View.GONE);
					} else {
						mHolder.deleteImg.setVisibility(View.VISIBLE);
					}
				} else {
					mHolder.deleteImg.setVisibility(View.GONE);
				}
			} else {
				mHolder.deleteImg.setVisibility(View.GONE);
			}

			// The add and delete placeholders override everything set above: they show a fixed
			// icon and label, with no badge, mute icon or status cover. Any pending image load
			// into the recycled view is cancelled so that it cannot overwrite the icon. The tag
			// names the member the cell shows now, for a lookup still running for an earlier one.
			mHolder.headImg.setTag(member);
			if (TextUtils.equals("-111", member.getUserId())) {
				ImageLoader.getInstance().cancelDisplayTask(mHolder.headImg);
				mHolder.deleteImg.setVisibility(View.GONE);
				mHolder.name.setText("添加");
				mHolder.headImg.setImageResource(R.drawable.btn_group_add);
				mHolder.muteImg.setVisibility(View.GONE);
				mHolder.coverHead.setVisibility(View.GONE);
			} else if (TextUtils.equals("-112", member.getUserId())) {
				ImageLoader.getInstance().cancelDisplayTask(mHolder.headImg);
				mHolder.deleteImg.setVisibility(View.GONE);
				mHolder.name.setText("删除");
				mHolder.headImg.setImageResource(R.drawable.btn_group_remove);
				mHolder.muteImg.setVisibility(View.GONE);
				mHolder.coverHead.setVisibility(View.GONE);
			} else {
				// Only when both photo and name are known is the cell filled directly; otherwise a
				// lookup task fills it.
				if (!TextUtils.isEmpty(member.getPhotoPath())
					&& !TextUtils.isEmpty(member.getName())) {
					if (TextUtils.isEmpty(member.getName())) { //名字
						mHolder.name.setText(member.getMemberNumber());
					} else {
						mHolder.name.setText(member.getName());
					}
					if (!TextUtils.isEmpty(member.getPhotoPath())) {
						if (member.getPhotoPath().startsWith("/")) {
							ImageLoader.getInstance().displayImage("file://" + member.getPhotoPath(),
								mHolder.headImg, CPApplication.imDetailOptions);
						} else if (member.getPhotoPath().startsWith("content://")) {
							try {
								// Cancels any queued ImageLoader load into this view so it cannot
								// replace the bitmap set directly below.
								ImageLoader.getInstance().cancelDisplayTask(mHolder.headImg);
								InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
									MeetingActivity.this.getContentResolver(),
									Uri.parse(member.getPhotoPath()));

								if (input != null) {
									Bitmap drawable = BitmapFactory.decodeStream(input);
									drawable = BitmapUtil.getRoundedCornerBitmap(drawable);
									mHolder.headImg.setImageBitmap(drawable);
									input.close();
								} else {
									mHolder.headImg.setImageResource(R.drawable.head_image);
								}
							} catch (Exception e) {
								e.printStackTrace();
								mHolder.headImg.setImageResource(R.drawable.head_image);
							}
						} else {
							ImageLoader.getInstance().displayImage(member.getPhotoPath(),
								mHolder.headImg, CPApplication.imDetailOptions);
						}
					}
				} else {
					// SERIAL_EXECUTOR runs lookups one at a time, in the order cells are bound.
					// The task takes its member from the head image's tag set above.
					new MemberInfoTask(mHolder.name, mHolder.headImg).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
						new Void[0]);
					Log.d(TAG, "member--" + member.getName() + "---photourl=" + member.getPhotoPath()
						+ "----member.getUserId()" + member.getUserId()
						+ "----member=" + member.getMemberNumber() + "-----from=" + member.getUserFrom());
				}
			}
			return convertView;
		}

		/**
		 * Constructed on the main thread, so the member captured from the tag is the one bound at
		 * that moment; onPostExecute compares the tag again.
		 */
		public class MemberInfoTask extends AsyncTask<Void, Void, ConferenceMember> {

			private TextView nameTxt;

			private ImageView headImg;

			private Context mContext;

			private ConferenceMember member;

			public MemberInfoTask(TextView name, ImageView headImg) {
				this.nameTxt = name;
				this.headImg = headImg;
				this.mContext = headImg.getContext();
				this.member = (ConferenceMember) headImg.getTag();
			}

			/**
			 * The member is the one the ImageView's tag names when getView starts the task. Name
			 * and photo path are written back onto that member object. Once both are filled in,
			 * later binds show them directly without starting another task.
			 */
			@Override
			protected ConferenceMember doInBackground(Void... params) {
				String userId = member.getUserId();
				Cursor cursor = null;
				if (TextUtils.isEmpty(member.getUserId())) {
					Uri baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(member.getMemberNumber()));
					cursor = mContext.getContentResolver().query(
						baseUri,
						new String[] { ContactsContract.Contacts.DISPLAY_NAME,
								ContactsContract.Contacts.PHOTO_URI,
								ContactsContract.Contacts._ID,
								ContactsContract.Contacts.LOOKUP_KEY },
						null, null, "sort_key  COLLATE LOCALIZED asc");
					try {
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							member.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
							int contactid = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
							String lookup_key = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
							String localPath = "";
							if (contactid > 0) {
								Uri uri = ContactsContract.Contacts.getLookupUri(contactid, lookup_key);
								localPath = uri.toString();
							}
							member.setPhotoPath(localPath);
							Log.d(TAG, "query---name=" + member.getName() + "-----localphth="
								+ localPath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}

				} else {
					// With a user id: the app's own contact row for that id, number, login user
					// and enterprise number supplies the name, the local photo path first and the
					// remote URL as fallback. No row leaves the member unchanged.
					String enterprise_num = PreferencesManager.getInstance(MeetingActivity.this).getLoginInfo(
						"factory_num",
						null);
					String login_user_id = PreferencesManager.getInstance(MeetingActivity.this).getLoginInfo(
						"login_User_Id",
						"0");
					cursor = mContext.getContentResolver().query(ContactMetaData.ContactTableMetaData.CONTENT_URI,
						new String[] {
								"display_name", "local_photo_path",
								"remote_photo_url" },
						"contact_id=? and mobile_phone=? and login_user_id= ? and enterprise_number= ?",
						new String[] { userId, member.getMemberNumber(), login_user_id, enterprise_num }, null);
					try {
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							member.setName(cursor.getString(cursor.getColumnIndex("display_name")));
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
				}
				return member;
			}

			@Override
			protected void onPostExecute(ConferenceMember result) {
				// The grid has given the cell to another member (or tile) since: that bind shows it.
				if (headImg.getTag() != result) {
					return;
				}
				// The name falls back to the phone number when the lookup found none.
				if (TextUtils.isEmpty(result.getName())) { //名字
					nameTxt.setText(result.getMemberNumber());
				} else {
					nameTxt.setText(result.getName());
				}
				if (!TextUtils.isEmpty(result.getPhotoPath())) {
					if (result.getPhotoPath().startsWith("/")) {
						ImageLoader.getInstance().displayImage("file://" + result.getPhotoPath(),
							headImg, CPApplication.imDetailOptions);
					} else if (result.getPhotoPath().startsWith("content://")) {

						ImageLoader.getInstance().cancelDisplayTask(headImg);
						try {
							InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
								MeetingActivity.this.getContentResolver(),
								Uri.parse(result.getPhotoPath()));

							if (input != null) {
								Bitmap drawable = BitmapFactory.decodeStream(input);
								drawable = BitmapUtil.getRoundedCornerBitmap(drawable);
								headImg.setImageBitmap(drawable);
								input.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
							headImg.setImageResource(R.drawable.head_image);
						}
					} else {
						ImageLoader.getInstance().displayImage(result.getPhotoPath(),
							headImg, CPApplication.imDetailOptions);
					}
				} else {
					// An empty path shows the default head image.
					headImg.setImageResource(R.drawable.head_image); //默认头像
				}
			}

		}

		/**
		 * Holds one cell's child views so that rebinding skips findViewById.
		 */
		class ViewHolder {
			public ImageView headImg;

			public TextView name;

			public ImageView deleteImg;

			public ImageView muteImg;
			public TextView tv_autor;

			public ImageView autorImg;

			public TextView coverHead;

			private TimerShadowImage shadow;

		}
	}

	/**
	 * 查询会议人数与成员
	 */
	private class QueryHandler extends AsyncQueryHandler {

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * AsyncQueryHandler delivers results on the thread that created it, the main thread here,
		 * so views can be changed directly.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			switch (token) {
				// Reads expect_contact_count from the first row. This label uses the full list
				// size with no placeholder adjustment.
				case QUERY_PEOPLE_COUNT: //人数
					if (cursor != null && cursor.getCount() > 0) {
						try {
							cursor.moveToFirst();
							conferenceCount = cursor.getInt(cursor.getColumnIndex("expect_contact_count"));
							metting_current_peoples.setText(mPersons.size() + "/"
								+ conferenceCount);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}
					break;
				// Each row becomes a member with id, number, origin and role; state is not read.
				// decideAutorShow derives the role from the list before adding the row, so until
				// the user's own row is in, rows are appended without a duplicate check.
				case QUERY_PEOPLES: //会议成员
					if (cursor != null && cursor.getCount() > 0) {
						try {
							while (cursor.moveToNext()) {
								ConferenceMember member = new ConferenceMember();
								member.setConferenceId(conferenceId);
								member.setUserId(cursor.getString(cursor.getColumnIndex("member_id")));
								member.setMemberNumber(cursor.getString(cursor.getColumnIndex("member_number")));
								member.setUserFrom(cursor.getInt(cursor.getColumnIndex("come_from_type")));
								member.setAutor(cursor.getInt(cursor.getColumnIndex("role")));
								decideAutorShow(member);
							}
							metting_current_peoples.setText((mPersons.size() - 2) + "/" + conferenceCount);
							membersGrid.setAdapter(mMembersAdapter);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					} else if (cursor != null) {
						cursor.close();
					}
					break;

			}
		}
	}

	/**
	 * Maps a bean with the same defaults as the merge in event 401: origin 3 without a user and 1
	 * otherwise, role 2 and state 0 when absent, with "null" treated as absent. The member goes at
	 * the end of the list.
	 */
	private void insertNewMember(TMeetingMemberBean bmb) {
		ConferenceMember newMember = new ConferenceMember();
		newMember.setConferenceId(conferenceId);
		newMember.setUserId(bmb.getUser());
		newMember.setMemberNumber(bmb.getUserphone());
		newMember.setUserFrom(TextUtils.isEmpty(bmb.getUser())
			|| TextUtils.equals("null", bmb.getUser()) ? 3 : 1);
		newMember.setAutor(TextUtils.isEmpty(bmb.getUserrole())
			|| TextUtils.equals("null", bmb.getUserrole()) ? 2 : Integer.valueOf(bmb
			.getUserrole()));
		newMember.setState(TextUtils.isEmpty(bmb.getStatus())
			|| TextUtils.equals("null", bmb.getStatus()) ? 0 : Integer.valueOf(bmb
			.getStatus()));
		mPersons.add(newMember);
		metting_current_peoples.setText((mPersons.size() - 2) + "/" + conferenceCount);
	}

	/**
	 * The user's role is the role of the first member whose user id equals the login user id, or 2
	 * when none matches. It is saved as the bottom tag, and the bottom button is enabled.
	 */
	private void decideAutorShow(ConferenceMember newMembe) {
		int currentUserAutor = 2;
		String login_user_id = PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "");
		for (ConferenceMember mem : mPersons) {
			if (TextUtils.equals(login_user_id, mem.getUserId())) {
				currentUserAutor = mem.getAutor();
				break;
			}
		}

		bottom.setEnabled(true);
		bottom.setTag(currentUserAutor);

		// Roles 0 and 1 show the moderator controls and rebuild the placeholders after any new
		// member. Role 2 hides the controls, leaves delete mode, strips the placeholders and
		// appends the new member. For example, 3 members plus 2 placeholders and a new number give
		// 4 members, then "-111", then "-112".
		switch (currentUserAutor) {
			case 0:
			case 1:
				bottom.setVisibility(View.VISIBLE);
				bottom.setText(R.string.stop_meeting);
				allMuteBtn.setVisibility(View.VISIBLE);
				end_time_bar.setVisibility(View.VISIBLE);
				if (meet_charge_type == 1) {
					canhuirenshu.setVisibility(View.VISIBLE);
				} else if (meet_charge_type == 3) {
					canhuirenshu.setVisibility(View.GONE);
				} else if (meet_charge_type == 2) {
					canhuirenshu.setVisibility(View.GONE);
				}
				// The list is not empty here, because the role came from a member in it. A
				// trailing "-112" is taken to have "-111" right before it, so both are removed.
				if (TextUtils.equals("-112", mPersons.get(mPersons.size() - 1).getUserId())) {
					mPersons.remove(mPersons.size() - 1);
					mPersons.remove(mPersons.size() - 1);
				}
				if (newMembe != null) {
					boolean multiMember = false;
					for (int i = 0; i < mPersons.size(); i++) {
						if (TextUtils.equals(mPersons.get(i).getMemberNumber(),
							newMembe.getMemberNumber())) {
							multiMember = true;
							break;
						}
					}
					if (!multiMember) {
						mPersons.add(newMembe);
					}
				}
				ConferenceMember addDef = new ConferenceMember();
				addDef.setUserId("-111");
				mPersons.add(addDef);
				ConferenceMember delDef = new ConferenceMember();
				delDef.setUserId("-112");
				mPersons.add(delDef);
				break;
			case 2:
				deleteState = false;
				bottom.setVisibility(View.GONE);
				allMuteBtn.setVisibility(View.GONE);
				end_time_bar.setVisibility(View.GONE);
				canhuirenshu.setVisibility(View.GONE);
				if (mPersons.size() > 0) {
					ConferenceMember lastMeb = mPersons.get(mPersons.size() - 1);
					if (lastMeb != null && TextUtils.equals("-112", lastMeb.getUserId())) {
						mPersons.remove(mPersons.size() - 1);
						mPersons.remove(mPersons.size() - 1);
					}
				}
				if (newMembe != null) {
					mPersons.add(newMembe);
				}
				break;
		}
		metting_current_peoples.setText((mPersons.size() - 2) + "/" + conferenceCount);
	}

	/**
	 * Only a successful SELECT_USERS result is handled, and role 2 may not add members.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case MessageConstants.SELECT_USERS: //添加人
					int autor = (Integer) bottom.getTag();
					if (2 == autor) {
						Toast.makeText(this, "普通成员不能添加人", Toast.LENGTH_SHORT).show();
						return;
					}
					progressDialog = CustomeProgressDialog.show(this, "提交中",
						"稍等", true, false);
					ArrayList<Depart> selectUsers = (ArrayList<Depart>) data.getSerializableExtra("users");
					final ArrayList<Depart> newUsers = new ArrayList<>();
					// Picked users whose number, with spaces removed, already matches a member are
					// skipped.
					for (Depart dpt : selectUsers) {
						String mobile = dpt.getUser_mobile().replace(" ", "");
						boolean exist = false;
						for (ConferenceMember cof : mPersons) {
							if (!TextUtils.isEmpty(cof.getMemberNumber())) {
								if (TextUtils.equals(cof.getMemberNumber().replace(" ", ""),
									mobile.replace(" ", ""))) {
									exist = true;
									break;
								}
							}
						}
						if (!exist) {
							newUsers.add(dpt);
						}
					}

					// Capacity needed is the real members plus the new users, minus the current
					// capacity. With 4 members, 3 new users and capacity 6, it is 1, so the
					// capacity is raised by 1 before the users are added; 0 or less adds them at
					// once.
					int currentNeedCount = mPersons.size() - 2 + newUsers.size();
					final int needCount = currentNeedCount - conferenceCount;
					if (needCount > 0) {
						ConferenceDriverEngine.getInstance().increaseConferenceCapacity(conferenceId,
							needCount,
							new ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler() {

								@Override
								public void onConferenceOperateCompletion(Integer code,
									Error error) {
									Log.d(TAG, "code=" + code);
									Log.d(TAG, "error=" + error);
									switch (code) {
										case 0:
											conferenceCount = conferenceCount + needCount;
											MeetSaveUtils.updateMeetExcCount(
												metting_current_peoples.getContext(),
												conferenceId,
												conferenceCount);
											metting_current_peoples.setText((mPersons.size() - 2) + "/"
												+ conferenceCount);
											addNewUsers(newUsers);
											break;
										default:
											progressDialog.dismiss();
											Toast.makeText(activity,
												error.getMessage(),
												Toast.LENGTH_SHORT).show();
											break;
									}
								}
							}
						);

					} else {
						addNewUsers(newUsers);
					}
					break;
			}
		}
	}

	/**
	 * Each Depart becomes a display member and an engine attendee. The member gets role 2, its
	 * number without spaces, and a photo path taken from the local path, then the URL, then "".
	 * The attendee dials in by PSTN, its id is parsed from the user id, it is marked as not an
	 * employee unless the origin is 1, and its access phone is its mobile number.
	 */
	private void addNewUsers(final ArrayList<Depart> users) {
		final ArrayList<ConferenceMember> datas = new ArrayList<>();
		List<ConferenceAttendee> _newAttendees = new ArrayList<>();
		for (int i = 0; i < users.size(); i++) {
			Depart d = users.get(i);

			ConferenceMember m = new ConferenceMember();
			m.setAutor(2);
			m.setMemberNumber(d.getUser_mobile().replace(" ", ""));

			m.setName(d.getUser_name());
			m.setUserFrom(d.getFrom());
			m.setUserId(String.valueOf(d.getUser_id()));

			if (!TextUtils.isEmpty(d.getUser_localPath())) {
				m.setPhotoPath(d.getUser_localPath());
			} else if (!TextUtils.isEmpty(d.getUser_photourl())) {
				m.setPhotoPath(d.getUser_photourl());

			} else {
				m.setPhotoPath("");
			}
			Log.d("TAG-newmeetmenber", "conferenceMember.getMemberNumber()=" + m.getMemberNumber());
			datas.add(m);

			ConferenceAttendee _attendee = new ConferenceAttendee();
			_attendee.setAccessType(ConfAttendeeAccessType.CONFATTENDEE_ACCESS_PSTN);
			_attendee.setAttendeeId(Integer.valueOf(m.getUserId()));
			_attendee.setMobilePhone(m.getMemberNumber());
			if (m.getUserFrom() != 1) {
				_attendee.setEmployee(false);
			}
			// Every new member gets role 2 above, so this always selects the normal role.
			switch (m.getAutor()) {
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
			Log.d("TAG-newmeetmenber", "_newAttendees.getAccessPhone()=" + _attendee.getAccessPhone());
			_newAttendees.add(_attendee);
		}
		Log.d("TAG-newmeetmenber", "_newAttendees.size()=" + _newAttendees.size());
		// All attendees go in one call. On failure selectDepts is cleared; either way it is
		// rebuilt from mPersons and the progress dialog is closed.
		ConferenceDriverEngine.getInstance().addConferenceAttendees(conferenceId,
			_newAttendees,
			new ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithDataHandler() {
				@Override
				public void onConferenceAttendeeOperateCompletion(Integer code,
					Error error, String data) {

					if (code != 0) {
						Toast.makeText(activity,
							error.getMessage(),
							Toast.LENGTH_SHORT).show();
						selectDepts.clear();
					} else {
						// New members go in front of the two placeholders so that "-111" and
						// "-112" stay last, each once: the server's push (404) may have listed
						// one already.
						for (ConferenceMember newMember : datas) {
							decideAutorShow(newMember);
						}
						metting_current_peoples.setText((mPersons.size() - 2) + "/" + conferenceCount);
						membersGrid.setAdapter(mMembersAdapter);
					}
					selectDepts = MethodUtil.convertoDeptList(activity, mPersons);
					progressDialog.dismiss();
				}
			});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		final ConferenceMember member = mPersons.get(position);

		int autor = (Integer) bottom.getTag();
		// The capacity preference defaults to 2 and is capped at 100 below.
		int capacity = PreferencesManager.getInstance(MeetingActivity.this).getInt(
			"conference", "capacity",
			2);
		if ("-111".equals(member.getUserId())) {
			if (autor == 0 || autor == 1) {
				// 构建已经在会议中的人
				selectDepts = MethodUtil.convertoDeptList(this, mPersons);
				if (capacity > 100) {
					capacity = 100;
				}
				// Free slots are capacity minus the chosen list minus one: capacity 10 with 6
				// entries leaves 3, passed to the picker as "count".
				int canuseCount = capacity - selectDepts.size() - 1;
				Log.d(TAG, "canuseCount------------" + canuseCount);
				if (canuseCount <= 0) {
					Toast.makeText(this, "会议已满员，不可再添加成员", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, MeetSelectUsers.class);
					intent.putExtra("selectusers", selectDepts);
					intent.putExtra("count", canuseCount);
					// 标志是从会议页面进入添加成员
					intent.putExtra("from", "EDITCONFERENCE");
					startActivityForResult(intent, MessageConstants.SELECT_USERS);
				}
			}
		} else if ("-112".equals(member.getUserId())) {
			// Only roles 0 and 1 can toggle delete mode.
			if (autor == 0 || autor == 1) {
				deleteState = !deleteState;
				membersGrid.setAdapter(mMembersAdapter);
			}
		} else {
			String login_user_id = PreferencesManager.getInstance(MeetingActivity.this).getLoginInfo("login_User_Id",
				"");
			if (deleteState) {
				// In delete mode a tap asks to kick only when the target is the user or a member
				// who isn't role 0.
				if (TextUtils.equals(login_user_id, member.getUserId()) || member.getAutor() != 0) {
					String nname = member.getName();
					if (TextUtils.isEmpty(nname)) {
						nname = member.getMemberNumber();
					}
					mAlertDialog = new MyAlertDialog(activity);
					AlertDialog.Builder builder = mAlertDialog.getBuilder();
					builder.setTitle("").setMessage(String.format(getString(R.string.meet_delete_member_tip), nname))
						.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									deleteMember(member);
								}
							}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						});
					mAlertDialog.setBuilder(builder);
					mAlertDialog.Show();
				}
			} else if (!TextUtils.equals(login_user_id, member.getUserId())) { // 操作其他成员
				if (member.getAutor() == 0) {
					if (autor == 1) {
						ctl.setVisibility(View.GONE);
						showPop(member);
					}
				} else if (member.getAutor() == 1) {
					if (autor == 0) {
						ctl.setVisibility(View.VISIBLE);
						ctl.setTag(member);
						ctl.setText(R.string.cancel_controler);
						showPop(member);
					} else if (autor == 1) {
						ctl.setVisibility(View.GONE);
						showPop(member);
					}
				} else {
					if (autor == 0 || autor == 1) {
						if (member.getUserFrom() == 1) {
							ctl.setVisibility(View.VISIBLE);
							ctl.setTag(member);
							ctl.setText(R.string.set_controler);
							showPop(member);
						} else {
							ctl.setVisibility(View.GONE);
							showPop(member);
						}
					} else {
						ctl.setVisibility(View.GONE);
						recall.setVisibility(View.GONE);
						mute.setVisibility(View.GONE);
					}
				}
			} else {
				// Tapping yourself: roles 0 and 1 get the sheet without a role button. Role 2 can
				// only redial themself, and only in states 0, 3 or 4.
				if (autor == 0 || autor == 1) { // 自己是主持人或控制人
					ctl.setVisibility(View.GONE);
					showPop(member);
				} else {
					ctl.setVisibility(View.GONE);
					if (member.getState() == 4 || member.getState() == 3
						|| member.getState() == 0) { // 未呼通
						mute.setVisibility(View.GONE);
						recall.setTag(member);
						recall.setVisibility(View.VISIBLE);
						showPop(bottom, 0, bottom.getMeasuredHeight());
					} else {
						recall.setVisibility(View.GONE);
						mute.setVisibility(View.GONE);
					}
				}

			}

		}
	}

	/**
	 * Kicks by phone number. If the kicked member is the user, the local conference row and its
	 * member rows are deleted and the screen closes; onDestroy then closes the progress dialog.
	 * Otherwise matching entries leave the grid.
	 */
	private void deleteMember(final ConferenceMember member) {
		progressDialog = CustomeProgressDialog.show(this, "提交中", "稍等", true, false);
		ConferenceDriverEngine.getInstance().kickoffConferenceAttendee(conferenceId,
			member.getMemberNumber(),
			new ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithoutDataHandler() {
				@Override
				public void onConferenceAttendeeOperateCompletion(Integer code, Error error) {
					if (code == 0) {
						String login_user_id = PreferencesManager.getInstance(MeetingActivity.this).getLoginInfo(
							"login_User_Id", "");
						String enterprise_id = PreferencesManager.getInstance(MeetingActivity.this).getLoginInfo(
							"enterprise_id", "0");
						for (int i = 0; i < mPersons.size(); i++) {
							if (TextUtils.equals(member.getMemberNumber(), mPersons.get(i).getMemberNumber())) {
								if (TextUtils.equals(login_user_id, mPersons.get(i).getUserId())) {
									getContentResolver().delete(
										ConferenceData.ConferenceMetaData.CONTENT_URI,
										"conference_id=? and login_user_id= ? and enterprise_id= ? ",
										new String[] { conferenceId, login_user_id, enterprise_id });
									getContentResolver().delete(ConferenceMemberData.ConferenceMemberMetaData.CONTENT_URI,
										"conference_id=?",
										new String[] { conferenceId });
									finish();
									return;
								} else {
									mPersons.remove(i);
									metting_current_peoples.setText((mPersons.size() - 2) + "/" + conferenceCount);
									membersGrid.setAdapter(mMembersAdapter);
									mMembersAdapter.notifyDataSetChanged();
								}
							}
						}
					} else {
						Toast.makeText(activity,
							error.getMessage(),
							Toast.LENGTH_SHORT).show();
					}
					progressDialog.dismiss();

				}
			});
	}

	/**
	 * Connected states (2 and 5) offer mute or unmute by the member's flag; states 0, 3 and 4
	 * offer a recall; any other state shows no sheet.
	 */
	private void showPop(ConferenceMember member) {
		if (member.getState() == 2 || member.getState() == 5) { // 呼通了，才可以操作
			mute.setVisibility(View.VISIBLE);
			mute.setTag(member);
			recall.setVisibility(View.GONE);
			if (member.isMute()) {
				mute.setText(R.string.cancel_mute);
			} else {
				mute.setText(R.string.menu_mute);
			}
			showPop(bottom, 0, bottom.getMeasuredHeight());
		} else if (member.getState() == 4 || member.getState() == 3 || member.getState() == 0) { // 未呼通
			mute.setVisibility(View.GONE);
			recall.setTag(member);
			recall.setVisibility(View.VISIBLE);
			showPop(bottom, 0, bottom.getMeasuredHeight());
		} else {
			recall.setVisibility(View.GONE);
			mute.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds both popups once. The call hint's touch listener dismisses it and returns false, so
	 * the touch still reaches the view. Its text is an HTML string resource.
	 */
	private void initPopWindow() {
		final View conference_controls_popView = getLayoutInflater().inflate(R.layout.conference_controls, null);
		conference_controls_popupWindow = new PopupWindow(conference_controls_popView,
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		View call_hint_popView = getLayoutInflater().inflate(R.layout.call_hint, null);
		android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
			android.app.ActionBar.LayoutParams.MATCH_PARENT,
			android.app.ActionBar.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		call_hint_popView.setLayoutParams(params);

		call_hint_popView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (call_hint_popupWindow != null) {
					call_hint_popupWindow.dismiss();
				}
				return false;
			}
		});

		call_hint_popupWindow = new PopupWindow(call_hint_popView, ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
		TextView change_text = (TextView) call_hint_popView.findViewById(R.id.change_text);
		String text = String.format(getResources().getString(R.string.call_hint_text1));
		change_text.setText(Html.fromHtml(text));

		Button cancle = (Button) conference_controls_popView.findViewById(R.id.cacel_btn);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conference_controls_popupWindow.dismiss();
			}
		});

		recall = (Button) conference_controls_popView.findViewById(R.id.recall);
		recall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes before the redial starts; only a failure is reported, as a
				// toast.
				final ConferenceMember ctrl = (ConferenceMember) v.getTag();
				conference_controls_popupWindow.dismiss();
				ConferenceDriverEngine.getInstance().redialConferenceAttendee(conferenceId,
					ctrl.getMemberNumber(),
					new ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithoutDataHandler() {
						@Override
						public void onConferenceAttendeeOperateCompletion(Integer code,
							Error error) {
							if (code != 0) {
								Toast.makeText(activity,
									error.getMessage(),
									Toast.LENGTH_SHORT).show();
							}
						}
					}
				);
			}
		});

		mute = (Button) conference_controls_popView.findViewById(R.id.mute);
		mute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The member's current flag picks the direction. On success state 5 or 2 is set
				// along with the flag, because the adapter rewrites the flag from the state on
				// every bind.
				final ConferenceMember ctrl = (ConferenceMember) v.getTag();
				progressDialog = CustomeProgressDialog.show(activity,
					"提交中", "稍等", true,
					false);
				if (ctrl.isMute()) {
					ConferenceDriverEngine.getInstance().muteConferenceAttendee(conferenceId,
						ctrl.getMemberNumber(),
						false,
						new ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithoutDataHandler() {
							@Override
							public void onConferenceAttendeeOperateCompletion(Integer code,
								Error error) {
								if (code == 0) {
									ctrl.setMute(false);
									ctrl.setState(2);
									conference_controls_popupWindow.dismiss();
									membersGrid.setAdapter(mMembersAdapter);
								} else {
									Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
								}
							}
						}
					);
					progressDialog.dismiss();
				} else {
					ConferenceDriverEngine.getInstance().muteConferenceAttendee(conferenceId,
						ctrl.getMemberNumber(),
						true,
						new ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithoutDataHandler() {
							@Override
							public void onConferenceAttendeeOperateCompletion(Integer code,
								Error error) {
								if (code == 0) {
									ctrl.setMute(true);
									ctrl.setState(5);
									conference_controls_popupWindow.dismiss();
									membersGrid.setAdapter(mMembersAdapter);
								} else {
									Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
								}
							}
						}
					);
					progressDialog.dismiss();
				}

			}
		});

		ctl = (Button) conference_controls_popView.findViewById(R.id.ctl_set);
		ctl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				progressDialog = CustomeProgressDialog.show(activity,
					"提交中", "稍等", true,
					false);
				final ConferenceMember ctrl = (ConferenceMember) v.getTag();
				// A controller (role 1) is revoked to role 2; anyone else is granted role 1. The
				// progress dialog closes in the callback on either outcome.
				if (1 == ctrl.getAutor()) {
					ConferenceDriverEngine.getInstance().setConferenceAttendeeRole(conferenceId,
						ctrl.getMemberNumber(),
						false,
						new ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithoutDataHandler() {
							@Override
							public void onConferenceAttendeeOperateCompletion(Integer code,
								Error error) {
								if (code == 0) {
									ctrl.setAutor(2);
									conference_controls_popupWindow.dismiss();
									membersGrid.setAdapter(mMembersAdapter);
								} else {
									Toast.makeText(activity,
										error.getMessage(),
										Toast.LENGTH_SHORT).show();
								}
								progressDialog.dismiss();
							}
						}
					);
				} else {
					ConferenceDriverEngine.getInstance().setConferenceAttendeeRole(conferenceId,
						ctrl.getMemberNumber(),
						true,
						new ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithoutDataHandler() {
							@Override
							public void onConferenceAttendeeOperateCompletion(Integer code,
								Error error) {
								if (code == 0) {
									ctrl.setAutor(1);
									conference_controls_popupWindow.dismiss();
									membersGrid.setAdapter(mMembersAdapter);
								} else {
									Toast.makeText(activity,
										error.getMessage(),
										Toast.LENGTH_SHORT).show();
								}
								progressDialog.dismiss();
							}
						}
					);
				}

			}
		});
	}

	/**
	 * Centers the sheet, then offsets y by 90 px upward. Callers pass the bottom button's measured
	 * height, so a 120 px button shifts it 30 px down.
	 */
	public void showPop(View parent, int x, int y) {
		conference_controls_popupWindow.showAtLocation(parent, Gravity.CENTER, x, y - 90);
	}

	/**
	 * Back first closes an open popup, the action sheet before the hint, and consumes the key;
	 * otherwise default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isfinish = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (conference_controls_popupWindow.isShowing()) {
				conference_controls_popupWindow.dismiss();
				return isfinish;
			}
			if (call_hint_popupWindow.isShowing()) {
				call_hint_popupWindow.dismiss();
				return isfinish;
			}
		}
		isfinish = super.onKeyDown(keyCode, event);
		return isfinish;
	}
}
