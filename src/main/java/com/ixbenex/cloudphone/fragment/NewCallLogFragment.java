/*
 * Shows the logged-in user's call log, read from the app's call-log provider and filtered by login
 * user id and enterprise id, and adds a dial pad whose typed digits switch the same list into a
 * paged contact search. onCreateView registers content observers and starts the first asynchronous
 * query; QueryHandler.onQueryComplete dispatches on the query token to rebuild calllog or to
 * reconcile names and person ids against enterprise and system contacts, writing corrections back
 * with startUpdate. Those writes make the call-log observer reload the list. Typing drives
 * afterTextChanged, then initSearch, then filtering into tmpContacts, then computePages into
 * contacts. The host activity must implement OnTopClickListener, and onDestroyView undoes every
 * registration made in onCreateView.
 */
package com.ixbenex.cloudphone.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.ChatRoomActivity;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.adapter.CallLogAdapter;
import com.ixbenex.cloudphone.adapter.ContactsAdapter;
import com.ixbenex.cloudphone.dialpad.CallManager;
import com.ixbenex.cloudphone.dialpad.CallManager.DialReceiver;
import com.ixbenex.cloudphone.dialpad.DigitsEditText;
import com.ixbenex.cloudphone.model.CallLogMetaData.CallLogTableMetaData;
import com.ixbenex.cloudphone.model.CallerInfo;
import com.ixbenex.cloudphone.model.ContactViewMetaData.ContactViewTableMetaData;
import com.ixbenex.cloudphone.myInterface.OnTopClickListener;
import com.ixbenex.cloudphone.util.LoginUserUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.NumberUtil;
import com.ixbenex.cloudphone.util.ScreenUtils;
import com.ixbenex.cloudphone.util.SqliteUtil;
import com.ixbenex.cloudphone.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewCallLogFragment extends Fragment implements View.OnClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener, View.OnLongClickListener, TextWatcher {

	private static final String TAG = "NewCallLogFragment";
	/**
	 * Goes into every call-log selection as login_user_id. It is read once in onCreateView and
	 * kept current by onSharedPreferenceChanged.
	 */
	private String mLoginUserId;
	private SwipeMenuListView mSwipeMenuListView;
	private RelativeLayout mCalllogsTitle;
	private View mCalllogEptView;
	private TextView mTitleTxv;
	private ViewGroup topleftLayout;
	private TextView deleteAllTxtview;
	public CircleImageView circleImageView;
	private CallLogAdapter mCallLogAdapter;
	/**
	 * Tokens passed to startQuery and startUpdate. onQueryComplete switches on them to decide how
	 * to read the returned cursor.
	 */
	private static final int QUERY_SYSTEM_CONTACTS = 600;
	private static final int QUERY_SYSTEM_CONTACTS_PHONE_NUMBER = 601;
	private static final int QUERY_SYSTEM_CONTACTS_DELETED = 602;
	private static final int QUERY_SYSTEM_CONTACTS_PHONE_NOTIN = 603;
	private static final int UPDATE_LOGINUSER = 201;
	private static final int CALLLOGS_CLOUD = 200;
	private static final int UPDATE_CLOUDPHONE_CALLLOGS = 500;
	/**
	 * Current page of search results. Set to 1 whenever a new result set arrives and raised by one
	 * each time the list is scrolled to its bottom.
	 */
	private int pagenum = 1;

	/**
	 * Backing list shared with CallLogAdapter. It is cleared and refilled in place, so the adapter
	 * keeps the same instance and only needs notifyDataSetChanged.
	 */
	private ArrayList<CallerInfo> calllog = new ArrayList<CallerInfo>();

	/**
	 * Created in onResume and released in onPause. Every access goes through mToneGeneratorLock,
	 * so a key press cannot use a released generator.
	 */
	private ToneGenerator mToneGenerator;
	private TableLayout mDialPad;
	private QueryHandler mQueryHandler;
	private RelativeLayout mDialpadAdditional;
	private static final int PHONE_NUMBER_LENGTH = 11;

	private Object mToneGeneratorLock = new Object();

	/**
	 * Mirrors the system "DTMF tone when dialing" setting and is re-read on each resume. When
	 * false, playTone returns at once.
	 */
	private boolean mDTMFToneEnabled;

	private String callog_number = "";
	private String callog_duration = "";

	private View mSearchEptView;
	/**
	 * True while the list shows contact search results and not the call log. The item listeners
	 * read it to choose whether a position indexes contacts or calllog.
	 */
	private boolean mSearch;
	private static final int SEARCH_CONTACTS = 301;
	private static final int TONE_LENGTH_MS = 150;
	private static final int TONE_RELATIVE_VOLUME = 80;
	private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;

	private PopupWindow popupWindow;
	private Button calllogs_delete_allitems_btn;
	private Button calllogs_cancel_delete_allitems_btn;

	/**
	 * All three content observers deliver onChange through this handler, so their callbacks run on
	 * the thread that constructed the fragment.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Rows the ContactsAdapter currently displays: one or more pages copied out of tmpContacts by
	 * computePages.
	 */
	private ArrayList<CallerInfo> contacts;
	/**
	 * Full filtered search result. Paging copies slices of it into contacts.
	 */
	private ArrayList<CallerInfo> tmpContacts;
	/**
	 * Page size for search results. A result set no larger than this is shown whole, with no
	 * paging.
	 */
	private static final int PAGE_COUNT = 100;
	/**
	 * Y position at ACTION_DOWN and at the latest ACTION_MOVE on the list. Their difference
	 * detects an upward drag that hides the dial pad.
	 */
	float startY = 0;
	float tempY = 0;
	private ContactsAdapter mContactsAdapter;

	private TextView mEidtModify;
	private TextView mCtrol;
	private ImageView mCall;
	private ImageView mDelete;
	private TextView mEmptySms;
	private TextView mEmptyNew;
	private TextView mEmptySave;
	private AlertDialog alert;
	/**
	 * Numbers offered for one search hit. It is a field because the dialog click listener reads it
	 * later by the chosen index.
	 */
	private String[] items = null;
	/**
	 * Maps a system contact id to that contact's phone rows. It is rebuilt from each system phone
	 * query and then matched against calllog by person id.
	 */
	private HashMap<Integer, ArrayList<CallerInfo>> user_phones = new HashMap<Integer, ArrayList<CallerInfo>>();
	/**
	 * Set in beforeTextChanged and compared in onTextChanged, so the options menu is refreshed
	 * only when the text goes from empty to non-empty or back.
	 */
	private boolean mWasEmptyBeforeTextChange;
	private OnTopClickListener onTopClickListener;
	/**
	 * Reloads the whole call log whenever anything under the call-log URI changes, including this
	 * fragment's own deletes and updates. The null check is needed because the observer is
	 * registered before mQueryHandler is assigned.
	 */
	private ContentObserver mCalllogsObserver = new ContentObserver(mHandler) {

		@Override
		public void onChange(boolean selfChange) {
			if (mQueryHandler != null) {
				String enterprise_id = PreferencesManager.getInstance(
						getActivity()).getLoginInfo("enterprise_id", "");
				mQueryHandler
						.startQuery(
								CALLLOGS_CLOUD,
								null,
								CallLogTableMetaData.CONTENT_URI,
								null,
								"login_user_id=? and enterprise_id= ? ",
								new String[] { mLoginUserId, enterprise_id },
								"call_date DESC");

			}
		}
	};
	/**
	 * Runs on any change to the contact view and fetches only the newest row; "limit 1" is
	 * appended to the sort order. UPDATE_CLOUDPHONE_CALLLOGS then checks that row against the
	 * call-log entries that come from "app".
	 */
	private ContentObserver mUserViewObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			if (mQueryHandler != null) {
				String enterprise_id = PreferencesManager.getInstance(
						getActivity()).getLoginInfo("enterprise_id", "");
				mQueryHandler
						.startQuery(
								UPDATE_CLOUDPHONE_CALLLOGS,
								null,
								ContactViewTableMetaData.CONTENT_URI,
								null,
								"login_user_id = ? and enterprise_id= ?",
								new String[] { String.valueOf(mLoginUserId),
										enterprise_id }, "date desc  limit 1");
			}

		}
	};
	/**
	 * Captured just before QUERY_SYSTEM_CONTACTS starts. The result handler acts only on contacts
	 * whose last-updated stamp falls within 5000 ms before this moment.
	 */
	private long currentTimeStamp;
	/**
	 * Reacts to system contact changes only when some call log is loaded. On API 18 and above it
	 * queries recently updated and deleted contacts, whose columns and table exist from that
	 * level. Below 18 it loads every phone row and reconciles them all.
	 */
	private ContentObserver mContactsObserver = new ContentObserver(mHandler) {

		@Override
		public void onChange(boolean selfChange) {
			if (calllog.size() > 0) {
				if (Build.VERSION.SDK_INT >= 18) {
					if (mQueryHandler != null) {
						currentTimeStamp = System.currentTimeMillis();
						mQueryHandler.startQuery(QUERY_SYSTEM_CONTACTS, null,
								ContactsContract.Contacts.CONTENT_URI, null,
								null, null, null);
						mQueryHandler.startQuery(QUERY_SYSTEM_CONTACTS_DELETED,
								null, ContactsContract.DeletedContacts.CONTENT_URI,
								null, null, null, null);
					}
				} else {
					if (mQueryHandler != null) {
						mQueryHandler.startQuery(
								QUERY_SYSTEM_CONTACTS_PHONE_NOTIN,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								new String[] { Phone.DISPLAY_NAME,
										Phone.NUMBER, Phone.CONTACT_ID },
								null, null, null);
					}
				}
			}
		}
	};
	private DigitsEditText mDigits;

	/**
	 * Casts the host to OnTopClickListener. A host that doesn't implement it gets a
	 * ClassCastException whose message names the activity, so the failure appears at attach time
	 * and not on the first top-left click.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			onTopClickListener = (OnTopClickListener) activity;
		} catch (ClassCastException ex) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnTopClickListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The default of 1 treats a missing setting as tones on.
		mDTMFToneEnabled = Settings.System.getInt(getActivity()
				.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING,
				1) == 1;

		// If mToneGenerator creation fails, just continue without it.
		synchronized (mToneGeneratorLock) {
			// A generator is created only when none exists, so repeated resumes reuse it. If the
			// constructor throws, the field stays null and playTone simply stays silent.
			if (mToneGenerator == null) {
				try {
					mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE,
							TONE_RELATIVE_VOLUME);
					// Makes the hardware volume keys adjust the same stream the dial tones play
					// on.
					getActivity().setVolumeControlStream(DIAL_TONE_STREAM_TYPE);
				} catch (RuntimeException e) {
					Log.w(TAG,
							"Exception caught while creating local tone generator: "
									+ e);
					mToneGenerator = null;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				// Frees the generator's native resources while the fragment is not visible.
				// Nulling the field lets onResume create a fresh one and makes playTone skip in
				// between.
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
	}

	/**
	 * Leaves edit mode and hides the delete-all popup. It runs the same steps as the popup's
	 * cancel button, and the adapter is notified so rows drop their edit controls.
	 */
	public void resetState() {

		topleftLayout.setVisibility(View.VISIBLE);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		mEidtModify.setTag(false);
		mEidtModify.setText(getActivity().getString(R.string.edit_calllogs));
		deleteAllTxtview.setVisibility(View.GONE);
		mCallLogAdapter.setEditable(false);
		mCallLogAdapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// resetState runs first, while the views and adapter it touches still exist.
		resetState();
		// Each unregister here matches a registration in onCreateView. Without them the receiver,
		// preference listener and observers would keep the fragment reachable and keep starting
		// queries after its views are gone.
		getActivity().unregisterReceiver(receiver);

		PreferencesManager.getInstance(
				getActivity())
				.getSharePreference("login_info")
				.unregisterOnSharedPreferenceChangeListener(this);
		getActivity().getContentResolver().unregisterContentObserver(
				mCalllogsObserver);
		getActivity().getContentResolver().unregisterContentObserver(
				mUserViewObserver);
		getActivity().getContentResolver().unregisterContentObserver(
				mContactsObserver);
	}

	/**
	 * Does nothing before the view exists. setText fires afterTextChanged, so a non-empty number
	 * switches the list into search mode. The selection is placed after the last character so
	 * further key presses append.
	 */
	public void setCallNumber(String number) {
		if (mDigits != null) {
			mDigits.setText(number);
			mDigits.setCursorVisible(true);
			mDigits.requestFocus();
			mDigits.setSelection(number.length());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent, so layout params from the root tag are not
		// applied.
		View contentView = inflater.inflate(R.layout.new_calllog, null);

		initView(contentView);
		PreferencesManager
				.getInstance(
						getActivity())
				.getSharePreference("login_info")
				.registerOnSharedPreferenceChangeListener(this);
		mLoginUserId = PreferencesManager.getInstance(getActivity())
				.getLoginInfo("login_User_Id", "");
		// All three observers use notifyForDescendants true, so changes to single-row URIs under
		// each base URI also trigger them.
		getActivity().getContentResolver()
				.registerContentObserver(
						CallLogTableMetaData.CONTENT_URI, true,
						mCalllogsObserver);
		getActivity().getContentResolver().registerContentObserver(
				ContactViewTableMetaData.CONTENT_URI, true,
				mUserViewObserver);
		getActivity().getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true, mContactsObserver);

		String enterprise_id = PreferencesManager.getInstance(getActivity())
				.getLoginInfo("enterprise_id", "");
		// Created after the observers are registered, which is why every observer checks it for
		// null. The first call-log load follows at once, newest call first.
		mQueryHandler = new QueryHandler(getActivity().getContentResolver());
		mQueryHandler.startQuery(CALLLOGS_CLOUD, null,
				CallLogTableMetaData.CONTENT_URI, null,
				"login_user_id=? and enterprise_id=? ",
				new String[] { mLoginUserId, enterprise_id }, "call_date DESC");
		// The root consumes every touch that reaches it after redrawing the list, so touches do
		// not fall through to views behind the fragment.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSwipeMenuListView.invalidate();
				contentView.invalidate();
				return true;
			}
		});
		// Keeps the soft keyboard hidden; digits come from the on-screen dial pad.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The receiver hides the soft input whenever the system broadcasts a request to close
		// system dialogs.
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		getActivity().registerReceiver(receiver, intentFilter);
		contacts = new ArrayList<CallerInfo>();
		tmpContacts = new ArrayList<CallerInfo>();

		mDigits = (DigitsEditText) contentView.findViewById(R.id.sdigits);
		// DialerKeyListener restricts keyboard input to dialable characters, so typed and
		// pad-entered text follow the same rules.
		mDigits.setKeyListener(DialerKeyListener.getInstance());
		mDigits.setOnClickListener(this);
		mDigits.setOnLongClickListener(this);
		mDigits.addTextChangedListener(this);

		mDialpadAdditional = (RelativeLayout) contentView
				.findViewById(R.id.sdialpad_additional);
		mCtrol = (TextView) mDialpadAdditional
				.findViewById(R.id.dialpad_dial_text);
		mCtrol.setOnClickListener(this);
		// The tag on mCtrol records whether the dial pad is showing (true). onClick toggles it,
		// and several touch handlers set it to false when they hide the pad.
		mCtrol.setTag(true);
		mCall = (ImageView) mDialpadAdditional
				.findViewById(R.id.dialpad_call_image);
		mCall.setOnClickListener(this);
		mDelete = (ImageView) mDialpadAdditional
				.findViewById(R.id.dialpad_delete_image);
		mDelete.setOnClickListener(this);
		mDelete.setOnLongClickListener(this);

		mSearchEptView = contentView.findViewById(R.id.calllog_detail_persoin);
		mEmptySms = (TextView) mSearchEptView
				.findViewById(R.id.no_search_result_sms);
		mEmptySms.setOnClickListener(this);
		mEmptyNew = (TextView) mSearchEptView
				.findViewById(R.id.no_search_result_new);
		mEmptyNew.setOnClickListener(this);
		mEmptySave = (TextView) mSearchEptView
				.findViewById(R.id.no_search_result_save);
		mEmptySave.setOnClickListener(this);

		// Touching the top area hides the dial pad, makes the search-empty actions clickable and
		// marks the pad as closed, so the next dial-button press reopens it.
		View topLayout_calllog = contentView.findViewById(R.id.sts);
		topLayout_calllog.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				enableSearchEmpty(true);

				mDialPad.setVisibility(View.GONE);
				((HomeActivity) getActivity()).setCallLogTabClick(true);
				mSwipeMenuListView.invalidate();
				mCtrol.setTag(false);
				mCtrol.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(
								R.drawable.call_focus), null, null);
				return true;
			}
		});
		// Starts in call-log mode; initSwitch then picks the dial button label from the stored
		// permission mask.
		initSearch(false);
		initSwitch();
		return contentView;
	}

	/**
	 * Chooses between two dial labels. Bit 1 (value 2) of the stored mask, or
	 * MethodUtil.isVRSwitch, selects the switch label. An empty mask becomes -1 with every bit
	 * set, so it also selects the switch label. For example "1" gives 1 & 2 = 0 and leaves the
	 * choice to isVRSwitch, while "3" gives 2. A non-numeric stored value makes parseInt throw.
	 */
	private void initSwitch() {

		String mask = PreferencesManager.getInstance(getActivity()).getLoginInfo("callmanner_permission", "");
		int call_mask = -1;
		if (!TextUtils.isEmpty(mask)) {
			call_mask = Integer.parseInt(mask);
		}
		boolean hasMask = (call_mask & 2) != 0;

		if (!hasMask && !MethodUtil.isVRSwitch(getActivity())) {
			mCtrol.setText(R.string.dial_title);
		} else {
			mCtrol.setText(R.string.dial_title_switch);
		}

	}

	/**
	 * Binds the title bar, avatar, dial pad and list, then builds the swipe menu and the
	 * delete-all popup. It must run before any query result arrives, because onQueryComplete
	 * writes into these views.
	 */
	private void initView(View view) {
		mCalllogsTitle = (RelativeLayout) view
				.findViewById(R.id.calllogs_title);
		mTitleTxv = (TextView) mCalllogsTitle.findViewById(R.id.title);
		mTitleTxv.setText(getActivity().getResources().getString(
				R.string.calllogs));
		deleteAllTxtview = (TextView) mCalllogsTitle
				.findViewById(R.id.backbtn);
		deleteAllTxtview.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		deleteAllTxtview.setText(getActivity().getResources().getString(
				R.string.delete_allcalllogs));
		deleteAllTxtview.setOnClickListener(this);
		deleteAllTxtview.setVisibility(View.GONE);
		topleftLayout = (ViewGroup) mCalllogsTitle
				.findViewById(R.id.top_left_layout);
		circleImageView = (CircleImageView) topleftLayout
				.findViewById(R.id.circleImageView1);
		if (LoginUserUtil.getLoginUser(getActivity()) != null) {
			String photo = null;
			if (!TextUtils.isEmpty(LoginUserUtil.getLoginUser(getActivity())
					.getUser_localPath())) {
				photo = "file://"
						+ LoginUserUtil.getLoginUser(getActivity())
								.getUser_localPath();

			} else {
				photo = LoginUserUtil.getLoginUser(getActivity())
						.getUser_photourl();
			}
			if (!TextUtils.isEmpty(photo)) {
				ImageLoader.getInstance().displayImageWithoutSize(photo,
						circleImageView, CPApplication.rectOptions, null, null);
			}
		}
		topleftLayout.setVisibility(View.VISIBLE);
		mEidtModify = (TextView) mCalllogsTitle.findViewById(R.id.detail);
		mEidtModify.setTag(false);
		mEidtModify.setOnClickListener(this);
		topleftLayout.setOnClickListener(this);
		mDialPad = (TableLayout) view.findViewById(R.id.dialpad);
		setupKeypad(view);
		mCalllogEptView = view.findViewById(R.id.no_calllogs_view);
		mSwipeMenuListView = (SwipeMenuListView) view
				.findViewById(R.id.new_calllog);
		// The adapter is built over the calllog instance, which later loads refill in place.
		mCallLogAdapter = new CallLogAdapter(getActivity(), calllog,
				mSwipeMenuListView);
		mSwipeMenuListView.setAdapter(mCallLogAdapter);
		initSwipeMenu();
		mSwipeMenuListView.setEmptyView(mCalllogEptView);
		initPopWindow();
	}

	/**
	 * Builds the bottom popup holding the delete-all and cancel buttons, both handled in onClick.
	 * setAlpha(100) of 255 makes the popup's own background partly see-through, and the window
	 * background drawable is fully transparent.
	 */
	private void initPopWindow() {
		View popView = getLayoutInflater(getArguments()).inflate(
				R.layout.fragment_calllogs_popupwindow, null);
		popView.getBackground().setAlpha(100);
		calllogs_delete_allitems_btn = (Button) popView
				.findViewById(R.id.calllogs_delete_allitems_btn);
		calllogs_cancel_delete_allitems_btn = (Button) popView
				.findViewById(R.id.calllogs_cancel_delete_allitems_btn);
		calllogs_delete_allitems_btn.setOnClickListener(this);
		calllogs_cancel_delete_allitems_btn.setOnClickListener(this);
		popupWindow = new PopupWindow(popView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

		// With a navigation bar the popup height is capped to the screen minus the bar. For
		// example 1920 - 144 = 1776 px. navigationBarHeight also becomes the y offset in showPop.
		boolean isHave = ScreenUtils.checkDeviceHasNavigationBar(getActivity());
		if (isHave) {
			// keep the popup above the navigation bar
			navigationBarHeight = ScreenUtils.getNavigationBarHeight(getActivity());
			int screenHeight = ScreenUtils.getScreenHeight(getActivity());
			popupWindow.setHeight(screenHeight - navigationBarHeight);
		}
	}

	/**
	 * Stays 0 on devices without a navigation bar, so the popup then sits flush at the bottom.
	 */
	private int navigationBarHeight = 0;

	/**
	 * Anchors the popup to the bottom centre of the window's decor view, raised by
	 * navigationBarHeight so it stays above the bar.
	 */
	private void showPop() {
		popupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, navigationBarHeight);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
	}

	/**
	 * Routes all twelve dial keys to onClick, which plays the matching DTMF tone and injects the
	 * key code.
	 */
	private void setupKeypad(View fragmentView) {
		View view;
		view = fragmentView.findViewById(R.id.one);
		view.setOnClickListener(this);
		view = fragmentView.findViewById(R.id.two);
		view.setOnClickListener(this);
		view = fragmentView.findViewById(R.id.three);
		view.setOnClickListener(this);
		view = fragmentView.findViewById(R.id.four);
		view.setOnClickListener(this);
		view = fragmentView.findViewById(R.id.five);
		view.setOnClickListener(this);
		view = fragmentView.findViewById(R.id.six);
		view.setOnClickListener(this);
		view = fragmentView.findViewById(R.id.seven);
		view.setOnClickListener(this);
		view = fragmentView.findViewById(R.id.eight);
		view.setOnClickListener(this);
		view = fragmentView.findViewById(R.id.nine);
		view.setOnClickListener(this);
		view = fragmentView.findViewById(R.id.star);
		view.setOnClickListener(this);
		view = fragmentView.findViewById(R.id.zero);
		view.setOnClickListener(this);
		view = fragmentView.findViewById(R.id.pound);
		view.setOnClickListener(this);
	}

	/**
	 * Every row's swipe menu gets three items in the fixed order call, SMS, delete; the menu-click
	 * switch relies on indices 0, 1 and 2 matching that order. Each item carries a string tag so
	 * the listeners below can find its view and show or hide it per row and per mode.
	 */
	private void initSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "call" item
				SwipeMenuItem callItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				callItem.setBackground(new ColorDrawable(Color.rgb(0xCF, 0xCF,
						0xCF)));
				// set item width
				callItem.setWidth(mSwipeMenuListView.dp2px(70));
				callItem.setIcon(R.drawable.action_im_call_focus);
				callItem.setTitle(R.string.call);
				callItem.setTitleColor(Color.DKGRAY);
				callItem.setTag("CALL");
				menu.addMenuItem(callItem);
				// create "sms" item
				SwipeMenuItem smsItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				smsItem.setBackground(new ColorDrawable(Color.rgb(0xCF, 0xCF,
						0xCF)));
				smsItem.setWidth(mSwipeMenuListView.dp2px(70));
				smsItem.setIcon(R.drawable.item_msg);
				smsItem.setTitle(R.string.sms);
				smsItem.setTitleColor(Color.DKGRAY);
				smsItem.setTag("SMS");
				menu.addMenuItem(smsItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(mSwipeMenuListView.dp2px(70));
				deleteItem.setTitle(R.string.delete);
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTag("DEL");
				menu.addMenuItem(deleteItem);
			}
		};
		mSwipeMenuListView.setMenuCreator(creator);
		mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The menu click always indexes calllog. In search mode the listeners
						// below hide all three items, so only call-log rows offer actions.
						CallerInfo item = calllog.get(position);
						switch (index) {
						case 0:
							// The logged entry passes through SqliteUtil.getCallerInfo before
							// dialing; the plain row click does the same.
							item = SqliteUtil.getCallerInfo(item);
							handCall(item);
							break;
						case 1:
							handSms(item);
							break;
						case 2:
							handDelete(item);
							break;
						default:
							break;
						}
					}
				});
		// In search mode a row click dials one of the contact's numbers that contain the typed
		// digits. In call-log mode it redials the logged entry.
		mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (mSearch) {
					final CallerInfo callerInfo = contacts.get(position);
					String phone = callerInfo.getPhoneNumber().replace(" ", "");
					String ext_num = callerInfo.getExtNumber();
					String fixed_line = callerInfo.getFixed_line();
					String directNum = callerInfo.getDirect_num();
					String serachnumber = callerInfo.getInputNumber();
					String depart = callerInfo.getDepart();
					// Only person id and name are set now. The number, source and department are
					// filled once the number is known, either at once or from the dialog.
					final DialReceiver receiver = new DialReceiver();
					receiver.setPersonId(callerInfo.getPerson_id());
					receiver.setName(callerInfo.getName());
					boolean phone_contain_searchnumber;
					if (TextUtils.isEmpty(phone)) {
						phone_contain_searchnumber = false;
					} else {
						phone_contain_searchnumber = phone
								.contains(serachnumber);
					}
					boolean extnum_contain_searchnumber;
					if (TextUtils.isEmpty(ext_num)) {
						extnum_contain_searchnumber = false;
					} else {
						extnum_contain_searchnumber = ext_num
								.contains(serachnumber);
					}
					boolean contain_fixed_line;
					if (TextUtils.isEmpty(fixed_line)) {
						contain_fixed_line = false;
					} else {
						contain_fixed_line = fixed_line.contains(serachnumber);
					}
					boolean contain_directNum;
					if (TextUtils.isEmpty(directNum)) {
						contain_directNum = false;
					} else {
						contain_directNum = directNum.contains(serachnumber);
					}

					// special contacts only offer the mobile number when it is the login account
					String login_mobile = PreferencesManager.getInstance(
							getActivity()).getLoginInfo("login_account", "");
					// A contact whose specials is "1" never offers its mobile number unless that
					// number is the login account itself.
					boolean isLogin = TextUtils.equals(login_mobile, phone);
					if (TextUtils.equals(callerInfo.getSpecials(),
							String.valueOf(1)) && !isLogin) {
						phone_contain_searchnumber = false;
					}
					// Builds a comma-joined list of the numbers that contain the search text. For
					// example, typed "12" with mobile "138 1234 5678" (spaces removed) and
					// extension "612" gives "13812345678,612,".
					String itemContent = "";
					items = null;
					if (phone_contain_searchnumber) {
						itemContent += phone + ",";
					}
					if (extnum_contain_searchnumber) {
						itemContent += ext_num + ",";
					}
					if (contain_fixed_line) {
						itemContent += fixed_line + ",";
					}
					if (contain_directNum) {
						itemContent += directNum + ",";
					}
					// The VoIP number is used only as a fallback when none of the other numbers
					// matched.
					if (TextUtils.isEmpty(itemContent)
							&& !TextUtils.isEmpty(callerInfo.getVoipNumber())) {
						itemContent += callerInfo.getVoipNumber() + ",";
					}
					if (!TextUtils.isEmpty(itemContent)) {
						// split drops the trailing empty element, so "13812345678,612," gives two
						// items.
						items = itemContent.split(",");
					}

					// Exactly one match dials at once. Otherwise a chooser dialog lists the
					// numbers. A non-empty department marks the contact as "app", and a blank one
					// as "phone" with an empty department name.
					if (items != null && items.length == 1) {
						receiver.setInputNumber(items[0]);
						if (TextUtils.isEmpty(callerInfo.getDepart())) {
							receiver.setFrom("phone");
							receiver.setDeptName("");
						} else {
							receiver.setFrom("app");
							receiver.setDeptName(callerInfo.getDepart());
						}
						CallManager.dial(getActivity(), receiver);
						// Clearing the digits fires afterTextChanged, which also leaves search
						// mode; initSearch(false) is then called directly as well.
						Editable digits = mDigits.getText();
						if (digits != null) {
							digits.clear();
						}
						initSearch(false);
					} else {
						AlertDialog.Builder build = new AlertDialog.Builder(
								getActivity());
						build.setTitle(getString(R.string.number_voip_select));
						// The listener reads the items field when it is clicked, and alert is kept
						// in a field so the listener can dismiss it.
						build.setItems(items, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										receiver.setInputNumber(items[which]);
										if (TextUtils.isEmpty(callerInfo
												.getDepart())) {
											receiver.setFrom("phone");
											receiver.setDeptName("");
										} else {
											receiver.setFrom("app");
											receiver.setDeptName(callerInfo
													.getDepart());
										}
										CallManager.dial(getActivity(),
												receiver);
										alert.dismiss();
										Editable digits = mDigits.getText();
										digits.clear();
										initSearch(false);
									}
								});
						alert = build.create();
						alert.show();
					}
					// Opens the row's swipe menu but hides all three items, so a search row shows
					// no call, SMS or delete actions.
					mSwipeMenuListView.smoothOpenMenu(position);
					if (view instanceof SwipeMenuLayout) {
						SwipeMenuLayout group = (SwipeMenuLayout) view;

						View call = group.findViewWithTag("CALL");
						View sms = group.findViewWithTag("SMS");
						View del = group.findViewWithTag("DEL");

						call.setVisibility(View.GONE);
						sms.setVisibility(View.GONE);
						del.setVisibility(View.GONE);
					}
				} else {
					CallerInfo item = calllog.get(position);
					item = SqliteUtil.getCallerInfo(item);
					handCall(item);
				}
			}
		});
		// A long press opens the row's menu. Search rows show nothing, and call-log rows show only
		// delete. Returning true stops a normal click from firing as well.
		mSwipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mSearch) {
					mSwipeMenuListView.smoothOpenMenu(position);
					if (view instanceof SwipeMenuLayout) {
						SwipeMenuLayout group = (SwipeMenuLayout) view;

						View call = group.findViewWithTag("CALL");
						View sms = group.findViewWithTag("SMS");
						View del = group.findViewWithTag("DEL");

						call.setVisibility(View.GONE);
						sms.setVisibility(View.GONE);
						del.setVisibility(View.GONE);
					}
				} else {
					mSwipeMenuListView.smoothOpenMenu(position);
					if (view instanceof SwipeMenuLayout) {
						SwipeMenuLayout group = (SwipeMenuLayout) view;

						View call = group.findViewWithTag("CALL");
						View sms = group.findViewWithTag("SMS");
						View del = group.findViewWithTag("DEL");

						call.setVisibility(View.GONE);
						sms.setVisibility(View.GONE);
						del.setVisibility(View.VISIBLE);
					}
				}
				return true;
			}
		});
		// Sets item visibility just as a swipe begins, based on the row under the finger from
		// getTouchView.
		mSwipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// Search rows hide every item, the same as on click and long click.
				if (mSearch) {
					SwipeMenuLayout group = mSwipeMenuListView.getTouchView();
					ImageView view = (ImageView) group
							.findViewById(R.id.image_delete);

					View call = group.findViewWithTag("CALL");
					View sms = group.findViewWithTag("SMS");
					View del = group.findViewWithTag("DEL");

					call.setVisibility(View.GONE);
					sms.setVisibility(View.GONE);
					del.setVisibility(View.GONE);
				} else {
					SwipeMenuLayout group = mSwipeMenuListView.getTouchView();
					ImageView image_delete = (ImageView) group
							.findViewById(R.id.image_delete);
					View call = group.findViewWithTag("CALL");
					View sms = group.findViewWithTag("SMS");
					View del = group.findViewWithTag("DEL");
					// In call-log mode delete is always offered. When the row's image_delete is
					// showing, which is the edit-mode row control, call and SMS are hidden.
					del.setVisibility(View.VISIBLE);
					if (image_delete != null && image_delete.isShown()) {
						call.setVisibility(View.GONE);
						sms.setVisibility(View.GONE);
					} else {
						// A specials "1" entry offers call only when it has an extension number.
						// Other entries offer both call and SMS.
						if (TextUtils.equals(calllog.get(position).getSpecials(), String.valueOf(1))) {
							if (TextUtils.isEmpty(calllog.get(position).getExtNumber())) {
								call.setVisibility(View.GONE);
							} else {
								call.setVisibility(View.VISIBLE);
							}
						} else {
							call.setVisibility(View.VISIBLE);
							sms.setVisibility(View.VISIBLE);
						}
					}
				}

			}

			@Override
			public void onSwipeEnd(int position) {
				if (!mSearch) {
					// Outside search it stores 2 in IMFragment.SWIPE_STATE when a row's menu ended
					// open (position above -1) and 0 otherwise.
					IMFragment.SWIPE_STATE = position > -1 ? 2 : 0;
				}
			}
		});

		// Tracks vertical movement to spot an upward drag.
		mSwipeMenuListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = event.getY();
					tempY = startY;
					break;
				case MotionEvent.ACTION_UP:
					// startY minus the last move position above 20 px hides the dial pad. For
					// example, down at 500 and last move at 470 gives 30, which hides the pad,
					// while 490 gives 10 and leaves it. Returning false keeps normal scrolling and
					// swiping working.
					if ((startY - tempY) > 20) {
						mDialPad.setVisibility(View.GONE);
						((HomeActivity) getActivity())
								.setCallLogTabClick(true);
						mCtrol.setTag(false);
						mCtrol.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources().getDrawable(
										R.drawable.call_focus), null, null);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					tempY = event.getY();
					break;
				default:
					break;
				}
				return false;
			}
		});
		// In search mode, scrolling to the last row and stopping loads the next page when there
		// are more than PAGE_COUNT results. For example, with 250 results, pages 2 and 3 append
		// rows 100–199 and 200–249; a later page adds nothing.
		mSwipeMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mSearch) {
					if (scrollState == SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (tmpContacts.size() > PAGE_COUNT) {
							pagenum = ++pagenum;
							computePages(pagenum);
						} else {
							Log.d(TAG, "没有更多数据");
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/*
	 * 拨打电话
	 */
	private void handCall(CallerInfo item) {
		// Builds a DialReceiver from a call-log entry and hands it to CallManager.dial. The
		// trimmed logged number is always the input number.
		String phoneNumber = item.getPhoneNumber().trim();
		DialReceiver receiver = new DialReceiver();
		receiver.setName(item.getName());
		receiver.setPersonId(item.getPerson_id());
		// An entry with a department is treated as an enterprise contact. It also passes its
		// extension as the short number and its mobile as the normal number, with source "app".
		// Other entries dial as "phone" with an empty department.
		if (!TextUtils.isEmpty(item.getDepart())) {
			receiver.setInputNumber(phoneNumber);
			receiver.setShortNumber(item.getExtNumber());
			receiver.setNormalNumber(item.getMobile());
			receiver.setFrom("app");
			receiver.setDeptName(item.getDepart());
		} else {
			receiver.setInputNumber(phoneNumber);
			receiver.setFrom("phone");
			receiver.setDeptName("");
		}

		CallManager.dial(getActivity(), receiver);

	}

	/*
	 * 发送短信
	 */
	private void handSms(CallerInfo item) {
		// Enterprise entries, meaning those with a department, open the in-app chat; other entries
		// open the system SMS composer.
		String phone = item.getPhoneNumber().trim();
		// groupId prefers the mobile number returned by SqliteUtil.queryMobile and falls back to
		// the logged number when that comes back empty.
		String mobile = SqliteUtil.queryMobile(phone);
		if (!TextUtils.isEmpty(item.getDepart())) {
			Intent inent_im = new Intent(getActivity(),
					ChatRoomActivity.class);
			if (TextUtils.isEmpty(mobile)) {
				inent_im.putExtra("groupId", phone);
			} else {
				inent_im.putExtra("groupId", mobile);
			}
			inent_im.putExtra("voip", item.getExtNumber());
			inent_im.putExtra("depart", item.getDepart());
			inent_im.putExtra("phone", phone);
			inent_im.putExtra("title", item.getName());
			inent_im.putExtra("person_id", item.getPerson_id());
			inent_im.putExtra("special", item.getSpecials());
			inent_im.putExtra("type", 0);
			getActivity().startActivity(inent_im);
		} else {
			// The smsto: URI with ACTION_SENDTO opens a messaging app addressed to the number. If
			// no app handles it, the exception is swallowed and nothing happens.
			Uri msg = Uri.parse("smsto:" + phone);
			Intent intent = new Intent(Intent.ACTION_SENDTO, msg);
			try {
				getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No messaging app is installed.
			}
		}

	}

	/*
	 * 删除记录
	 */
	private void handDelete(CallerInfo item) {
		// Deletes one call-log row in the provider. Matching number, call type, login user, row
		// _id and enterprise all narrow the delete to that row.
		String callLogNumber = item.getPhoneNumber();
		int callType = item.getCallType();
		long _id = item.get_id();
		Log.d(TAG, "handDelete() : callLogNumber=" + callLogNumber);
		// Entries with an empty number are not deleted. calllog itself is not edited here; the row
		// disappears when the call-log observer reloads the list.
		if (!TextUtils.isEmpty(callLogNumber)) {
			String enterprise_id = PreferencesManager.getInstance(getActivity())
					.getLoginInfo("enterprise_id", "");
			getActivity()
					.getContentResolver()
					.delete(CallLogTableMetaData.CONTENT_URI,
							"number=? and call_type=? and login_user_id=? and _id=? and enterprise_id= ? ",
							new String[] { callLogNumber,
									String.valueOf(callType), mLoginUserId,
									String.valueOf(_id), enterprise_id });
		}

	}

	/**
	 * Dispatches every click in the fragment by view id. Dial keys play a tone and inject the key,
	 * the rest handle dialing, the dial-pad toggle, edit mode, the delete-all popup, the host menu
	 * and the empty-search actions.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.one: {
			playTone(ToneGenerator.TONE_DTMF_1);
			keyPressed(KeyEvent.KEYCODE_1);
			return;
		}
		case R.id.two: {
			playTone(ToneGenerator.TONE_DTMF_2);
			keyPressed(KeyEvent.KEYCODE_2);
			return;
		}
		case R.id.three: {
			playTone(ToneGenerator.TONE_DTMF_3);
			keyPressed(KeyEvent.KEYCODE_3);
			return;
		}
		case R.id.four: {
			playTone(ToneGenerator.TONE_DTMF_4);
			keyPressed(KeyEvent.KEYCODE_4);
			return;
		}
		case R.id.five: {
			playTone(ToneGenerator.TONE_DTMF_5);
			keyPressed(KeyEvent.KEYCODE_5);
			return;
		}
		case R.id.six: {
			playTone(ToneGenerator.TONE_DTMF_6);
			keyPressed(KeyEvent.KEYCODE_6);
			return;
		}
		case R.id.seven: {
			playTone(ToneGenerator.TONE_DTMF_7);
			keyPressed(KeyEvent.KEYCODE_7);
			return;
		}
		case R.id.eight: {
			playTone(ToneGenerator.TONE_DTMF_8);
			keyPressed(KeyEvent.KEYCODE_8);
			return;
		}
		case R.id.nine: {
			playTone(ToneGenerator.TONE_DTMF_9);
			keyPressed(KeyEvent.KEYCODE_9);
			return;
		}
		case R.id.star: {
			playTone(ToneGenerator.TONE_DTMF_S);
			keyPressed(KeyEvent.KEYCODE_STAR);
			return;
		}
		case R.id.zero: {
			playTone(ToneGenerator.TONE_DTMF_0);
			keyPressed(KeyEvent.KEYCODE_0);
			return;
		}
		case R.id.pound: {
			playTone(ToneGenerator.TONE_DTMF_P);
			keyPressed(KeyEvent.KEYCODE_POUND);
			return;
		}
		case R.id.dialpad_dial_text:
		case R.id.sdigits: // 搜索输入框的点击事件
		{
			// The tag is true while the pad is showing. Each click flips it, updates the icon,
			// tells the host through setDiapad, and makes the empty-search actions clickable only
			// while the pad is hidden.
			boolean clickedd = (Boolean) mCtrol.getTag();
			if (clickedd) {
				mCtrol.setTag(false);
				mCtrol.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.call_focus),
						null, null);
				mDialPad.setVisibility(View.GONE);
				((HomeActivity) getActivity()).setDiapad(false);
				enableSearchEmpty(true);
			} else {
				mCtrol.setTag(true);
				mCtrol.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.dialpad_click),
						null, null);
				mDialPad.setVisibility(View.VISIBLE);
				((HomeActivity) getActivity()).setDiapad(true);
				enableSearchEmpty(false);
			}
			break;
		}
		// Dials the typed number, enriched from the current search results when they identify the
		// callee.
		case R.id.dialpad_call_image: {

			String number = mDigits.getText().toString().trim();
			// Emergency numbers skip all matching and go straight to CallManager.systemCall. Like
			// the other early exits, this leaves the digits in place.
			if (PhoneNumberUtils.isEmergencyNumber(number)) {
				CallManager.systemCall(getActivity(), number);
				break;
			}
			// With exactly one search hit, that contact is used only when the typed text equals
			// its mobile (spaces removed) or its extension. Several hits go through filterNumber,
			// and none dials the raw number as a plain "phone" call.
			if (contacts != null && contacts.size() > 0) {
				if (contacts.size() == 1) {
					CallerInfo ci = contacts.get(0);
					DialReceiver receiver = new DialReceiver();
					if (TextUtils.equals(number, ci.getPhoneNumber().replace(
							" ", ""))
							|| TextUtils.equals(number, ci.getExtNumber())) {
						receiver.setName(ci.getName());
						receiver.setPersonId(ci.getPerson_id());
						if (TextUtils.isEmpty(ci.getDepart())) {
							receiver.setInputNumber(ci.getPhoneNumber());
							receiver.setNumberType(1);
							receiver.setFrom("phone");
							receiver.setDeptName("");
						} else {
							receiver.setInputNumber(number);
							receiver.setShortNumber(ci.getExtNumber());
							receiver.setNormalNumber(ci.getPhoneNumber());
							// For enterprise contacts, typing the extension selects the short
							// number first (type 0), and typing the mobile selects the normal
							// number (type 1). For example, typed "8012" equal to the extension
							// gives short priority true and type 0.
							if (TextUtils.equals(ci.getExtNumber(), number)) {
								receiver.setCallShortPriority(true);
								receiver.setNumberType(0);
							}

							else if (TextUtils.equals(ci.getPhoneNumber()
									.replace(" ", ""), number)) {
								receiver.setCallShortPriority(false);
								receiver.setNumberType(1);
							} else {
								receiver.setCallShortPriority(true);
								receiver.setNumberType(0);
							}
							receiver.setFrom("app");
							receiver.setDeptName(ci.getDepart());
						}
					} else {
						// A single hit that doesn't exactly match is not used. The call goes out
						// anonymously, with person id -1 and no name.
						receiver.setPersonId(-1);
						receiver.setName("");
						receiver.setInputNumber(number);
						receiver.setNumberType(1);
						receiver.setFrom("phone");
						receiver.setDeptName("");
					}

					CallManager.dial(getActivity(), receiver);
				} else {
					CallManager.dial(getActivity(), filterNumber(number));
				}

			} else {
				DialReceiver receiver = new DialReceiver();
				receiver.setInputNumber(number);
				receiver.setName("");
				receiver.setFrom("phone");
				receiver.setDeptName("");
				receiver.setPersonId(-1);
				CallManager.dial(getActivity(), receiver);
			}
			// After any dial the digits are cleared and the list returns to the call log.
			Editable digits = mDigits.getText();
			if (digits != null) {
				digits.clear();
			}
			initSearch(false);
			break;
		}
		case R.id.dialpad_delete_image: {
			// Injecting KEYCODE_DEL lets the edit text remove the character before the cursor, and
			// the text watcher then updates the search.
			keyPressed(KeyEvent.KEYCODE_DEL);
			return;
		}
		// Cancel runs the same steps as resetState.
		case R.id.calllogs_cancel_delete_allitems_btn: {
			topleftLayout.setVisibility(View.VISIBLE);
			popupWindow.dismiss();
			mEidtModify.setTag(false);
			mEidtModify.setText(getActivity().getString(R.string.edit_calllogs));
			deleteAllTxtview.setVisibility(View.GONE);
			mCallLogAdapter.setEditable(false);
			mCallLogAdapter.notifyDataSetChanged();
			break;
		}
		// Removes every call-log row for this user and enterprise in one delete. The edit button
		// is hidden and the dial pad is shown again; the list empties when the observer reloads
		// it.
		case R.id.calllogs_delete_allitems_btn: {
			topleftLayout.setVisibility(View.VISIBLE);
			String enterprise_id = PreferencesManager.getInstance(getActivity())
					.getLoginInfo("enterprise_id", "");
			getActivity()
					.getContentResolver()
					.delete(CallLogTableMetaData.CONTENT_URI,
							"login_user_id=? and enterprise_id= ?",
							new String[] { mLoginUserId, enterprise_id });
			mEidtModify.setTag(false);
			mEidtModify
					.setText(getActivity().getString(R.string.edit_calllogs));
			mEidtModify.setVisibility(View.GONE);
			mCallLogAdapter.setEditable(false);
			deleteAllTxtview.setVisibility(View.GONE);
			popupWindow.dismiss();
			if (!mDialPad.isShown()) {
				mDialPad.setVisibility(View.VISIBLE);
				((HomeActivity) getActivity()).setCallLogTabClick(false);
			}
			break;
		}
		// Shows the confirmation popup and hides the dial pad if it was open, so the pad does not
		// cover the popup.
		case R.id.backbtn: { //全部清除
				showPop();
			if (mDialPad.isShown()) {

				mDialPad.setVisibility(View.GONE);
				((HomeActivity) getActivity()).setCallLogTabClick(true);

			}
			break;
		}
		// The tag is true while in edit mode. Entering it hides the avatar area and the dial pad
		// and shows delete-all. Leaving it restores them. The adapter is notified either way so
		// rows redraw their edit controls.
		case R.id.detail: { // 编辑状态
			Boolean clicked = (Boolean) mEidtModify.getTag();
			if (clicked) {
				topleftLayout.setVisibility(View.VISIBLE);
				mEidtModify.setTag(false);
				mEidtModify.setText(getActivity().getString(
						R.string.edit_calllogs));
				deleteAllTxtview.setVisibility(View.GONE);
				mCallLogAdapter.setEditable(false);
			} else {
				topleftLayout.setVisibility(View.GONE);
				mEidtModify.setTag(true);
				mEidtModify.setText(getActivity().getString(
						R.string.ok_calllogs));
				deleteAllTxtview.setVisibility(View.VISIBLE);
				if (mDialPad.isShown()) {
					mDialPad.setVisibility(View.GONE);
					((HomeActivity) getActivity()).setCallLogTabClick(true);
				}
				mCallLogAdapter.setEditable(true);
			}
			mCallLogAdapter.notifyDataSetChanged();
			break;
		}
		// Delegates to the host activity that was cast in onAttach.
		case R.id.top_left_layout:
			onTopClickListener.showMore();
			break;
		// The three empty-search actions act on the raw typed text: send SMS, add a new contact,
		// or insert into or edit an existing one.
		case R.id.no_search_result_sms:
			sendSMS(mDigits.getText().toString());
			break;
		case R.id.no_search_result_new:
			addContact(mDigits.getText().toString());
			break;
		case R.id.no_search_result_save:
			updateContact(mDigits.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the first contact in contacts whose mobile (spaces removed), extension or VoIP number
	 * equals the typed number exactly, and builds a DialReceiver from it. With no match it returns
	 * a plain "phone" receiver with person id -1.
	 */
	private DialReceiver filterNumber(String number) {
		DialReceiver receiver = new DialReceiver();
		CallerInfo ci = null;
		for (int i = 0; i < contacts.size(); i++) {
			if (TextUtils.equals(contacts.get(i).getPhoneNumber()
					.replace(" ", ""), number)
					|| TextUtils.equals(contacts.get(i).getExtNumber(), number)
					|| TextUtils.equals(contacts.get(i).getVoipNumber(), number)) {
				ci = contacts.get(i);
				break;
			}
		}
		if (ci != null) {
			receiver.setName(ci.getName());
			receiver.setPersonId(ci.getPerson_id());
			// Contacts from "phone" dial their stored number directly as type 1.
			if (TextUtils.equals("phone", ci.getFrom())) {
				receiver.setInputNumber(ci.getPhoneNumber());
				receiver.setNumberType(1);
				receiver.setFrom("phone");
				receiver.setDeptName("");
			} else {
				// Other contacts leave the input number empty and pass the short and normal
				// numbers. Priority goes to the short number when the extension contains the typed
				// text, to the mobile when only the mobile contains it, and to the short number
				// otherwise.
				receiver.setInputNumber("");
				receiver.setShortNumber(ci.getExtNumber());
				receiver.setNormalNumber(ci.getPhoneNumber());
				if (ci.getExtNumber().contains(number)) {
					receiver.setCallShortPriority(true);
				} else if (ci.getPhoneNumber().replace(" ", "").contains(number)) {
					receiver.setCallShortPriority(false);
				} else {
					receiver.setCallShortPriority(true);
				}
				// The number type is copied only when it is 0 or 1; any other value leaves the
				// receiver's default.
				if (ci.getNumberType() == 1) {
					receiver.setNumberType(1);
				} else if (ci.getNumberType() == 0) {
					receiver.setNumberType(0);
				}
				receiver.setFrom("app");
				receiver.setDeptName(ci.getDepart());
			}
		} else {
			receiver.setInputNumber(number);
			receiver.setName("");
			receiver.setFrom("phone");
			receiver.setDeptName("");
			receiver.setPersonId(-1);
		}
		return receiver;
	}

	/**
	 * Clears the digits, returns to call-log mode and applies the requested visibility to the pad.
	 * The null checks make it skip the views that don't exist yet.
	 */
	public void showDialpad(int visibility) {
		if (mDigits != null) {
			Editable digits = mDigits.getText();
			if (digits != null) {
				digits.clear();
			}
		}
		initSearch(false);
		if (mDialPad != null) {
			mDialPad.setVisibility(visibility);
		}
	}

	/**
	 * Plays the specified tone for TONE_LENGTH_MS milliseconds.
	 */
	void playTone(int tone) {
		// Plays nothing when the DTMF setting is off, when the ringer is silent or vibrate, or
		// when no generator exists. The first two checks happen outside the lock.
		if (!mDTMFToneEnabled) {
			Log.w(TAG, "mDTMFToneEnabled: is false.");
			return;
		}
		// Also do nothing if the phone is in silent or vibrate mode.
		AudioManager audioManager = (AudioManager) getActivity()
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			Log.w(TAG, "playTone: Vibrate.");
			return;
		}
		// The lock keeps onPause from releasing the generator while startTone is running. Starting
		// a tone with a duration stops any tone still playing.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				Log.w(TAG, "playTone: mToneGenerator == null, tone: " + tone);
				return;
			}
			// Start the new tone (will stop any playing tone)
			mToneGenerator.startTone(tone, TONE_LENGTH_MS);
		}
	}

	/**
	 * Only a synthesized ACTION_DOWN is sent, through DigitsEditText.onKeyDown. That edits the
	 * text and fires the TextWatcher callbacks, which drive the search.
	 */
	private void keyPressed(int keyCode) {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		mDigits.onKeyDown(keyCode, event);
	}

	private void initSearch(boolean search) {
		// The flag is set before the adapter swap, so listeners that run afterwards index the
		// matching list. The host is told to hide its stub layout whenever search is off.
		mSearch = search;
		if (getActivity() != null) {
			((HomeActivity) getActivity()).isHideStubLayout(!search);
			// The empty view is cleared before switching, so the previous mode's empty view does
			// not flash against the new adapter.
			mSwipeMenuListView.setEmptyView(null);
			if (search == true) {
				if (mDigits != null) {
					mDigits.setVisibility(View.VISIBLE);
				}
				mDialpadAdditional.setVisibility(View.VISIBLE);
				mSearchEptView.setVisibility(View.VISIBLE);
				mCalllogsTitle.setVisibility(View.GONE);
				mCalllogEptView.setVisibility(View.GONE);
				// The contacts adapter is created once over the shared contacts list and reused on
				// every later switch.
				if (mContactsAdapter == null) {
					mContactsAdapter = new ContactsAdapter(getActivity(),
							contacts);
				}
				mSwipeMenuListView.setAdapter(mContactsAdapter);
				mSwipeMenuListView.setEmptyView(mSearchEptView);
			} else {
				// shw records whether the digits field was showing before it is hidden. The
				// call-log adapter is put back only when search had been visible, so repeated
				// calls in call-log mode don't reset the list.
				boolean shw = false;
				if (mDigits != null) {
					shw = mDigits.isShown();
					mDigits.setVisibility(View.GONE);
				}
				mDialpadAdditional.setVisibility(View.GONE);
				mSearchEptView.setVisibility(View.GONE);
				mCalllogsTitle.setVisibility(View.VISIBLE);
				mCalllogEptView.setVisibility(View.VISIBLE);
				if (mCallLogAdapter == null) {
					mCallLogAdapter = new CallLogAdapter(getActivity(),
							calllog, mSwipeMenuListView);
				}
				if (shw) {
					mSwipeMenuListView.setAdapter(mCallLogAdapter);
				}
				mSwipeMenuListView.setEmptyView(mCalllogEptView);
			}
		}

	}

	/**
	 * Opens a messaging app addressed to the number; a missing app is ignored.
	 */
	private void sendSMS(String number) {
		Uri smsToUri = Uri.parse("smsto:" + number);
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		try {
			startActivity(smsIntent);
		} catch (ActivityNotFoundException e) {
			// No messaging app is installed.
		}
	}

	/**
	 * Opens the contact insert screen with the phone number filled in. It shows a toast, and does
	 * not start anything, when no activity handles the request.
	 */
	private void addContact(String number) {

		Intent it = new Intent(Intent.ACTION_INSERT);
		it.setType("vnd.android.cursor.dir/person");
		it.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		if (!isIntentAvailable(it)) {
			Toast.makeText(getActivity(), R.string.add_contract_err,
					Toast.LENGTH_LONG).show();
		} else {
			startActivity(it);
		}

	}

	/**
	 * MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which startActivity
	 * needs for an implicit intent.
	 */
	private boolean isIntentAvailable(Intent intent) {
		final PackageManager packageManager = getActivity()
				.getPackageManager();
		List<ResolveInfo> list = packageManager
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Each setType call replaces the previous type, so the intent ends up with the raw_contact
	 * item type. The number is filled in as a work phone.
	 */
	private void updateContact(String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType("vnd.android.cursor.item/person");
		intent.setType("vnd.android.cursor.item/contact");
		intent.setType("vnd.android.cursor.item/raw_contact");
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
				Phone.TYPE_WORK);
		startActivity(intent);
	}

	/**
	 * Long-pressing 0 enters '+'. Long-pressing delete clears all digits and resets the key's
	 * pressed state. A long press on the digits field shows the cursor and returns false so the
	 * default long-press handling still runs.
	 */
	@Override
	public boolean onLongClick(View view) {
		Editable digits = mDigits.getText();
		switch (view.getId()) {
		case R.id.zero: {
			keyPressed(KeyEvent.KEYCODE_PLUS);
			return true;
		}
		case R.id.dialpad_delete_image: {
			if (digits != null) {
				digits.clear();
			}
			mDelete.setPressed(false);
			return true;
		}
		case R.id.sdigits:
			mDigits.setCursorVisible(true);
			return false;
		}
		return false;
	}

	// 监听文字变化
	@Override
	public void beforeTextChanged(CharSequence input, int start, int count,
			int after) {
		// Records whether the text was empty before this edit.
		mWasEmptyBeforeTextChange = TextUtils.isEmpty(input);
	}

	@Override
	public void onTextChanged(CharSequence input, int start, int before,
			int count) {
		// Redraws the options menu only when the text crosses between empty and non-empty, such as
		// "" to "1" or "1" to "".
		if (mWasEmptyBeforeTextChange != TextUtils.isEmpty(input)) {
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void afterTextChanged(Editable input) {
		// Runs on every edit. Empty text returns to the call log. Other text enters search mode
		// and filters the ContactsAdapter with the trimmed input.
		enableSearchEmpty(false);
		if (isDigitsEmpty()) {
			Log.d(TAG, "empty not to startSearch(user)...");
			initSearch(false);
		} else {
			// initSearch(true) must run before the filter call, because it creates
			// mContactsAdapter the first time.
			initSearch(true);
			String conditions = input.toString().trim();
			String enterprise_id = PreferencesManager
					.getInstance(getActivity()).getLoginInfo("enterprise_id",
							null);
			Log.d(TAG, "startSearch(user)...");

			mContactsAdapter.getFilter().filter(conditions.toString(),
					new Filter.FilterListener() {

						@Override
						public void onFilterComplete(int count) {
							// On each completed filter the paging restarts. The adapter's full
							// filtered data is copied into tmpContacts and page 1 is rebuilt from
							// it.
							pagenum = 1;
							tmpContacts.clear();
							tmpContacts.addAll(mContactsAdapter.getDataArrayList());
							computePages(pagenum);
						}
					});
		}

	}

	/**
	 * Turns clickability and focus of the three empty-search actions on or off together.
	 */
	private void enableSearchEmpty(boolean enable) {
		mEmptySms.setFocusable(enable);
		mEmptySms.setClickable(enable);
		mEmptyNew.setFocusable(enable);
		mEmptyNew.setClickable(enable);
		mEmptySave.setFocusable(enable);
		mEmptySave.setClickable(enable);
	}

	private boolean isDigitsEmpty() {
		return mDigits.length() == 0;

	}

	/**
	 * Runs every content query off the main thread. AsyncQueryHandler delivers onQueryComplete on
	 * the looper of the thread that created the handler, so the UI updates below run there.
	 */
	private class QueryHandler extends AsyncQueryHandler {

		private ContentResolver vcr;

		public QueryHandler(ContentResolver cr) {
			super(cr);
			vcr = cr;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Each branch closes its own cursor in a finally block. Updates started with
			// UPDATE_CLOUDPHONE_CALLLOGS complete through onUpdateComplete, so they never come
			// back into this switch.
			super.onQueryComplete(token, cookie, cursor);
			switch (token) {
			// Reconciles call-log entries from "app" against the newest contact-view row. Entries
			// whose person id equals that row's contact_id get their name, department or link
			// corrected in the provider.
			case UPDATE_CLOUDPHONE_CALLLOGS:
				Log.d(TAG, "UPDATE_CLOUDPHONE_CALLLOGS");
				if (cursor != null) {
					try {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							int usre_id = cursor.getInt(cursor
									.getColumnIndex("contact_id"));
							String state = cursor.getString(cursor
									.getColumnIndex("state"));
							String user_name = cursor.getString(cursor
									.getColumnIndex("display_name"));

							String ext_num = cursor.getString(cursor
									.getColumnIndex("ext_number"));

							String deptName = cursor.getString(cursor
									.getColumnIndex("department_name"));
							String mobile = cursor.getString(cursor
									.getColumnIndex("mobile_phone"));

							for (int i = 0; i < calllog.size(); i++) {
								CallerInfo callerInfo = calllog.get(i);
								if (TextUtils.isEmpty(callerInfo.getFrom())) {
									continue;
								}
								if (!callerInfo.getFrom().equals("app")) {
									continue;
								}
								if (usre_id == callerInfo.getPerson_id()) {
									ContentValues val = new ContentValues();
									boolean change = false;
									// A row whose state is "2" unlinks every matching entry: name
									// and department are cleared and person_id is set to -1.
									if (TextUtils.equals(state,
											String.valueOf(2))) {// 已经删除了
										val.put("name", "");
										val.put("depart", "");
										val.put("person_id", -1);
										change = true;
									} else {
										// Entries of type 0 logged the extension. A blank
										// extension, or one that no longer equals the logged
										// number, unlinks the entry. An equal extension with a
										// changed name or department rewrites name, department and
										// number.
										if (callerInfo.getNumberType() == 0) {
											if (TextUtils.isEmpty(ext_num)) {
												val.put("name", "");
												val.put("depart", "");
												val.put("person_id", -1);
												change = true;
											} else {
												if (TextUtils
														.equals(deptName,
																callerInfo
																		.getDepart())
														&& TextUtils
																.equals(user_name,
																		callerInfo
																				.getName())
														&& TextUtils
																.equals(ext_num,
																		callerInfo
																				.getPhoneNumber())) {
												} else {
													if (!TextUtils.equals(
															ext_num,
															callerInfo
																	.getPhoneNumber())) {
														change = true;
														val.put("depart", "");
														val.put("name", "");
														val.put("person_id", -1);
													} else {
														change = true;
														val.put("depart",
																deptName);
														val.put("name",
																user_name);
														val.put("number",
																ext_num);
													}
												}
											}
										} else {
											// Entries of other types have only their name and
											// department refreshed when either differs.
											if (TextUtils
													.equals(deptName,
															callerInfo
																	.getDepart())
													&& TextUtils
															.equals(user_name,
																	callerInfo
																			.getName())) {
											} else {

												change = true;
												val.put("depart", deptName);
												val.put("name", user_name);
											}
										}
									}
									String enterprise_id = PreferencesManager
											.getInstance(getActivity())
											.getLoginInfo("enterprise_id", "");
									// The update targets rows matching user, person id, "app",
									// number and enterprise. The login id is read fresh from
									// preferences here.
									if (change) {
										mQueryHandler
												.startUpdate(
														UPDATE_CLOUDPHONE_CALLLOGS,
														null,
														CallLogTableMetaData.CONTENT_URI,
														val,
														"login_user_id= ? and person_id = ? and come_from_type = ? and number= ? and enterprise_id= ?",
														new String[] {
																PreferencesManager
																		.getInstance(
																				getActivity())
																		.getLoginInfo(
																				"login_User_Id",
																				""),
																String.valueOf(callerInfo
																		.getPerson_id()),
																"app",
																callerInfo
																		.getPhoneNumber(),
																enterprise_id });
									}
								}
							}

							Log.d(TAG, "qiyou contact change ---extnum="
									+ ext_num);
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				break;
			// Rebuilds calllog from the provider in call_date DESC order. Results that arrive
			// after the fragment has detached are ignored.
			case CALLLOGS_CLOUD:
				Log.d(TAG, "CALLLOGS_CLOUD");
				if (getActivity() != null) {
					if (cursor != null) {
						try {
							// Cleared in place so CallLogAdapter keeps the same list reference.
							calllog.clear();
							if (cursor.getCount() > 0) {
								while (cursor.moveToNext()) {
									CallerInfo callerInfo = new CallerInfo();
									callerInfo.setName(cursor.getString(cursor
											.getColumnIndex("name")));

									callerInfo.setDepart(cursor.getString(cursor
											.getColumnIndex("depart")));
									callerInfo
											.setPhoneNumber(cursor.getString(cursor
													.getColumnIndex("number")));

									callerInfo.setCallType(cursor.getInt(cursor
											.getColumnIndex("call_type")));

									callerInfo.setDate(cursor.getString(cursor
											.getColumnIndex("call_date")));

									callerInfo
											.setDuration(cursor.getInt(cursor
													.getColumnIndex("duration")));
									callerInfo.setPerson_id(cursor.getInt(cursor
											.getColumnIndex("person_id")));
									callerInfo.set_id(cursor.getLong(cursor
											.getColumnIndex("_id")));
									callerInfo.setFrom(cursor.getString(cursor
											.getColumnIndex("come_from_type")));
									callerInfo.setNumberType(cursor.getInt(cursor
											.getColumnIndex("number_type")));
									calllog.add(callerInfo);
								}
							}
							// With entries present, the edit button is shown and keeps its current
							// mode. With none, edit mode is left, delete-all is hidden and the
							// avatar area is restored and reloaded.
							if (calllog.size() > 0) {
								mEidtModify.setVisibility(View.VISIBLE);
								Boolean clicked = (Boolean) mEidtModify
										.getTag();
								if (clicked) {

									mEidtModify.setTag(true);
									mEidtModify.setText(getActivity().getString(
											R.string.ok_calllogs));
								} else {

									mEidtModify.setTag(false);
									mEidtModify.setText(getActivity().getString(
											R.string.edit_calllogs));
								}
							} else {
								mEidtModify.setTag(false);
								mEidtModify.setText(getActivity().getString(
										R.string.edit_calllogs));
								mEidtModify.setVisibility(View.GONE);
								deleteAllTxtview.setVisibility(View.GONE);
								mCallLogAdapter.setEditable(false);
								topleftLayout.setVisibility(View.VISIBLE);
								if (LoginUserUtil.getLoginUser(getActivity()) != null) {
									String photo = null;
									if (!TextUtils.isEmpty(LoginUserUtil.getLoginUser(getActivity()).getUser_localPath())) {
										photo = "file://"
												+ LoginUserUtil.getLoginUser(getActivity()).getUser_localPath();

									} else {
										photo = LoginUserUtil.getLoginUser(getActivity())
												.getUser_photourl();
									}
									if (!TextUtils.isEmpty(photo)) {
										ImageLoader.getInstance().displayImageWithoutSize(photo,
												circleImageView, CPApplication.rectOptions, null, null);
									}
								}
							}

							mCallLogAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}

						}
					}
				}
				break;
			// Stores the is_vnet column in login_info as "0" or "1". Any other value, including
			// null, is saved as "0".
			case UPDATE_LOGINUSER:
				Log.d(TAG, "UPDATE_LOGINUSER");
				if (cursor != null) {
					try {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							String vnet = cursor.getString(cursor
									.getColumnIndex("is_vnet"));
							if (!"0".equals(vnet) && !"1".equals(vnet)) {
								vnet = "0";
							}
							PreferencesManager.getInstance(getActivity())
									.putString("login_info", "isvnet", vnet);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				break;
			// Finds the contacts updated recently and queries the phone rows of each one, matched
			// by both id and display name.
			case QUERY_SYSTEM_CONTACTS:
				Log.d(TAG, "QUERY_SYSTEM_CONTACTS");
				if (cursor != null) {
					try {
						while (cursor.moveToNext()) {
							String timeStampStr = cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
							// A contact is kept when its stamp exceeds currentTimeStamp - 5000.
							// For example, with currentTimeStamp 1000000 a stamp of 996500
							// qualifies and 990000 does not. A missing stamp makes parseLong
							// throw, which the catch absorbs and which ends the scan.
							long timeStamp = Long
									.parseLong(timeStampStr);
							// only contacts updated shortly before the change notification
							if (timeStamp > (currentTimeStamp - 5000)) {

								String contactName = cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
								String id = cursor.getString(cursor
										.getColumnIndex(ContactsContract.Contacts._ID));
								mQueryHandler
										.startQuery(
												QUERY_SYSTEM_CONTACTS_PHONE_NUMBER,
												null,
												ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
												null,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID
														+ "=?"
														+ " and "
														+ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
														+ "=?",
												new String[] { id,
														contactName }, null);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				break;
			// Used below API 18, where every phone row is grouped by contact id into user_phones
			// and checked against each call-log entry linked to that id.
			case QUERY_SYSTEM_CONTACTS_PHONE_NOTIN:
				Log.d(TAG, "QUERY_SYSTEM_CONTACTS_PHONE_NOTIN:");
				String login_user_id_notin = PreferencesManager.getInstance(
						getActivity()).getLoginInfo(
						"login_User_Id", "");
				if (cursor != null) {
					String login_user_id = login_user_id_notin;
					try {
						if (cursor.getCount() > 0) {
							// user_phones is rebuilt from scratch, and numbers are compared with
							// spaces removed.
							user_phones.clear();
							while (cursor.moveToNext()) {
								String tempName = cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
								String tempNumber = cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

								int user_id = cursor
										.getInt(cursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

								CallerInfo callerInfo = new CallerInfo();
								callerInfo.setPerson_id(user_id);
								callerInfo.setPhoneNumber(tempNumber);
								callerInfo.setName(tempName);
								if (!user_phones.containsKey(user_id)) {
									ArrayList<CallerInfo> phones = new ArrayList<CallerInfo>();
									phones.add(callerInfo);
									user_phones.put(user_id, phones);
								} else {
									ArrayList<CallerInfo> childPhones = user_phones
											.get(user_id);
									childPhones.add(callerInfo);
								}
							}
							Iterator iter = user_phones.entrySet().iterator();
							while (iter.hasNext()) {
								@SuppressWarnings("rawtypes")
								Map.Entry entry = (Map.Entry) iter.next();
								int key = ((Integer) entry.getKey()).intValue();
								for (CallerInfo callerinfo : calllog) {
									if (key == callerinfo.getPerson_id()) {
										@SuppressWarnings("unchecked")
										ArrayList<CallerInfo> value = (ArrayList<CallerInfo>) entry
												.getValue();

										if (value != null) {
											boolean hasPhone = false;
											for (int i = 0; i < value.size(); i++) {
												// A number match with a different name renames every
												// "phone" row of that person. When no number of the
												// contact matches, only the rows with that logged
												// number are unlinked.
												if (value.get(i)
														.getPhoneNumber()
														.replace(" ", "")
														.equals(callerinfo
																.getPhoneNumber()
																.replace(" ",
																		""))) {
													hasPhone = true;
													if (!TextUtils
															.equals(value
																	.get(i)
																	.getName(),
																	callerinfo
																			.getName())) {
														Log.d(TAG,
																"QUERY_SYSTEM_CONTACTS_PHONE_NOTIN:changedName="
																		+ value.get(
																				i)
																				.getName()
																		+ "----number="
																		+ callerinfo
																				.getPhoneNumber());
														ContentValues val = new ContentValues();
														val.put("name",
																value.get(i)
																		.getName());
														String enterprise_id = PreferencesManager
																.getInstance(
																		getActivity())
																.getLoginInfo(
																		"enterprise_id",
																		"");
														mQueryHandler
																.startUpdate(
																		UPDATE_CLOUDPHONE_CALLLOGS,
																		null,
																		CallLogTableMetaData.CONTENT_URI,
																		val,
																		"person_id = ? and come_from_type = ? and login_user_id= ? and enterprise_id= ?",
																		new String[] {
																				String.valueOf(key),
																				"phone",
																				login_user_id,
																				enterprise_id });
													}
												}
											}
											if (!hasPhone) {
												ContentValues val = new ContentValues();
												val.put("name", "");
												val.put("person_id", -1);
												Log.d(TAG,
														"QUERY_SYSTEM_CONTACTS_PHONE_NOTIN:changedName=号码改变 ="
																+ callerinfo
																		.getPhoneNumber());
												String enterprise_id = PreferencesManager
														.getInstance(
																getActivity())
														.getLoginInfo(
																"enterprise_id",
																"");
												mQueryHandler
														.startUpdate(
																UPDATE_CLOUDPHONE_CALLLOGS,
																null,
																CallLogTableMetaData.CONTENT_URI,
																val,
																"person_id = ? and come_from_type = ? and login_user_id= ? and number = ? and enterprise_id=?",
																new String[] {
																		String.valueOf(key),
																		"phone",
																		login_user_id,
																		callerinfo
																				.getPhoneNumber(),
																		enterprise_id });
											}
										}
									}
								}
							}
							// The updates change the provider, not calllog, so the visible names
							// change after the observer's reload.
							mCallLogAdapter.notifyDataSetChanged();
						} else {// 查询到结果了，但是为空，也应该清空
							// An empty phone table unlinks every "phone" entry of this user and
							// enterprise.
							ContentValues val = new ContentValues();
							val.put("name", "");
							val.put("person_id", -1);
							String enterprise_id = PreferencesManager
									.getInstance(getActivity()).getLoginInfo(
											"enterprise_id", "");
							mQueryHandler
									.startUpdate(
											UPDATE_CLOUDPHONE_CALLLOGS,
											null,
											CallLogTableMetaData.CONTENT_URI,
											val,
											"come_from_type = ? and login_user_id= ? and enterprise_id= ? ",
											new String[] {
													"phone",
													login_user_id,
													enterprise_id });
						}
					} catch (Exception e) {
						Log.d(TAG, "error code");
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}

					}
				}
				break;
			// Handles the phone rows of one recently updated contact with the same
			// rename-or-unlink rules as the pre-18 path.
			case QUERY_SYSTEM_CONTACTS_PHONE_NUMBER:
				Log.d(TAG, "QUERY_SYSTEM_CONTACTS_PHONE_NUMBER:");
				if (cursor != null) {
					String login_user_id = PreferencesManager.getInstance(
							getActivity()).getLoginInfo(
							"login_User_Id", "");
					try {
						// With an empty result user_phones is not cleared, and the loop below runs
						// over its previous contents.
						if (cursor.getCount() > 0) {
							user_phones.clear();
							while (cursor.moveToNext()) {
								String contactName = cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
								// Numbers are stored with spaces removed. isSamePhoneNumber strips
								// spaces from both sides again before comparing.
								String data = cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
										.replaceAll(" ", "");
								int contact_id = cursor
										.getInt(cursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
								CallerInfo callerInfo = new CallerInfo();
								callerInfo.setPerson_id(contact_id);
								callerInfo.setPhoneNumber(data);
								callerInfo.setName(contactName);
								if (!user_phones.containsKey(contact_id)) {
									ArrayList<CallerInfo> phones = new ArrayList<CallerInfo>();
									phones.add(callerInfo);
									user_phones.put(contact_id, phones);
								} else {
									ArrayList<CallerInfo> childPhones = user_phones
											.get(contact_id);
									childPhones.add(callerInfo);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}

					}
					Iterator iter = user_phones.entrySet().iterator();
					while (iter.hasNext()) {
						@SuppressWarnings("rawtypes")
						Map.Entry entry = (Map.Entry) iter.next();
						int key = ((Integer) entry.getKey()).intValue();
						for (CallerInfo callerinfo : calllog) {
							if (key == callerinfo.getPerson_id()) {
								@SuppressWarnings("unchecked")
								ArrayList<CallerInfo> value = (ArrayList<CallerInfo>) entry
										.getValue();
								if (value != null) {
									boolean hasPhone = false;
									for (int i = 0; i < value.size(); i++) {
										if (isSamePhoneNumber(value.get(i)
												.getPhoneNumber(), callerinfo
												.getPhoneNumber())) {
											hasPhone = true;
											if (!TextUtils.equals(value.get(i)
													.getName(), callerinfo
													.getName())) {
												Log.d(TAG,
														"QUERY_SYSTEM_CONTACTS_PHONE_NUMBER:changedName="
																+ value.get(i)
																		.getName()
																+ "----number="
																+ callerinfo
																		.getPhoneNumber());
												ContentValues val = new ContentValues();
												val.put("name",
														value.get(i).getName());
												String enterprise_id = PreferencesManager
														.getInstance(
																getActivity())
														.getLoginInfo(
																"enterprise_id",
																"");
												mQueryHandler
														.startUpdate(
																UPDATE_CLOUDPHONE_CALLLOGS,
																null,
																CallLogTableMetaData.CONTENT_URI,
																val,
																"person_id = ? and come_from_type = ? and login_user_id= ? and enterprise_id= ?",
																new String[] {
																		String.valueOf(key),
																		"phone",
																		login_user_id,
																		enterprise_id });
											}
										}
									}
									if (!hasPhone) {
										ContentValues val = new ContentValues();
										val.put("name", "");
										val.put("person_id", -1);
										Log.d(TAG,
												"QUERY_SYSTEM_CONTACTS_PHONE_NUMBER:changedName=号码改变 ="
														+ callerinfo
																.getPhoneNumber());
										String enterprise_id = PreferencesManager
												.getInstance(getActivity())
												.getLoginInfo("enterprise_id",
														"");
										mQueryHandler
												.startUpdate(
														UPDATE_CLOUDPHONE_CALLLOGS,
														null,
														CallLogTableMetaData.CONTENT_URI,
														val,
														"person_id = ? and come_from_type = ? and login_user_id= ? and number = ? and enterprise_id= ? ",
														new String[] {
																String.valueOf(key),
																"phone",
																login_user_id,
																callerinfo
																		.getPhoneNumber(),
																enterprise_id });
									}
								}
							}
						}
					}
					// calllog is not changed in memory here; the visible names change after the
					// observer's reload.
					mCallLogAdapter.notifyDataSetChanged();
				}
				break;

			case QUERY_SYSTEM_CONTACTS_DELETED: // 删除联系人时
				Log.d(TAG, "QUERY_SYSTEM_CONTACTS_DELETED:");
				if (cursor != null) {
					try {
						if (cursor.getCount() > 0) {
							while (cursor.moveToNext()) {
								long delete_person_id = cursor.getLong(cursor
										.getColumnIndex(ContactsContract.DeletedContacts.CONTACT_ID));
								// Checks only entries from "phone" whose person id matches a
								// deleted contact id.
								for (CallerInfo cif : calllog) {
									if (TextUtils.equals(cif.getFrom(),
											"phone")) {
										if (delete_person_id == cif
												.getPerson_id()) {
											String number = cif
													.getPhoneNumber();
											int person_id = cif.getPerson_id();
											Cursor cc;
											// A synchronous query checks whether any phone rows
											// remain for that person. On the single brand named in
											// Build.BRAND it selects on contact_id and data1.
											// Elsewhere it uses the phone filter URI with the
											// person id as filter text.
											if (Build.BRAND.equals("Meizu")) {
												cc = getActivity().getContentResolver()
														.query(Phone.CONTENT_URI,
																null,"contact_id = ? and data1 = ? ",
																new String[]{String.valueOf(person_id),number},
																null);
										    } else {
										    	Uri baseUri = Uri.withAppendedPath(
														ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
														Uri.encode(String.valueOf(person_id)));
										        cc = getActivity().getContentResolver().query(baseUri,
										                null, null, null, null);
										    }
											if (cc != null) {
												try {
													// No remaining rows means the link is gone. The
													// in-memory entry is renamed as well, so
													// notifyDataSetChanged shows the change before the
													// observer reloads.
													if (cc.getCount() == 0) {
														Log.d(TAG,
																"QUERY_SYSTEM_CONTACTS_DELETED: 删除的人id="
																		+ delete_person_id
																		+ "--name="
																		+ cif.getName());
														ContentValues val = new ContentValues();
														// the service hotline keeps a fixed display name
														if (!number
																.replace(
																		" ",
																		"")
																.equals("4000000000")) {
															// Only the other numbers get person_id -1. The fixed
															// number checked above gets the gov_tel_name string
															// and keeps its person id.
															cif.setName("");
															val.put("name",
																	"");
															val.put("person_id",
																	-1);
														}else{
															cif.setName(getString(R.string.gov_tel_name));
															val.put("name", getString(R.string.gov_tel_name));
														}
														String login_user_id = PreferencesManager
																.getInstance(
																		getActivity())
																.getLoginInfo(
																		"login_User_Id",
																		"");
														String enterprise_id = PreferencesManager
																.getInstance(
																		getActivity())
																.getLoginInfo(
																		"enterprise_id",
																		"");
														// The update covers every "phone" row of that person
														// for this user and enterprise, not just the checked
														// number.
														mQueryHandler
																.startUpdate(
																		UPDATE_CLOUDPHONE_CALLLOGS,
																		null,
																		CallLogTableMetaData.CONTENT_URI,
																		val,
																		"person_id = ? and come_from_type = ? and login_user_id= ? and enterprise_id= ? ",
																		new String[] {
																				String.valueOf(person_id),
																				"phone",
																				login_user_id,
																				enterprise_id });
													}
												}catch (Exception e) {
													e.printStackTrace();
												}finally{
													if (cc != null) {
														cc.close();
													}
												}
											}
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}

					}
					mCallLogAdapter.notifyDataSetChanged();
				}
				break;
			// Builds the search results from an enterprise contact query and hides the keyboard
			// first.
			case SEARCH_CONTACTS:
				Log.d(TAG, " SEARCH_CONTACTS");
				MethodUtil.hideSoftInput(getActivity(), mDigits);
				if (cursor != null) {
					try {
						// Results and paging restart on every such query.
						tmpContacts.clear();
						pagenum = 1;
						if (cursor.getCount() > 0) {
							while (cursor.moveToNext()) {
								int statee = cursor
										.getInt(cursor
												.getColumnIndex("state"));
								// Rows whose state is 2 are never included.
								if (statee != 2) {
									CallerInfo callerInfo = new CallerInfo();
									String vFlag = cursor
											.getString(cursor
													.getColumnIndex("is_vnet"));
									// is_vnet values other than "0" and "1" become 0, so parseInt
									// never sees an unexpected string.
									if (!TextUtils.equals("0", vFlag)
											&& !TextUtils.equals("1", vFlag)) {
										vFlag = "0";
									}
									callerInfo.setIsVnet(Integer
											.parseInt(vFlag));
									String name = cursor
											.getString(cursor
													.getColumnIndex("display_name"));
									callerInfo.setName(name);
									String mobile = cursor
											.getString(cursor
													.getColumnIndex("mobile_phone"));
									callerInfo.setPhoneNumber(mobile);
									String extNum = cursor
											.getString(cursor
													.getColumnIndex("ext_number"));
									callerInfo.setExtNumber(extNum);
									String deptNamee = cursor
											.getString(cursor
													.getColumnIndex("department_name"));
									callerInfo.setDepart(deptNamee);
									int person_id = cursor
											.getInt(cursor
													.getColumnIndex("contact_id"));
									callerInfo.setPerson_id(person_id);
									callerInfo.setInputNumber(mDigits
											.getText().toString());
									callerInfo
											.setVoipNumber(cursor
													.getString(cursor
															.getColumnIndex("voip_accounts")));
									callerInfo
											.setSpecials(cursor
													.getString(cursor
															.getColumnIndex("specials")));
									
									callerInfo.setFixed_line(cursor
											.getString(cursor
													.getColumnIndex("phone")));
									String content = mDigits.getText()
											.toString().trim();
									// A contact is included when its extension, VoIP number or
									// fixed line contains the typed text.
									if (callerInfo.getExtNumber()
											.contains(content)
											|| callerInfo.getVoipNumber()
													.contains(content)||callerInfo.getFixed_line()
													.contains(content)) {
										tmpContacts.add(callerInfo);
									} else if (mobile.contains(content)) {
										// Otherwise a match on the mobile number includes it. For
										// a specials "1" contact it counts only when
										// NumberUtil.isNumber rejects the typed text.
										if(!TextUtils.equals(callerInfo.getSpecials(), String
												.valueOf(1))){

											tmpContacts.add(callerInfo);
										}else{
											if(!NumberUtil.isNumber(mDigits
													.getText().toString().trim())){
												tmpContacts.add(callerInfo);
											}
											
										}
										
									}
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					
					// Shows page 1 of the rebuilt results.
					computePages(pagenum);
				}
				break;	
			default:
				break;
			}
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only login_User_Id is tracked. Other keys, including enterprise_id, are read fresh from
		// preferences when needed.
		if ("login_User_Id".equals(key)) {
			mLoginUserId = sharedPreferences.getString(
					"login_User_Id", "");
		}
	}

	/**
	 * Fills contacts, the ContactsAdapter's list, from tmpContacts.
	 */
	private void computePages(int pageNo) {
		// Page 1 always starts from an empty list, so an empty result set clears the display.
		if (pageNo == 1) {
			contacts.clear();
		}
		if (tmpContacts.size() > PAGE_COUNT) {
			// Appends the 0-based slice from (pageNo - 1) * 100 to that value + 99, clamped to the
			// end. For example, with 250 results page 3 covers 200 to 249, and page 4 starts at
			// 300 and adds nothing.
			int firstIndex = (pageNo - 1) * PAGE_COUNT;
			int lastIndex = firstIndex + PAGE_COUNT - 1;
			if (lastIndex >= tmpContacts.size()) {
				lastIndex = tmpContacts.size() - 1;
			}
			for (int i = firstIndex; i <= lastIndex; i++) {
				contacts.add(tmpContacts.get(i));
			}

		} else if (tmpContacts.size() != 0) {
			// A result set of 1 to 100 rows replaces contacts entirely.
			contacts.clear();
			contacts.addAll(tmpContacts);
		}
		mContactsAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns false when either number is null or empty. Otherwise it compares with spaces
	 * removed, so "138 0000" and "1380000" count as the same.
	 */
	private boolean isSamePhoneNumber(String formerNum, String latterNum) {
		boolean res = false;
		if (!TextUtils.isEmpty(formerNum) && !TextUtils.isEmpty(latterNum)) {
			String oldNum = formerNum.replace(" ", "");
			String newNum = latterNum.replace(" ", "");
			res = oldNum.equals(newNum);
		}
		return res;
	}
	/**
	 * Hides the soft keyboard for the digits field whenever the system asks to close system
	 * dialogs.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MethodUtil.hideSoftInput(getActivity(),
					mDigits);
		}
	};
	
}
