/*
 * Runs one chat screen, either one-to-one (type 0) or a group (type 1), around a Chattingragment
 * fragment that initView adds to the container. Intent extras are parsed into fields and a shared
 * Bundle, which is handed to the fragment and to ChatRoomDetailActivity. An AsyncQueryHandler
 * reads the contact or group row, and its result rewrites the title, the action bar buttons and
 * the send view. Content observers on the contact, group and group member tables re-run these
 * reads when data changes, and a local broadcast adjusts the count shown in the title. Receivers
 * and observers registered in onCreate are released in onDestroy, and the group ones are tied to
 * type 1 at both ends.
 */
package com.ixbenex.cloudphone.activity;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.dialpad.CallManager;
import com.ixbenex.cloudphone.fragment.Chattingragment;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.ChatMetaData;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.ContactViewMetaData;
import com.ixbenex.cloudphone.model.GroupMemberMetaData;
import com.ixbenex.cloudphone.model.GroupMetaData;
import com.ixbenex.cloudphone.sqlite.IMTransaction;
import com.ixbenex.cloudphone.util.Utilities;

import java.util.List;

public class ChatRoomActivity extends BasicActivity {
	private static final String TAG = ChatRoomActivity.class.getSimpleName();

	/**
	 * more opens ChatRoomDetailActivity; callImageView dials a one-to-one contact or opens
	 * EditConference for a group.
	 */
	private ImageView callImageView, more;
	/**
	 * Intent extra key read by parseIntent; the code branches on 0 for one-to-one and treats other
	 * values as a group.
	 */
	public static final String CHATROOM_TYPE = "type";
	/**
	 * Action of the local broadcast handled by chatCountReceiver, which adds the "size" extra to
	 * mChatCount when the "groupid" extra matches this chat.
	 */
	public final static String CHAT_COUNT = "chat_count";
	private int type;
	/**
	 * For a one-to-one chat the UPDATE query result replaces groupId with the contact's mobile
	 * phone and also replaces voip, phone and title.
	 */
	private String groupId, voipString, phoneString, titleString, special;
	private TextView titleTextView;
	private TextView homeTextView;
	private int groupType, isservice;

	/**
	 * Set by UserObsever so that the next UPDATE result writes chat_title back to the chat table
	 * and redraws the title; the result handler clears it after one write.
	 */
	private boolean isUserChange = false;

	private Chattingragment chattingragment;

	/**
	 * Built with the main-thread handler below, so each onChange runs on the UI thread and may
	 * touch views.
	 */
	private ContentObserver userObserver, RenameObserver, memberCountObserver;
	/**
	 * Tokens passed to queryHandler; onQueryComplete switches on them to tell a group-name read
	 * from a contact read.
	 */
	private static final int QUERYNAME = 101, UPDATE = 103;
	public static int index = 0;
	/**
	 * After parseIntent this is the Bundle parsed from the intent; query results and member counts
	 * are put into it, and it is given to the fragment and to the detail screen.
	 */
	private Bundle bundle = new Bundle();
	private QueryHandler queryHandler;
	/**
	 * Stays -1 unless the extra is present; parseIntent keeps the previous value when a new intent
	 * lacks it, and the value is passed to the dialer.
	 */
	private int person_id = -1;
	private String user_Depart = "";
	/**
	 * Defaults to 1; status 9 shows the chat_desert drawable beside the title and hides the call
	 * and more buttons.
	 */
	private int status = 1;
	/**
	 * Holds the group name without the count; titles are built as this text plus a "(n...)"
	 * suffix, so it is emptied and refilled before each rebuild.
	 */
	private StringBuffer groupNameStringBuffer = new StringBuffer();

