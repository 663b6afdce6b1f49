/*
 * Runs the contacts tab: it lists Depart entries taken from PackageData.allUsers through
 * ContactMainAdapter and offers a search filter, a letter index bar, a copy popup on long press
 * and pull-to-refresh that starts a full sync. onCreateView builds the views, checks the
 * permission bit and registers MyHandle with HandlerManager and three broadcast receivers;
 * onDestroyView removes the same registrations, using the same hasPermission value. Sync and load
 * messages reach MyHandle, which refills the shared mArrayList, stops the refresh spinner and
 * reapplies the current query held in content. Pull-to-refresh is throttled by lastUpdateTime to
 * one sync every five minutes.
 */
package com.ixbenex.cloudphone.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrero.gallavio.engine.SyncEngine;
import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;
import com.uab.quickactionpopup.ActionItem;
import com.uab.quickactionpopup.QuickAction;
import com.util.log.Logger;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.FactoryActivity;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.MemberDetailActivity;
import com.ixbenex.cloudphone.activity.PersonalActivity;
import com.ixbenex.cloudphone.activity.WorkGroupActivity;
import com.ixbenex.cloudphone.adapter.ContactMainAdapter;
import com.ixbenex.cloudphone.message.MessageConstants;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.myInterface.OnTopClickListener;
import com.ixbenex.cloudphone.util.LoginUserUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.PackageData;
import com.ixbenex.cloudphone.util.SqliteUtil;
import com.ixbenex.cloudphone.util.login.SyncJniUtils;
import com.ixbenex.cloudphone.view.CircleImageView;
import com.ixbenex.cloudphone.view.ImprovedSwipeLayout;
import com.ixbenex.cloudphone.view.PinyinNavigationView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as click handler for the header, search and shortcut views, as a listener on the login_info
 * preferences, and as the swipe layout's refresh listener.
 */
