/*
 * Keeps one process-wide bound connection to SipService and exposes the remote ISipService's call
 * and registration controls as plain methods. Call setSipServerAddr before startSipService,
 * because the server address is copied into the bind intent. On connect, onServiceConnected
 * installs three callback stubs and registers any stored account and password. Registration
 * results go out to every named listener, call-state events go to one listener, and incoming calls
 * open IncallScreen. If the service dies unexpectedly, the stored credentials are kept and the
 * connection rebinds itself.
 */
package org.pjsip.pjsua2.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cyvezo.pjsua2.sipservice.ISipCallStateListner;
import org.cyvezo.pjsua2.sipservice.ISipIncomingCallListner;
import org.cyvezo.pjsua2.sipservice.ISipRegStateListner;
import org.cyvezo.pjsua2.sipservice.ISipService;
import org.cyvezo.pjsua2.sipservice.SipService;
import org.pjsip.pjsua2.app.IncallScreen;

public class SipManager {

    private static final String TAG = "SipManager";

    /**
     * SipManager calls none of these methods itself; it only holds the implementation passed to
     * setAppClientInterface and hands it back from getAppClientInterface.
     */
    public interface AppClientInterface {
        /**
         * 获取账号的user信息
         * */
        abstract void getUserInfo(String user, UserInfoCallback callback);

        /**
         * 保存来电电话记录
         * @param number
         * @param callType
         * @param password
         * @param uuid
         * @param freeAccount
         */
        public abstract void saveIncomingCallLog(String number,
                                                 int callType,String password,String uuid, boolean freeAccount);

        public abstract void updateCallLog(String number,
                                           int callDuration,int callType,boolean uuid,boolean willContinue);
    }

    /**
     * Receives the result of AppClientInterface.getUserInfo.
     */
    public interface UserInfoCallback {
        void onComplete(int userType, String user, String proxy, String proxyPort);
    }

    /**
     * 呼入
     */
    public static final int CALL_INCOMING = 1;

    /**
     * 呼出
     */
    public static final int CALL_OUTGOING = 0;

    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a partly built instance.
     */
    private static volatile SipManager instance = null;

    /**
     * Only the context passed to the first getInstance call is kept; contexts passed on later
     * calls are ignored. It is used for binding and for starting IncallScreen.
     */
    private Context context;

    /**
     * Null means there is no usable connection. Every forwarding method checks it and only logs
     * when it is null, so calls made before the connection is up are dropped rather than queued.
     */
    private ISipService sipService = null;

    /**
     * Set only after bindService returns true, so stopSipService calls unbindService only for a
     * bind that succeeded.
     */
    private boolean isBound = false;

    /**
     * Read only when startSipService builds its intent, so a change made after binding takes
     * effect only on the next bind.
     */
    private String sipServerIP = null;

    private String sipServerPort = null;

    private AppClientInterface appClientInterface;

    /**
     * Only one receiver is held; setCallStateListner replaces it and onCallStateDisconnected
     * clears it.
     */
    private ISipCallStateListner callStateListner = null;

    /**
     * Kept after registration so onServiceConnected can register again after a rebind;
     * unRegisterAccount does not clear it.
     */
    private String account = null;

    private String password = null;

    /**
     * Set as soon as registerSipAccount returns without a RemoteException, not when
     * onAccountRegState reports success. It blocks a second registration and is cleared on service
     * disconnect and on a successful unRegisterAccount.
     */
    private boolean isRegAccount = false;

    /**
     * Set when unRegisterAccount runs while unbound. A later registerAccount clears it; otherwise
     * the next connection clears it and skips the automatic registration that one time.
     */
    private boolean isCancelRegAccount = false;

