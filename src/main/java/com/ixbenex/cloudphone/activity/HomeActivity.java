/*
 * Runs the main tabbed screen. It reads login and permission values from preferences, adds the tab
 * fragments a function bitmask allows, and keeps them current from ContentObservers, CursorLoaders
 * and HandlerManager messages. Each observer posts to the shared Homehandle handler, which creates
 * or force-loads the matching loader; onLoadFinished then fills the shared Depart user, may start
 * an upgrade check, or quits the app when a state column asks for it. Handler codes registered in
 * onCreate carry unread counts, sync errors, avatar paths and conference settings to the same
 * handler. onDestroy unregisters the observers, receivers, preference listeners and handler codes.
 * A local broadcast posts to an HTTP endpoint through a client whose Authorization header is built
 * once in initSmsHttpClient.
 */
package com.ixbenex.cloudphone.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gallavio.android.AppInitializer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;
import com.elravo.conferencedriver.ConferenceDriverEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.jalrero.gallavio.engine.SyncEngine;
import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.FragmentTabAdapter;
import com.ixbenex.cloudphone.dialpad.CallManager;
import com.ixbenex.cloudphone.download.ThinDownloadManager;
import com.ixbenex.cloudphone.fragment.ContactsFragment;
import com.ixbenex.cloudphone.fragment.IMFragment;
import com.ixbenex.cloudphone.fragment.MeetingFragment;
import com.ixbenex.cloudphone.fragment.MoreFragment;
import com.ixbenex.cloudphone.fragment.NewCallLogFragment;
import com.ixbenex.cloudphone.fragment.PersonalFragment;
import com.ixbenex.cloudphone.fragment.VappFragment;
import com.ixbenex.cloudphone.im.model.Version;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.EnterpriseMetaData;
import com.ixbenex.cloudphone.model.ExtNumMetaData;
import com.ixbenex.cloudphone.model.LoginMetaData;
import com.ixbenex.cloudphone.myInterface.OnTopClickListener;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.server.ChechUpgrade;
import com.ixbenex.cloudphone.services.SyncUtils;
import com.ixbenex.cloudphone.sync.LoginParser;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.CloudNotificationManager;
import com.ixbenex.cloudphone.util.CloudQuitUtil;
import com.ixbenex.cloudphone.util.Constants;
import com.ixbenex.cloudphone.util.Log;
import com.ixbenex.cloudphone.util.LoginUserUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.PackageData;
import com.ixbenex.cloudphone.util.ShareUploadTask;
import com.ixbenex.cloudphone.util.SipCallLogUtil;
import com.ixbenex.cloudphone.util.SipRegStateListner;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.widget.CustomWaitDialog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.utils.SipManager;

/**
 * Serves as LoaderCallbacks for the cursor loader ids declared below, as the listener on both the
 * login_info and cloudphone preference files, and as OnTopClickListener so fragments can open the
 * left drawer through showMore.
 */