	/**
	 * Created during construction on the UI thread, so it posts observer callbacks to the main
	 * looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Last member count from getChatCount; chatCountReceiver adds to it.
	 */
	public int mChatCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatroom_activity);

		userObserver = new UserObsever(handler);
		RenameObserver = new renameObsever(handler);
		memberCountObserver = new MemberCountObserver(handler);
		// Must exist before parseIntent, which starts the UPDATE query for a one-to-one chat that
		// has no voip extra.
		queryHandler = new QueryHandler(getContentResolver());

		parseIntent(getIntent().getExtras());

		// Runs after parseIntent because it uses type and status for the buttons and hands bundle
		// to the fragment.
		initView();
		// A group of type 3, 8 or 9 goes through setTitle; any other group builds its title from
		// the title extra plus a member count.
		if (type == 1) {
			if (groupType == 3
					|| groupType == 8
					|| groupType == 9) {
				setTitle();
			} else {
				// Example: title extra "Sales" leaves the buffer as "Sales"; an empty extra uses
				// the group_chat string and sets titleString to "" so later rebuilds fall back the
				// same way.
				if (TextUtils.isEmpty(titleString)) {
					if (groupNameStringBuffer.length() > 0) {
						groupNameStringBuffer.delete(0,
								groupNameStringBuffer.length());
					}

					groupNameStringBuffer.append(getString(R.string.group_chat));
					titleString = "";
				} else {
					if (groupNameStringBuffer.length() > 0) {
						groupNameStringBuffer.delete(0,
								groupNameStringBuffer.length());
					}
					groupNameStringBuffer.append(titleString);
				}

				// queryGroupName is not started on this path; the name and status are re-read only
				// when RenameObserver fires or setTitle runs from onNewIntent.
				Utilities.msgQueue.postRunnable(new Runnable() {

					@Override
					public void run() {

						getChatCount();

					}
				});

			}

		} else
			setTitle();

		// Lets mHomeKeyEventReceiver stop audio playback when the home key closes system dialogs.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// Group observers are registered only for type 1, matching the check in onDestroy.
		if (type == 1) {
			getContentResolver().registerContentObserver(
					GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, true,
					RenameObserver);
			getContentResolver().registerContentObserver(
					GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI,
					true, memberCountObserver);
		}

		// Registered for every chat type; queryTitle only acts for one-to-one chats and for groups
		// other than types 3, 8 and 9.
		getContentResolver().registerContentObserver(
				ContactMetaData.ContactTableMetaData.CONTENT_URI, true,
				userObserver);
		// lbm is assigned here and used by onDestroy to unregister chatCountReceiver.
		lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(chatCountReceiver,new IntentFilter(CHAT_COUNT));

	}
	
	LocalBroadcastManager lbm;

	/**
	 * Forwards to the fragment, which initView must already have created.
	 */
	public void setModeVoice(View view) {
		chattingragment.setModeVoice(view);
	}

	public void setModeKeyboard(View view) {
		chattingragment.setModeKeyboard(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is true only between onResume and onPause.
		CPApplication.is_InChat = true;
		chattingragment.resetView();

	}

	/**
	 * Re-reads the title after a change on the contact table. A one-to-one chat re-runs the UPDATE
	 * query, matching phoneString against mobile_phone or ext_number without the state and
	 * enterprise filters used in parseIntent. A regular group rebuilds the name buffer and
	 * recounts members.
	 */
	private void queryTitle() {
		if (type == 0) {
			String login_user_id = PreferencesManager.getInstance(this)
					.getLoginInfo("login_User_Id", "");
			String select = "login_user_id= ? and (mobile_phone= ? or ext_number= ? )";

			// If phoneString is null, String.valueOf passes the text "null", so no row matches and
			// the result handler takes its empty-result branch.
			queryHandler.startQuery(UPDATE, null,
					ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
					new String[] {
							"display_name",
							"ext_number",
							"state",
							"mobile_phone" },
					select, new String[] { String.valueOf(login_user_id),
							String.valueOf(phoneString),
							String.valueOf(phoneString) }, null);
			// The fragment refresh is queued at once and does not wait for the query result.
			Utilities.msgQueue.postRunnable(new Runnable() {

				@Override
				public void run() {

					if (chattingragment != null) {
						chattingragment.refresh();
					}
				}
			});

		} else if (type == 1
				&& groupType != 3
				&& groupType != 8
				&& groupType != 9) {

			if (TextUtils.isEmpty(titleString)) {
				if (groupNameStringBuffer.length() > 0) {
					groupNameStringBuffer.delete(0,
							groupNameStringBuffer.length());
				}

				groupNameStringBuffer.append(getString(R.string.group_chat));
				titleString = "";
			} else {
				if (groupNameStringBuffer.length() > 0) {
					groupNameStringBuffer.delete(0,
							groupNameStringBuffer.length());
				}
				groupNameStringBuffer.append(titleString);
			}

			// Counting runs on dbQueue; getChatCount posts its title change back with
			// runOnUiThread.
			Utilities.dbQueue.postRunnable(new Runnable() {

				@Override
				public void run() {

					getChatCount();
					if (chattingragment != null) {
						chattingragment.refresh();
					}

				}
			});

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CPApplication.is_InChat = false;

	}

	/**
	 * Copies extras into fields; mbundle must not be null. Missing ints default to type 0,
	 * groupType 0, isservice 0 and status 1.
	 */
	private void parseIntent(Bundle mbundle) {
		type = mbundle.getInt(CHATROOM_TYPE,
				0);
		groupId = mbundle.getString("groupId");
		voipString = mbundle.getString("voip");
		user_Depart = mbundle.getString("depart");
		phoneString = mbundle.getString("phone");
		titleString = mbundle.getString("title");
		groupType = mbundle
				.getInt("groupType",
						0);
		isservice = mbundle.getInt("isservice");

		special = mbundle
				.getString("special");
		status = mbundle.getInt("status",
				1);

		if (mbundle.containsKey("person_id")) {
			person_id = mbundle
					.getInt("person_id");
		}

		bundle = mbundle;
		// Publishes the open chat's id; onDestroy resets it to "".
		CPApplication.ChatId = this.groupId;

		// A one-to-one chat with no voip extra looks up an active contact (state 1) whose phone,
		// direct, mobile or extension number equals phoneString, within the logged-in user and
		// enterprise; the result arrives in onQueryComplete under UPDATE.
		if (type == 0) {
			if (TextUtils.isEmpty(voipString)) {

				String login_user_id = PreferencesManager.getInstance(this)
						.getLoginInfo("login_User_Id", "");
				String select = "state= ? and login_user_id= ? and (phone= ? or direct_number= ? or mobile_phone= ? or ext_number= ? ) and enterprise_id= ? ";
				String enterprise_id = PreferencesManager.getInstance(this)
						.getLoginInfo("enterprise_id", "");

				queryHandler.startQuery(
						UPDATE,
						null,
						ContactViewMetaData.ContactViewTableMetaData.CONTENT_URI,
						new String[] {
								"display_name",
								"ext_number",
								"state",
								"mobile_phone" },
						select, new String[] {
								String.valueOf(1),
								String.valueOf(login_user_id),
								phoneString,
								phoneString,
								phoneString,
								phoneString,
								enterprise_id
								}, null);
			}
		}

	}

	/**
	 * Installs the custom action bar, wires its buttons and adds the chat fragment with the shared
	 * bundle.
	 */
	private void initView() {

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_chatroom, null);
		android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		actionBarView.setLayoutParams(params);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View homeView = actionBar.getCustomView().findViewById(R.id.home_space);

		// The home area hides the keyboard, stops playback and queues setState before closing.
		homeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chattingragment.hideKeyboard();
				chattingragment.chatAdapter.stopPlay();
				setState();
				finish();
			}
		});

		homeTextView = (TextView) actionBar.getCustomView().findViewById(
				R.id.home_title);
		// An "IMlist" extra equal to "IMlist" shows msg_title and an absent extra shows back; any
		// other value keeps the layout's own text.
		if (getIntent() != null) {
			if (getIntent().getSerializableExtra("IMlist") != null) {
				if (getIntent().getSerializableExtra("IMlist").equals("IMlist")) {
					homeTextView.setText(getString(R.string.msg_title));
				}
			} else {
				homeTextView.setText(R.string.back);
			}
		} else {
			homeTextView.setText(R.string.back);
		}

		callImageView = (ImageView) actionBar.getCustomView().findViewById(
				R.id.call);

		more = (ImageView) actionBar.getCustomView().findViewById(R.id.more);

		titleTextView = (TextView) actionBar.getCustomView().findViewById(
				R.id.title);

		// Must follow the lookups above because it sets the images and visibility of these views.
		setActionbar();

		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chattingragment.chatAdapter.stopPlay();
				Intent intentGroup = new Intent(ChatRoomActivity.this,
						ChatRoomDetailActivity.class);
				intentGroup.putExtras(bundle);
				startActivity(intentGroup);
			}
		});

		callImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A one-to-one call prefers the short (voip) number over phoneString and passes
				// name, department and person id to CallManager; a group opens EditConference with
				// EDIT 2 for this groupId.
				if (type == 0) {
					chattingragment.chatAdapter.stopPlay();
					CallManager.DialReceiver receiver = new CallManager.DialReceiver();
					receiver.setInputNumber("");
					receiver.setShortNumber(voipString);
					receiver.setNormalNumber(phoneString);
					receiver.setCallShortPriority(true);
					receiver.setName(titleString);
					receiver.setFrom("app");
					receiver.setDeptName(user_Depart);
					receiver.setPersonId(person_id);

					CallManager.dial(ChatRoomActivity.this, receiver);
				} else {
					Intent intent = new Intent(ChatRoomActivity.this,EditConference.class);
					intent.putExtra("EDIT",2);
					intent.putExtra("groupId", groupId);
					startActivity(intent);
				}
			}
		});

		// The field keeps this instance; onNewIntent instead reads the first fragment back from
		// the fragment manager.
		chattingragment = new Chattingragment();
		chattingragment.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.container, chattingragment);
		transaction.commit();

	}

	/**
	 * One-to-one: with a department, the name is drawn at 0.8 size and the department on a second
	 * line at 0.6, both in the action bar mid-text color. Groups of type 8, 3 or 9 get a fixed
	 * title only when isservice is 2, and their call button is removed. Other groups start
	 * queryGroupName.
	 */
	private void setTitle() {

		if (type == 0) {
			if (user_Depart != null && user_Depart.length() > 0) {
				SpannableString spanText = new SpannableString(titleString);
				spanText.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.actionbar_midtext_color)), 0,
						spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spanText.setSpan(new RelativeSizeSpan(0.8f), 0,
						spanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				SpannableString spandepart = new SpannableString(user_Depart);
				spandepart.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.actionbar_midtext_color)), 0,
						spandepart.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spandepart.setSpan(new RelativeSizeSpan(0.6f), 0,
						spandepart.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				titleTextView.setText(spanText);
				titleTextView.append("\n");
				titleTextView.append(spandepart);
			} else {
				titleTextView.setText(titleString);
			}

		} else {
			if (groupType == 8) {
				if (isservice == 2)
					titleTextView.setText(getString(R.string.bulletin_board));

				callImageView.setVisibility(View.GONE);
			} else if (groupType == 3) {
				if (isservice == 2)
					titleTextView.setText(getString(R.string.meeting_notice));
				callImageView.setVisibility(View.GONE);
			} else if (groupType == 9) {
				if (isservice == 2)
					titleTextView.setText(this.getResources().getString(
							R.string.v_secretary));
				callImageView.setVisibility(View.GONE);
			} else {

				queryGroupName();

			}

		}

	}

	/**
	 * Starts the QUERYNAME read of modify_name and status for groupId, limited to the logged-in
	 * user and the factory_num enterprise number.
	 */
	private void queryGroupName() {

		String login_user_id = PreferencesManager.getInstance(this)
				.getLoginInfo("login_User_Id", "");
		String enterprise_num = PreferencesManager.getInstance(this).getLoginInfo("factory_num", "");
		queryHandler
				.startQuery(
						QUERYNAME,
						null,
						GroupMetaData.WorkGroupTableMetaData.CONTENT_URI,
						new String[] {
								"modify_name",
								"status" },
						"group_id=? and login_user_id= ? and enterprise_number= ? ",
						new String[] { groupId, login_user_id, enterprise_num }, null);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// getIntent returns the new intent from here on, which the parseIntent and fragment calls
		// below rely on.
		setIntent(intent);
		// groupId still holds the previous chat's id here, since parseIntent has not run yet.
		MessageCenter.getInstance().clearUnRead(groupId);
		// The group observers follow the new chat's type as onCreate and onDestroy do: left on for
		// a one-to-one chat they ran group queries on its id, which hid its send view.
		if (type == 1) {
			getContentResolver().unregisterContentObserver(RenameObserver);
			getContentResolver().unregisterContentObserver(memberCountObserver);
		}
		parseIntent(getIntent().getExtras());
		// Only a group has members to count, as in onCreate; a one-to-one chat has none, and the
		// empty count would hide its send view.
		if (type == 1) {
			getContentResolver().registerContentObserver(
					GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, true,
					RenameObserver);
			getContentResolver().registerContentObserver(
					GroupMemberMetaData.GroupMemberTableMetaData.CONTENT_URI,
					true, memberCountObserver);
			if (groupType != 3 && groupType != 8 && groupType != 9) {
				groupNameStringBuffer.setLength(0);
				groupNameStringBuffer.append(TextUtils.isEmpty(titleString)
						? getString(R.string.group_chat) : titleString);
				// Runs on the UI thread in this path, unlike onCreate, which posts it to msgQueue.
				getChatCount();
			}
		}
		// Refreshes the buttons for the new type and status.
		setActionbar();
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments.size() > 0) {
			// The local variable shadows the field; the first fragment is cast to Chattingragment.
			Chattingragment chattingragment = (Chattingragment) fragments
					.get(0);
			chattingragment.parseIntent(getIntent().getExtras());
			// Runs only when a fragment exists; for a regular group it starts queryGroupName.
			setTitle();
		}
	}

	/**
	 * Sets the call and more buttons from type, status and groupType. One-to-one with status 9
	 * shows the marker and hides both buttons; with special "1" and no voip number only the call
	 * button is hidden. Groups of type 8, 3 or 9, or with status 9, hide both buttons. Other
	 * groups always show more.
	 */
	private void setActionbar() {
		if (type == 0) {
			if(status == 9){
				titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.chat_desert, 0);
				callImageView.setVisibility(View.INVISIBLE);
				more.setVisibility(View.INVISIBLE);
			} else {
				callImageView.setImageResource(R.drawable.action_im_call_bg);
				callImageView.setContentDescription(getString(R.string.call));
				more.setImageResource(R.drawable.im_top_right);
				if (TextUtils.equals(special, String.valueOf(1))
						&& TextUtils.isEmpty(voipString)) {
					callImageView.setVisibility(View.INVISIBLE);
				} else {
					callImageView.setVisibility(View.VISIBLE);
				}
			}
			
		} else {
			callImageView
					.setImageResource(R.drawable.action_im_meeting);
			callImageView.setContentDescription(getString(R.string.meeting));
			if (groupType == 8
					|| groupType == 3
					|| groupType == 9 || status == 9) {
				more.setVisibility(View.INVISIBLE);
				callImageView.setVisibility(View.INVISIBLE);
				
				if(status == 9){
					titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.chat_desert, 0);
				}
			} else {

				boolean isShow = false;
				if (!TextUtils.isEmpty(PreferencesManager.getInstance(this)
						.getLoginInfo(
								"function_permission", ""))) {
					// A non-numeric value makes parseInt throw here. Example: "12" gives 12 & 8 =
					// 8 and shows the button, while "4" gives 0 and hides it.
					int function_mask = Integer
							.parseInt(PreferencesManager.getInstance(this)
									.getLoginInfo(
											"function_permission",
											""));
					// bit 8 of the permission mask enables meetings
					if ((function_mask & 8) != 0) {
						isShow = true;
					}
				}
				if (isShow) {
					callImageView.setVisibility(View.VISIBLE);
				} else {
					callImageView.setVisibility(View.INVISIBLE);
				}

				more.setImageResource(R.drawable.im_top_right_group);
				more.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Playback stops and the screen closes only when the fragment's onBackPressed returns
		// true.
		if (chattingragment.onBackPressed()) {
			if (chattingragment.mAudioService != null) {
				chattingragment.stopPlay();
			}
			
			super.onBackPressed();
			// Queued after super.onBackPressed; setState only posts work to dbQueue.
			setState();
		}
	}

	/**
	 * Counts this group's members whose contact row is active (state 1) for the logged-in user and
	 * enterprise. The query runs on the calling thread, and the view update is posted with
	 * runOnUiThread. A count above zero updates mChatCount, the title and the memberCount and
	 * title entries in bundle; zero shows the bare name and hides the send view.
	 */
	private void getChatCount() {

		Cursor cursor = null;
		String login_user_id = PreferencesManager.getInstance(this)
				.getLoginInfo("login_User_Id", "");
		String enterprise_id = PreferencesManager.getInstance(this)
				.getLoginInfo("enterprise_id", "");
		try {
			cursor = getContentResolver()
					.query(GroupMemberMetaData.GroupMemberTableMetaData.MEMBER_INFO_CONTENT_URI,
									new String[] { "user_phone" },
									"group_member.[group_id]= ? and contact.[state]= ? and contact.[login_user_id]= ? and contact.[enterprise_id]= ? ",
									new String[] { groupId,
											String.valueOf(1),
											login_user_id,
											enterprise_id }, null);
			if (cursor != null) {
				// Copied into a final local before the cursor is closed in finally, because the
				// posted runnable runs later.
				final int count = cursor.getCount();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (count > 0) {
							mChatCount = count;
							StringBuffer tempBuffer = new StringBuffer();
							tempBuffer.append("(");
							tempBuffer.append(count);
							// Example: buffer "Sales" with 5 rows gives a title starting
							// "Sales(5".
							tempBuffer.append("人)");
							if (groupNameStringBuffer.length() == 0) {
								groupNameStringBuffer
										.append(getString(R.string.group_chat));
							}
							titleTextView
									.setText(groupNameStringBuffer.toString()
											+ tempBuffer.toString());
							bundle.putInt(
									"memberCount",
									count);
							bundle.putString("title", titleString);
						} else {
							titleTextView.setText(groupNameStringBuffer
									.toString());
							chattingragment.hideSendView();
						}

					}
				});

			}
		} catch (Exception e) {
			// A failed query is only printed; the title is left as it was.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Queues IMTransaction.updateReadStatueAndChat for the current groupId with 0 on dbQueue.
	 */
	private void setState() {
		Utilities.dbQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				IMTransaction.updateReadStatueAndChat(groupId,0);

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		getContentResolver().unregisterContentObserver(userObserver);
		// Uses the same type check as registration, which is why onNewIntent re-registers when the
		// type changes.
		if (type == 1) {
			getContentResolver().unregisterContentObserver(RenameObserver);
			getContentResolver().unregisterContentObserver(memberCountObserver);
		}
		CPApplication.ChatId = "";
		unregisterReceiver(this.mHomeKeyEventReceiver);
		lbm.unregisterReceiver(chatCountReceiver);

		// Query results that arrive after this see a null fragment and are dropped.
		chattingragment = null;

	}

	/**
	 * Receives both query kinds on the thread that created it and applies them to the views.
	 */
	private class QueryHandler extends AsyncQueryHandler {
		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);

			// Without a fragment the screen is gone or not built, so the cursor is closed and the
			// result ignored.
			if (chattingragment == null) {
				if (cursor != null) {
					cursor.close();
				}
				return;
			}
			switch (token) {
			case UPDATE:
				if (cursor != null && cursor.getCount() > 0) {
					// Each row overwrites the fields, so the last matching row wins; groupId
					// becomes that row's mobile phone.
					while (cursor.moveToNext()) {
						voipString = cursor
								.getString(cursor
										.getColumnIndex("ext_number"));
						phoneString = cursor
								.getString(cursor
										.getColumnIndex("mobile_phone"));
						titleString = cursor
								.getString(cursor
										.getColumnIndex("display_name"));
						groupId = phoneString;
						bundle.putString(
								"groupId",
								groupId);
						bundle.putString(
								"voip",
								voipString);
						bundle.putString(
								"phone",
								phoneString);
						bundle.putString(
								"title",
								titleString);
						// Without a pending user change the fields and bundle are updated but the
						// title is not redrawn. The flag is cleared after the first row that
						// writes chat_title.
						if (isUserChange) {

							String enterprise_num = PreferencesManager
									.getInstance(ChatRoomActivity.this)
									.getLoginInfo(
											"factory_num",
											"0");
							String login_user_id = PreferencesManager
									.getInstance(ChatRoomActivity.this)
									.getLoginInfo(
											"login_User_Id",
											"0");
							ContentValues valueChat = new ContentValues();
							valueChat.put("chat_title", titleString);
							String where = "group_id=? and login_user_id= ? and enterprise_number= ? ";

							getContentResolver()
									.update(ChatMetaData.ChatTableMetaData.CONTENT_URI,
											valueChat,
											where,
											new String[] {
													groupId,
													login_user_id,
													enterprise_num });
							setTitle();
							isUserChange = false;

						}
					}

					if (cursor != null) {
						cursor.close();
					}

				} else {
					// No matching contact: shows the chat_desert marker, hides both buttons and
					// the send view.
					titleTextView
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									0,
									R.drawable.chat_desert,
									0);
					callImageView.setVisibility(View.INVISIBLE);
					more.setVisibility(View.INVISIBLE);
					chattingragment.hideSendView();
					if (cursor != null) {
						cursor.close();
					}
				}

				break;
			case QUERYNAME:
				// Only the first row is read: column 0 is modify_name and column 1 is status.
				if (cursor != null && cursor.moveToNext()) {
					String nameString = cursor.getString(0);
					if (groupNameStringBuffer.length() > 0) {
						groupNameStringBuffer.delete(0,
								groupNameStringBuffer.length());
					}

					if (TextUtils.isEmpty(nameString)) {
						groupNameStringBuffer
								.append(getString(R.string.group_chat));
						titleString = "";
					} else {
						groupNameStringBuffer.append(nameString);
						titleString = groupNameStringBuffer.toString();
					}

					int temp = cursor.getInt(1);
					// A status change redraws the buttons; leaving 9 clears the marker and keeps
					// any count suffix. Example: "Sales(5" with new name "Team" gives
					// lastIndexOf("(") 5, suffix "(5", so the title becomes "Team(5".
					if (temp != status) {
						status = temp;
						setActionbar();
						if (status == 9) {
							chattingragment.hideSendView();
						} else {
							titleTextView.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, 0, 0);
							
							String tempString = titleTextView.getText().toString();
							int countIndex = tempString.lastIndexOf("(");
							String count = countIndex >= 0 ? tempString.substring(countIndex) : "";
							// An empty titleString leaves the old title text in place.
							if(titleString!=null&&titleString.length()>0){
								titleTextView.setText(titleString+count);
							}
							chattingragment.showSendView();
						}
					} else if (status != 9 && groupType != 3 && groupType != 8
							&& groupType != 9) {
						String tempString = titleTextView.getText().toString();
						int countIndex = tempString.lastIndexOf("(");
						titleTextView.setText(groupNameStringBuffer.toString()
								+ (countIndex >= 0 ? tempString.substring(countIndex) : ""));
					}

					if (cursor != null) {
						cursor.close();
					}

				} else {
					if (cursor != null) {
						cursor.close();
					}
					// A missing group row is handled like status 9.
					status = 9;
					setActionbar();
					chattingragment.hideSendView();
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Adds the broadcast size (0 when absent) to mChatCount and redraws the title. Example: count
	 * 5, size 2, buffer "Sales" gives "Sales(7)". TextUtils.equals also matches when both ids are
	 * null.
	 */
	BroadcastReceiver chatCountReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String temp = intent.getStringExtra("groupid");

			if (TextUtils.equals(groupId, temp)) {
				int size = intent.getIntExtra("size", 0);

				mChatCount += size;

				StringBuffer tempBuffer = new StringBuffer();
				tempBuffer.append("(");
				tempBuffer.append(mChatCount);
				tempBuffer.append(")");

				titleTextView.setText(groupNameStringBuffer.toString()
						+ tempBuffer.toString());

			}
		}
	};

	BroadcastReceiver finishBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the screen on any intent it receives.
			finish();
		}
	};

	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// The "homekey" reason stops audio only when the fragment has an audio service;
				// the "recentapps" reason has no action.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					if (chattingragment.mAudioService != null) {
						chattingragment.stopPlay();
					}
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {

				}
			}
		}
	};

	private class UserObsever extends ContentObserver {

		public UserObsever(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Any change on the contact table marks a pending user change before re-reading the
			// title.
			isUserChange = true;
			queryTitle();
		}
	}

	private class renameObsever extends ContentObserver {

		public renameObsever(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Any change on the group table re-reads the group name and status.
			queryGroupName();

		}
	}

	private class MemberCountObserver extends ContentObserver {

		public MemberCountObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Only groups other than types 3, 8 and 9 show a member count, so only those recount,
			// on dbQueue.
			if (groupType != 3 && groupType != 8 && groupType != 9) {
				Utilities.dbQueue.postRunnable(new Runnable() {
					@Override
					public void run() {
						getChatCount();
					}
				});
			}

		}
	}
}