    private final ISipRegStateListner.Stub regstatelistner = new ISipRegStateListner.Stub() {

        @Override
        public void onAccountRegState(boolean success) throws RemoteException {
            Log.d(TAG, "onAccountRegState account=" + account + " " + success);
            Iterator<Map.Entry<String, ISipRegStateListner>> iter;
            synchronized (regStateListners) {
                // The map is copied under its lock and iterated outside it. A listener may then
                // call setRegStateLisnter while being notified without causing a
                // ConcurrentModificationException, and no remote call holds the lock.
                iter = new HashMap<>(regStateListners).entrySet().iterator();
            }
            while (iter.hasNext()) {
                Map.Entry<String, ISipRegStateListner> entry = iter.next();
                Log.d(TAG, "register notify---->" + entry.getKey());
                ISipRegStateListner regStateListner = entry.getValue();
                if (regStateListner != null) {
                    // A RemoteException from one listener leaves this method, so the listeners
                    // after it in the copy are not notified of this event.
                    regStateListner.onAccountRegState(success);
                }
            }
        }

        @Override
        public void onAccountUnRegState(boolean success) throws RemoteException {
            Log.d(TAG, "onAccountUnRegState account=" + account + " " + success);
            Iterator<Map.Entry<String, ISipRegStateListner>> iter;
            synchronized (regStateListners) {
                // Same copy-then-iterate pattern as onAccountRegState, with the same early exit on
                // a RemoteException.
                iter = new HashMap<>(regStateListners).entrySet().iterator();
            }
            while (iter.hasNext()) {
                Map.Entry<String, ISipRegStateListner> entry = iter.next();
                Log.d(TAG, "register notify---->" + entry.getKey());
                ISipRegStateListner regStateListner = entry.getValue();
                if (regStateListner != null) {
                    regStateListner.onAccountUnRegState(success);
                }
            }
        }
    };

