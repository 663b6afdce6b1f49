/*
 * Shows the signed-in user's conference records from the ConferenceData provider in a swipe-menu
 * list with pull-to-refresh and a load-more footer, split into two tabs chosen by mIndex. getData
 * starts an asynchronous query through QueryHandler, and onQueryComplete rebuilds totalItems,
 * which the adapter reads directly. A ContentObserver re-runs the query whenever the provider
 * changes, and MeetingHandle turns refresh and access-number messages into HTTP reloads, spinner
 * updates and contact writes. The refreshMeetingStatus runnable runs on Utilities.dbQueue; it
 * registers the host with ConferenceDriverEngine and stores what the engine reports. Registrations
 * made in onCreateView are undone in onDestroyView.
 */
package com.ixbenex.cloudphone.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elravo.conferencedriver.ConferenceDriverEngine;
import com.elravo.conferencedriver.ConferenceHost;
import com.elravo.conferencedriver.handler.IConferenceCapacityCompletionHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.EditConference;
import com.ixbenex.cloudphone.activity.MeetingActivity;
import com.ixbenex.cloudphone.activity.MeetingDetailActivity;
import com.ixbenex.cloudphone.adapter.MeetingListAdapter;
import com.ixbenex.cloudphone.contentprovider.ConferenceData;
import com.ixbenex.cloudphone.meeting.core.MeetHttpRequest;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.MeetingRecordItem;
import com.ixbenex.cloudphone.myInterface.OnTopClickListener;
import com.ixbenex.cloudphone.util.LoginUserUtil;
import com.ixbenex.cloudphone.util.ScreenUtils;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.util.VeDate;
import com.ixbenex.cloudphone.view.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class MeetingFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String TAG = MeetingFragment.class.getSimpleName();
	private SwipeMenuListView lv_meeting = null;
	private TextView empty_list_view = null;
	/**
	 * Backs the adapter by reference. onQueryComplete replaces its contents wholesale, and
	 * swipe-delete removes single entries from it, so a notifyDataSetChanged must follow each
	 * change.
	 */
	private ArrayList<MeetingRecordItem> totalItems = null;
	/**
	 * Scratch list that onQueryComplete fills before copying it into totalItems; the size
	 * comparison between the two is how the code detects that load-more found nothing new.
	 */
	private ArrayList<MeetingRecordItem> localItems = null;
	private MeetingListAdapter adapter = null;
	/**
	 * Created before conferenceObsever because field initializers run in textual order, and the
	 * observer is built with this handler.
	 */
	private MeetingHandle hand = new MeetingHandle(this);
	private QueryHandler queryHandler = null;

	private View loadMoreView;
	private TextView loadMoreButton;
	/**
	 * Set by loadMoreData and cleared when the query completes. It stops a second load-more from
	 * starting while one is running, and it limits the "no more records" toast to load-more
	 * queries.
	 */
	private boolean loading = false;
	/**
	 * Adapter position of the last visible row, footer included, kept by onScroll and compared
	 * with the footer position in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	private ProgressBar loadMoreProgressBar;
	private SwipeRefreshLayout mSwipeLayout;
	private PopupWindow popupWindow;
	private TextView title;
	private ViewGroup titlelayout;
	private Button meeting_delete_allitems_btn;
	private Button meeting_cancel_delete_allitems_btn;

	/**
	 * Token passed to startQuery and matched in onQueryComplete.
	 */
	private static final int QUERY_MORE_RECORD = 10;

	/**
	 * Number of 10-row pages shown. onQueryComplete keeps only the first page * 10 rows of the
	 * query result.
	 */
	private int page = 1;

	private TextView backbtn;
	private TextView newOrEditMeet;
	private ViewGroup topleftLayout;
	public CircleImageView circleImageView;
	/**
	 * Selects the tab: 0 queries state < 3 in ascending order, and 1 queries state > 2 in
	 * descending order. It also decides whether the swipe DEL item is shown and what the detail
	 * button does.
	 */
	private int mIndex = 0;
	/**
	 * True outside edit mode. While false, the adapter shows delete images, and clicks on records
	 * in states other than 2 open nothing.
	 */
	private boolean isEditable = true;
	private Button metting_img_btn;
	private Button metting_histroy_btn;

	LocalBroadcastManager lbm;

	/**
	 * Stays 0 unless the device has a navigation bar. showPop uses it as the popup's y offset so
	 * the popup sits above the bar.
	 */
	private int navigationBarHeight = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			onTopClickListener = (OnTopClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement OnTopClickListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_meeting, container, false);
		initWidget(view);
		getData();
		queryHasMeetingIn();
		initPopWindow();
		// The second argument is true, so changes reported on URIs below the conference URI also
		// trigger a re-query.
		getActivity().getContentResolver().registerContentObserver(ConferenceData.ConferenceMetaData.CONTENT_URI, true,
				conferenceObsever);
		// Subscribes hand to message 902, whose payload is an AsyncResult carrying the conference
		// access number.
		HandlerManager.getInstance().registerHandler(hand, 902, null);
		// Name given to the system contact that holds the access number: the application label
		// followed by a fixed suffix.
		app_meet_name = getResources().getString(getActivity().getApplicationInfo().labelRes) + "电话会议";
		loginUserId = PreferencesManager.getInstance(getActivity()).getLoginInfo("login_User_Id", "");
		factorynum = PreferencesManager.getInstance(getActivity()).getLoginInfo("factory_num", "");
		login_account = PreferencesManager.getInstance(getActivity()).getLoginInfo("login_account", "");

		// Registers the host with the conference engine off the main thread; the engine's
		// callbacks store capacity, charge type and access number.
		Utilities.dbQueue.postRunnable(refreshMeetingStatus);
		lbm = LocalBroadcastManager.getInstance(getActivity());

		// Collects the ids of cancelled meetings broadcast locally under CANCEL_MEET.
		lbm.registerReceiver(cancelReceiver, new IntentFilter(CANCEL_MEET));
		return view;
	}

	/**
	 * Looks up the local contact row whose contact_id and login_user_id both equal the logged-in
	 * user id within the factory number. It returns the display_name of the last matching row, or
	 * an empty string when nothing matches or the query throws. The cursor is closed in every
	 * case.
	 */
	private String getLoginName() {
		Cursor account_cursor = null;
		String login_name = "";
		try {
			account_cursor = getActivity().getContentResolver().query(ContactMetaData.ContactTableMetaData.CONTENT_URI, null,
					"contact_id=? and login_user_id=? and enterprise_number= ?",
					new String[] { String.valueOf(PreferencesManager.getInstance(getActivity()).getLoginInfo("login_User_Id", "")),
							String.valueOf(PreferencesManager.getInstance(getActivity()).getLoginInfo("login_User_Id", "")),
							PreferencesManager.getInstance(getActivity()).getLoginInfo("factory_num", null) }, null);

			if (account_cursor != null && account_cursor.getCount() > 0) {
				while (account_cursor.moveToNext()) {
					login_name = account_cursor.getString(account_cursor.getColumnIndex("display_name"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (account_cursor != null) {
				account_cursor.close();
			}
		}
		return login_name;
	}

	private String app_meet_name;
	private String rawContactId = "";

	/**
	 * Rewrites the name row and the phone row of the contact found by isMeetNumExits, selecting
	 * each row by rawContactId and MIME type. The rawContactId field must already be set, so
	 * callers run isMeetNumExits first.
	 */
	private void updateMeetNum() {
		try {
			ContentValues values = new ContentValues();
			values.put(StructuredName.GIVEN_NAME, app_meet_name);
			getActivity().getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
					ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
					new String[] { rawContactId, StructuredName.CONTENT_ITEM_TYPE });

			// Cleared so the given-name column is not carried into the phone-row update.
			values.clear();
			values.put(Phone.NUMBER, PreferencesManager.getInstance(getActivity()).getLoginInfo("meetingaccessnumber", ""));
			getActivity().getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
					ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
					new String[] { rawContactId, Phone.CONTENT_ITEM_TYPE });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans every phone data row in the system contacts and compares each number, with spaces
	 * removed, to the stored access number. On the first match it records that row's raw contact
	 * id in rawContactId and stops scanning. For example, a stored "4001234567" matches a row
	 * holding "400 123 4567".
	 */
	private boolean isMeetNumExits() {
		boolean hasmeet = false;
		Cursor cursor = null;
		try {
			String meet_num = "";
			// With no activity the cursor stays null, so the method returns false.
			if (getActivity() != null) {
				meet_num = PreferencesManager.getInstance(getActivity()).getLoginInfo("meetingaccessnumber", "");
				cursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.Data.RAW_CONTACT_ID, Phone.NUMBER },
						ContactsContract.Data.MIMETYPE + "= ? ", new String[] { Phone.CONTENT_ITEM_TYPE }, null);
			}

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String num = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
					if ((TextUtils.equals(num.replace(" ", ""), meet_num))) {
						rawContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
						hasmeet = true;
						Log.d(TAG, "hasnum---meet=" + hasmeet + "----num=" + num);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception reports true, so callers take the update path and do not insert
			// another contact.
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasmeet;
	}

	/**
	 * Creates a raw contact, then attaches a structured-name row and a mobile phone row to it by
	 * raw contact id. If the raw insert returns no URI, the data rows are inserted with id -1. The
	 * local rawContactId hides the field, so later updates find the contact again through
	 * isMeetNumExits.
	 */
	private void insertMeetNum() {
		try {
			ContentValues values = new ContentValues();
			values.put(RawContacts.DISPLAY_NAME_PRIMARY, app_meet_name);
			Uri rawContactUri = getActivity().getContentResolver().insert(RawContacts.CONTENT_URI, values);
			long rawContactId;
			if (rawContactUri == null) {
				Log.d(TAG, "rawContactUri = null");
				rawContactId = -1;
			} else {
				rawContactId = ContentUris.parseId(rawContactUri);
			}
			// add name
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.GIVEN_NAME, app_meet_name);
			getActivity().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

			// add phone number
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, PreferencesManager.getInstance(getActivity()).getLoginInfo("meetingaccessnumber", ""));
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			if (getActivity() != null) {
				getActivity().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the bottom popup from the call-log popup layout and relabels its delete button for
	 * meetings. Both of its buttons are routed to onClick.
	 */
	private void initPopWindow() {
		View view = getLayoutInflater(getArguments()).inflate(R.layout.fragment_calllogs_popupwindow, null);
		// Alpha runs from 0 to 255, so 100 makes the popup background partly transparent.
		view.getBackground().setAlpha(100);
		meeting_delete_allitems_btn = (Button) view.findViewById(R.id.calllogs_delete_allitems_btn);
		meeting_cancel_delete_allitems_btn = (Button) view.findViewById(R.id.calllogs_cancel_delete_allitems_btn);

		meeting_delete_allitems_btn.setText(R.string.delete_all_meeting);
		meeting_delete_allitems_btn.setOnClickListener(this);
		meeting_cancel_delete_allitems_btn.setOnClickListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// A transparent background drawable, so the window draws nothing of its own behind the
		// layout.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		boolean isHave = ScreenUtils.checkDeviceHasNavigationBar(getActivity());
		if (isHave) {
			navigationBarHeight = ScreenUtils.getNavigationBarHeight(getActivity());
			int screenHeight = ScreenUtils.getScreenHeight(getActivity());
			// With a navigation bar, the popup height becomes the screen height minus the bar;
			// without one it stays WRAP_CONTENT.
			popupWindow.setHeight(screenHeight - navigationBarHeight);
		}
	}

	/**
	 * Only redraws the list from the current totalItems; it starts no query.
	 */
	public void resetState() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().getContentResolver().unregisterContentObserver(conferenceObsever);
		HandlerManager.getInstance().unRegisterHandler(hand, 902);
		lbm.unregisterReceiver(cancelReceiver);
	}

	private void initWidget(View view) {
		titlelayout = (ViewGroup) view.findViewById(R.id.titlelayout);
		backbtn = (TextView) titlelayout.findViewById(R.id.backbtn);
		backbtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		backbtn.setText(getActivity().getResources().getString(R.string.delete_allcalllogs));
		backbtn.setOnClickListener(this);
		backbtn.setVisibility(View.GONE);
		topleftLayout = (ViewGroup) titlelayout.findViewById(R.id.top_left_layout);
		topleftLayout.setVisibility(View.VISIBLE);
		topleftLayout.setOnClickListener(this);
		circleImageView = (CircleImageView) topleftLayout.findViewById(R.id.circleImageView1);
		if (LoginUserUtil.getLoginUser(getActivity()) != null) {
			String photo = "";
			if (!TextUtils.isEmpty(LoginUserUtil.getLoginUser(getActivity()).getUser_localPath())) {
				photo = "file://" + LoginUserUtil.getLoginUser(getActivity()).getUser_localPath();
			} else {
				photo = LoginUserUtil.getLoginUser(getActivity()).getUser_photourl();
			}
			if (!TextUtils.isEmpty(photo)) {
				ImageLoader.getInstance().displayImageWithoutSize(photo, circleImageView, CPApplication.rectOptions, null, null);
			}
		}
		title = (TextView) titlelayout.findViewById(R.id.title);
		title.setVisibility(View.GONE);
		meeting_title_layout = (ViewGroup) titlelayout.findViewById(R.id.meeting_select_title_layout);
		meeting_title_layout.setVisibility(View.VISIBLE);
		metting_img_btn = (Button) titlelayout.findViewById(R.id.metting_img_btn);
		metting_img_btn.setOnClickListener(this);
		metting_histroy_btn = (Button) titlelayout.findViewById(R.id.metting_histroy_btn);
		metting_histroy_btn.setOnClickListener(this);
		newOrEditMeet = (TextView) titlelayout.findViewById(R.id.detail);
		newOrEditMeet.setVisibility(View.VISIBLE);
		newOrEditMeet.setText(R.string.create);

		newOrEditMeet.setOnClickListener(this);
		totalItems = new ArrayList<MeetingRecordItem>();
		localItems = new ArrayList<MeetingRecordItem>();
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipecontainer);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull sends 409, which shows the spinner and starts an HTTP reload. The spinner
				// is cleared by 410, which the content observer sends once the reload writes to
				// the provider.
				hand.sendEmptyMessage(409);
			}
		});
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		lv_meeting = (SwipeMenuListView) mSwipeLayout.findViewById(R.id.lv_meeting);

		empty_list_view = (TextView) view.findViewById(R.id.empty_list_view);
		loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.meeting_list_bottom_btn, null);
		loadMoreView.setOnClickListener(this);
		loadMoreButton = (TextView) loadMoreView.findViewById(R.id.btn_load_more);
		loadMoreProgressBar = (ProgressBar) loadMoreView.findViewById(R.id.progressbar_load_more);
		lv_meeting.addFooterView(loadMoreView);
		lv_meeting.setEmptyView(empty_list_view);
		lv_meeting.setOnItemClickListener(this);
		lv_meeting.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// The footer follows every adapter item, so its list position equals
				// adapter.getCount(). With 10 items the footer sits at position 10, and when
				// scrolling stops with visibleLastIndex at 10, loadMoreData runs.
				int itemsLastIndex = adapter.getCount() - 1;
				int lastIndex = itemsLastIndex + 1;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
					loadMoreData();
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only while the first row is at the top, so that
				// pulling down in the middle of the list scrolls it instead of refreshing.
				if (firstVisibleItem == 0) {
					mSwipeLayout.setEnabled(true);
				} else {
					mSwipeLayout.setEnabled(false);
				}
				// last visible position, the footer once the list is scrolled to the end
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

		// The adapter gets the totalItems instance itself, which is why later code mutates that
		// list in place instead of replacing it.
		adapter = new MeetingListAdapter(getActivity(), totalItems, lv_meeting);
		lv_meeting.setAdapter(adapter);
		queryHandler = new QueryHandler(getActivity().getContentResolver());
		initSwipeMenu();
	}

	/**
	 * Changes the visibility of the menu item with the given tag inside the row currently being
	 * touched.
	 */
	private void setSwipeMenuVisible(String tag, int visible) {
		SwipeMenuLayout group = lv_meeting.getTouchView();
		View call = group.findViewWithTag(tag);
		call.setVisibility(visible);
	}

	private void initSwipeMenu() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// Each row's menu has a single item, 90dp wide, found later by its "DEL" tag; that
				// is why index 0 is the only case handled on click.
				deleteItem.setWidth(lv_meeting.dp2px(90));
				deleteItem.setTitle(R.string.delete);
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTag("DEL");

				menu.addMenuItem(deleteItem);
			}
		};
		lv_meeting.setMenuCreator(creator);

		lv_meeting.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Removes the record from the list at once, then deletes it from the provider on
				// dbQueue. The provider change fires the observer, which re-queries and rebuilds
				// the list.
				final MeetingRecordItem item = totalItems.get(position);
				switch (index) {
				case 0:
					// Removing the last record also leaves edit mode, since there is nothing left
					// to delete.
					if (totalItems.size() == 1) {
						totalItems.remove(position);
						topleftLayout.setVisibility(View.VISIBLE);
						backbtn.setVisibility(View.GONE);
						isEditable = true;
						adapter.setShowDeleteImg(false);
						newOrEditMeet.setText(R.string.edit_calllogs);

					} else {
						totalItems.remove(position);
					}
					adapter.notifyDataSetChanged();
					String enterprise_id = PreferencesManager.getInstance(getActivity()).getLoginInfo("enterprise_id", "0");
					String login_user_id = PreferencesManager.getInstance(getActivity()).getLoginInfo("login_User_Id", "0");
					// Element order matches the three placeholders in the delete selection below.
					final String[] id = new String[] { item.getId(), login_user_id, enterprise_id };
					Utilities.dbQueue.postRunnable(new Runnable() {

						@Override
						public void run() {
							getActivity().getContentResolver().delete(ConferenceData.ConferenceMetaData.CONTENT_URI,
									"conference_id=? and login_user_id= ? and enterprise_id= ? ", id);
						}
					});

					break;
				}
			}
		});
		// set SwipeListener
		lv_meeting.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// Hides DEL when a swipe starts on tab 0 and shows it on tab 1, so only history
				// records can be swiped away.
				if (mIndex == 0) {
					setSwipeMenuVisible("DEL", View.GONE);
				} else if (mIndex == 1) {
					setSwipeMenuVisible("DEL", View.VISIBLE);
				}
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});

		lv_meeting.setOnItemClickListener(this);
		lv_meeting.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the row's menu on a long press and applies the same tab rule to DEL as
				// onSwipeStart. Returning true consumes the event, so no item click follows.
				lv_meeting.smoothOpenMenu(position);
				if (mIndex == 0) {
					if (view instanceof SwipeMenuLayout) {
						SwipeMenuLayout tt = (SwipeMenuLayout) view;
						View call = tt.findViewWithTag("DEL");
						call.setVisibility(View.GONE);
					}
				} else {
					if (view instanceof SwipeMenuLayout) {
						SwipeMenuLayout tt = (SwipeMenuLayout) view;
						View call = tt.findViewWithTag("DEL");
						call.setVisibility(View.VISIBLE);
					}
				}
				return true;
			}
		});

	}

	/**
	 * Runs the conference query on a worker thread. onQueryComplete is delivered on the thread
	 * that created the handler, here the main thread, so it can touch views directly.
	 */
	private class QueryHandler extends AsyncQueryHandler {

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			switch (token) {
			case QUERY_MORE_RECORD:
				if (cursor != null) {
					localItems.clear();
					try {
						int count = cursor.getCount();
						// Caps the rows used at page * 10. For example, with page 2 and 25
						// matching rows, count becomes 20.
						int pageend = page * 10;
						if (count > pageend) {
							count = pageend;
						}
						if (count > 0) {
							// Walks backwards from row count-1 to row 0 and inserts each item at
							// the front, so localItems ends up in cursor order. In the example
							// above it holds rows 0 through 19.
							cursor.moveToPosition(count - 1);
							while (!cursor.isBeforeFirst()) {
								MeetingRecordItem item = new MeetingRecordItem();
								item.setId(cursor.getString(cursor.getColumnIndex("conference_id")));
								item.setTheme(cursor.getString(cursor.getColumnIndex("theme")));
								item.setCreateDate(cursor.getString(cursor.getColumnIndex("create_time")));
								item.setOrderDate(cursor.getString(cursor.getColumnIndex("start_time")));
								item.setMeeting_status(cursor.getInt(cursor.getColumnIndex("state")));
								item.setMeeting_type(cursor.getInt(cursor.getColumnIndex("type")));
								// expect_time is stored as text and parsed here. A non-numeric
								// value throws into the catch below, which leaves only the rows
								// read so far, those after it in cursor order.
								item.setMeeting_duration(Integer.valueOf(cursor.getString(cursor
										.getColumnIndex("expect_time"))));
								item.setPeopleCount(cursor.getInt(cursor.getColumnIndex("expect_contact_count")));
								// The column values map inversely: send_message 0 sets sendMSG
								// true, and auto_call 1 sets aotuCall false.
								if (cursor.getInt(cursor.getColumnIndex("send_message")) == 0) {
									item.setSendMSG(true);
								} else {
									item.setSendMSG(false);
								}
								if (cursor.getInt(cursor.getColumnIndex("auto_call")) == 1) {
									item.setAotuCall(false);
								} else {
									item.setAotuCall(true);
								}
								localItems.add(0, item);
								cursor.moveToPrevious();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					boolean isMatch = false;
					// If the size did not change, the extra page brought nothing. For example,
					// with 13 records, page 2 again yields 13, and because loading is set the
					// toast appears.
					if (totalItems.size() == localItems.size()) {
						isMatch = true;
					}

					totalItems.clear();
					totalItems.addAll(localItems);
					adapter.notifyDataSetChanged();
					// Resets the footer that loadMoreData disabled and switched to its progress
					// state.
					loadMoreView.setEnabled(true);
					loadMoreProgressBar.setVisibility(View.GONE);
					loadMoreButton.setText(R.string.load_more);
					if (isMatch && loading) {
						Toast.makeText(getActivity(), "没有更多历史记录", Toast.LENGTH_SHORT).show();
					}

					loading = false;
				}

				// On the history tab, the detail button is blank when the list is empty; otherwise
				// it shows edit or confirm according to isEditable. This runs even when the cursor
				// is null.
				if (mIndex == 1) {
					if (totalItems.size() <= 0) {
						newOrEditMeet.setText("");
					} else {
						if (isEditable) {
							newOrEditMeet.setText(R.string.edit_calllogs);
						} else {
							newOrEditMeet.setText(R.string.ok_calllogs);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Built with hand, so onChange runs on the main thread. Each provider change re-queries the
	 * list, re-checks for state-2 records and sends 410 to stop the refresh spinner.
	 */
	private ContentObserver conferenceObsever = new ContentObserver(hand) {

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getData();
			Log.d(TAG, "selfChange=" + selfChange);
			queryHasMeetingIn();
			hand.sendEmptyMessage(410);
		}
	};

	/**
	 * Runs the complete query each time; paging happens in onQueryComplete. Tab 0 selects states 0
	 * to 2 and tab 1 states above 2, in both cases for the logged-in user and enterprise.
	 */
	private void getData() {
		String enterprise_id = PreferencesManager.getInstance(getActivity()).getLoginInfo("enterprise_id", "0");
		String login_user_id = PreferencesManager.getInstance(getActivity()).getLoginInfo("login_User_Id", "0");
		String selection = null;
		String[] selectionArgs = null;
		if (mIndex == 0) {
			selection = "state<? and login_user_id= ? and enterprise_id= ? ";
			selectionArgs = new String[] { String.valueOf(3), login_user_id, enterprise_id };
		} else if (mIndex == 1) {
			selection = "state>? and login_user_id= ? and enterprise_id= ? ";
			selectionArgs = new String[] { String.valueOf(2), login_user_id, enterprise_id };
		}
		if (queryHandler != null) {
			String orderType = "desc";
			if (mIndex == 0) {
				orderType = "asc";
			}
			// The projection adds two computed columns. round ranks state 2 as 0, state 1 as 1,
			// state 0 as 2 and any other state as 9; orderdate is create_time when state is above
			// 0 and start_time otherwise. The sort is by round ascending, then by orderdate in
			// orderType. On tab 1 every row has round 9, so only orderdate descending decides the
			// order there.
			queryHandler.startQuery(QUERY_MORE_RECORD, null, ConferenceData.ConferenceMetaData.CONTENT_URI, new String[] {
					"*,case when state=2 then 0 when state=1 then 1 when state=0 then 2 else 9 end as round ," +
					"case when state>0 then create_time else start_time end as orderdate " },
					selection, selectionArgs, "round,orderdate " + orderType);
		}
	}

	/**
	 * Queries synchronously on the calling thread for any state-2 record of the current user. It
	 * broadcasts 408 with 1 if one exists and 2 if none does, and sends nothing when the cursor is
	 * null.
	 */
	private void queryHasMeetingIn() {
		Cursor hascursor = null;

		if (getActivity() != null) {
			Log.d(TAG, "queryHasMeetingIn");
			String enterprise_id = PreferencesManager.getInstance(getActivity()).getLoginInfo("enterprise_id", "0");
			String login_user_id = PreferencesManager.getInstance(getActivity()).getLoginInfo("login_User_Id", "0");
			try {
				hascursor = getActivity().getContentResolver().query(ConferenceData.ConferenceMetaData.CONTENT_URI,
						new String[] { "conference_id" },
						"state=? and login_user_id= ? and enterprise_id= ?",
						new String[] { String.valueOf(2), login_user_id, enterprise_id }, null);
				if (hascursor != null) {
					{
						if (hascursor.getCount() > 0) {
							HandlerManager.getInstance().notifyAsync(408, Integer.valueOf(1));
						} else {
							HandlerManager.getInstance().notifyAsync(408, Integer.valueOf(2));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (hascursor != null) {
					hascursor.close();
				}
			}
		}
	}

	/**
	 * Puts the footer into its loading state, widens the page by one and re-runs the full query;
	 * onQueryComplete restores the footer and clears loading.
	 */
	private void loadMoreData() {
		if (loading) {
			return;
		}
		loadMoreView.setEnabled(false);
		loadMoreProgressBar.setVisibility(View.VISIBLE);
		loadMoreButton.setText("正在加载中...");
		page++;
		loading = true;
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes totalItems directly, in the same order the adapter shows.
		MeetingRecordItem meet = totalItems.get(position);

		switch (meet.getMeeting_status()) {
		case 4:
		case 9:
		case 3:
		case 1:
		case 0:
			if (isEditable) {
				Intent intent = new Intent(getActivity(), MeetingDetailActivity.class);
				intent.putExtra("CURRENT_MEET_INFO", meet);
				intent.putExtra("From", "0");
				startActivity(intent);
			}
			break;
		case 2:
			// Records in state 2 open MeetingActivity. The date passed depends on type: type 0
			// sends the create date, and every other type sends the order (start) date.
			Intent tt = new Intent(getActivity(), MeetingActivity.class);
			if (meet.getMeeting_type() == 0) {
				tt.putExtra("orderdate", meet.getCreateDate());
			} else {
				tt.putExtra("orderdate", meet.getOrderDate());
			}
			tt.putExtra("durn", meet.getMeeting_duration());
			tt.putExtra("conference_id", meet.getId());
			tt.putExtra("theme", meet.getTheme());
			tt.putExtra("type", meet.getMeeting_type());
			tt.putExtra("expect_contact_count", meet.getPeopleCount());
			startActivity(tt);

			break;
		// Any state other than 0, 1, 2, 3, 4 or 9 only shows a toast.
		default:
			Toast.makeText(getActivity(), "会议状态错误，无法打开", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private OnTopClickListener onTopClickListener;
	String factorynum = "";
	String login_account = "";
	private String loginUserId = "";
	private ViewGroup meeting_title_layout;

	private void showPop() {
		// Anchored at the bottom of the window and lifted by navigationBarHeight, which is 0 when
		// there is no bar.
		popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				navigationBarHeight);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.metting_img_btn:
			// Switching to tab 0 also leaves edit mode, because edit mode is only offered on tab
			// 1.
			if (mIndex == 1) {
				mIndex = 0;
				metting_img_btn.setBackgroundResource(R.drawable.meetting_switch_btn);
				metting_img_btn.setTextColor(getResources().getColor(R.color.title_meet_default_color));
				metting_histroy_btn.setBackground(null);
				metting_histroy_btn.setTextColor(getResources().getColor(R.color.title_meet_click_color));

				newOrEditMeet.setText(R.string.create);
				isEditable = true;
				backbtn.setVisibility(View.GONE);
				topleftLayout.setVisibility(View.VISIBLE);
				adapter.setShowDeleteImg(false);
				adapter.notifyDataSetChanged();
				getData();
			}
			break;
		case R.id.metting_histroy_btn:
			// Switching to tab 1 leaves the detail text to onQueryComplete, which sets it once the
			// history query returns.
			if (mIndex == 0) {
				mIndex = 1;
				metting_histroy_btn.setBackgroundResource(R.drawable.meetting_switch_btn);
				metting_histroy_btn.setTextColor(getResources().getColor(R.color.title_meet_default_color));
				metting_img_btn.setBackground(null);
				metting_img_btn.setTextColor(getResources().getColor(R.color.title_meet_click_color));
				getData();
			}
			break;
		// The footer: its root view carries this id in meeting_list_bottom_btn.
		case R.id.meeting_list_bottom_btn:
			loadMoreData();
			break;
		case R.id.detail:
			// On tab 0 the detail button creates a new conference. On tab 1 it toggles edit mode,
			// which can only be entered while the list has items.
			if (mIndex == 0) {
				Intent intent = new Intent(getActivity(), EditConference.class);
				intent.putExtra("EDIT", 1);
				getActivity().startActivity(intent);
			} else {
				if (isEditable && totalItems.size() > 0) {
					isEditable = false;
					backbtn.setVisibility(View.VISIBLE);
					topleftLayout.setVisibility(View.GONE);
					newOrEditMeet.setText(R.string.ok_calllogs);
					adapter.setShowDeleteImg(true);
					adapter.notifyDataSetChanged();
				} else if (!isEditable) {
					isEditable = true;
					backbtn.setVisibility(View.GONE);
					topleftLayout.setVisibility(View.VISIBLE);
					newOrEditMeet.setText(R.string.edit_calllogs);
					adapter.setShowDeleteImg(false);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.backbtn:
			showPop();
			break;

		case R.id.calllogs_delete_allitems_btn:
			// Deletes every record in state 9, 3 or 4 for this user and enterprise, synchronously
			// on the main thread. The list is rebuilt by the observer's re-query, not here.
			String login_user_id = PreferencesManager.getInstance(getActivity()).getLoginInfo("login_User_Id", "0");
			String enterprise_id = PreferencesManager.getInstance(getActivity()).getLoginInfo("enterprise_id", "0");
			topleftLayout.setVisibility(View.VISIBLE);
			getActivity().getContentResolver().delete(
					ConferenceData.ConferenceMetaData.CONTENT_URI,
							"(state=? or state= ? or state=? ) and login_user_id= ? and enterprise_id= ? ",
							new String[] { String.valueOf(9), String.valueOf(3),
									String.valueOf(4),
									login_user_id, enterprise_id });
			backbtn.setVisibility(View.GONE);
			isEditable = true;
			adapter.setShowDeleteImg(false);
			newOrEditMeet.setText(R.string.edit_calllogs);
			adapter.notifyDataSetChanged();
			popupWindow.dismiss();
			break;
		case R.id.calllogs_cancel_delete_allitems_btn:
			topleftLayout.setVisibility(View.VISIBLE);
			backbtn.setVisibility(View.GONE);
			isEditable = true;
			adapter.setShowDeleteImg(false);
			newOrEditMeet.setText(R.string.edit_calllogs);
			adapter.notifyDataSetChanged();
			popupWindow.dismiss();
			break;
		case R.id.top_left_layout:
			onTopClickListener.showMore();
			break;
		default:
			break;
		}

	}

	/**
	 * Handles messages only while its fragment reference is still set. It reads the outer
	 * fragment's fields directly.
	 */
	private class MeetingHandle extends Handler {

		private WeakReference<MeetingFragment> wref;

		public MeetingHandle(MeetingFragment frag) {
			wref = new WeakReference<MeetingFragment>(frag);
		}

		@Override
		public void handleMessage(Message msg) {
			MeetingFragment frag = wref.get();
			if (frag != null) {
				switch (msg.what) {
				case 409:
					mSwipeLayout.setRefreshing(true);
					// Shows the spinner, reloads meetings over HTTP and re-registers the host. The
					// spinner is stopped by 410 once the provider changes.
					String loginuserId = PreferencesManager.getInstance(getActivity()).getLoginInfo("login_User_Id", "");
					MeetHttpRequest.loadMeetByUserId(getActivity(), loginuserId, false);
					Utilities.dbQueue.postRunnable(refreshMeetingStatus);
					break;
				case 902:
					AsyncResult asyncRes = (AsyncResult) msg.obj;
					// Stores the access number even when it is empty; only a non-empty number
					// leads to the contact being updated or inserted on dbQueue.
					PreferencesManager.getInstance(getActivity()).putString("login_info", "meetingaccessnumber",
							(String) asyncRes.result);
					if (TextUtils.isEmpty((String) asyncRes.result)) {
					} else {
						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								if (isMeetNumExits()) {
									updateMeetNum();
								} else {
									insertMeetNum();
								}
							}
						};
						Utilities.dbQueue.postRunnable(runnable);
					}
					break;
				case 410:
					mSwipeLayout.setRefreshing(false);
					break;
				case 407:
					// Re-runs both queries on request, the same work the observer does apart from
					// stopping the spinner.
					getData();
					queryHasMeetingIn();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Runs on dbQueue. It reloads factorynum and login_account from preferences if either is
	 * blank, builds a ConferenceHost from the login data and hands it to the engine. The callback
	 * stores capacity, user id, charge type and access number in preferences, and a non-empty
	 * access number also updates or inserts the contact, as message 902 does.
	 */
	Runnable refreshMeetingStatus = new Runnable() {

		@Override
		public void run() {
			if (getActivity() != null) {
				if (TextUtils.isEmpty(factorynum) || TextUtils.isEmpty(login_account)) {
					factorynum = PreferencesManager.getInstance(getActivity()).getLoginInfo("factory_num", "");
					login_account = PreferencesManager.getInstance(getActivity()).getLoginInfo("login_account", "");
				}
				String login_name = getLoginName();
				if (login_name != null) {
					ConferenceDriverEngine engine;
					ConferenceHost host = new ConferenceHost();
					// loginUserId is read in onCreateView before this runnable is first posted, so
					// it is set by the time this line runs.
					host.setHostId(Integer.valueOf(loginUserId));
					host.setName(login_name);
					host.setMobilePhone(login_account);
					host.setEnterpriseNumber(factorynum);
					host.setCanCreateConference(true);
					engine = ConferenceDriverEngine.getInstance();
					engine.setConferenceHost(host, new IConferenceCapacityCompletionHandler() {

						@Override
						public void onGetConferenceMaxCapacityCompletion(Integer arg0) {
							PreferencesManager.getInstance(getActivity()).putInt("conference", "capacity", arg0);
							PreferencesManager.getInstance(getActivity()).putString("conference", "userid", loginUserId);
						}

						@Override
						public void onGetConferenceMeetingClearingWay(Integer arg0) {
							Log.d(TAG, "onGetConferenceMeetingClearingWay--" + arg0);
							PreferencesManager.getInstance(getActivity()).putInt("conference", "meet_charge_type", arg0);

						}

						@Override
						public void onGetConferenceAccessNumber(String accessnum) {
							if (!TextUtils.isEmpty(accessnum)) {
								PreferencesManager.getInstance(getActivity()).putString("login_info", "meetingaccessnumber",
										accessnum);
								if (isMeetNumExits()) {
									updateMeetNum();
								} else {
									insertMeetNum();
								}
							}
						}
					});

				}

			}

		}
	};

	/**
	 * Action string that cancelReceiver is registered for through the local broadcast manager.
	 */
	public static final String CANCEL_MEET = "CANCELMEET";
	public static final String DELETE_MEET = "DELETEMEET";

	/**
	 * Meeting ids received in CANCEL_MEET broadcasts, appended in arrival order with duplicates
	 * kept.
	 */
	private ArrayList<String> cancelList = new ArrayList<String>();

	BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			cancelList.add(id);
		}
	};

	/**
	 * Orders records by their createDate strings, parsed with VeDate.strToDateLong: it returns 1
	 * when lhs was created before rhs and -1 otherwise.
	 */
	public class MeetComparator implements Comparator<MeetingRecordItem> {
		@Override
		public int compare(MeetingRecordItem lhs, MeetingRecordItem rhs) {
			Date date1 = VeDate.strToDateLong(lhs.getCreateDate());
			Date date2 = VeDate.strToDateLong(rhs.getCreateDate());
			// newest creation date first
			if (date1.before(date2)) {
				return 1;
			}
			return -1;
		}

	}
}
