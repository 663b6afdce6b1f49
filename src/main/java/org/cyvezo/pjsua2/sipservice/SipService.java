/*
 * Runs a pjsua2 SIP endpoint inside an Android bound service and lets remote clients control
 * account registration and a single call through the ISipService binder. Binder methods fill the
 * shared accConfig where needed and post integer-coded Messages to a Handler, and the engine's
 * notify callbacks post codes 1-5 the same way. handleMessage then works on sipAccount,
 * currentCall and the listeners on the handler's thread. onBind must run first: it stores the
 * encoded server extras and initialises the library, and most binder methods post nothing until
 * isSipInit is true. onDestroy frees every native-backed object and then the endpoint.
 */
package org.cyvezo.pjsua2.sipservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.base.Utils;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountInfo;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/**
 * 底层Voip服务
 */
public class SipService extends Service implements SipEngineObserver,
		Handler.Callback {

	private static final String TAG = "SipService";

	/**
	 * Prepended to every URI built here: account identity, registrar, call target and the
	 * anonymous identity.
	 */
	private static final String SIPPREFIX = "sip:";

	/**
	 * Set true only after libStart succeeds and cleared in onDestroy; volatile because binder
	 * methods read it on binder threads.
	 */
	private volatile boolean isSipInit;

	/**
	 * Replaced on code 8, and freed on code 3 after a successful unregistration and in onDestroy.
	 */
	private SipAccount sipAccount = null;
	/**
	 * Created at init as a non-default account; deleted again if its creation fails.
	 */
	private SipAccount anonymousSipAccount = null;

	/**
	 * Non-null means a call is in progress: new incoming calls are declined with 603 and code 10
	 * refuses to dial.
	 */
	private SipCall currentCall = null;

	/**
	 * Kept as received in the bind intent; every use passes them through Utils.Decrypt and then
	 * MD5_OA.decrypt.
	 */
	private String serverIP = null;
	private String serverPort = null;

	/**
	 * Set by remote clients through the binder and may be null; handleMessage checks each before
	 * calling it.
	 */
	private ISipCallStateListner callStateListner = null;
	private ISipRegStateListner regStateListner = null;
	private ISipIncomingCallListner inCallListner = null;

	/**
	 * Static, so it outlives a single service instance; onDestroy deletes and nulls it.
	 */
	public static Endpoint endPoint;

	/**
	 * Native-backed configs that onDestroy frees with delete().
	 */
	private EpConfig endConfig = new EpConfig();
	private TransportConfig sipTpConfig = new TransportConfig();

	static {
		// A load failure is only logged.
		try {
			System.loadLibrary("pjsua2");	//导入本地库
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "UnsatisfiedLinkError: " + e.getMessage()
					+ " load pjsua2 error!");
		}

		endPoint = new Endpoint();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "onCreate");

		isSipInit = false;
		// A previous onDestroy leaves the static endpoint null, so a new service instance in the
		// same process builds a fresh one.
		if (endPoint == null) {
			endPoint = new Endpoint();
		}

		// Held for the whole service lifetime and released first in onDestroy.
		acquireWakeLock(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");

		releaseWakeLock();

		// Accounts, call and configs are deleted and nulled before libDestroy runs below.
		if(sipAccount  != null){
			sipAccount.delete();
			sipAccount = null;
		}

		if(currentCall  !=  null){
			currentCall.delete();
			currentCall = null;
		}

		if(endConfig  != null){
			endConfig.delete();
			endConfig = null;
		}

		if(sipTpConfig != null){
			sipTpConfig.delete();
			sipTpConfig = null;
		}

		if(accConfig  != null){
			accConfig.delete();
			accConfig = null;
		}

		if(anonymousSipAccount  != null){
			anonymousSipAccount.delete();
			anonymousSipAccount = null;
		}

		// Only a request to the VM to collect unreachable wrapper objects before the library is
		// destroyed.
		Runtime.getRuntime().gc();

		// A libDestroy failure is only logged; finally still deletes and nulls the endpoint and
		// clears isSipInit so binder methods stop posting.
		try {
			endPoint.libDestroy();
		} catch (Exception e) {
			Log.e(TAG, "onDestroy endpoint destroy error!");
		} finally {
			endPoint.delete();
			endPoint = null;
			isSipInit = false;
		}
	}

	/******************************************************************
	 * 注册回调获取函数.         runtime
	 *******************************************************************/

	@Override   //regState
	public void notifyRegState(int code, String reason, int expiration) {

		// Packs code 3 as arg1 7 for unregistration (expiration 0) or 6 otherwise, arg2 the SIP
		// status and obj the reason. For example status 200 with expiration 0 gives arg1 7, so the
		// handler frees sipAccount and reports unregistration success.
		int arg1 = 0;
		if ( expiration == 0){
			arg1 = 7;   //注销状态
		} else{
			arg1 = 6;   //注册状态
		}

		Message m = Message.obtain(handler, 3, arg1, code, reason);  //arg1 注册/注销, arg2 状态码
		m.sendToTarget();   //放入handle队列中
	}

	@Override
	public void notifyIncomingCall(SipCall call) {
		// Posting moves handling onto the handler's thread, where currentCall is read and changed.
		Message msg = Message.obtain(handler, 1, call);	//加入消息队列
		msg.sendToTarget();
	}

	@Override    //底层通过改方法通知VoIp电话状态，如对方挂断电话，通话状态改变等
	public void notifyCallState(SipCall call) {

		// Only state changes of the tracked call are forwarded. If getInfo throws, the message
		// carries null, which code 2 ignores.
		if (currentCall != null && call.getId() == currentCall.getId()) { //call id equals
			CallInfo callInfo = null;
			try {
				callInfo = call.getInfo();  //保存电话状态信息
			} catch (Exception e) {
				Log.e(TAG, "notifyCallState get call info error!");
			}
			Message m = Message.obtain(handler, 2, callInfo);  //保存状态消息信息
			m.sendToTarget();  //handle 消息队列中。
		} else {
			Log.d(TAG, "notifyCallState current call state error");
		}
	}

	@Override
	public void notifyCallMediaState(SipCall call) {   //媒介改变
		// Code 5 carries no payload and the handler only logs it.
		Message msg = Message.obtain(handler, 5,
				null);
		msg.sendToTarget();
	}

	@Override  //buddy状态改变
	public void notifyBuddyState(SipBuddy buddy) {  //好友状态改变
		// Code 4 is only logged by the handler.
		Message msg = Message.obtain(handler, 4, buddy);
		msg.sendToTarget();
	}

	@Override   //解绑通知
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override   //绑定通知
	public IBinder onBind(Intent intent) {

		Log.d(TAG, "onBind");

		// Stored still encoded; initSipLibrary also reads serverPort from this field.
		serverIP = intent.getStringExtra("sipServerIP");
		serverPort = intent.getStringExtra("sipServerPort");

		// Init failures are only logged; the binder is returned anyway, and its guarded methods do
		// nothing while isSipInit is false.
		initSipLibrary(serverIP);	//初始化库  服务器连接地址(安全）

		return sipBinder;
	}

	/*************************************************************************
	 * 底层Handle实现
	 *************************************************************************/

	@Override
	public boolean handleMessage(Message msg) {
		// Engine callbacks post codes 1-5 and the binder posts 8-19, 26 and 27. Returning false
		// only tells Handler the callback did not consume the message. A RemoteException thrown by
		// a listener skips the rest of that case.
		try {

			switch (msg.what) {

				case 1:   //来电监听
					// An incoming call while another is active is declined (603) and freed.
					if (currentCall != null) {
						Log.d(TAG, "handle INCOMING_CALL  aonther call ongoing!");
						SipCall busyCall = (SipCall) msg.obj;
						CallOpParam busyParam = new CallOpParam();
						busyParam.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
						try {
							busyCall.hangup(busyParam);
						} catch (Exception e2) {
							Log.e(TAG, "handle INCOMING_CALL decline call error!");
						}
						busyCall.delete();
						return false;
					}

					SipCall newCall = (SipCall) msg.obj;    //消息信息
					// Tracked before the listener is told, so state notifications for this call
					// already match in notifyCallState.
					currentCall = newCall;

					try {
						CallInfo callInfo = newCall.getInfo();   //获取电话状态和状态信息
						if (inCallListner != null)  //来电监听者是否为空？
							inCallListner.onIncomingCall(callInfo.getRemoteUri());  //来电信息！
					} catch (Exception e1) {
						e1.printStackTrace();
						currentCall = null;
						Log.e(TAG, "handle INCOMING_CALL get call info error!");
					}

					// 180 Ringing only signals ringing to the caller; acceptCall (code 11) later
					// answers with 200 OK.
					CallOpParam callParam = new CallOpParam();
					callParam.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);    //正在响铃 180
					try {
						newCall.answer(callParam);
					} catch (Exception e2) {
						currentCall = null;
						e2.printStackTrace();
						Log.e(TAG, "handle INCOMING_CALL answer call error!");
					}
					break;
				case 2:   //正常接听、振铃

					CallInfo callInfo = (CallInfo) msg.obj;   //获取电话信息
					// Null when notifyCallState could not read the call's info.
					if (callStateListner != null && callInfo != null) {
						// Maps each invite state to one listener callback; other states are
						// logged.
						if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {   //设置状态
							callStateListner.onCallStateCalling();
						} else if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
							callStateListner.onCallStateIncoming();
						} else if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
							callStateListner.onCallStateEarly();
						} else if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
							callStateListner.onCallStateConnecting();
						} else if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
							callStateListner.onCallStateConfirmed();
						} else if (callInfo.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {   //电话结束，释放当前call对象
							currentCall.unmute();
							// Passes total seconds minus connected seconds, e.g. total 40 and
							// connected 30 give 10.
							callStateListner.onCallStateDisconnected(callInfo.getTotalDuration().getSec() - callInfo.getConnectDuration().getSec(), callInfo.getLastReason());
							// Switches the speakerphone off on a separate thread, re-applying the
							// current voice-call volume.
							new Thread() {
								@Override
								public void run() {
									try {
										AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
										if (audioManager != null && audioManager
												.isSpeakerphoneOn()) {
											audioManager.setSpeakerphoneOn(false);
											audioManager.setStreamVolume(
													AudioManager.STREAM_VOICE_CALL,
													audioManager.getStreamVolume(
															AudioManager.STREAM_VOICE_CALL),
													0);
										}
									} catch (Exception e) {
										e.printStackTrace();
										Log.e(TAG,
												"innerSpeaker route to loudSpeaker error!");
									}
								}
							}.start();
							// Freeing the call clears the busy state so a new call can start.
							currentCall.delete();
							currentCall = null;
						} else {
							Log.d(TAG, "error call state!!!");
						}
					}
					break;
				case 3:   //注册状态    监听

					if (regStateListner != null) {
						// arg1 6 reports a registration, anything else an unregistration; success
						// means arg2 equals 200 OK.
						if (msg.arg1
								== 6)//register
						{
							regStateListner.onAccountRegState(
									msg.arg2 == pjsip_status_code.PJSIP_SC_OK
											.swigValue());
						} else {
							// After a successful unregistration the account is freed; a later code
							// 8 builds a new one.
							if(msg.arg2 == pjsip_status_code.PJSIP_SC_OK.swigValue()){
								sipAccount.delete();
								sipAccount = null;
							}
							regStateListner.onAccountUnRegState(
									msg.arg2 == pjsip_status_code.PJSIP_SC_OK
											.swigValue());
						}
					}
					break ;
				case 4:
					Log.d(TAG, "handle BUDDY_STATE");
					break;
				case 5:
					Log.d(TAG, "handle CALL_MEDIA_STATE");
					break;
				case 8:  //保存当前sip账号，发起请求，回应结果
					// accConfig was already filled by registerSipAccount. create(…, true) makes
					// this the default account, and the registration outcome returns through
					// notifyRegState as code 3.
					if(sipAccount  !=  null){
						sipAccount.delete(); //释放并删除sip账号，原内容清除
					}
					sipAccount = new SipAccount(
							accConfig, this);//新的sip账号

					try {
						sipAccount.create(
								accConfig,
								true);   //服务器注册sip账号
					} catch (Exception e2) {
						e2.printStackTrace();
						Log.e(TAG, "create new account error!"); //无法创建新账号
						sipAccount.delete();   //释放未注册成功的sip账号
						sipAccount = null;
						return false;
					}

					break ;
				// The result arrives later as code 3 with expiration 0.
				case 9:  //注销账号
					try {
						sipAccount.setRegistration(false);
					} catch (Exception e2) {
						e2.printStackTrace();
						Log.e(TAG, "unRegisterAccount unregister account error!");
						return false;
					}
					break;
				case 10:  //发起电话
					// Dialling needs no active call and an existing, valid account whose
					// registration is active; each failure returns false without dialling.
					if (currentCall != null) {
						Log.d(TAG,
								"makeCall there is another call ongoing");   //仅允许一次通话
						return false;
					}
					if (sipAccount == null) {
						Log.d(TAG, "makeCall sipAccount is null");
						return false;
					}
					if (!sipAccount.isValid()) {
						Log.d(TAG, "makeCall sipAccount is not valid");
						return false;
					}

					try {
						AccountInfo accInfo = sipAccount.getInfo(); //检查是否已经注册
						if (!accInfo.getRegIsActive()) {
							Log.d(TAG,
									" makecall sipAccount has not been registered!!!");   //账号未注册
							return false;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						Log.e(TAG, "makecall getInfo error!!!");
						return false;
					}

					// -1 as call id is used for a new outgoing call.
					SipCall newCall1 = new SipCall(
							sipAccount, -1); //创建新的通话
					// Set before makeCall so state notifications raised while dialling match
					// currentCall.
					currentCall = newCall1;  //设置本地通话
					newCall1.setEngineObserver(this);  //设置监听

					// true selects the default call settings. On failure the call is deleted and
					// the busy state cleared.
					CallOpParam callParam1 = new CallOpParam(
							true);   //设置通话配置
					try {
						newCall1.makeCall((String) msg.obj, callParam1);   //发起电话
					} catch (Exception e2) {
						e2.printStackTrace();
						Log.d(TAG, "makeCall error!");
						newCall1.delete();   //call对象置空
						currentCall = null;
						return false;
					}
					break;
				case 11:  //接听电话
					if (currentCall == null) {
						Log.d(TAG, "acceptCall There is no call ongoing");   //没有通话
						return false;
					}

					CallOpParam callParam2 = new CallOpParam();
					// Answers the ringing call with 200 OK.
					callParam2.setStatusCode(pjsip_status_code.PJSIP_SC_OK);   //200 OK
					try {
						currentCall.answer(callParam2);  //接听该电话
					}  catch(Exception e2) {
						Log.d(TAG, "accpetCall answer error!");
						e2.printStackTrace();
						return false;
					}
					break;
				case 12:  //拒绝通话
					if (currentCall == null) {
						Log.d(TAG, "rejectCall There is no call ongoing");
						return false;
					}
					CallOpParam callParam3 = new CallOpParam();
					// Only sends 603; currentCall is freed when the DISCONNECTED state arrives in
					// code 2.
					callParam3.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);   //拒绝 603
					try {
						currentCall.hangup(callParam3);
					}  catch(Exception e2) {
						Log.e(TAG, "rejectCall answer error!");
						e2.printStackTrace();
						return false;
					}
					break;
				case 13:     //保持通话
					if (currentCall == null) {
						Log.d(TAG, "holdOnCall There is no call ongoing");
						return false;
					}
					CallOpParam callParam4 = new CallOpParam(true);
					try {
						// Puts the active call on hold with default call settings.
						currentCall.setHold(callParam4);
					} catch (Exception e2) {
						Log.e(TAG, "holdOnCall setHold error!");
						return false;
					}
					break;
				case 14:  //取消保持
					if (currentCall == null) {
						Log.d(TAG, "unHoldCall There is no call ongoing");
						return false;
					}
					CallOpParam callParam5 = new CallOpParam(true);
					callParam5.getOpt().setFlag(1);  //PJSUA_CALL_UNHOLD
					try {
						// Resumes a held call by re-INVITE with the unhold flag.
						currentCall.reinvite(callParam5);
					}  catch(Exception e2) {
						Log.e(TAG, "unHoldCall reinvite error!");
						return false;
					}
					break;
				case 15:       //mute
					if (currentCall == null) {
						Log.d(TAG, "muteCall There is no call ongoing");
						return false;
					}
					currentCall.mute();
					break;
				case 16:
					if (currentCall == null) {
						Log.d(TAG, "unMuteCall There is no call ongoing");
						return false;
					}
					currentCall.unmute();   //解除mute
					break;
				case 17:  //外放
					if (currentCall == null) {
						Log.d(TAG, "unMuteCall There is no call ongoing");
						return false;
					}

					// Audio routing runs on a separate thread: call mode, speakerphone on and
					// voice-call volume raised to its maximum.
					new Thread() {
						@Override
						public void run() {
							try {
								AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
								audioManager.setMode(AudioManager.MODE_IN_CALL);
								if (!audioManager.isSpeakerphoneOn()) {
									audioManager.setSpeakerphoneOn(true);
									audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(TAG, "outerSpeaker route to loudSpeaker error!");
							}
						}
					}.start();
					break;
				case 18:  //关闭外放
					if (currentCall == null) {
						Log.d(TAG, "innerSpeaker There is no call ongoing");
						return false;
					}
					// Same speaker reset as on disconnect, but only while a call exists.
					new Thread() {
						@Override
						public void run() {
							try {
								AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
								if (audioManager != null && audioManager.isSpeakerphoneOn()) {
									audioManager.setSpeakerphoneOn(false);
									audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
								}
							} catch(Exception e) {
								e.printStackTrace();
								Log.e(TAG, "innerSpeaker route to loudSpeaker error!");
							}
						}
					}.start();
					break;
				case 19:
					if (currentCall == null) {
						Log.d(TAG, "dialDTMF There is no call ongoing");
						return false;
					}
					try {
						// A DTMF failure is only logged and the message still counts as handled.
						currentCall.dialDtmf((String) msg.obj);
					} catch (Exception e2) {
						e2.printStackTrace();
						Log.e(TAG, "dialDTMF dial " + (String) msg.obj + " error!");
					}
					break;
				case 26:
					if (currentCall == null) {
						Log.d(TAG, "dialInBandDTMF There is no call ongoing!!!");
						return false;
					}
					break;
				case 27:
					if(sipAccount  != null){
						try {
							// Applies accConfig, whose credentials updateSipRegisterInfo already
							// replaced, to the live account.
							sipAccount.modify(accConfig );
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "ACTION_UPDATE_REG_INFO error!");
						}
					}
					break;
				default:
					return false;
			}
			return true;
		} catch (RemoteException e3) {
			e3.printStackTrace();
			Log.e(TAG, "RemoteExceptio error!");
		}
		return false;
	}

	/**
	 * Runs on binder threads. The listener setters just store references; the rest fill accConfig
	 * and/or post a code for handleMessage.
	 */
	private final ISipService.Stub sipBinder = new ISipService.Stub() {

		@Override   //设置通话状态监听器
		public void setSipCallStateListner(ISipCallStateListner listner) throws RemoteException {
			callStateListner = listner;   //设置通话状态监听
		}

		@Override   //注册监听
		public void setRegStateListner(ISipRegStateListner listner) throws RemoteException {
			regStateListner = listner;   //监听
		}

		@Override
		public void setIncomingCallListner(ISipIncomingCallListner listner) throws RemoteException {
			inCallListner = listner;   //电话监听
		}

		@Override   //注册新的sip账号，发送信号
		public void registerSipAccount(String sipAccount,
									   String password)
				throws RemoteException {
			// Builds the identity "sip:<account>@<server>" and the registrar "sip:<server>:<port>"
			// from the decoded extras.
			MD5_OA md5_oa=new MD5_OA();
			accConfig.setIdUri(
					SIPPREFIX   //账号参数
							+ sipAccount
							+ "@"
							+ md5_oa.decrypt(Utils.Decrypt(serverIP),""));

			accConfig.getRegConfig()      //注册参数
					.setRegistrarUri(
							SIPPREFIX
									+ md5_oa.decrypt(Utils.Decrypt(serverIP),"")
									+ ":"
									+ md5_oa.decrypt(Utils.Decrypt(serverPort),""));

			//配置认证信息
			AuthCredInfoVector credsInfoVec = accConfig
					.getSipConfig()    //验证信息
					.getAuthCreds();
			// Cleared so credentials from an earlier registration don't pile up. Realm "*" matches
			// any realm, data type 0 is a plain password, and nothing is added for an empty
			// account.
			credsInfoVec.clear();
			if (sipAccount != null && sipAccount.length() != 0) {
				credsInfoVec.add(new AuthCredInfo("Digest",
						"*", sipAccount, 0,
						md5_oa.decrypt(Utils.Decrypt(password),"")/*credential sensitive*/));
			}
			// account config

			accConfig.getCallConfig().setTimerMinSESec(90); //设置会话定时最小值
			// Session timer: minimum 90 s, requested expiry 1800 s.
			accConfig.getCallConfig().setTimerSessExpiresSec(1800);  //设置会话超时时间

			// Registration expiry 60 s; calls drop when registration fails; retry after 5 s, then
			// every 10 s plus up to 5 s of random delay.
			accConfig.getRegConfig().setTimeoutSec(60);
			accConfig.getRegConfig().setDropCallsOnFail(true);
			accConfig.getRegConfig().setFirstRetryIntervalSec(5);
			accConfig.getRegConfig().setRetryIntervalSec(10);
			accConfig.getRegConfig().setRandomRetryIntervalSec(5);

			//发送message 进队列

			Message m = Message.obtain(handler, 8);  //sip账号注册
			// accConfig must be complete before this message is handled, since code 8 reads it.
			m.sendToTarget(); //加入handle队列
		}


		@Override   //解除SIP账号注册
		public void unRegisterAccount() throws RemoteException {  //解绑账号
			if(isSipInit==true) {
				Message m = Message.obtain(handler, 9);  //sip账号解绑
				m.sendToTarget();
			}
		}

		@Override   //发起电话
		public void makeCall(String target) throws RemoteException {
			if(isSipInit==true) {
				MD5_OA md5_oa=new MD5_OA();
				// Strips spaces from the target, e.g. "100 200" becomes
				// "sip:100200@<server>:<port>".
				Message m = Message.obtain(handler, 10,
						SIPPREFIX + target.replace(" ", "") + "@" + md5_oa.decrypt(Utils.Decrypt(serverIP),"") + ":" + md5_oa.decrypt(Utils.Decrypt(serverPort),""));
				m.sendToTarget();
			}
		}

		@Override   //接听电话
		public void acceptCall() throws RemoteException {
			if(isSipInit == true) {
				Message m = Message.obtain(handler, 11);  //接听电话
				m.sendToTarget();
			}
		}

		@Override   //拒绝通话
		public void rejectCall() throws RemoteException {
			if(isSipInit==true) {
				Message m = Message.obtain(handler, 12);  //通话拒绝
				m.sendToTarget();
			}
		}

		@Override  //保持通话
		public void holdCall() throws RemoteException {
			if(isSipInit==true) {
				Message m = Message.obtain(handler, 13);   //保持通话
				m.sendToTarget();
			}
		}

		@Override  //取消保持
		public void unHoldCall() throws RemoteException {
			if(isSipInit==true) {
				Message m = Message.obtain(handler, 14);  //取消保持
				m.sendToTarget();
			}
		}

		@Override   //静音
		public void muteCall() throws RemoteException {
			if(isSipInit==true) {
				Message m = Message.obtain(handler, 15);
				m.sendToTarget();
			}
		}

		@Override  //解除静音
		public void unMuteCall() throws RemoteException {
			if(isSipInit==true) {
				Message m = Message.obtain(handler, 16);
				m.sendToTarget();
			}
		}

		@Override
		public void outerSpeaker() throws RemoteException {   //外扩话筒
			if(isSipInit==true) {
				Message m = Message.obtain(handler, 17);
				m.sendToTarget();
			}
		}

		@Override
		public void innerSpeaker() throws RemoteException {
			if(isSipInit==true) {
				Message m = Message.obtain(handler, 18);
				m.sendToTarget();
			}
		}

		@Override
		public void dialDTMF(String digits) throws RemoteException {
			if(isSipInit==true) {
				Message m = Message.obtain(handler, 19, digits);
				m.sendToTarget();
			}
		}

		@Override
		public void dialInBandDTMF(String digits) throws RemoteException {
			if(isSipInit==true) {
				Message m = Message.obtain(handler, 26, digits);
				m.sendToTarget();
			}
		}

		@Override  //register
		public void updateSipRegisterInfo(String newAccount, String newPassword) throws RemoteException {
			if(isSipInit==true)
			{
				MD5_OA md5_oa=new MD5_OA();
				// Credentials are replaced here on the binder thread; code 27 then pushes them to
				// the account with modify.
				AuthCredInfoVector credsInfoVec = accConfig.getSipConfig().getAuthCreds();  //公共 auth。


				credsInfoVec.clear();
				if (newAccount != null && newAccount.length() != 0) {
					credsInfoVec.add(new AuthCredInfo("Digest",
							"*", newAccount, 0, md5_oa.decrypt(Utils.Decrypt(newPassword),"")/*credential sensitive*/));  //用户设置判断，
				}

				Message m = Message.obtain(handler, 27, newPassword);
				m.sendToTarget();
			}
		}
	};

	/************************************************************
	 *                  Sip库初始化
	 ************************************************************/
	private final Handler handler = new Handler(this);   //sip handle
	/**
	 * Shared account config: filled by the binder and read by handler codes 8 and 27.
	 */
	private AccountConfig accConfig = new AccountConfig();

	/**
	 * Steps run in order: libCreate, UA config, libInit, UDP and TCP transports, then libStart. A
	 * failure in create, init or start returns with isSipInit false; transport failures are only
	 * logged. The parameter carries the same value as the field.
	 */
	private void initSipLibrary(String serverIP) {

		//创建端点
		try {
			endPoint.libCreate();   //创建端点（account传输）
		} catch (Exception e) {
			Log.e(TAG, "create end point error " + e);
			return;
		}

		//端点配置

		MD5_OA md5_oa=new MD5_OA();

		UaConfig uaConfig = endConfig.getUaConfig();   //用户代理配置
		// User agent string carries the library's full version.
		uaConfig.setUserAgent("Pjsua2 Android " + endPoint.libVersion().getFull());  //设置版本
		StringVector stun_servers = new StringVector();
		// STUN server is the same decoded host and port as the SIP server.
		stun_servers.add(md5_oa.decrypt(Utils.Decrypt(serverIP),"") + ":" + md5_oa.decrypt(Utils.Decrypt(serverPort),""));
		uaConfig.setStunServer(stun_servers);   //server and port


		//端点初始化
		try {
			endPoint.libInit(endConfig); //初始化端点
		} catch (Exception e) {
			Log.e(TAG, "init end point error " + e);
			return;
		}

		//创建udp传输
		sipTpConfig.setPort(0);   //设置端口
		// Port 0 lets the system choose a local port; the same config serves both UDP and TCP.
		try {
			endPoint.transportCreate(     //创建
					pjsip_transport_type_e.PJSIP_TRANSPORT_UDP,  //udp协议
					sipTpConfig);  //配置
		} catch (Exception e) {
			Log.e(TAG, "create udp transport error " + e);
		}
		//创建tcp传输
		try {
			endPoint.transportCreate(
					pjsip_transport_type_e.PJSIP_TRANSPORT_TCP,
					sipTpConfig);
		} catch (Exception e) {
			Log.e(TAG, "create tcp transport error " + e);
		}

		//端点启动
		try {
			endPoint.libStart();
		} catch (Exception e) {
			Log.e(TAG, "initSipLibrary  start end point error");
			return;
		}

		//是否成功标识
		isSipInit = true;

		// anonymous account
		AccountConfig accCfg1 = new AccountConfig();  //保存匿名账号信息
		// Created only after a successful start, with make-default false so the registered account
		// from code 8 stays the default.
		accCfg1.setIdUri(SIPPREFIX + "test" + "@pjsip.org");  //匿名账号
		anonymousSipAccount = new SipAccount(
				accCfg1, this);  //创建匿名账号，和传输绑定
		try {
			anonymousSipAccount.create(
					accCfg1,
					false);  //绑定传输
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "create anonymous account failed");
			anonymousSipAccount.delete();   //销毁匿名传输
			anonymousSipAccount = null;
		}
	} //endof init sip library

	/************************************************************
	 *                    WakeLock相关
	 ************************************************************/

	//wakelock  这里使用了软唤醒。
	private PowerManager.WakeLock mWakeLock = null;

	// acquire wake lock
	private void acquireWakeLock(Context context) {  //获取锁
		// Created and acquired at most once. A partial lock keeps the CPU running with the screen
		// off.
		if (null == mWakeLock) {
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);  //获取电源服务

			mWakeLock = powerManager.newWakeLock(  //获取唤醒锁。
					PowerManager.PARTIAL_WAKE_LOCK |
							PowerManager.ON_AFTER_RELEASE,
					"SipService");

			if (null != mWakeLock) {
				mWakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {  //释放相关锁
		// The null check lets release run more than once without error.
		if (null != mWakeLock) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