public class ContactsFragment extends Fragment implements View.OnClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Inflated once and cached, so later onCreateView calls reuse the same view tree.
	 */
	private View contentView;

	private ListView mListView;
	private ContactMainAdapter adapter;
	private ViewGroup groupLayout;
	private ImageView deleteImageView;
	private EditText mSearchEditText;
	private TextView cancelTextView,workgroup,factory,person;
	private LinearLayout layout_collegs;
	private RelativeLayout searchLayout, topLayout;
	/**
	 * Latest search text after character stripping; MyHandle reapplies it as the filter after data
	 * changes, and it stays null until the first text change.
	 */
	private String content;
	private RelativeLayout layout;
	private ImageView searchImage;
	/**
	 * Created in initView and handed to the adapter; it is only refilled in place with
	 * clear/addAll and then notifyDataSetChanged, so the list object given to the adapter is never
	 * replaced.
	 */
	private ArrayList<Depart> mArrayList;

	private Handler handler;
	private String TAG = ContactsFragment.class.getSimpleName();
	private PinyinNavigationView mLetterListView;
	private ViewGroup topleftLayout;
	private OnTopClickListener onTopClickListener;

	private ViewGroup notice_layout;

	private TextView tv_time;
	private TextView tv_time_warn;

	private ImprovedSwipeLayout mSwipeLayout;
	
	/**
	 * Set only by checkPermission; it gates which HandlerManager messages are registered, several
	 * handler cases and whether pull-to-refresh syncs.
	 */
	private boolean hasPermission = false;

	/**
	 * Time in milliseconds when the last sync was started from onRefresh; 0 lets the next refresh
	 * sync at once, and SYNC_ERROR resets it to 0.
	 */
	private long lastUpdateTime = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			onTopClickListener = (OnTopClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnTopClickListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the cached view when the fragment view is recreated.
		if (contentView == null) {
			contentView = inflater
					.inflate(R.layout.fragment_contacts, null);
		}

		if (contentView != null) {
			// A view can have only one parent, so the cached view is detached from its previous
			// container before it is returned for reattachment.
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		}
		// A new handler is built on each view creation, and the cast requires HomeActivity as
		// host; onDestroyView unregisters this same instance.
		handler = new MyHandle((HomeActivity) getActivity());
		initView(contentView);
		setListener();
		// Any change in login_info reinstalls the list and search listeners through
		// onSharedPreferenceChanged.
		PreferencesManager.getInstance(getActivity())
				.getSharePreference("login_info")
				.registerOnSharedPreferenceChangeListener(this);

		// Must follow initView, because checkPermission may set mSwipeLayout refreshing and start
		// PersonalActivity.
		checkPermission();

		if (hasPermission) {
			HandlerManager.getInstance().registerHandler(handler,
					SyncEngine.SYNC_USER_END, null);
			HandlerManager.getInstance().registerHandler(handler,
					SyncEngine.SYNC_DEPARTMENT_END, null);
			HandlerManager.getInstance().registerHandler(handler,
					SyncEngine.SYNC_ERROR, null);
			HandlerManager.getInstance().registerHandler(handler,
					SyncEngine.SYNC_NOT_COMPLETE, null);
			HandlerManager.getInstance().registerHandler(handler,
					MessageConstants.DOWNLOAD_SYNCDB_SUCCESS, null);
			HandlerManager.getInstance().registerHandler(handler,
					800, null);
			HandlerManager.getInstance().registerHandler(handler,
					801, null);
			HandlerManager.getInstance().registerHandler(handler,
					804, null);
		}
		// Message 30 (reapply the filter) is registered whether or not the permission bit is set.
		HandlerManager.getInstance().registerHandler(handler,
				30, null);
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mNetStateReceiver, filter);

		getActivity().registerReceiver(mHomeKeyEventReceiver,
				new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		
		if (hasPermission) {
			// If PackageData already holds its data, the list is filled now; otherwise the spinner
			// is shown while a user sync runs and PackageData.setData is asked to load.
			if (PackageData.getDataEnd()) {
				mArrayList.clear();
				mArrayList.addAll(PackageData.allUsers);
				adapter.notifyDataSetChanged();
				setAlpabetListener();

			} else {
				if (SyncEngine.getInstance().isRuningForUI("sync_user")) {
					mSwipeLayout.setRefreshing(true);
				}
				PackageData.setData(getActivity());
			}
		}

		// Posts message 800 straight to this handler, not through HandlerManager, so the list
		// copies PackageData.allUsers again on a later loop pass.
		if (mArrayList.isEmpty()) {
			handler.sendEmptyMessage(800);
		}

		return contentView;

	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity().registerReceiver(receiver,
				new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * Leaves search mode by running the cancel branch of onClick; it does nothing before initView
	 * has found the cancel view.
	 */
	public void resetState() {
		if (cancelTextView != null) {
			onClick(cancelTextView);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (hasPermission) {
			HandlerManager.getInstance().unRegisterHandler(handler,
					SyncEngine.SYNC_USER_END);
			HandlerManager.getInstance().unRegisterHandler(handler,
					SyncEngine.SYNC_DEPARTMENT_END);
			HandlerManager.getInstance().unRegisterHandler(handler,
					SyncEngine.SYNC_NOT_COMPLETE);

			HandlerManager.getInstance().unRegisterHandler(handler,
					MessageConstants.DOWNLOAD_SYNCDB_SUCCESS);
			HandlerManager.getInstance().unRegisterHandler(handler,
					SyncEngine.SYNC_ERROR);
			HandlerManager.getInstance().unRegisterHandler(handler,
					800);
			HandlerManager.getInstance().unRegisterHandler(handler,
					801);
			HandlerManager.getInstance().unRegisterHandler(handler,
					804);
		}
		HandlerManager.getInstance().unRegisterHandler(handler,
				30);
		PreferencesManager.getInstance(getActivity())
				.getSharePreference("login_info")
				.unregisterOnSharedPreferenceChangeListener(this);
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(mHomeKeyEventReceiver);
		getActivity().unregisterReceiver(mNetStateReceiver);	

	}
	
	/**
	 * Reads function_permission as a decimal integer and checks bit 0. An empty value becomes ~0,
	 * which has every bit set and so grants access. For example "7" gives 7&1=1 and the contacts
	 * view is shown, while "6" gives 6&1=0 and PersonalActivity is opened. A non-numeric value
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	private void checkPermission() {
		String mask = PreferencesManager.getInstance(getActivity()).getLoginInfo(
				"function_permission", "");
		int function_mask;
		if(!TextUtils.isEmpty(mask)){
			function_mask = Integer.parseInt(mask);
		}else{
			function_mask = ~0;
			}
		if((function_mask&1)== 0){
			Intent pIntent = new Intent(getActivity(), PersonalActivity.class);
			pIntent.putExtra("hasPermission", hasPermission);
			startActivity(pIntent);
			Logger.debug(TAG, "hide vies.");
			hasPermission = false;
		}
		else{
			Logger.debug(TAG, "show vies.");
			hasPermission = true;
			if (SyncEngine.getInstance().isRuningForUI("sync_user")) {
				mSwipeLayout.setRefreshing(true);
			}
		}
	}

	/**
	 * Looks up every view, loads the avatar, tunes the swipe layout and creates mArrayList and the
	 * adapter; setListener and checkPermission depend on these fields being set.
	 */
	@SuppressLint("InlinedApi")
	private void initView(View view) {
		ViewGroup titlelayout  = (ViewGroup) view.findViewById(R.id.titlelayout);
		
		TextView tvTitle = (TextView) titlelayout.findViewById(R.id.backbtn);
		tvTitle.setVisibility(View.GONE);
		topleftLayout = (ViewGroup) titlelayout
				.findViewById(R.id.top_left_layout);
		circleImageView=(CircleImageView)topleftLayout.findViewById(R.id.circleImageView1);
		if(LoginUserUtil.getLoginUser(getActivity())!=null){
			 String photo = "";
	            if (!TextUtils.isEmpty(LoginUserUtil.getLoginUser(getActivity()).getUser_localPath())) {
	                photo =  "file://"+LoginUserUtil.getLoginUser(getActivity()).getUser_localPath();
	            } else {
	               photo = LoginUserUtil.getLoginUser(getActivity()).getUser_photourl();
	                
	            }
	            if(!TextUtils.isEmpty(photo))
	            ImageLoader.getInstance().displayImageWithoutSize(photo, circleImageView,
	                    CPApplication.rectOptions, null, null);
		}
		TextView titleTv = (TextView) titlelayout.findViewById(R.id.backbtn);
		titleTv.setText(R.string.vapp_title);
		topleftLayout.setVisibility(View.VISIBLE);
		factory=(TextView)view.findViewById(R.id.btn_factory);
		person=(TextView)view.findViewById(R.id.btn_person);
		workgroup=(TextView)view.findViewById(R.id.btn_workgroup);		
		mSwipeLayout = (ImprovedSwipeLayout) view.findViewById(R.id.id_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mListView = (ListView) mSwipeLayout.findViewById(R.id.list_statuses);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_time_warn = (TextView) view.findViewById(R.id.tv_time_warn);

		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		final int windowHeight = metric.heightPixels;
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		ViewTreeObserver vto = mSwipeLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				DisplayMetrics metrics = getResources().getDisplayMetrics();

				// The pull distance is the smaller of 40% of the screen height and one third of it
				// scaled by density, where the division is integer. For a height of 1920 px at
				// density 3 this is min(768, 640*3=1920) = 768 px.
				Float mDistanceToTriggerSync = Math.min(windowHeight * 0.4f,
						windowHeight / 3 * metrics.density);

				Log.d("1234567", "mDistanceToTriggerSync="
						+ mDistanceToTriggerSync);
				Field f;

				// Overrides the pull distance needed to trigger a refresh via reflection
				try {
					// If the private field cannot be found or set, the exception is printed and
					// the layout keeps its default trigger distance.
					f = SwipeRefreshLayout.class
							.getDeclaredField("mDistanceToTriggerSync");

					f.setAccessible(true);

					f.setFloat(mSwipeLayout, mDistanceToTriggerSync);

				} catch (Exception e) {

					e.printStackTrace();

				}
				// The listener removes itself so the distance is set after the first layout only;
				// API levels below 16 have only the older method name.
				ViewTreeObserver obs = mSwipeLayout.getViewTreeObserver();

				if (Build.VERSION.SDK_INT < 16) {
					obs.removeGlobalOnLayoutListener(this);
				} else {
					obs.removeOnGlobalLayoutListener(this);
				}
			}
		});

		mLetterListView = (PinyinNavigationView) view
				.findViewById(R.id.mLetterListView);

		layout_collegs = (LinearLayout) view.findViewById(R.id.title_layout);
		TextView title = (TextView) layout_collegs.findViewById(R.id.title);
		title.setText(getActivity().getResources().getString(
				R.string.mycolleagues));
		layout_collegs.setVisibility(View.VISIBLE);
		groupLayout = (ViewGroup) view.findViewById(R.id.groupLayout);
		groupLayout.setVisibility(View.VISIBLE);
		searchLayout = (RelativeLayout) view.findViewById(R.id.search);
		topLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
		mSearchEditText = (EditText) searchLayout
				.findViewById(R.id.auto_edit_search);
		deleteImageView = (ImageView) searchLayout.findViewById(R.id.image_delete);
		cancelTextView = (TextView) view.findViewById(R.id.cancel);
		layout = (RelativeLayout) view.findViewById(R.id.layout);
		searchImage = (ImageView) layout.findViewById(R.id.imageView_search);

		TextView titleTop = (TextView) layout.findViewById(R.id.title);
		titleTop.setText(getActivity().getResources().getString(
				R.string.contact_title));
		tvTitle = (TextView) layout.findViewById(R.id.backbtn);
		tvTitle.setVisibility(View.GONE);
        notice_layout = (ViewGroup) view
                .findViewById(R.id.notice_layout);
		mArrayList = new ArrayList<Depart>();
		factory.setOnClickListener(this);
		person.setOnClickListener(this);
		workgroup.setOnClickListener(this);
		topleftLayout.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		// The adapter is also given this fragment, and the ListView reads from it from now on.
		adapter = new ContactMainAdapter(getActivity(), this, mArrayList);
		mListView.setAdapter(adapter);
	}

	private void setListener() {
		// A touch-down hides the keyboard and resets the letter bar colours; returning false
		// leaves scrolling and item clicks to the list.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MethodUtil.hideSoftInput(getActivity(), mSearchEditText);
					mLetterListView.resetTextCorlor();
					break;
				default:
					break;
				}
				return false;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter's own mArrayList, and entries whose user id is
				// -1 do not open a detail screen.
				Depart memDepart = adapter.mArrayList.get(position);
				if (-1 != memDepart.getUser_id()) {
					Intent intent = new Intent(getActivity(), MemberDetailActivity.class);
					intent.putExtra("member", memDepart);
					intent.putExtra("parent", "contact");
					startActivity(intent);
				}

			}

		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("onItemLongClick");
				Depart memDepart = adapter.mArrayList.get(position);
				// The extension number is read from SQLite off the UI thread, then the copy popup
				// is shown; returning true consumes the long press, so no item click follows it.
				if (-1 != memDepart.getUser_id()) {
					new QueryExtNumTask(parent, memDepart, view).execute(String
							.valueOf(memDepart.getUser_id()));
				}

				return true;
			}

		});

		deleteImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText("") fires afterTextChanged, which refilters with an empty query; the
				// lines after it restore the non-search layout.
				mSearchEditText.setText("");
				layout_collegs.setVisibility(View.VISIBLE);
				deleteImageView.setVisibility(View.GONE);
				groupLayout.setVisibility(View.VISIBLE);
				mLetterListView.resetTextCorlor();
			}

		});
		mSearchEditText.setHint(R.string.search_user_hit);
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d(TAG, "onTextChanged=====");
				String regEx = "[/:*?<>|\"\n\t]"; // 要过滤掉的字符

				// When characters are stripped, setText runs afterTextChanged again with the
				// cleaned text; it then equals its own stripped form, so the re-entry stops after
				// one pass. For example "ab*c" becomes "abc" and the cursor moves to the end.
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(s.toString());
				content = m.replaceAll("");
				if (!s.toString().equals(content)) {
					mSearchEditText.setText(content);
					mSearchEditText.setSelection(content.length());
				}
				// An empty query shows the group shortcuts and hides the clear icon; any text does
				// the reverse.
				if (content.length() == 0) {
					deleteImageView.setVisibility(View.GONE);
					groupLayout.setVisibility(View.VISIBLE);
				} else {
					deleteImageView.setVisibility(View.VISIBLE);
					groupLayout.setVisibility(View.GONE);
				}
				// The filter runs on each pass, including the re-entered one after stripping.
				adapter.getFilter().filter(content);
			}

		});
	}

	/**
	 * Hides the colleagues header and the letter bar; setViewShow shows both again.
	 */
	public void setViewGone() {
		layout_collegs.setVisibility(View.GONE);
		mLetterListView.setVisibility(View.GONE);
	}

	public void setViewShow() {
		layout_collegs.setVisibility(View.VISIBLE);
		mLetterListView.setVisibility(View.VISIBLE);
	}

	public void setListViewDividerGone() {
		// The divider is replaced with a transparent drawable instead of being removed.
		mListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	}

	public void setListViewDividerVisible() {
		mListView.setDividerHeight(1);
	}

	/**
	 * Hides the keyboard when the close-system-dialogs broadcast carries the home-key reason.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);

				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					MethodUtil.hideSoftInput(getActivity(), mSearchEditText);
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {

				}
			}

		}

	};

	/**
	 * Each letter touch starts a background lookup of that letter's list position; a
	 * RejectedExecutionException from AsyncTask's executor is caught and logged, so a fast drag
	 * cannot crash. It is reinstalled after each data load.
	 */
	private void setAlpabetListener() {
		mLetterListView
				.setOnTouchingLetterChangedListener(new PinyinNavigationView.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(int section,
							char ss, int state) {
						try {
							new SetListSectionForPosition(state)
									.execute(Character.valueOf(ss));
						} catch (RejectedExecutionException e) {
							Log.w(TAG, e.getMessage());
						}
					}

				});
	}

	/**
	 * Finds the adapter position for a letter on a worker thread and scrolls the list on the UI
	 * thread, but only when the state passed by the letter bar is -3 or -2; other states are
	 * ignored.
	 */
	class SetListSectionForPosition extends
			AsyncTask<Character, Integer, Integer> {
		private int state;

		public SetListSectionForPosition(int state) {
			this.state = state;
		}

		@Override
		protected Integer doInBackground(Character... params) {
			int position = adapter.getPositionForSection(params[0].charValue());
			return position;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (state) {
			case -3:
				mListView.setSelection(result);
				Log.d(TAG, "position----down=" + result);
				break;
			case -2:
				mListView.setSelection(result);
				Log.d(TAG, "position----down=" + result);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The cancel branch leaves search mode and the imageView_search branch enters it; both toggle
	 * the host's stub layout. The other cases start activities or delegate to the host listener.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.cancel:
			// Clearing the text triggers the watcher and a refilter, so it is skipped when no
			// query is held.
			if (!TextUtils.isEmpty(content)) {
				mSearchEditText.setText("");
			}
			mLetterListView.resetTextCorlor();
			layout_collegs.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			deleteImageView.setVisibility(View.GONE);
			groupLayout.setVisibility(View.VISIBLE);
			MethodUtil.hideSoftInput(getActivity(), mSearchEditText);
			((HomeActivity) getActivity()).isHideStubLayout(true);
			break;
		case R.id.imageView_search:
			layout.setVisibility(View.GONE);
			topLayout.setVisibility(View.VISIBLE);
			// The field is made focusable before requestFocus so the soft keyboard can attach to
			// it.
			mSearchEditText.setFocusable(true);
			mSearchEditText.setFocusableInTouchMode(true);
			mSearchEditText.requestFocus();
			MethodUtil.showSoftInput(getActivity(), mSearchEditText);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			getActivity().setFeatureDrawable(Window.FEATURE_OPTIONS_PANEL, dw);
			((HomeActivity) getActivity()).isHideStubLayout(false);
			break;
		case R.id.btn_factory:
			intent = new Intent(getActivity(), FactoryActivity.class);
			startActivity(intent);
			break;
		case R.id.top_left_layout:
			onTopClickListener.showMore();
			break;
		case R.id.btn_person:
			Intent pIntent = new Intent(getActivity(), PersonalActivity.class);
			startActivity(pIntent);
			break;
		case R.id.btn_workgroup:
			Intent wIntent = new Intent(getActivity(), WorkGroupActivity.class);
			startActivity(wIntent);
			break;
		}
	}
	/**
	 * Holds the activity weakly, so messages that arrive after the activity has been collected are
	 * ignored; every case updates this fragment's views and list.
	 */
	private class MyHandle extends Handler {
		private WeakReference<HomeActivity> wref;

		public MyHandle(HomeActivity act) {
			wref = new WeakReference<HomeActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeActivity activity = wref.get();
			if (activity != null)
				switch (msg.what) {

				// Messages 800 and 804 both refill the list from PackageData.allUsers and
				// reinstall the letter listener; 804 also reapplies the current query.
				case 800:
					mArrayList.clear();
					mArrayList.addAll(PackageData.allUsers);
					adapter.notifyDataSetChanged();
					 setAlpabetListener();
					 tv_time.setVisibility(View.GONE);
					 mSwipeLayout.setRefreshing(false);
					Log.d(TAG, "PackageData.SUCCESS");
					break;
				case 804:
					mArrayList.clear();
					mArrayList.addAll(PackageData.allUsers);
					adapter.notifyDataSetChanged();
					 setAlpabetListener();
					 tv_time.setVisibility(View.GONE);
					 mSwipeLayout.setRefreshing(false);
					 adapter.getFilter().filter(content);
					Log.d(TAG, "PackageData.SYNC_CONTACT");
					break;
				// Message 801 only clears the time label and stops the spinner.
				case 801:
					tv_time.setVisibility(View.GONE);
					mSwipeLayout.setRefreshing(false);
					break;
					case SyncEngine.SYNC_USER_END:
						if (hasPermission) {
							tv_time.setVisibility(View.GONE);
							mSwipeLayout.setRefreshing(false);
							// msg.obj must be an AsyncResult whose result is a Boolean; false
							// shows the sync-problem toast, and in every case sync_count in the
							// cloudphone preferences is set to -1.
							AsyncResult ar1 = (AsyncResult) msg.obj;
							Boolean result1 = (Boolean) ar1.result;
							if (!result1) {
								Toast.makeText(activity, R.string.sync_prob,
										Toast.LENGTH_LONG).show();
							}
							PreferencesManager.getInstance(activity).putInt(
									"cloudphone", "sync_count",
									-1);
							Log.d(TAG, "receive SYNC_USER_END msg ");
						}
						break;
					case MessageConstants.DOWNLOAD_SYNCDB_SUCCESS:
						if (hasPermission) {
							tv_time.setVisibility(View.GONE);
							mSwipeLayout.setRefreshing(false);
							Log.d(TAG, "receive DOWNLOAD_SYNCDB_SUCCESS ");
							adapter.getFilter().filter(content);
						}
						break;
					case SyncEngine.SYNC_DEPARTMENT_END:
						if (hasPermission) {
							tv_time.setVisibility(View.GONE);
							Log.d(TAG, "receive SYNC_DEPARTMENT_END msg ");
							mSwipeLayout.setRefreshing(false);
							adapter.getFilter().filter(content);
						}
						break;
					// Shows the sync-incomplete tip through the notice bar, whatever the
					// permission state.
					case SyncEngine.SYNC_NOT_COMPLETE:
						tv_time.setVisibility(View.GONE);
						mSwipeLayout.setRefreshing(false);
						showTip("同步未完成, 请检查网络情况");
						break;
					case SyncEngine.SYNC_ERROR:
						tv_time.setVisibility(View.GONE);
						mSwipeLayout.setRefreshing(false);
						// Resetting the timestamp lets the next pull-to-refresh sync right away
						// instead of hitting the five-minute throttle.
						lastUpdateTime = 0;
						Log.d(TAG, "receive SyncEngine.SYNC_ERROR msg ");
						break;
					// Message 30 only reapplies the current query to the existing list.
					case 30:
						adapter.getFilter().filter(content);
						break;

				}
		}
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		setListener();
	}

	/**
	 * Avatar view in the top-left header, filled in initView from the logged-in user's photo.
	 */
	public CircleImageView circleImageView;
	/**
	 * Looks up a user's extension number by user id on a worker thread, then shows a one-item copy
	 * popup anchored on the pressed row.
	 */
	class QueryExtNumTask extends AsyncTask<String, Void, String> {
		private View parent;
		private Depart memDepart;
		private View item;

		public QueryExtNumTask(View parent, Depart memDepart, View item) {
			this.parent = parent;
			this.memDepart = memDepart;
			this.item = item;
		}

		@Override
		protected String doInBackground(String... params) {
			String extNum = SqliteUtil.queryExtNumByUserid(getActivity(),
					params[0]);
			return extNum;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// The fragment may be detached by the time the query finishes; the popup is then
			// skipped.
			if (getActivity() == null) {
				return;
			}
			QuickAction mQuickAction = new QuickAction(getActivity());

			ActionItem copyItem = new ActionItem(1, getActivity().getString(
					R.string.copy));
			mQuickAction.addActionItem(copyItem);
			mQuickAction
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onItemClick(QuickAction quickAction,
								int position, int actionId) {
							switch (actionId) {
							case 1:
								ClipboardManager cmb = (ClipboardManager) getActivity()
										.getSystemService(
												Context.CLIPBOARD_SERVICE);
								// The copied text is the mobile number, followed by "、" and the
								// extension when one was found, such as M、E for mobile M and
								// extension E.
								String content = memDepart.getUser_mobile();
								if (!TextUtils.isEmpty(result)) {
									content += "、" + result;
								}
								cmb.setText(content);
								break;
							default:
								break;
							}
						}
					});
			mQuickAction.show(item);
		}
	}
	/**
	 * Hides the keyboard on any close-system-dialogs broadcast, whatever the reason.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			MethodUtil.hideSoftInput(getActivity(), mSearchEditText);
		}
	};
	/**
	 * On each connectivity change, an available network hides the notice bar; otherwise the
	 * offline tip is shown and any refresh in progress is stopped.
	 */
	public BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager conMan = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conMan.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				notice_layout.setVisibility(View.GONE);
			} else {
				showTip(getString(R.string.net_notice));
				mSwipeLayout.setRefreshing(false);
				tv_time.setVisibility(View.GONE);

			}
		}
	};

	/**
	 * Shows the notice bar with the given text; in the code shown, only mNetStateReceiver hides it
	 * again.
	 */
	private void showTip(String tipStr) {
		notice_layout.setVisibility(View.VISIBLE);
		TextView tip = (TextView) notice_layout.findViewById(R.id.status);
		tip.setText(tipStr);

	}

	@Override
	public void onRefresh() {
		if (hasPermission) {
			if ((System.currentTimeMillis() - lastUpdateTime) >= 300 * 1000) {
				tv_time.setText("最近更新:" + new Date().toLocaleString());
				tv_time.setVisibility(View.VISIBLE);
				tv_time_warn.setVisibility(View.GONE);
				// The delayed check runs on the UI thread after 1.5 s and first checks
				// getActivity, since the fragment may be detached by then.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}
						ConnectivityManager conMan = (ConnectivityManager) getActivity()
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info = conMan.getActiveNetworkInfo();
						if (info != null && info.isAvailable()) {
							// The timestamp is set only when a sync actually starts, so a refresh
							// made offline does not start the throttle.
							lastUpdateTime = System.currentTimeMillis();
							SyncJniUtils.syncAll(getActivity(), true);
						} else {
							showTip(getString(R.string.net_notice));
							tv_time.setVisibility(View.GONE);
							mSwipeLayout.setRefreshing(false);
						}
					}

				}, 1500);

			} else {
				Log.d(TAG, "时间不足5分钟");
				tv_time.setText("最近更新:" + new Date().toLocaleString());
				tv_time.setVisibility(View.VISIBLE);
				tv_time_warn.setVisibility(View.VISIBLE);
				// Within the five-minute window, the time label and warning stay visible for 1.5 s
				// and no sync is started.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mSwipeLayout.setRefreshing(false);
						tv_time.setVisibility(View.GONE);
						tv_time_warn.setVisibility(View.GONE);
					}

				}, 1500);
			}
		} else {
			mSwipeLayout.setRefreshing(false);
			tv_time.setVisibility(View.GONE);
			tv_time_warn.setVisibility(View.GONE);
		}

	}

}