    private final ISipIncomingCallListner.Stub incalllistner = new ISipIncomingCallListner.Stub() {

        @Override
        public void onIncomingCall(String name) throws RemoteException {
            Log.d(TAG, "onIncomingCall instance=" + instance);
            // The context may not be an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start the
            // screen from it. The type extra CALL_INCOMING (1) tells the screen the direction of
            // the call.
            Intent intent = new Intent(context, IncallScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("name", name);
            intent.putExtra("type", CALL_INCOMING);
            context.startActivity(intent);
        }
    };

    private final ISipCallStateListner.Stub statelistner = new ISipCallStateListner.Stub() {

        @Override
        public void onCallStateCalling() throws RemoteException {
            Log.d(TAG, "CALL_STATE_CALLING");
            if (callStateListner != null) {
                callStateListner.onCallStateCalling();
            }
        }

        @Override
        public void onCallStateIncoming() throws RemoteException {
            Log.d(TAG, "CALL_STATE_INCOMING");
            if (callStateListner != null) {
                callStateListner.onCallStateIncoming();
            }
        }

        @Override
        public void onCallStateEarly() throws RemoteException {
            Log.d(TAG, "CALL_STATE_EARLY");
            if (callStateListner != null) {
                callStateListner.onCallStateEarly();
            }
        }

        @Override
        public void onCallStateConnecting() throws RemoteException {
            Log.d(TAG, "CALL_STATE_CONNECTING");
            if (callStateListner != null) {
                callStateListner.onCallStateConnecting();
            }
        }

        @Override
        public void onCallStateConfirmed() throws RemoteException {
            Log.d(TAG, "CALL_STATE_CONFIRMED instance=" + instance + " callStateListner="
                    + callStateListner);
            if (callStateListner != null) {
                callStateListner.onCallStateConfirmed();
            }
        }

        @Override
        public void onCallStateDisconnected(int callDuration, String uuid) throws RemoteException {
            Log.d(TAG, "CALL_STATE_DISCONNECTED instance=" + instance + " callStateListner="
                    + callStateListner);
            if (callStateListner != null) {
                callStateListner.onCallStateDisconnected(callDuration, uuid);
            }
            // Cleared after every disconnect, even when it was already null. The next call needs
            // its own setCallStateListner, and events arriving before that are only logged.
            callStateListner = null;
        }
    };

    private ServiceConnection sipServcieConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected isRegAccount=" + isRegAccount + " sipService="
                    + sipService + " isCancelRegAccount="
                    + isCancelRegAccount + " instance=" + instance);
            // Clearing isRegAccount makes onServiceConnected register the stored account again
            // after the rebind below.
            isRegAccount = false;
            sipService = null;
            //服务断开，重新绑定
            startSipService();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sipService = ISipService.Stub.asInterface(service);
            Log.d(TAG, "onServiceConnnected sipService=" + sipService
                    + " instance=" + instance);
            if (sipService != null) {
                try {
                    // The callbacks are installed before registerSipAccount so that the
                    // registration result reaches regstatelistner.
                    sipService.setRegStateListner(regstatelistner);
                    sipService.setIncomingCallListner(incalllistner);
                    sipService.setSipCallStateListner(statelistner);
                    // The cancel flag takes priority over stored credentials but clears nothing
                    // else. The account and password stay stored, so a later reconnect registers
                    // them unless registerAccount or unRegisterAccount changes things first.
                    if (isCancelRegAccount) {
                        Log.d(TAG, "cancel register current account!!!");
                        isCancelRegAccount = false;
                    } else if (!isRegAccount && account != null && password != null) {
                        sipService.registerSipAccount(account, password);
                        isRegAccount = true;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e(TAG, "RemoteException setSipStateListner");
                    // The binding itself stays in place (isBound remains true), but with
                    // sipService null, isSipServiceOff reports true and every forwarding method
                    // refuses to run.
                    sipService = null;
                }
            }
        }
    };

    /**
     * Keyed by the caller-chosen name, so registering again under the same name replaces the
     * earlier listener. All access is synchronized on the map itself.
     */
    private HashMap<String, ISipRegStateListner> regStateListners = new HashMap<>();

    private SipManager(Context context) {
        this.context = context;
    }

    public static SipManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SipManager.class) {
                Log.d(TAG, "getInstance in synchronized instance=" + instance);
                if (instance == null) {
                    instance = new SipManager(context);
                    Log.d(TAG, "getInstance in synchronized new instance=" + instance);
                }
            }
        }
        return instance;
    }

    public void startSipService() {
        Intent intent = new Intent(context, SipService.class);
        intent.putExtra("sipServerIP", sipServerIP);
        intent.putExtra("sipServerPort", sipServerPort);
        // The connection arrives later, in onServiceConnected. If bindService returns false,
        // isBound is left unchanged and no retry is made.
        boolean flag = context.bindService(intent, sipServcieConnection, Context.BIND_AUTO_CREATE);
        if (flag) {
            isBound = true;
            Log.d(TAG, "bind sipService successfully!");
        } else {
            Log.d(TAG, "bind sipService failed!");
        }
    }

    /**
     * Affects only the next startSipService, since the values travel as intent extras at bind
     * time.
     */
    public void setSipServerAddr(String sipServerIP, String sipServerPort) {
        this.sipServerIP = sipServerIP;
        this.sipServerPort = sipServerPort;
    }

    /**
     * Unbinding from the client side does not call onServiceDisconnected, so no automatic rebind
     * follows. Does not unbind if the service was never bound.
     */
    public void stopSipService() {
        Log.d(TAG, "stopSipService");
        if (isBound) {
            context.unbindService(sipServcieConnection);
            isBound = false;
        }
        sipService = null;
    }

    /**
     * A null listener may be stored; it is skipped when events are delivered.
     */
    public void setRegStateLisnter(String name, ISipRegStateListner regStateLisnter) {
        synchronized (regStateListners) {
            if (regStateListners.containsKey(name)) {
                regStateListners.remove(name);
            }
            regStateListners.put(name, regStateLisnter);
        }
    }

    public void setCallStateListner(ISipCallStateListner callStateListner) {
        this.callStateListner = callStateListner;
        Log.d(TAG, "setCallStateListner instance=" + instance + " callStateListner="
                + this.callStateListner);
    }

    /**
     * 注册sip账号
     */
    public void registerAccount(String account, String password) {
        // The account and password are stored and any pending cancel is cleared. If the service is
        // not connected yet, registration waits for onServiceConnected. If an account is already
        // registered, the new values are only stored: after registering A, calling
        // registerAccount(B) sends nothing, and B is used on the next rebind.
        Log.d(TAG, "registerAccount account=" + account + " isRegAccount=" + isRegAccount +
                " sipService=" + sipService);
        this.account = account;
        this.password = password;
        isCancelRegAccount = false;
        if (sipService != null && !isRegAccount) {
            try {
                sipService.registerSipAccount(this.account, this.password);
                isRegAccount = true;
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException registerSipAccount");
            }
        }
    }

    /**
     * 注销sip账号
     */
    public void unRegisterAccount() {
        Log.d(TAG, "unRegisterAccount");
        if (sipService == null) {
            Log.e(TAG, "unRegisterAccount sipService is null");
            // Registration is not stopped here; it is suppressed once, on the next connection.
            isCancelRegAccount = true;
        } else if (!isRegAccount) {
            Log.d(TAG, "no account has been registered!");
        } else {
            try {
                sipService.unRegisterAccount();
                isRegAccount = false;
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException unRegisterAccount");
            }
        }
    }

    /**
     * 拨打电话
     *
     * @param name
     */
    public void call(String name, boolean isfreeCall, boolean stranger) {
        // IncallScreen is started before makeCall, so the outgoing screen is already showing when
        // makeCall throws a RemoteException.
        Log.d(TAG, "call name=" + name + " instance=" + instance);
        if (sipService == null) {
            Log.e(TAG, "call sipService is null");
        } else {
            Intent intent = new Intent(context, IncallScreen.class);
            intent.putExtra("name", name);
            intent.putExtra("type", CALL_OUTGOING);
            intent.putExtra("isfree", isfreeCall);
            intent.putExtra("stranger", stranger);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            try {
                sipService.makeCall(name);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException makeCall");
            }
        }
    }

    /**
     * 接听来电
     */
    public void accept() {
        // This method and the ones that follow it share one pattern: log and do nothing when not
        // connected, and log and swallow any RemoteException, so callers get no failure signal.
        if (sipService == null) {
            Log.e(TAG, "accept sipService is null");
        } else {
            try {
                sipService.acceptCall();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException acceptCall");
            }
        }
    }

    /**
     * 拒绝来电
     */
    public void reject() {
        if (sipService == null) {
            Log.e(TAG, "reject sipService is null");
        } else {
            try {
                sipService.rejectCall();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException rejectCall");
            }
        }
    }

    /**
     * 呼叫保持
     */
    public void holdon() {
        if (sipService == null) {
            Log.e(TAG, "holdon sipService is null");
        } else {
            try {
                sipService.holdCall();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException holdCall");
            }
        }
    }

    /**
     * 取消呼叫保持
     */
    public void unholdon() {
        if (sipService == null) {
            Log.e(TAG, "unholdon sipService is null");
        } else {
            try {
                sipService.unHoldCall();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException unHoldCall");
            }
        }
    }

    /**
     * 静音
     */
    public void mute() {
        if (sipService == null) {
            Log.e(TAG, "mute sipService is null");
        } else {
            try {
                sipService.muteCall();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException muteCall");
            }
        }
    }

    /**
     * 取消静音
     */
    public void unmute() {
        if (sipService == null) {
            Log.e(TAG, "unmute sipService is null");
        } else {
            try {
                sipService.unMuteCall();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException unMuteCall");
            }
        }
    }

    /**
     * 开启免提
     */
    public void outSpeaker() {
        if (sipService == null) {
            Log.e(TAG, "outSpeaker sipService is null");
        } else {
            try {
                sipService.outerSpeaker();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException outerSpeaker");
            }
        }
    }

    /**
     * 关闭免提
     */
    public void innerSpeaker() {
        if (sipService == null) {
            Log.e(TAG, "innerSpeaker sipService is null");
        } else {
            try {
                sipService.innerSpeaker();
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException innerSpeaker");
            }
        }
    }

    /**
     * 发送SIP INFO消息拨号
     *
     * @param name
     */
    public void dialDTMF(String name) {
        if (sipService == null) {
            Log.e(TAG, "dialDTMF sipService is null");
        } else {
            try {
                sipService.dialDTMF(name);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException dialDTMF");
            }
        }
    }

    /**
     * 发送SIP RTP DTMF消息拨号
     *
     * @param name
     */
    public void dialInBandDTMF(String name) {
        if (sipService == null) {
            Log.e(TAG, "dialInBandDTMF sipService is null");
        } else {
            try {
                sipService.dialInBandDTMF(name);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException dialInBandDTMF");
            }
        }
    }

    /**
     * 重新设置注册账号密码信息
     */
    public void updateSipRegisterInfo(String account, String passwd) {
        // Once an account has been registered, the stored account and password are updated here
        // too, so after a rebind the service registers with these values.
        if (this.account != null) {
            // Takes the new values, with account being the parameter here because the field is
            // shadowed.
            this.account = account;
            this.password = passwd;
        }
        if (sipService == null) {
            Log.e(TAG, "updateVoipPassword sipService is null");
        } else {
            try {
                // Forwarded whenever a connection exists, even when no account has been stored
                // locally.
                sipService.updateSipRegisterInfo(account, passwd);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "RemoteException updateVoipPassword");
            }
        }
    }

    /**
     * True before the first connection, after stopSipService, after the service disconnects, and
     * after a RemoteException while setting up the connection.
     */
    public boolean isSipServiceOff() {
        return sipService == null;
    }

    public void setAppClientInterface(AppClientInterface appInterface) {
        appClientInterface = appInterface;
    }

    public AppClientInterface getAppClientInterface() {
        return appClientInterface;
    }
}