public class HomeActivity extends BasicActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, SharedPreferences.OnSharedPreferenceChangeListener,
		OnTopClickListener {

	public static final String TAG = HomeActivity.class.getSimpleName();
	/**
	 * When true, onCreate installs a StrictMode VM policy that logs leaked SQLite and closable
	 * objects and then kills the process; nothing in this class sets it.
	 */
	private static boolean devMode = false;
	/**
	 * Static so the ContentObserver subclasses can pass it to super in their constructors; each
	 * onCreate replaces it with a handler for the newest instance.
	 */
	private static Homehandle hand;
	private ContentResolver contentResolver;
	/**
	 * accountObserver watches the login table and factoryObserver the enterprise table; both only
	 * post messages to hand.
	 */
	private ContentObserver accountObserver,factoryObserver;
	private ContentObserver mContactObsever;
	/**
	 * Loader id for the enterprise open_state query; FactoryObserver reloads it indirectly through
	 * the QUERY_CHECK_FACTORY message.
	 */
	private static final int CHECK_FACTORY = 77;

	public NewCallLogFragment mCallLogFragment;
	private Depart user;
	private ContentObserver userObserver;
	private String company_Number;
	private LinearLayout bottomBar;
	private FragmentTabAdapter adapter;
	private ContactsFragment contactFragment;
	private MoreFragment moreFragment;
	public IMFragment imFragmnet;
	private MeetingFragment meeting;
	private DrawerLayout mDrawerLayout;
	private VappFragment vappFragment;
	private ImageView v_meet_count = null;

	private long exitTime = 0;
	private static final int QUERY_USER_EXTNUM = 55;
	/**
	 * This is a handler message code, not a loader id; the handler answers it by creating or
	 * force-loading the CHECK_FACTORY loader.
	 */
	private static final int QUERY_CHECK_FACTORY = 56;
	private static final int QUERY_USER_INFO = 66;
	private static final int QUERY_LOGIN_INFO = 88;
	private ImageView iv_vapp_newmsg = null;
	/**
	 * Bitmask parsed from callmanner_permission. It stays -1 when the value is unset; -1 has every
	 * bit set, so (call_mask & 2) == 0 is false and the SIP branch is chosen.
	 */
	private int call_mask = -1;

	/**
	 * queryFlag is set to INIT_ENV once in onCreate, and onLoadFinished compares it. Every
	 * QUERY_LOGIN_INFO result delivered while it holds that value runs checkUpgrade.
	 */
	private String login_account, queryFlag;

	private Context context;
	private TextView new_msg_count;
	private PersonalFragment personFragment;
	private String login_user_id;
	private static final String INIT_ENV = "init_environment";
	private TextView btn_callLog;
	/**
	 * isServiceNumExits sets this when it finds the matching phone row, and updateServeiceNum uses
	 * it as the selection argument for all three updates.
	 */
	private String rawContactId;
	private Dialog mDialog;
	/**
	 * The switchCallReceiver success callback writes this, and the SHOW_CALL_WAIT_DIALOG handler
	 * case reads it to format the dialog tip.
	 */
	private String callbackNumber;
	/**
	 * Avatar path or URL; when empty, updateFramgnetHeadView shows the default image on every tab.
	 */
	private String photoPath;
	/**
	 * Null when building the Authorization header failed; switchCallReceiver then drops every
	 * broadcast it gets.
	 */
	private AsyncHttpClient smsHttpClient = null;

	/**
	 * The order of steps matters. hand must exist before the observers, because their constructors
	 * pass it to ContentObserver. initMore and initView must run before initSwitch and
	 * initFragmentView, which use btn_callLog and adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home_new);

		if (devMode) {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
					.penaltyLog().penaltyDeath().build());
		}
        // Gives the conference engine the meeting server address and port from Constants before
        // any meeting fragment is created.
        ConferenceDriverEngine.getInstance().setCCSInfo(Constants.MEET_SERVER_URL, Constants.MEET_PORT, "");
		// Resets app_exit on every launch of the home screen.
		PreferencesManager.getInstance(this).putBoolean("cloudphone",
				"app_exit", false);

		hand = new Homehandle(this);
		userObserver = new UserObsever();
		accountObserver = new VoipAccountObsever();
		factoryObserver = new FactoryObserver();
		mContactObsever = new ContactObsever();
		initMore();
		initView();
		initSwitch();
		// These cached login values feed the loader selections and the SMS client header;
		// onSharedPreferenceChanged refreshes them later.
		login_account = PreferencesManager.getInstance(HomeActivity.this)
				.getLoginInfo("login_account", "");

		company_Number = PreferencesManager.getInstance(HomeActivity.this)
				.getLoginInfo("factory_num", "");
		login_user_id = PreferencesManager.getInstance(HomeActivity.this)
				.getLoginInfo("login_User_Id", "");
		// One callback serves both preference files, so onSharedPreferenceChanged must cope with
		// keys from either file.
		PreferencesManager.getInstance(HomeActivity.this)
				.getSharePreference("login_info")
				.registerOnSharedPreferenceChangeListener(this);
		PreferencesManager.getInstance(this)
				.getSharePreference("cloudphone")
				.registerOnSharedPreferenceChangeListener(this);
		// login_account is read above first, because onCreateLoader returns no loader for
		// CHECK_FACTORY when it is empty.
		getSupportLoaderManager().initLoader(CHECK_FACTORY, null, this);
		// Set before the loader starts so that its first result triggers checkUpgrade.
		queryFlag = INIT_ENV;
		getSupportLoaderManager().initLoader(QUERY_LOGIN_INFO, null, this);
		Log.e(TAG, "==========onCreate==================");
		// Cleared at start so onDestroy keeps the notification unless a quit sets the flag again.
		PreferencesManager.getInstance(this).putBoolean("cloudphone",
				"has_been_quit", false);
		// A custom action bar view is installed and then hidden by setActionBarVisible below.
		ActionBar actionBar = getSupportActionBar();

		View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_custom, null);

		android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
				android.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.app.ActionBar.LayoutParams.MATCH_PARENT);
		actionBarView.setLayoutParams(params);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		ActionBarUtil.setActionBarVisible(this, false);
		// Must be set before register(), which registers accountObserver through contentResolver.
		// context is used by the preference reads and initSmsHttpClient further down.
		contentResolver = getContentResolver();
		context = getApplicationContext();
		// 启动CTP服务
		AppInitializer.getInstance().startCTPServer();
		Log.d("APP-quit", "HomeActivity---startCTPServer");
		// register() registers hand for the handler codes. initFragmentView() then builds the tabs
		// that later handler messages update.
		register();
		initFragmentView();
		// Code 30 is registered apart from register(). Its message carries a new avatar path,
		// which the handler applies through updateFramgnetHeadView.
		HandlerManager.getInstance().registerHandler(hand, 30, null);

		// When this result arrives, onLoadFinished starts QUERY_USER_EXTNUM, so the extension
		// query always follows the user query.
		getSupportLoaderManager().initLoader(QUERY_USER_INFO, null, this);
		SyncUtils.CreateSyncAccount(this);

		// An enterprise change posts QUERY_CHECK_FACTORY, a contact-table change posts 1000 to
		// reload the user, and a system Contacts change rebuilds PackageData's person list.
		contentResolver.registerContentObserver(
				EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI, true, factoryObserver);
		contentResolver.registerContentObserver(
				ContactMetaData.ContactTableMetaData.CONTENT_URI, true, userObserver);
		contentResolver.registerContentObserver(Contacts.CONTENT_URI, true,
				mContactObsever);

		// Receives CONNECTIVITY_ACTION so uploads and downloads stop when the device drops to
		// mobile data or has no network.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionChangeReceiver, filter);

		// initSwitch has already parsed this mask; it is read again here to pick the notification.
		// For example, "1" gives 1 & 2 = 0, so with the VR switch off the app-active notification
		// is shown, while "3" installs the SIP state listener.
		String mask = PreferencesManager.getInstance(context).getLoginInfo(
				"callmanner_permission", "");
		if (!TextUtils.isEmpty(mask)) {
			call_mask = Integer.parseInt(mask);
		}

		if (((call_mask & 2) == 0) && !MethodUtil.isVRSwitch(this)) {
			CloudNotificationManager.notifyAppActive(getApplicationContext());
		} else {
			SipManager.getInstance(this).setRegStateLisnter("NOTIFY",
					SipRegStateListner.getInstance(this));
		}
		// The vapp badge mirrors the isvapp_newmsg flag in the cloudphone preferences.
		if (PreferencesManager.getInstance(context)
				.getSharePreference("cloudphone")
				.getBoolean("isvapp_newmsg", false)) {
			iv_vapp_newmsg.setVisibility(View.VISIBLE);
		} else {
			iv_vapp_newmsg.setVisibility(View.INVISIBLE);
		}

		// Shows the badge only for a positive count; otherwise it keeps its layout state.
		int unReadCount = MessageCenter.getInstance().getNewMessageCount();
		if (unReadCount > 0) {
			setStateVisible(unReadCount);
		}

		// Posted to Utilities.dbQueue so the provider queries stay off the UI thread.
		// isServiceNumExits runs first because it sets the rawContactId that updateServeiceNum
		// needs.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				if (isServiceNumExits()) {
					updateServeiceNum();
				} else {
					insertServiceNum();
				}
			}
		};
		Utilities.dbQueue.postRunnable(runnable);

		// 注册切换呼叫广播接收器
		LocalBroadcastManager.getInstance(this).registerReceiver(switchCallReceiver,
				new IntentFilter("SWITCH_CALL_ACTION"));

		// 初始化短信发送http通道对象
		initSmsHttpClient();

	}

	/**
	 * Rewrites the name, number and photo rows of the existing service contact with one Data
	 * update per mimetype, all matched by rawContactId. Each update writes only the columns put
	 * into the freshly cleared ContentValues.
	 */
	private void updateServeiceNum() {
		try {

			ContentValues values = new ContentValues();
			// In the contacts provider, DATA2 of a StructuredName row is GIVEN_NAME.
			values.put(Data.DATA2, getString(R.string.gov_tel_name));
			getContentResolver().update(
					ContactsContract.Data.CONTENT_URI,
					values,
					"raw_contact_id=? and mimetype=?",
					new String[] { rawContactId,
							StructuredName.CONTENT_ITEM_TYPE });
			// Cleared so the name column is not written into the phone row; DATA1 of a Phone row
			// is NUMBER.
			values.clear();

			values.put(Data.DATA1, "4000000000");
			getContentResolver().update(
					ContactsContract.Data.CONTENT_URI,
					values,
					"raw_contact_id=? and mimetype=?",
					new String[] { rawContactId,
							Phone.CONTENT_ITEM_TYPE });

			// decodeResource can return null, and the photo row is then left unchanged. DATA15 is
			// the Photo blob column and is filled with full-quality PNG bytes.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.service_logo);
			if (bmp != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				values.clear();
				values.put(Data.DATA15, baos.toByteArray());
				getContentResolver().update(
						ContactsContract.Data.CONTENT_URI,
						values,
						"raw_contact_id=? and mimetype=?",
						new String[] {rawContactId,
								Photo.CONTENT_ITEM_TYPE });

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scans every phone Data row and strips spaces before comparing, so "400 000 0000" also
	 * matches. It stops at the first match and records that row's raw contact id for
	 * updateServeiceNum.
	 */
	private boolean isServiceNumExits() {
		boolean hasNum = false;
		Cursor cursor = null;

		try {
			cursor = getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.RAW_CONTACT_ID,
							Phone.NUMBER }, Data.MIMETYPE + "= ? ",
					new String[] { Phone.CONTENT_ITEM_TYPE }, null);

			// An empty or null cursor leaves hasNum false, which makes the caller insert a new
			// contact.
			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String num = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					num = num.replace(" ", "");
					if (TextUtils.equals(num, "4000000000")) {
						rawContactId = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
						hasNum = true;
						Log.d(TAG, "hasnum---meet=" + hasNum + "----num=" + num);
						break;
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during the scan reports the contact as present, so the caller takes the
			// update path instead of inserting.
			return true;
		} finally {
			// Closed in finally on every path, including the early return from the catch block.
			if (null != cursor) {
				cursor.close();
			}
		}
		return hasNum;
	}

	/**
	 * Creates a raw contact from the parsed id of the inserted URI, then adds three Data rows tied
	 * to it: structured name, work phone and photo. Exceptions are printed and stop the remaining
	 * inserts.
	 */
	private void insertServiceNum() {
		// Stays -1 when the raw contact insert returns no URI.
		long rawContactId=-1l;
		try {
			ContentValues values = new ContentValues();
			values.put("display_name",
					getString(R.string.gov_tel_name));
			Uri rawContactUri = getContentResolver().insert(
					RawContacts.CONTENT_URI, values);
			if (rawContactUri == null) {
				Log.d(TAG, "rawContactUri = null");
			} else {
				rawContactId = ContentUris.parseId(rawContactUri);

			}

			values.clear();
			// Each Data row is tied to the new raw contact through RAW_CONTACT_ID; the values are
			// cleared between rows so no columns leak from one row into the next.
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.GIVEN_NAME,
					getString(R.string.gov_tel_name));
			getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
					values);

			values.clear();
			// 数据
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, "4000000000");
			values.put(Phone.TYPE, Phone.TYPE_WORK);
			getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
					values);

			// 插入头像
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			// The mimetype is set before the bitmap check, but the row is inserted only when
			// decoding succeeds.
			values.put(Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.service_logo);

			if (bmp != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				values.put(Data.DATA15, baos.toByteArray());
				context.getContentResolver().insert(
						ContactsContract.Data.CONTENT_URI, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chooses between plain dialing and SIP. With bit 2 of call_mask clear and the VR switch off,
	 * the call tab shows dial_title; otherwise SIP registration is attempted and the tab shows
	 * dial_title_switch. onCreate and every onNewIntent call this, so registerAccount runs again
	 * on each new intent.
	 */
	private void initSwitch() {

		String mask = PreferencesManager.getInstance(HomeActivity.this)
				.getLoginInfo("callmanner_permission", "");
		if (!TextUtils.isEmpty(mask)) {
			call_mask = Integer.parseInt(mask);
		}

		if ((call_mask & 2) == 0 && !MethodUtil.isVRSwitch(this)) {
           btn_callLog.setText(R.string.dial_title);
		} else {
			String voip_account = PreferencesManager.getInstance(this)
					.getLoginInfo("voipaccounts", "");
			String voip_password = PreferencesManager.getInstance(this)
					.getLoginInfo("voippassword", "");
			boolean checked = PreferencesManager.getInstance(CPApplication.applicationContext).getBoolean("cloudphone", "callType", false);

			// With no stored VoIP account, or with the callType preference true, only the SIP
			// state notification is posted with false and no registration is made.
			if (TextUtils.isEmpty(voip_account)||checked) {
				CloudNotificationManager.notifySipState(this,
						false);
			} else {

				// The call-log client is set before registerAccount so it is in place when
				// registration starts.
				SipManager.getInstance(this).setAppClientInterface(
						SipCallLogUtil.getInstance(this));
				SipManager.getInstance(this).registerAccount(voip_account,
						voip_password);
			}

			btn_callLog.setText(R.string.dial_title_switch);
		}
	}

	/**
	 * Sets the left drawer to 0.618 of the screen width. For a 1080-pixel screen, 1080 × 0.618 =
	 * 667.44, which intValue truncates to 667. The right edge is locked closed.
	 */
	private void initMore() {
		user = new Depart();
		// 得到屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		FrameLayout more = (FrameLayout) findViewById(R.id.id_left_menu);
		// 将侧拉菜单宽度设置为屏幕宽度的0.618
		DrawerLayout.LayoutParams ly = new DrawerLayout.LayoutParams(
				(BigDecimal.valueOf(screenWidth * 0.618)).intValue(),
				ViewGroup.LayoutParams.MATCH_PARENT);
		ly.gravity = Gravity.LEFT;
		more.setLayoutParams(ly);
		// onDrawerSlide checks this "LEFT" tag to pick the push-content animation.
		more.setTag("LEFT");
		mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
		mDrawerLayout.setDrawerLockMode(
				DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.RIGHT);
		initEvents();

	}

	private void initEvents() {
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The content view is drawer child 0, and scale = 1 - slideOffset. For the left
				// menu at slideOffset 0.5 with a 667-pixel menu, the menu alpha is 0.6 + 0.4 × 0.5
				// = 0.8 and the content moves right by 333.5 pixels.
				View mContent = mDrawerLayout.getChildAt(0);
				View mMenu = drawerView;
				float scale = 1 - slideOffset;
				float rightScale = 0.8f + scale * 0.2f;

				if (drawerView.getTag().equals("LEFT")) {
					float leftScale = 1 - 0.3f * scale;

					ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
					ViewHelper.setTranslationX(mContent,
							mMenu.getMeasuredWidth() * (1 - scale));
					ViewHelper.setPivotX(mContent, 0);
					ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
					mContent.invalidate();

				} else
				{

					// In the other branch the content moves left by the menu width times
					// slideOffset, pivoting on its right edge.
					ViewHelper.setTranslationX(mContent,
							-mMenu.getMeasuredWidth() * slideOffset);
					ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
					ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// Each close locks the right drawer closed again.
				mDrawerLayout
						.setDrawerLockMode(
								DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
								Gravity.RIGHT);

			}
		});
	}

	/**
	 * accountObserver turns login-table changes into message 1000. The handler codes listed here
	 * are unregistered one by one in onDestroy, so a code added here needs a matching removal
	 * there.
	 */
	private void register() {
		contentResolver.registerContentObserver(
				LoginMetaData.LoginTableMetaData.CONTENT_URI, true, accountObserver);
		HandlerManager.getInstance().registerHandler(hand, 501, null);
		HandlerManager.getInstance().registerHandler(hand, SyncEngine.SYNC_ERROR, null);
		HandlerManager.getInstance().registerHandler(hand, 408, null);
		HandlerManager.getInstance().registerHandler(hand, 804, null);
		HandlerManager.getInstance().registerHandler(hand, 901, null);
		HandlerManager.getInstance().registerHandler(hand, 903, null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent with no scheme replaces the stored intent and restarts the CTP server, unless
		// the loginRegister extra is true.
		if (TextUtils.isEmpty(intent.getScheme())) {
			setIntent(intent);
			boolean isRegister = getIntent().getBooleanExtra("loginRegister",
					false);
			if (!isRegister) {
				AppInitializer.getInstance().startCTPServer();
				Log.d("APP-quit", "HomeActivity---startCTPServer2222");
			}
		} else {
			Log.d("CCCCCCCCCC", "Scheme : "+intent.getScheme());
			Log.d("CCCCCCCCCC", "DataString : "+intent.getDataString());

			// For the qykjTel scheme the data string is split on ":". For example, "qykjTel:12345"
			// gives datas[1] = "12345", which is put in the dialer, and tab 0 is selected. Nothing
			// happens before the call log fragment and the drawer exist.
			if (TextUtils.equals("qykjTel", intent.getScheme())) {
				if (mCallLogFragment != null && mDrawerLayout != null) {
					mDrawerLayout.closeDrawers();

					String[] datas = intent.getDataString().split(":");
					if (datas.length > 1 && !TextUtils.isEmpty(datas[1])) {

						mCallLogFragment.setCallNumber(datas[1]);
						adapter.showCurrentFragment(0);
						adapter.setBottomBarState(0, true);

					}

				}
			}

		}
		// Call mode is re-evaluated for every new intent, with or without a scheme.
		initSwitch();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		PreferencesManager.getInstance(HomeActivity.this)
				.getSharePreference("login_info")
				.unregisterOnSharedPreferenceChangeListener(this);
		PreferencesManager.getInstance(HomeActivity.this)
				.getSharePreference("cloudphone")
				.unregisterOnSharedPreferenceChangeListener(this);
		unregisterReceiver(connectionChangeReceiver);
		// Read after the listeners are removed; the default of true applies only when the key is
		// missing.
		boolean isexit = PreferencesManager.getInstance(HomeActivity.this)
				.getBoolean("cloudphone", "has_been_quit", true);
		Log.e(TAG, "=====exit=====onDestroy==================" + isexit);
		// has_been_quit is reset to false in onCreate and defaults to true. Observers and handler
		// codes are always removed here; the notification is cancelled only when some quit path
		// has set it again.
		contentResolver.unregisterContentObserver(accountObserver);

		contentResolver.unregisterContentObserver(factoryObserver);
		contentResolver.unregisterContentObserver(userObserver);
		contentResolver.unregisterContentObserver(mContactObsever);
		HandlerManager.getInstance().unRegisterHandler(hand, 30);
		HandlerManager.getInstance().unRegisterHandler(hand, 501);
		HandlerManager.getInstance().unRegisterHandler(hand, SyncEngine.SYNC_ERROR);
		HandlerManager.getInstance().unRegisterHandler(hand, 408);
		HandlerManager.getInstance().unRegisterHandler(hand, 804);
		HandlerManager.getInstance().unRegisterHandler(hand, 901);
		HandlerManager.getInstance().unRegisterHandler(hand, 903);
		if (isexit) {

			// Uses the same mask test as onCreate, so the notification that was posted is the one
			// cancelled.
			String mask = PreferencesManager.getInstance(context).getLoginInfo(
					"callmanner_permission", "");
			if (!TextUtils.isEmpty(mask)) {
				call_mask = Integer.parseInt(mask);
			}
			if (((call_mask & 2) == 0) && !MethodUtil.isVRSwitch(this)) {
				CloudNotificationManager.cancelAppActive(getApplicationContext());
			} else {
				CloudNotificationManager.cancelSipState(this);
			}
		}

		getLoaderManager().destroyLoader(QUERY_LOGIN_INFO);
		getLoaderManager().destroyLoader(QUERY_USER_EXTNUM);
		getLoaderManager().destroyLoader(QUERY_USER_INFO);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(switchCallReceiver);
		// Dismissed here so the wait dialog does not outlive the activity window.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	// 更新各界面头像
	private void updateFramgnetHeadView() {
		// An empty photoPath resets every existing tab avatar to the default drawable. The null
		// checks cover tabs left out by the permission mask and fragments whose views do not exist
		// yet.
		if (TextUtils.isEmpty(photoPath)) {
			if (mCallLogFragment != null && mCallLogFragment.circleImageView != null)
				mCallLogFragment.circleImageView.setImageResource(R.drawable.head_image_rect);
			if (contactFragment != null && contactFragment.circleImageView != null) {
				contactFragment.circleImageView
						.setImageResource(R.drawable.head_image_rect);
			}
			if (imFragmnet != null && imFragmnet.circleImageView != null) {
				imFragmnet.circleImageView.setImageResource(R.drawable.head_image_rect);
			}
			if (vappFragment != null && vappFragment.circleImageView != null) {
				vappFragment.circleImageView.setImageResource(R.drawable.head_image_rect);
			}
			if (meeting != null && meeting.circleImageView != null) {
				meeting.circleImageView.setImageResource(R.drawable.head_image_rect);
			}
			if (moreFragment != null && moreFragment.portrait_Imageview != null) {
				moreFragment.portrait_Imageview.setImageResource(R.drawable.head_image_rect);
			}
		} else {
			String cacheKey = photoPath.contains("://") ? photoPath : "file://" + photoPath;
			MemoryCacheUtils.removeFromCache(cacheKey, ImageLoader.getInstance().getMemoryCache());
			ImageLoader.getInstance().getDiskCache().remove(cacheKey);
			if (mCallLogFragment != null && mCallLogFragment.circleImageView != null)
				ImageLoader.getInstance().displayImageWithoutSize(photoPath, mCallLogFragment.circleImageView, CPApplication.rectOptions, null, null);
			if (contactFragment != null && contactFragment.circleImageView != null) {
				ImageLoader.getInstance().displayImageWithoutSize(photoPath, contactFragment.circleImageView, CPApplication.rectOptions,
						null, null);
			}
			if (imFragmnet != null && imFragmnet.circleImageView != null) {
				// The IM avatar loads with the loader's default options instead of
				// CPApplication.rectOptions.
				ImageLoader.getInstance().displayImageWithoutSize(photoPath, imFragmnet.circleImageView, null, null, null);
			}
			if(meeting!=null&&meeting.circleImageView!=null){
				ImageLoader.getInstance().displayImageWithoutSize(photoPath, meeting.circleImageView, CPApplication.rectOptions,	null, null);
			}
			if (vappFragment != null && vappFragment.circleImageView != null) {
				ImageLoader.getInstance().displayImageWithoutSize(photoPath, vappFragment.circleImageView, CPApplication.rectOptions, null,
						null);
			}
			if (moreFragment != null && moreFragment.portrait_Imageview != null) {
				ImageLoader.getInstance().displayImageWithoutSize(photoPath, moreFragment.portrait_Imageview,
						CPApplication.rectOptions, null, null);
			}
		}
	}

	/**
	 * Bits of function_permission select the tabs: 2 adds the call log, 1 adds contacts (otherwise
	 * the personal fragment), 4 adds IM and 8 adds meeting; vapp and the drawer menu are always
	 * added. An unset value leaves -1, which has every bit set. For example, "5" gives contacts
	 * and IM only.
	 */
	private void initFragmentView() {
		String permission = PreferencesManager.getInstance(HomeActivity.this)
				.getLoginInfo("function_permission", "");
		int function_mask = -1;
		if (!TextUtils.isEmpty(permission)) {
			function_mask = Integer.parseInt(permission);
		}

		FragmentManager mFm = getSupportFragmentManager();
		FragmentTransaction ft = mFm.beginTransaction();

		if ((function_mask & 2) != 0) {
			mCallLogFragment = new NewCallLogFragment();
			ft.add(R.id.content1,
					mCallLogFragment, "CALL_LOG");
		}

		if ((function_mask & 1) != 0) {
			contactFragment = new ContactsFragment();
			ft.add(R.id.content2, contactFragment, "CONTACTS");
		} else {

			personFragment = new PersonalFragment();
			ft.add(R.id.content2, personFragment, "PERSON");

		}

		if ((function_mask & 4) != 0) {

			imFragmnet = new IMFragment();
			ft.add(R.id.content3, imFragmnet, "IM");

		}

		if ((function_mask & 8) != 0) {

			meeting = new MeetingFragment();
			ft.add(R.id.content4, meeting,
					"MEETING");

		}

		vappFragment = new VappFragment();
		ft.add(R.id.content5,
				vappFragment, "V_APP");

		moreFragment = new MoreFragment();

		ft.add(R.id.id_left_menu, moreFragment, "MORE");
		// The commit runs later, so fragment views are not created when this method returns;
		// adapter.checkPermission receives the same mask so the tab bar matches the fragments
		// added.
		ft.commitAllowingStateLoss();
		adapter.checkPermission(function_mask);

	}

	@Override
	protected void onStart() {
		super.onStart();

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels the notification with id 2457 each time the activity becomes visible.
		notificationManager.cancel(2457);

	}

	/**
	 * Calls resetState on every permitted tab except the one named by tag; any other tag resets
	 * all four. It relies on the same function_permission mask that decided in initFragmentView
	 * which fragments exist.
	 */
	public void resetTabFragment(String tag) {
		String permission = PreferencesManager.getInstance(HomeActivity.this)
				.getLoginInfo("function_permission", "");
		int function_mask = -1;
		if (!TextUtils.isEmpty(permission)) {
			function_mask = Integer.parseInt(permission);
		}

		if (TextUtils.equals("CALL_LOG", tag)) {
			if ((function_mask & 4) != 0) {

				imFragmnet.resetState();
			}
			if ((function_mask & 8) != 0) {

				meeting.resetState();
			}
			if ((function_mask & 1) != 0) {

				contactFragment.resetState();
			}
		} else if (TextUtils.equals("IM", tag)) {
			if ((function_mask & 2) != 0) {

				mCallLogFragment.resetState();
			}
			if ((function_mask & 8) != 0) {

				meeting.resetState();
			}
			if ((function_mask & 1) != 0) {

				contactFragment.resetState();
			}
		} else if (TextUtils.equals("MEETING", tag)) {
			if ((function_mask & 2) != 0) {

				mCallLogFragment.resetState();
			}
			if ((function_mask & 4) != 0) {

				imFragmnet.resetState();
			}
			if ((function_mask & 1) != 0) {

				contactFragment.resetState();
			}
		} else if (TextUtils.equals("CONTACTS", tag)) {
			if ((function_mask & 2) != 0) {

				mCallLogFragment.resetState();
			}
			if ((function_mask & 4) != 0) {

				imFragmnet.resetState();
			}
			if ((function_mask & 8) != 0) {

				meeting.resetState();
			}
		} else {
			if ((function_mask & 2) != 0) {

				mCallLogFragment.resetState();
			}
			if ((function_mask & 1) != 0) {

				contactFragment.resetState();
			}
			if ((function_mask & 4) != 0) {

				imFragmnet.resetState();
			}
			if ((function_mask & 8) != 0) {

				meeting.resetState();
			}
		}
	}

	/**
	 * Must run before initSwitch and initFragmentView, which use btn_callLog and adapter.
	 */
	private void initView() {

		bottomBar = (LinearLayout) findViewById(R.id.tab_menu_bottom);
		new_msg_count = (TextView) findViewById(R.id.new_msg_count);
		adapter = new FragmentTabAdapter(this, bottomBar);
		iv_vapp_newmsg = (ImageView) findViewById(R.id.v_msg_count);
		v_meet_count = (ImageView) findViewById(R.id.v_meet_count);
		btn_callLog = (TextView) findViewById(R.id.btn_callLog);
	}

	/**
	 * A second press within 2000 ms sends the task to the back instead of finishing. For example,
	 * presses at t and t + 1500 ms move the task; a press at t + 2500 ms shows the toast again and
	 * restarts the window.
	 */
	public void exit() {

		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the call popup if it is shown; otherwise it hides the dialpad,
			// clears the adapter's dialpad flag and runs the double-press check. The back key is
			// always consumed here.
			if (CallManager.popupWindow != null && CallManager.popupWindow.isShowing()) {
				CallManager.popupWindow.dismiss();
			} else {
				this.showDialPad(View.GONE);
				adapter.isdialpad = false;
				exit();
			}

		}

		else
			b = super.onKeyDown(keyCode, event);
		return b;
	}

	public void showDialPad(int type) {
		if (mCallLogFragment != null) {
			mCallLogFragment.showDialpad(type);
		}

	}

	public void setCallLogTabClick(boolean isCallLogTabClick) {

		adapter.setCallLogTabClick(isCallLogTabClick);

	}

	public void setDiapad(boolean isdialpad) {

		adapter.isdialpad = isdialpad;
	}

	/**
	 * true makes the bottom bar visible and, when the dialpad flag is set, reselects tab 0; false
	 * hides the bar.
	 */
	public void isHideStubLayout(boolean isHide) {
		if (isHide) {
			bottomBar.setVisibility(View.VISIBLE);
			if (adapter.isdialpad) {
				adapter.setBottomBarState(0, true);
				adapter.showCurrentFragment(0);
			}

		} else {
			bottomBar.setVisibility(View.GONE);
		}
	}

	private void setStateVisible(int total) {

		// Counts above 99 are capped, so 150 shows "99+"; zero or less hides the badge.
		if (total > 0) {
			new_msg_count.setVisibility(View.VISIBLE);

			if (total > 99) {
				new_msg_count.setText("99+");
			} else {
				new_msg_count.setText(String.valueOf(total));
			}

		} else {
			new_msg_count.setVisibility(View.GONE);
		}
	}

	// CONNECTIVITY_CHANGE
	private final BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With no active network, or with a mobile one, all share uploads are cancelled and
			// downloads released; Wi-Fi and other types leave them running.
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (null == info || info.getType() == ConnectivityManager.TYPE_MOBILE) {
				ShareUploadTask.cancelAll();
				ThinDownloadManager.getInstance().releaseAll();
			}
		}
	};

	// http检查版本更新
	private void checkUpgrade() {
		// A parsed version code of 1 opens UpgradeActivity with the account and the mobile
		// version; failures and errors are ignored.
		ChechUpgrade check = new ChechUpgrade(this);
		check.httpUpgrade(login_account, "0",
				new INetJSONObjectCallback() {

					@Override
					public void onComplete(JSONObject body) {
						Version version = LoginParser.parserVsersion(body);
						if (version != null && 1 == version.getCode()) {
							Intent i = new Intent(HomeActivity.this, UpgradeActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.putExtra("from", "loginhttp");
							i.putExtra("mobile", login_account);
							i.putExtra("data", version.getMobileVersion());
							startActivity(i);

						}
					}

					@Override
					public void onFailed() {

					}

					@Override
					public void onError(VolleyError error) {

					}
				});
	}

	// 查询用户更新信息
	private synchronized void queryUserInfo(Cursor cursor) {

		// Runs over every row. A state of 2 quits the app and skips the row; any other row
		// overwrites the shared user, so the last such row wins. The method is synchronized so the
		// user is filled by one caller at a time.
		if (null != cursor && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String login_name = cursor.getString(cursor
						.getColumnIndex("display_name"));
				String mobile = cursor.getString(cursor
						.getColumnIndex("mobile_phone"));

				String localPath = cursor.getString(cursor
						.getColumnIndex("local_photo_path"));

				String netPath = cursor.getString(cursor
						.getColumnIndex("remote_photo_url"));
				int state = cursor.getInt(cursor.getColumnIndex("state"));

				Log.d(TAG, "login_name--" + login_name + "---mobile=" + mobile
						+ "---localPath=" + localPath + "---netPath=" + netPath
						+ "---state=" + state);
				String isvnet = cursor.getString(cursor
						.getColumnIndex("is_vnet"));
				// is_vnet values other than "0" or "1", null included, become "0" before parsing.
				if (!"0".equals(isvnet) && !"1".equals(isvnet)) {
					isvnet = "0";
				}
				int isVnet = Integer.parseInt(isvnet);
				// state为2时退出登录
				if (state == 2) {

					Log.d("APP-quit", "HomeActivity  queryUserInfo logout.");
					CloudQuitUtil.quitApp(this, "USER",
							state, true);
					continue;

				} else {
					user.setUser_name(login_name);
					user.setUser_photourl(netPath);
					user.setUser_localPath(localPath);
					// contact_id is stored as text and parsed as an int.
					user.setUser_id(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("contact_id"))));
					user.setUser_mobile(mobile);
					user.setUser_isvnet(isVnet);

				}

			}

		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		// QUERY_LOGIN_INFO reads the whole login table with no selection.
		if (QUERY_LOGIN_INFO == id) {
			cursorLoader = new CursorLoader(this,
					LoginMetaData.LoginTableMetaData.CONTENT_URI, null, null, null, null);

		} else if (CHECK_FACTORY == id) {

			// With no account the method returns null, so CHECK_FACTORY gets no loader until a
			// later message creates one.
			if (TextUtils.isEmpty(login_account)) {
				cursorLoader = null;
			} else {
				cursorLoader = new CursorLoader(this,
						EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI,
						new String[] { "open_state" },
						"login_user_id=?",
						new String[] { login_user_id }, null);

			}

		} else if (QUERY_USER_INFO == id) {

			// login_User_Id fills both the login_user_id and contact_id arguments, so only the
			// user's own contact row matches, within the current account and enterprise.
			cursorLoader = new CursorLoader(
					this,
					ContactMetaData.ContactTableMetaData.CONTENT_URI,
					null,
					"mobile_phone=? and login_user_id=? and contact_id= ? and enterprise_number= ?",
					new String[] { PreferencesManager.getInstance(
							HomeActivity.this).getLoginInfo("login_account", ""),
							login_user_id,
							PreferencesManager.getInstance(HomeActivity.this)
									.getLoginInfo("login_User_Id", ""),
							PreferencesManager.getInstance(HomeActivity.this)
									.getLoginInfo("factory_num", null) }, null);

		} else if (id == QUERY_USER_EXTNUM) {

			cursorLoader = new CursorLoader(this,
					ExtNumMetaData.ExtNumTableMetaData.CONTENT_URI, null,
					"contact_id=?  ",
					new String[] { login_user_id }, null);

		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = loader.getId();
		if (QUERY_LOGIN_INFO == id) {
			if (INIT_ENV.equals(queryFlag)) {
				checkUpgrade();
			}

		} else if (CHECK_FACTORY == id) {
			// Only the first row counts. An open_state of 1 or less does nothing; 3, for example,
			// deletes the enterprise table and quits with that state.
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int state = cursor.getInt(cursor
						.getColumnIndex("open_state"));
				if (state > 1) {
					getContentResolver()
							.delete(EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI,
									null, null);
					Log.d("APP-quit", "HomeActivity logout.");
					CloudQuitUtil.quitApp(this,
							"FACTORY", state, true);
				}
			}
		} else if (QUERY_USER_INFO == id) {
			Log.d(TAG, "QUERY_USER_INFO");
			queryUserInfo(cursor);
			// The extension loader is created the first time and force-loaded afterwards, so the
			// user fields are set before the head path is chosen.
			Loader loader_ext = getSupportLoaderManager().getLoader(
					QUERY_USER_EXTNUM);
			if (loader_ext == null) {
				getSupportLoaderManager().initLoader(QUERY_USER_EXTNUM, null,
						this);
			} else {
				loader_ext.forceLoad();
			}

		} else if (QUERY_USER_EXTNUM == id) {
			Log.d(TAG, "QUERY_USER_EXTNUM");
			// Takes the first row's ext_number; an empty cursor keeps the previous extension.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				String extNUm = cursor.getString(cursor
						.getColumnIndex("ext_number"));

				user.setExt_ext_num(extNUm);

			}
			String path;
			if (!TextUtils.isEmpty(user.getUser_localPath())) {
				path = "file://" + user.getUser_localPath();
				PreferencesManager.getInstance(context).putString("login_info",
						"head_path", path);
			} else if (!TextUtils.isEmpty(user.getUser_photourl())) {
				path = user.getUser_photourl();
				PreferencesManager.getInstance(context).putString("login_info",
						"head_path", path);
			} else {
				PreferencesManager.getInstance(context).putString("login_info",
						"head_path", "defaultImgae");
			}

			moreFragment.setCurrentUser(user);

		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The callback fires for keys in both files. Each getString uses the cached value as its
		// default, so a change in the other file leaves these values as they are.
		login_account = sharedPreferences.getString("login_account",
				login_account);
		company_Number = sharedPreferences.getString("factory_num",
				company_Number);
		login_user_id = sharedPreferences.getString("login_User_Id",
				login_user_id);
		// call_mask is not re-read here. The VR switch, or bit 2 of the mask, decides between the
		// SIP listener and the app-active notification.
		if (MethodUtil.isVRSwitch(this)) {
			SipManager.getInstance(this).setRegStateLisnter("NOTIFY",
					SipRegStateListner.getInstance(this));
		} else if ((call_mask & 2) == 0 && !MethodUtil.isVRSwitch(this)) {
			
			CloudNotificationManager.notifyAppActive(getApplicationContext());
		} else {
			SipManager.getInstance(this).setRegStateLisnter("NOTIFY",
					SipRegStateListner.getInstance(this));	}

		// Only a change to the VoIP account or password pushes new credentials to SipManager.
		if (key.equals("voipaccounts") || key.equals("voippassword")) {
			SipManager.getInstance(this).updateSipRegisterInfo(
					sharedPreferences.getString("voipaccounts", ""),
					sharedPreferences.getString("voippassword", ""));
		}
		if (adapter!=null&&iv_vapp_newmsg!=null) {
			// Tab index 4 being selected hides the vapp badge; otherwise the badge mirrors
			// isvapp_newmsg.
			if (adapter.getSelectIndex() == 4) {
				iv_vapp_newmsg.setVisibility(View.INVISIBLE);
			} else {
				if (PreferencesManager.getInstance(context)
						.getSharePreference("cloudphone")
						.getBoolean("isvapp_newmsg", false)) {
					iv_vapp_newmsg.setVisibility(View.VISIBLE);
				} else {
					iv_vapp_newmsg.setVisibility(View.INVISIBLE);
				}

			}
		}
		

	}

	@Override
	public void showMore() {
		// Opening the drawer also unlocks its left edge; onDrawerClosed locks only the right edge
		// again.
		mDrawerLayout.openDrawer(Gravity.LEFT);
		mDrawerLayout.setDrawerLockMode(
				DrawerLayout.LOCK_MODE_UNLOCKED,
				Gravity.LEFT);

	}

	/**
	 * Passing hand to super makes onChange run on hand's looper. Each change posts 1000, which
	 * reloads QUERY_USER_INFO.
	 */
	private class VoipAccountObsever extends ContentObserver {

		public VoipAccountObsever() {
			super(hand);

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.e("voip", "im  data table changed---in home");
			hand.sendEmptyMessage(1000);
		}

	}

	/**
	 * Holds the activity weakly and drops messages once it has been collected. It is the only
	 * consumer of the HandlerManager codes, the observer messages and SHOW_CALL_WAIT_DIALOG.
	 */
	private class Homehandle extends Handler {
		private WeakReference<HomeActivity> wref;

		public Homehandle(HomeActivity act) {
			wref = new WeakReference<HomeActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeActivity activity = wref.get();
			Log.e(TAG, "==exit=====handleMessage=======1============");
			if (activity == null)
				return;
			AsyncResult resultChatCount;
			switch (msg.what) {
				case 501:
					resultChatCount = (AsyncResult) msg.obj;
					// The result is an Integer unread count, passed to setStateVisible.
					int chatCount = (Integer) resultChatCount.result;
					HomeActivity.this.setStateVisible(chatCount);
					break;
				case SyncEngine.SYNC_ERROR:
					AsyncResult arerror = (AsyncResult) msg.obj;
					int errorCode = (Integer) arerror.result;
					// Error code 2050 shows the network error toast; any other code shows the
					// generic sync problem toast.
					if (errorCode == 2050) {
						Toast.makeText(activity, R.string.net_error,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, R.string.sync_prob2,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 408:
					AsyncResult resultObj = (AsyncResult) msg.obj;
					int resultCode = (Integer) resultObj.result;
					// A result of 1 shows the meeting badge; any other value hides it.
					if (resultCode == 1) {
						v_meet_count.setVisibility(View.VISIBLE);
					} else {
						v_meet_count.setVisibility(View.GONE);
					}
					break;
				case 903:
					AsyncResult asyncResCharge = (AsyncResult) msg.obj;
					// Stores the charge type in the conference preferences as an int.
					PreferencesManager.getInstance(getApplicationContext()).putInt("conference", "meet_charge_type", (Integer) asyncResCharge.result);
					break;
				case 30:

					AsyncResult obj = (AsyncResult) msg.obj;
					// Only a non-null result replaces photoPath; otherwise the avatars are not
					// redrawn.
					if (null != obj && null != obj.result) {
						photoPath = (String) obj.result;
						updateFramgnetHeadView();
					}
					Log.d(HomeActivity.TAG, "头像更新啦");
					break;
				case 804:
					// Refreshes the login user and prefers its local file over the remote URL.
					// Without a user, photoPath keeps its old value, but the avatars are redrawn
					// anyway.
					LoginUserUtil.updateLoginUser(HomeActivity.this);
					if (LoginUserUtil.getLoginUser(HomeActivity.this) != null) {
						if (!TextUtils.isEmpty(LoginUserUtil.getLoginUser(HomeActivity.this)
								.getUser_localPath())) {
							photoPath = "file://" + LoginUserUtil.getLoginUser(HomeActivity.this).getUser_localPath();
						} else {
							photoPath = LoginUserUtil.getLoginUser(HomeActivity.this).getUser_photourl();

						}
					}
					updateFramgnetHeadView();
					Log.d(HomeActivity.TAG, "PackageData.SYNC_CONTACT");
					break;
				case QUERY_CHECK_FACTORY:

					// Creates the CHECK_FACTORY loader when none exists yet, for example after
					// onCreateLoader returned null; otherwise forces a reload.
					Loader factoryLoader = getSupportLoaderManager().getLoader(CHECK_FACTORY);
					if (factoryLoader == null) {
						getSupportLoaderManager().initLoader(CHECK_FACTORY, null, HomeActivity.this);
					} else {
						factoryLoader.forceLoad();
					}

					break;
				case 1000:
					// Reuses the QUERY_USER_INFO loader when it exists; its result then chains
					// into the extension query.
					Loader loader = getSupportLoaderManager().getLoader(QUERY_USER_INFO);
					if (loader != null) {
						loader.forceLoad();
					} else {
						getSupportLoaderManager().initLoader(QUERY_USER_INFO, null, HomeActivity.this);
					}

					break;

				case 901:
					AsyncResult asyncRes = (AsyncResult) msg.obj;
					// Stores the meeting capacity in the conference preferences as an int.
					PreferencesManager.getInstance(getApplicationContext()).putInt("conference",
							"capacity", (Integer) asyncRes.result);
					break;

				case SHOW_CALL_WAIT_DIALOG:
					String tip = String.format(getString(R.string.call_back_message_tip),
							callbackNumber);
					// Any earlier wait dialog is dismissed first, so at most one is shown.
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					mDialog = CustomWaitDialog.createLoadingDialog(HomeActivity.this,
							R.layout.call_wait, tip);
					mDialog.show();
					break;

			}

		}
	}

	/**
	 * Posts 1000 on every change to the contact table, so the user is reloaded through the same
	 * path as login-table changes.
	 */
	private class UserObsever extends ContentObserver {

		public UserObsever() {
			super(hand);

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.d(TAG, "数据库 change-----");
			hand.sendEmptyMessage(1000);
		}

	}

	/**
	 * A system Contacts change clears the cached person list and rebuilds it through
	 * PackageData.setPersonData on hand's thread.
	 */
	private class ContactObsever extends ContentObserver {

		public ContactObsever() {
			super(hand);

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			Log.d(TAG, "person onchange---");
			if (null != PackageData.personUsres) {
				PackageData.personUsres.clear();
			}
			PackageData.setPersonData(HomeActivity.this);
		}

	}

	/**
	 * Posts QUERY_CHECK_FACTORY, so enterprise changes recheck open_state on the handler instead
	 * of inside the observer.
	 */
	private class FactoryObserver extends ContentObserver {
		public FactoryObserver() {
			super(hand);

		}

		@Override
		public void onChange(boolean selfChange) {

			hand.sendEmptyMessage(HomeActivity.QUERY_CHECK_FACTORY);
		}
	}


	/**
	 * 1001 is kept apart from 1000 and from the HandlerManager codes so the handler's cases do not
	 * collide.
	 */
	private final static int SHOW_CALL_WAIT_DIALOG=1001;


	/**
	 * Builds the client once, with a 30-second timeout. The Authorization header is "QY001 " plus
	 * the Base64 of the UTF-8 JSON {user, cnumber, hash}; the false argument asks for unchunked
	 * output. Any JSON or encoding failure leaves smsHttpClient null.
	 */
	private void initSmsHttpClient(){
		smsHttpClient=new AsyncHttpClient();
		smsHttpClient.setTimeout(30000);

		//密码字节hash后小写字母字符串化
		String passWord= PreferencesManager.getInstance(context).getString("account", "password", "");
		JSONObject requestHeaderJson=new JSONObject();
		try {
			// Uses login_account and company_Number as read in onCreate; later preference changes
			// do not rebuild the header.
			requestHeaderJson.put("user",this.login_account);
			requestHeaderJson.put("cnumber",this.company_Number);
			// hash is the SHA-256 of the stored account password, turned into hex text.
			requestHeaderJson.put("hash",new String(Hex.encodeHex(DigestUtils.sha256(passWord))));

		} catch (JSONException e) {
			e.printStackTrace();
			smsHttpClient=null;
		}

		if (smsHttpClient!=null) {
			smsHttpClient.addHeader("Content-Type", "application/json");

			try {
				smsHttpClient.addHeader("Authorization", "QY001 " + new String(Base64.encodeBase64(requestHeaderJson.toString().getBytes("UTF-8"),false),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				smsHttpClient=null;
			}


		}

	}

	private final BroadcastReceiver switchCallReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras fall back to empty strings. The request body is {"targetPhone":
			// number}, and actionType picks the path appended to Constants.SERVER_ADDR.
			if (smsHttpClient==null) {
				Log.e(HomeActivity.TAG, "onReceive: smsHttpClient init error!!!");
				return;
			}

			String callNumber="";
			if (intent.hasExtra("CallNumber")) {
				callNumber=intent.getStringExtra("CallNumber");
			}

			String actionType="";
			if (intent.hasExtra("actionType")) {
				actionType=intent.getStringExtra("actionType");
			}

			JSONObject requestBodyJson=new JSONObject();
			try {
				requestBodyJson.put("targetPhone",callNumber);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(requestBodyJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String serverUrl= Constants.SERVER_ADDR;
			// SWITCHHANGUP posts to the hang_up path and SWITCHBACKCALL to the bidirect_call path.
			if (actionType.equals("SWITCHHANGUP")) {
				serverUrl+="/utils/v0.1/sms/hang_up";
				Log.d(HomeActivity.TAG, "onReceive: SWTICH_HANGUP");
			}else if (actionType.equals("SWITCHBACKCALL")) {
				serverUrl+="/utils/v0.1/voip/bidirect_call";
				Log.d(HomeActivity.TAG, "onReceive: SWITCH_BACKCALL");
			}

			// Copied into final locals so the anonymous response handler can read them after
			// onReceive has returned.
			final boolean isBackCall=actionType.equals("SWITCHBACKCALL");
			final String backcallNumber=callNumber;
			smsHttpClient.post(null, serverUrl, stringEntity, "application/json", new TextHttpResponseHandler("UTF-8") {
				@Override
				public void onFailure(int code, Header[] headers, String msgJson, Throwable throwable) {
					Log.d(HomeActivity.TAG, "onFailure: code="+code+" msgJson="+msgJson);
				}

				@Override
				public void onSuccess(int code, Header[] headers, String msgJson) {
					Log.d(HomeActivity.TAG, "onSuccess: code= "+code+" msgJson= "+msgJson);
					// Only a back-call request answered with 200 stores the number and shows the
					// wait dialog; a hang-up result is only logged.
					if (isBackCall&&code==200) {
                        callbackNumber=backcallNumber;
					   hand.sendEmptyMessage(HomeActivity.SHOW_CALL_WAIT_DIALOG);
					}
				}
			});
		}
	};

}
