/*
 * Drives one SIP call screen: it shows either the incoming-call answer panel or the in-call
 * controls, rings and vibrates, and turns call-state callbacks into on-screen status. A binder
 * listener registered in onCreate records each state in the state field and posts the same code
 * (20 to 25) to the Handler. A Timer posts Wi-Fi signal codes 1 to 6 every five seconds, and code
 * 7 reschedules itself each second to count talk time. Button presses go through onClick to
 * SipManager for mute, speaker, DTMF, answer and reject. Each hang-up path waits 700 ms, writes
 * the call log through the app client interface and finishes the activity.
 */
package org.pjsip.pjsua2.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.cyvezo.pjsua2.sipservice.ISipCallStateListner;
import org.pjsip.pjsua2.utils.MediaManager;
import org.pjsip.pjsua2.utils.SipManager;
import org.pjsip.pjsua2.utils.SipNotificationManager;

/**
 * Acts as its own click listener and Handler callback, so all button dispatch is in onClick and
 * all posted work is in handleMessage.
 */
public class IncallScreen extends Activity implements View.OnClickListener,
		Handler.Callback {
	private static final String TAG = "IncallScreen";
	private WifiInfo wifiInfo = null;
	private WifiManager wifiManager = null;
	/**
	 * Kept so getSingalStrength can cancel the previous Timer and onDestroy can stop the current
	 * one.
	 */
	private Timer signalTimer = null;
	private ImageView callinterface_mutext_imgview = null,
			callinterface_dialkeypad_imgview = null,
			callinterface_speaker_imgview = null;

	/**
	 * Last RSSI in dBm, written by the TimerTask on the Timer's thread and only read there.
	 */
	private int level;

	private ViewGroup calling_control_center, incoming_answer,
			dialkeyboardlayout, dialkeyboard_hangup_imageview,
			dialkeyboard_answer_imageview;
	private TextView callinterface_call_status_text, // 电话状态
			callinterface_targerphone_name, // 电话对方号码
			callinterface_targerphone_department,// 电话对方的部门
			dialkeyboard_hide_txtview;// 电话呼叫时后拨号键的文字
	private ImageView callinterface_hangup_imageview, // 拨号后挂断电话的按钮
			dial_1, dial_2, dial_3, dial_9, dial_4, dial_5, dial_6, dial_7,
			dial_8, dial_0, dial_star, dial_alarm, call_rtp_signal_imageview; // 显示通话的信号强弱
	private RelativeLayout callinterface_mutext_rl, // 静音
			callinterface_dialkeypad_rl, callinterface_speaker_rl;// 拨号的布局
	/**
	 * Shown in the name field; the keypad clears it and setCallNum appends digits, so after the
	 * keypad opens it no longer holds the peer number.
	 */
	private String strCallFrom; // 外传来的号码
	/**
	 * Read from the "type" extra and stays 0 when that extra is absent; 1 takes the incoming path
	 * in handIntent, 0 lets case 24 start the talk timer.
	 */
	private int callType; // type=1 主要用于查看是否是随手电的来电
	/**
	 * Tick code kept apart from the signal codes 1 to 6 and the state codes 20 to 25, so
	 * handleMessage can tell them apart.
	 */
	protected static final int SHOW_CALL_TIME = 7;
	protected static final int SIGNAL_STRENGTH_BEST = 1; // 最好信号
	protected static final int SIGNAL_STRENGTH_BETTER = 2;// 较好信号
	protected static final int SIGNAL_STRENGTH_COMMON = 3;// 一般信号
	protected static final int SIGNAL_STRENGTH_BAD = 4;// 较差信号
	protected static final int SIGNAL_STRENGTH_WORSE = 5;// 最差信号
	protected static final int SIGNAL_STRENGTH_NO = 6;// 无信号
	private String personName;// 联系人名称
	private int callPersonId;// 联系人id
	private boolean stranger; // 陌生号码将id和名称不赋值

	/**
	 * Play local DTMF tones in-call?
	 */
	private boolean mDTMFToneEnabled;
	/**
	 * DTMF tone length in milliseconds.
	 */
	private static final int TONE_LENGTH_MS = 150;
	/**
	 * The DTMF tone volume relative to other sounds in the stream
	 */
	private static final int TONE_RELATIVE_VOLUME = 80;
	private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	/**
	 * ToneGenerator instance for playing local DTMF tones.
	 */
	private ToneGenerator mToneGenerator;
	private Object mToneGeneratorLock = new Object();

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there; the Timer
	 * and binder threads post to it instead of touching views.
	 */
	private final Handler handler = new Handler(this);// 用于接受查询电话的状态

	/**
	 * Peer number that stays unchanged for the call log and for restoring the name field after the
	 * keypad is hidden.
	 */
	private String saveStrCallFrom = "";

	/**
	 * Set only when getUserInfo returns a non-empty name; onClick uses it to restore the display
	 * after the keypad.
	 */
	private String saveName = null;

	/**
	 * Seconds since the call was answered, incremented once per SHOW_CALL_TIME tick and reset to 0
	 * on confirm or on the answer button.
	 */
	private long timeusedinsec = 0;// 接听电话的时长；

	/**
	 * True unless the "isfree" extra says false; a non-free call starts no ring in handIntent and
	 * sends a SWITCH_CALL_ACTION broadcast on disconnect.
	 */
	private boolean isFreeCall = true;

	/**
	 * Integer copy of timeusedinsec handed to updateCallLog; it stays 0 when no tick has run.
	 */
	private int durnTime;

	/**
	 * Rebuilt on every tick because the pattern switches between mm:ss and HH:mm:ss.
	 */
	private SimpleDateFormat sp;

	private Vibrator vib;// 震动
	private MediaPlayer mp;

	/**
	 * Last call state code, 20 until a callback arrives and set to 22 by handIntent for callType
	 * 1; handIntent reads it to pick the status text, and the home-key receiver stops notifying
	 * once it is 25.
	 */
	private int state = 20;

	/**
	 * Passed to updateCallLog for callType 1; it stays true unless the answer button was pressed.
	 */
	private boolean isRejected = true;// 用于随手电拒绝是是否为空闲状态拨号不做处理

	/**
	 * Call codes trace a call: 20 shows calling, 22 waiting, 23 connecting, 24 confirmed, 25 tears
	 * down. Signal codes map 1 to incall_signal_5 down to 6 to incall_signal_0; any unknown code
	 * falls to the default, which also shows incall_signal_0.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 22:// 呼叫后收到180 183消息，等待呼叫接听中
			callinterface_call_status_text.setVisibility(View.VISIBLE);
			callinterface_call_status_text.setText("等待接听中...");
			break;
		case 20:// 电话处于正在呼叫中
			// Switches to the in-call controls even if the answer panel was showing.
			showIncoming(false);
			callinterface_call_status_text.setVisibility(View.VISIBLE);
			callinterface_call_status_text.setText("正在呼叫...");
			break;
		case 23:// 通话正在建立中
			callinterface_call_status_text.setVisibility(View.VISIBLE);
			callinterface_call_status_text.setText("通话建立中...");
			break;
		case 24:// 电话已经被接通
			callinterface_call_status_text.setVisibility(View.VISIBLE);
			// Ringing and vibration stop once the call is confirmed, whatever its direction.
			stopInComingCallAudio();
			// For callType 1 the answer button starts the tick; starting a second chain here would
			// add two seconds per real second.
			if (callType == 0) {
				timeusedinsec = 0;
				handler.sendMessageDelayed(
						handler.obtainMessage(SHOW_CALL_TIME), 1000);
			}
			break;
		case 25:// 处于呼叫挂断的状态
			stopInComingCallAudio();
			callinterface_call_status_text.setVisibility(View.VISIBLE);
			callinterface_call_status_text.setText("正在挂断...");
			// Stopping the tick first freezes timeusedinsec, so durnTime is the final talk time,
			// e.g. 125 after two minutes and five seconds.
			handler.removeMessages(SHOW_CALL_TIME);
			durnTime = new BigDecimal(timeusedinsec).intValue();
			Log.d(TAG, "handle CALL_STATE_DISCONNECTED timeusedinsec="
					+ timeusedinsec + " durnTime=" + durnTime);
			SipNotificationManager.cancelSipActive(this);
			// The hang-up text stays up for 700 ms; the Runnable reads callType, durnTime and
			// isRejected when it runs, not when it is posted.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "handle CALL_STATE_DISCONNECTED postDelayed updateCallLog callType="
							+ callType + " durnTime=" + durnTime);
					// Calls of callType 1 are logged with true and the current isRejected; all
					// others with false, false.
					if (callType == 1) {// 随手电调用打电话
						SipManager
								.getInstance(IncallScreen.this)
								.getAppClientInterface()
								.updateCallLog(saveStrCallFrom,
										durnTime,
										callPersonId,
										true,
										isRejected);
					} else {
						SipManager
								.getInstance(IncallScreen.this)
								.getAppClientInterface()
								.updateCallLog(saveStrCallFrom,
										durnTime,
										callPersonId,
										false,
										false);
					}
					Log.d(TAG, "handle CALL_STATE_DISCONNECTED updateCallLog finish and activity to be destroyed!!!");
					IncallScreen.this.finish();
				}
			}, 700);
			// The broadcast goes through LocalBroadcastManager, so it stays inside this app's
			// process, and carries the saved peer number under "CallNumber".
			if (!isFreeCall) {       //非免费通话挂断时发送广播
				Intent intent= new Intent("SWITCH_CALL_ACTION");
				intent.putExtra("actionType", "SWITCHHANGUP");
				intent.putExtra("CallNumber", saveStrCallFrom);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent );
			}
			break;
		case 21:// 来电处于振铃状态
			// Needs no UI change here; handIntent has already set up the answer panel.
			break;
		case SIGNAL_STRENGTH_BEST:// 信号强度最好
			call_rtp_signal_imageview.setImageResource(R.drawable.incall_signal_5);
			break;
		case SIGNAL_STRENGTH_BETTER:// 信号强度较好
			call_rtp_signal_imageview.setImageResource(R.drawable.incall_signal_4);
			break;
		case SIGNAL_STRENGTH_COMMON:// 信号强度一般
			call_rtp_signal_imageview.setImageResource(R.drawable.incall_signal_3);
			break;
		case SIGNAL_STRENGTH_BAD:// 信号强度较差
			call_rtp_signal_imageview.setImageResource(R.drawable.incall_signal_2);
			break;
		case SIGNAL_STRENGTH_WORSE:// 信号强度最差
			call_rtp_signal_imageview.setImageResource(R.drawable.incall_signal_1);
			break;
		case SIGNAL_STRENGTH_NO:
			call_rtp_signal_imageview.setImageResource(R.drawable.incall_signal_0);
			break;
		case SHOW_CALL_TIME:
			// Example: a tick at 59 makes 60; 60 / 3600 is 0, so mm:ss is used. From 3600 seconds
			// on, the integer quotient is non-zero and HH:mm:ss is used.
			timeusedinsec = timeusedinsec + 1;
			durnTime = new BigDecimal(timeusedinsec).intValue();
			callinterface_call_status_text.setVisibility(View.VISIBLE);
			if ((timeusedinsec / 3600) != 0) {
				sp = new SimpleDateFormat("HH:mm:ss");
			} else {
				sp = new SimpleDateFormat("mm:ss");
			}

			callinterface_call_status_text.setText(sp.format(new Date(
					timeusedinsec * 1000 - 28800000)));

			// Each tick posts the next one, so the chain runs until removeMessages(SHOW_CALL_TIME)
			// in case 25, the hang-up button or onDestroy.
			handler.sendMessageDelayed(
					handler.obtainMessage(SHOW_CALL_TIME), 1000);
			break;
		default:
			call_rtp_signal_imageview
					.setImageResource(R.drawable.incall_signal_0);
			break;
		}
		return true;
	}

	/**
	 * Reads the call direction from the intent, prepares the screen and audio, then asks the app
	 * client for the peer's contact details and restarts the signal timer. Called from onCreate
	 * and from onNewIntent, each time after strCallFrom has been set.
	 */
	private void handIntent(Intent intent) {
		MediaManager.init(this);
		if (intent != null) {
			if (intent.hasExtra("type")) {
				callType = intent.getIntExtra("type", 1);
				if (callType == 1) {
					// Reduces a SIP URI to its user part, e.g. "sip:1001@host" gives "1001"; a
					// value without "sip:" throws ArrayIndexOutOfBoundsException, and null throws
					// NullPointerException.
					strCallFrom = strCallFrom.split("sip:")[1].split("@")[0];
					saveStrCallFrom = strCallFrom;
					state = 22;
					showIncoming(true);
					// True asks for vibration as well as the ringtone, subject to the ringer mode
					// checked in startInComingCallAudio.
					startInComingCallAudio(true); // 启动随手电来电提示
				} else {
					showIncoming(false);
					if (intent.hasExtra("isfree")) {
						isFreeCall = intent.getBooleanExtra("isfree", true);
						// Only free calls ring here, and only when "isfree" is present; without
						// the extra isFreeCall stays true but no ring starts.
						if (isFreeCall)
							startInComingCallAudio(false);
					}
					// A stateListner callback may already have changed state, so the text follows
					// whichever of 20 or 22 was recorded last; other codes leave it unchanged.
					if (state == 20) {
						callinterface_call_status_text.setText("正在呼叫...");
					} else if (state == 22) {
						callinterface_call_status_text.setText("等待接听中...");
					}
					if (intent.hasExtra("stranger")) {
						stranger = intent.getBooleanExtra("stranger", false);
					}
				}
			}
		}
		// Runs for every intent, including one without "type", with strCallFrom as the lookup key.
		SipManager
				.getInstance(this)
				.getAppClientInterface()
				.getUserInfo(strCallFrom, new SipManager.UserInfoCallback() {
					@Override
					public void onComplete(int personId, String name,
							String departName, String special) {
						// A "special" of "1" on a call flagged as stranger blanks id, name and
						// department, so the screen falls back to the number; otherwise the
						// returned id and name are kept.
						if (TextUtils.equals(special, String.valueOf(1))
								&& stranger) {//如果是陌生来电,但是匹配到人，不显示人名和部门
							callPersonId = -1;
							personName = "";
							departName = "";
						} else {
							callPersonId = personId;
							personName = name;
						}
						// Saves with the lookup's personId and name even when they were blanked
						// above, but departName has already been cleared in that case.
						if (callType == 1) {
							SipManager
									.getInstance(IncallScreen.this)
									.getAppClientInterface()
									.saveIncomingCallLog(strCallFrom,
											personId,
											name,
											departName,
											false);
						}
						if (TextUtils.isEmpty(personName)) {// 如果联系人的名称为空就显示拨打的号码，如果有联系人就显示
							callinterface_targerphone_name.setText(strCallFrom);
							callinterface_targerphone_department
									.setVisibility(View.GONE);
						} else {
							// After the keypad is hidden, the name field falls back to
							// saveStrCallFrom when saveName is still null.
							saveName = personName;
							callinterface_targerphone_name.setText(personName);
							if (!TextUtils.isEmpty(departName)) {
								callinterface_targerphone_department
										.setText(departName);
								callinterface_targerphone_department
										.setVisibility(View.VISIBLE);
							} else {
								callinterface_targerphone_department
										.setVisibility(View.GONE);
							}
						}
					}

				});
		// Each call, including one from onNewIntent, schedules a new Timer in place of the previous one.
		getSingalStrength();
	}

	/**
	 * Registers the receiver and the call-state listener, reads "name" into strCallFrom so
	 * initViews can show it, and calls initViews before handIntent because handIntent writes to
	 * the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.pjsua2_activity_callinterface);
		registerReceiver(homeRecevier, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		SipManager.getInstance(this).setCallStateListner(stateListner);
		Intent receiverIntent = getIntent();
		if (null != receiverIntent && receiverIntent.hasExtra("name")) {
			strCallFrom = getIntent().getStringExtra("name");
			saveStrCallFrom = strCallFrom;
		}
		initViews();
		handIntent(getIntent());
	}

	/**
	 * Flags and mask are the same four bits, so only full screen, show-when-locked, turn-screen-on
	 * and dismiss-keyguard are changed.
	 */
	@Override
	public void onAttachedToWindow() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" extra tells the home key from the
	 * recent-apps key.
	 */
	private BroadcastReceiver homeRecevier = new BroadcastReceiver() {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						// Until the call is disconnected, the home key posts a notification naming
						// the contact, or the number without a name, and moves the task to the
						// back; onNewIntent cancels that notification.
						if (state != 25) {
							String notyName = TextUtils.isEmpty(personName) ? strCallFrom
									: personName;
							SipNotificationManager.notifySipActive(
									IncallScreen.this, notyName);
							moveTaskToBack(true);
						}
					} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {

					}
				}
			}
		}
	};

	/**
	 * Replaces any running signal Timer; the first reading comes after 1 s, then every 5 s.
	 */
	private void getSingalStrength() {
		// 获取Wifi信号的强度
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// 创建定时器
		if (signalTimer != null) {
			signalTimer.cancel();
		}
		// A new Timer each time, because a cancelled java.util.Timer cannot be scheduled again.
		Timer timer = new Timer();
		signalTimer = timer;
		// 创建定时器任务
		TimerTask timerTask = new TimerTask() {
			// Runs on the Timer thread and only posts codes. Bands in dBm: 0 to -55 best, below
			// -55 to -60 better, below -60 to -70 common, below -70 to -80 bad, below -80 to -100
			// worst; anything else, positive or under -100, is no signal. For example, -65 posts
			// SIGNAL_STRENGTH_COMMON, shown as incall_signal_3.
			@Override
			public void run() {
				// 获取Wifi连接信息
				wifiInfo = wifiManager.getConnectionInfo();
				// 1.获取信号的强度
				level = wifiInfo.getRssi();
				// 2.切换图标显示
				if (level <= 0 && level >= -55) {// 最好
					Message msg = new Message();
					msg.what = SIGNAL_STRENGTH_BEST;
					handler.sendMessage(msg);
				} else if (level < -55 && level >= -60) {// 稍差
					Message msg = new Message();
					msg.what = SIGNAL_STRENGTH_BETTER;
					handler.sendMessage(msg);
				} else if (level < -60 && level >= -70) {// 较差
					Message msg = new Message();
					msg.what = SIGNAL_STRENGTH_COMMON;
					handler.sendMessage(msg);
				} else if (level < -70 && level >= -80) {// 更差
					Message msg = new Message();
					msg.what = SIGNAL_STRENGTH_BAD;
					handler.sendMessage(msg);
				} else if (level < -80 && level >= -100) {// 最差
					Message msg = new Message();
					msg.what = SIGNAL_STRENGTH_WORSE;
					handler.sendMessage(msg);
				} else {// 无信号
					Message msg = new Message();
					msg.what = SIGNAL_STRENGTH_NO;
					handler.sendMessage(msg);
				}
			}
		};
		// 制定开始和时间间隔
		timer.scheduleAtFixedRate(timerTask, 1000, 5000);// 隔5秒刷新一次Wifi信号圖標

	}

	/**
	 * Must run after setContentView; binds each view, routes all clickable controls to onClick and
	 * puts strCallFrom from onCreate into the name field.
	 */
	private void initViews() {
		callinterface_mutext_imgview = (ImageView) findViewById(R.id.callinterface_mutext_imgview);
		callinterface_dialkeypad_imgview = (ImageView) findViewById(R.id.callinterface_dialkeypad_imgview);
		callinterface_speaker_imgview = (ImageView) findViewById(R.id.callinterface_speaker_imgview);
		dialkeyboardlayout = (ViewGroup) findViewById(R.id.dialkeyboardlayout);
		callinterface_call_status_text = (TextView) findViewById(R.id.callinterface_call_status_text);
		callinterface_hangup_imageview = (ImageView) findViewById(R.id.callinterface_hangup_imageview);
		dialkeyboard_hide_txtview = (TextView) findViewById(R.id.dialkeyboard_hide_txtview);
		dialkeyboard_hide_txtview.setOnClickListener(this);
		calling_control_center = (ViewGroup) findViewById(R.id.calling_control_center);
		incoming_answer = (ViewGroup) findViewById(R.id.incoming_answer);
		dialkeyboard_hangup_imageview = (ViewGroup) findViewById(R.id.dialkeyboard_hangup_imageview);
		dialkeyboard_answer_imageview = (ViewGroup) findViewById(R.id.dialkeyboard_answer_imageview);
		dialkeyboard_hangup_imageview.setOnClickListener(this);
		dialkeyboard_answer_imageview.setOnClickListener(this);
		callinterface_targerphone_name = (TextView) findViewById(R.id.callinterface_targerphone_name);
		callinterface_targerphone_name.setText(strCallFrom);
		callinterface_targerphone_department = (TextView) findViewById(R.id.callinterface_targerphone_department);
		dial_1 = (ImageView) findViewById(R.id.dial_1);
		dial_2 = (ImageView) findViewById(R.id.dial_2);
		dial_3 = (ImageView) findViewById(R.id.dial_3);
		dial_9 = (ImageView) findViewById(R.id.dial_9);
		dial_4 = (ImageView) findViewById(R.id.dial_4);
		dial_5 = (ImageView) findViewById(R.id.dial_5);
		dial_6 = (ImageView) findViewById(R.id.dial_6);
		dial_7 = (ImageView) findViewById(R.id.dial_7);
		dial_8 = (ImageView) findViewById(R.id.dial_8);
		dial_0 = (ImageView) findViewById(R.id.dial_0);
		dial_star = (ImageView) findViewById(R.id.dial_star);
		dial_alarm = (ImageView) findViewById(R.id.dial_alarm);
		call_rtp_signal_imageview = (ImageView) findViewById(R.id.call_rtp_signal_imageview);
		callinterface_mutext_rl = (RelativeLayout) findViewById(R.id.callinterface_mutext_rl);
		callinterface_dialkeypad_rl = (RelativeLayout) findViewById(R.id.callinterface_dialkeypad_rl);
		callinterface_speaker_rl = (RelativeLayout) findViewById(R.id.callinterface_speaker_rl);
		callinterface_mutext_imgview.setOnClickListener(this);
		callinterface_dialkeypad_imgview.setOnClickListener(this);
		callinterface_speaker_imgview.setOnClickListener(this);
		dial_1.setOnClickListener(this);
		dial_2.setOnClickListener(this);
		dial_3.setOnClickListener(this);
		dial_4.setOnClickListener(this);
		dial_5.setOnClickListener(this);
		dial_6.setOnClickListener(this);
		dial_7.setOnClickListener(this);
		dial_8.setOnClickListener(this);
		dial_9.setOnClickListener(this);
		dial_0.setOnClickListener(this);
		dial_star.setOnClickListener(this);
		dial_alarm.setOnClickListener(this);
		callinterface_hangup_imageview.setOnClickListener(this);
	}

	/**
	 * One dispatcher keyed on the view id; the mute and speaker buttons keep their on/off state in
	 * the view tag, where null counts as true.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.callinterface_mutext_imgview) {
			Object objMute = callinterface_mutext_imgview.getTag();
			// Null or true means not muted yet, so this press mutes and stores false; the next
			// press sees false, unmutes and stores true.
			if (objMute == null || (Boolean) objMute) {
				callinterface_mutext_imgview
						.setImageResource(R.drawable.voip_callinterface_mutex_focus_icon);
				dialkeyboard_hide_txtview.setVisibility(View.VISIBLE);
				callinterface_mutext_imgview.setTag(false);
				SipManager.getInstance(IncallScreen.this).mute();
			} else {
				callinterface_mutext_imgview
						.setImageResource(R.drawable.voip_callinterface_mutex_bg_icon);
				dialkeyboard_hide_txtview.setVisibility(View.INVISIBLE);
				callinterface_mutext_imgview.setTag(true);
				SipManager.getInstance(IncallScreen.this).unmute();
			}
		} else if (id == R.id.callinterface_dialkeypad_imgview) {
			callinterface_mutext_rl.setVisibility(View.INVISIBLE);
			callinterface_dialkeypad_rl.setVisibility(View.INVISIBLE);
			callinterface_speaker_rl.setVisibility(View.INVISIBLE);
			dialkeyboardlayout.setVisibility(View.VISIBLE);
			callinterface_call_status_text.setVisibility(View.VISIBLE);
			dialkeyboard_hide_txtview.setVisibility(View.VISIBLE);
			// Clearing strCallFrom lets setCallNum show only the typed DTMF digits;
			// saveStrCallFrom still holds the peer number for the log and the restore below.
			strCallFrom = "";
		} else if (id == R.id.callinterface_speaker_imgview) {
			Object objSpeak = callinterface_speaker_imgview.getTag();
			// Same tag scheme as mute: null or true calls outSpeaker and stores false, false calls
			// innerSpeaker and stores true.
			if (objSpeak == null || (Boolean) objSpeak) {
				callinterface_speaker_imgview
						.setImageResource(R.drawable.voip_callinterface_speaker_focus_icon);
				callinterface_speaker_imgview.setTag(false);
				SipManager.getInstance(IncallScreen.this).outSpeaker();
			} else {
				callinterface_speaker_imgview
						.setImageResource(R.drawable.voip_callinterface_speaker_icon);
				callinterface_speaker_imgview.setTag(true);
				SipManager.getInstance(IncallScreen.this).innerSpeaker();
			}
		} else if (id == R.id.dialkeyboard_hide_txtview) {
			// Restores the control rows only while both the hide text and the keypad are visible,
			// then shows the contact name or, without one, the saved number.
			if (dialkeyboard_hide_txtview.getVisibility() == View.VISIBLE
					&& dialkeyboardlayout.getVisibility() == View.VISIBLE) {
				callinterface_mutext_rl.setVisibility(View.VISIBLE);
				callinterface_dialkeypad_rl.setVisibility(View.VISIBLE);
				callinterface_speaker_rl.setVisibility(View.VISIBLE);
				dialkeyboard_hide_txtview.setVisibility(View.INVISIBLE);
				dialkeyboardlayout.setVisibility(View.INVISIBLE);
				callinterface_call_status_text.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(saveName)) {
					callinterface_targerphone_name.setText(saveName);
				} else {
					callinterface_targerphone_name.setText(saveStrCallFrom);
				}
			}

		} else if (id == R.id.dial_1) {
			// Each key appends its character to the display, plays a 150 ms local tone if allowed
			// and sends the digit through dialDTMF; * uses TONE_DTMF_S and # uses TONE_DTMF_P.
			setCallNum("1");
			playTone(ToneGenerator.TONE_DTMF_1);
			dialDTMF("1");
		} else if (id == R.id.dial_2) {
			setCallNum("2");
			playTone(ToneGenerator.TONE_DTMF_2);
			dialDTMF("2");
		} else if (id == R.id.dial_3) {
			setCallNum("3");
			playTone(ToneGenerator.TONE_DTMF_3);
			dialDTMF("3");
		} else if (id == R.id.dial_5) {
			setCallNum("5");
			playTone(ToneGenerator.TONE_DTMF_5);
			dialDTMF("5");
		} else if (id == R.id.dial_4) {
			setCallNum("4");
			playTone(ToneGenerator.TONE_DTMF_4);
			dialDTMF("4");
		} else if (id == R.id.dial_6) {
			setCallNum("6");
			playTone(ToneGenerator.TONE_DTMF_6);
			dialDTMF("6");
		} else if (id == R.id.dial_7) {
			setCallNum("7");
			playTone(ToneGenerator.TONE_DTMF_7);
			dialDTMF("7");
		} else if (id == R.id.dial_8) {
			setCallNum("8");
			playTone(ToneGenerator.TONE_DTMF_8);
			dialDTMF("8");
		} else if (id == R.id.dial_9) {
			setCallNum("9");
			playTone(ToneGenerator.TONE_DTMF_9);
			dialDTMF("9");
		} else if (id == R.id.dial_0) {
			setCallNum("0");
			playTone(ToneGenerator.TONE_DTMF_0);
			dialDTMF("0");
		} else if (id == R.id.dial_star) {
			setCallNum("*");
			playTone(ToneGenerator.TONE_DTMF_S);
			dialDTMF("*");
		} else if (id == R.id.dial_alarm) {
			setCallNum("#");
			playTone(ToneGenerator.TONE_DTMF_P);
			dialDTMF("#");
		} else if (id == R.id.callinterface_hangup_imageview) {
			// Hang-up from the in-call controls stops the tick before durnTime is taken and logs
			// with false, false whatever callType is.
			SipManager.getInstance(this).reject();
			stopInComingCallAudio();
			callinterface_call_status_text.setVisibility(View.VISIBLE);
			callinterface_call_status_text.setText("正在挂断...");
			handler.removeMessages(SHOW_CALL_TIME);
			durnTime = new BigDecimal(timeusedinsec).intValue();
			SipNotificationManager.cancelSipActive(this);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SipManager
							.getInstance(IncallScreen.this)
							.getAppClientInterface()
							.updateCallLog(saveStrCallFrom,
									durnTime,
									callPersonId,
									false,
									false);
					IncallScreen.this.finish();
				}
			}, 700);
		} else if (id == R.id.dialkeyboard_hangup_imageview) {
			// Declining the incoming panel logs with true, true after 700 ms; durnTime is whatever
			// was last computed, 0 if no tick ran.
			isRejected = true;
			SipManager.getInstance(IncallScreen.this).reject();
			stopInComingCallAudio();
			callinterface_call_status_text.setVisibility(View.VISIBLE);
			callinterface_call_status_text.setText("正在挂断...");
			SipNotificationManager.cancelSipActive(IncallScreen.this);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SipManager
							.getInstance(IncallScreen.this)
							.getAppClientInterface()
							.updateCallLog(saveStrCallFrom,
									durnTime,
									callPersonId,
									true,
									true);
					IncallScreen.this.finish();
				}
			}, 700);
		} else if (id == R.id.dialkeyboard_answer_imageview) {// 随手电接听
			// Answering clears isRejected and starts the tick here, since case 24 starts it only
			// for callType 0.
			isRejected = false;
			timeusedinsec = 0;
			handler.sendMessageDelayed(handler.obtainMessage(SHOW_CALL_TIME),
					1000);
			showIncoming(false);
			stopInComingCallAudio();
			SipManager.getInstance(this).accept();
		}
	}

	/**
	 * Appends one keypad character, e.g. "" then "1" then "#" shows "1#".
	 */
	private void setCallNum(String num) {
		strCallFrom += num;
		callinterface_targerphone_name.setText(strCallFrom);
	}

	/**
	 * True shows only the answer panel with "来电中..."; false shows the controls and hang-up button
	 * and leaves the status text as it was.
	 */
	private void showIncoming(boolean isComing) {
		if (isComing) {
			calling_control_center.setVisibility(View.GONE);
			callinterface_hangup_imageview.setVisibility(View.GONE);
			callinterface_call_status_text.setVisibility(View.VISIBLE);
			callinterface_call_status_text.setText("来电中...");
			incoming_answer.setVisibility(View.VISIBLE);
		} else {
			calling_control_center.setVisibility(View.VISIBLE);
			callinterface_hangup_imageview.setVisibility(View.VISIBLE);
			callinterface_call_status_text.setVisibility(View.VISIBLE);
			incoming_answer.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns quietly, with a log line, unless the DTMF setting was on at the last onResume, the
	 * ringer is neither silent nor vibrate, and a ToneGenerator exists.
	 */
	void playTone(int tone) {
		if (!mDTMFToneEnabled) {
			Log.w(TAG, "mDTMFToneEnabled: is false.");
			return;
		}
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		// No tone in silent or vibrate mode
		if (ringerMode == AudioManager.RINGER_MODE_SILENT
				|| ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			Log.w(TAG, "playTone: Vibrate.");
			return;
		}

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
	 * Treats a missing DTMF setting as on and creates a ToneGenerator on the music stream at
	 * relative volume 80 if none exists; if creation throws, the field stays null and playTone
	 * skips tones.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Update settings in onResume() in case they changed.
		mDTMFToneEnabled = Settings.System.getInt(getContentResolver(),
				Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
		// Create the ToneGenerator to play DTMF tones
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				try {
					mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE,
							TONE_RELATIVE_VOLUME);
					// Makes the hardware volume keys default to that same stream while this
					// activity is in front.
					setVolumeControlStream(DIAL_TONE_STREAM_TYPE);
				} catch (RuntimeException e) {
					Log.w(TAG,
							"Exception caught while creating local tone generator: "
									+ e);
					mToneGenerator = null;
				}
			}
		}
	}

	/**
	 * The ToneGenerator is held only while the screen is resumed; onResume makes a new one.
	 */
	@Override
	public void onPause() {
		super.onPause();
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
		// setIntent makes later getIntent() calls return this intent instead of the one that
		// created the activity. The ongoing-call notification's intent carries no call ("type"):
		// the screen goes on as it is, without logging the incoming call again.
		setIntent(intent);
		// Only an intent with "type" updates the number and reruns handIntent; "name" is read
		// first because handIntent works on strCallFrom.
		if (intent.hasExtra("type")) {
			if (intent.hasExtra("name")) {
				strCallFrom = intent.getStringExtra("name");
				saveStrCallFrom = strCallFrom;
			}
			handIntent(intent);
		}
		// Each new intent clears the ongoing-call notification posted on the home key.
		SipNotificationManager.cancelSipActive(this);
	}

	/**
	 * Unregisters the receiver, stops the tick and the signal Timer, and stops ringing and
	 * vibration.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(homeRecevier);
		handler.removeMessages(SHOW_CALL_TIME);
		if (signalTimer != null) {
			signalTimer.cancel();
			signalTimer = null;
		}
		stopInComingCallAudio();
	}

	/**
	 * Each callback records its code in state and posts the same code to the handler, because an
	 * AIDL stub called from another process runs on a binder thread, which must not touch views.
	 */
	private final ISipCallStateListner.Stub stateListner = new ISipCallStateListner.Stub() {

		@Override
		public void onCallStateCalling() throws RemoteException {
			Log.d(TAG, "CALL_STATE_CALLING");
			state = 20;
			Message m = Message.obtain(handler, 20);
			m.sendToTarget();
		}

		@Override
		public void onCallStateIncoming() throws RemoteException {
			Log.d(TAG, "CALL_STATE_INCOMING");
			state = 21;
			Message m = Message.obtain(handler, 21);
			m.sendToTarget();
		}

		@Override
		public void onCallStateEarly() throws RemoteException {
			Log.d(TAG, "CALL_STATE_EARLY");
			state = 22;
			Message m = Message.obtain(handler, 22);
			m.sendToTarget();
		}

		@Override
		public void onCallStateConnecting() throws RemoteException {
			Log.d(TAG, "CALL_STATE_CONNECTING");
			state = 23;
			Message m = Message.obtain(handler, 23);
			m.sendToTarget();
		}

		@Override
		public void onCallStateConfirmed() throws RemoteException {
			Log.d(TAG, "CALL_STATE_CONFIRMED callType=" + callType);
			state = 24;
			Message m = Message.obtain(handler, 24);
			m.sendToTarget();
		}

		@Override
		public void onCallStateDisconnected(int statusCode, String statusText) throws RemoteException {
			Log.d(TAG, "CALL_STATE_DISCONNECTED callType=" + callType + " reason>>>" + statusText + "<<<");
			state = 25;
			// The disconnect message also carries the status code in arg1 and the status text in
			// obj.
			Message m = Message.obtain(handler, 25,
					statusCode, 0, statusText);
			m.sendToTarget();
		}
	};

	/**
	 * Hands each keypad character to both SipManager DTMF calls, dialDTMF first, then
	 * dialInBandDTMF.
	 */
	private void dialDTMF(String number) {
		SipManager.getInstance(this).dialDTMF(number);
		SipManager.getInstance(this).dialInBandDTMF(number);
	}

	/**
	 * Back is consumed so it cannot leave the call screen; volume keys adjust through MediaManager
	 * and then still reach super.onKeyDown like all other keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回键无反应；
			return result;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int direction = AudioManager.ADJUST_RAISE;
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				direction = AudioManager.ADJUST_LOWER;
			}
			MediaManager.getInstance().adjustStreamVolume(direction);
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Stops any earlier ring or vibration first so only one MediaPlayer is active. In normal mode
	 * it loops the default ringtone and vibrates when asked; in vibrate mode it only vibrates when
	 * asked; in silent mode nothing starts.
	 */
	private void startInComingCallAudio(boolean isVibrate) {
		stopInComingCallAudio();
		AudioManager volMgr = (AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		switch (volMgr.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:
			if (isVibrate) {// 震动
				startVibrate(volMgr);
			}
			mp = new MediaPlayer();
			try {
				mp.setDataSource(getApplicationContext(),
						RingtoneManager.getActualDefaultRingtoneUri(this,
								RingtoneManager.TYPE_RINGTONE));
				mp.setLooping(true);
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case AudioManager.RINGER_MODE_VIBRATE:
			if (isVibrate) {// 震动
				startVibrate(volMgr);
			}
			break;
		}
	}

	/**
	 * Vibrates only if the device has a vibrator; the pattern starts with an off time, so it waits
	 * 1 s, buzzes 0.5 s, waits 1 s, buzzes 0.5 s, and repeat index 0 loops it until cancel.
	 */
	private void startVibrate(AudioManager volMgr) {
		vib = (Vibrator) getApplicationContext()
				.getSystemService(Context.VIBRATOR_SERVICE); // 振动
		if (vib != null && vib.hasVibrator()) {
			long[] pattern = { 1000, 500, 1000, 500 }; // 停止
														// 开启
														// 停止
														// 开启
			vib.vibrate(pattern, 0);
		}
	}

	/**
	 * Can be called repeatedly, and when nothing was started; the finally block releases the
	 * player and clears both fields even when stop throws IllegalStateException, so the next start
	 * begins from nothing.
	 */
	private void stopInComingCallAudio() {
		try {
			if (mp != null && mp.isPlaying()) {
				mp.stop();
			}
			if (vib != null) {
				vib.cancel();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (mp != null) {
				mp.release();
			}
			mp = null;
			vib = null;
		}
	}
}
