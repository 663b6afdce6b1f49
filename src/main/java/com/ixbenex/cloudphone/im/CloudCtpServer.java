/*
 * Keeps a bound Android service connected to a push server and turns server traffic into stored
 * chat data. A client binds, calls setConfig, then startCTPServer. When the connection reports its
 * start, a location lookup runs; the device is then registered by an order and the unread backlog
 * is fetched over HTTP. parseMessage sorts fetched IMs and ORDERs by time into mTasks, which
 * mLocHandler drains one item per 507 signal. Database work goes through DBQUEUE_SERIAL_EXECUTOR,
 * and notices that arrive during a refetch are folded into one more fetch through haveNotice,
 * isRequest and the 508 message.
 */
package com.ixbenex.cloudphone.im;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gallavio.ctp.core.IM;
import com.gallavio.ctp.core.INFORMATION;
import com.gallavio.ctp.core.MEETING;
import com.gallavio.ctp.core.MESSAGEGROUP;
import com.gallavio.ctp.core.NOTICE;
import com.gallavio.ctp.core.ORDER;
import com.gallavio.ctp.core.Sync;
import com.gallavio.push.CTPListener;
import com.gallavio.push.CTPNotificationListener;
import com.gallavio.push.CTPService;
import com.gallavio.push.MessageParserException;
import com.gallavio.push.PushConfig;
import com.gallavio.push.client.TcpConnection;
import com.elravo.audioconverter.AudioContainerType;
import com.elravo.audioconverter.AudioConverterEngine;
import com.elravo.audioconverter.AudioConverterHandler;
import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;
import com.util.log.Logger;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.download.DownloadRequest;
import com.ixbenex.cloudphone.download.DownloadStatusListener;
import com.ixbenex.cloudphone.download.ThinDownloadManager;
import com.ixbenex.cloudphone.im.model.IMNotice;
import com.ixbenex.cloudphone.im.model.TDeviceManage;
import com.ixbenex.cloudphone.im.model.TImGroup;
import com.ixbenex.cloudphone.im.model.TImGroups;
import com.ixbenex.cloudphone.meeting.core.MeetHttpRequest;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.message.NotificationCenter;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.base.Utils;
import com.ixbenex.cloudphone.net.im.IMRequestManager;
import com.ixbenex.cloudphone.net.im.WorkgroupRequestManager;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.sqlite.IMTransaction;
import com.ixbenex.cloudphone.sync.GroupParser;
import com.ixbenex.cloudphone.sync.IMParser;
import com.ixbenex.cloudphone.util.CloudQuitUtil;
import com.ixbenex.cloudphone.util.Constants;
import com.ixbenex.cloudphone.util.DispatchQueue;
import com.ixbenex.cloudphone.util.Jackson;
import com.ixbenex.cloudphone.util.LocatUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.util.WorkFlowManager;
import com.ixbenex.cloudphone.util.login.SyncJniUtils;
import com.ixbenex.cloudphone.util.login.SyncUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is spread over three threads: mLocHandler's looper owns mTasks and mActive, the serial
 * executor runs database work on dbQueue, and network callbacks write isRequest. context, lbm and
 * the account fields stay null until setConfig runs, so setConfig must come before startCTPServer,
 * reconnect or any message handling.
 */
public class CloudCtpServer extends Service {
    /**
     * 分发CTP消息的线程
     **/
    public static final Executor DBQUEUE_SERIAL_EXECUTOR = new SerialExecutor<DispatchQueue>(
            Utilities.dbQueue);
    /**
     * Exact text of a backlog response in which every list is empty. parseMessage compares
     * result.toString() against it to skip parsing; a response whose text differs in any way goes
     * through full parsing, which also ends with a 508.
     */
    private static final String GET_UNREAD_MSG = "{\"code\":\"0\",\"receiptlist\":[],\"messageGrouplist\":[],\"meetinglist\":[],\"synclist\":[],\"orderlist\":[],\"immsglist\":[]}";
    /**
     * A what code that mLocHandler answers by starting a location lookup; it is kept apart from
     * the 1, -1, 507 and 508 codes the same handler uses.
     */
    private static final int START_LOC = 8888;
    private final String TAG = "CloudCtpServer";
    public CTPService ctpService;
    public Handler mLocHandler;
    /**
     * Backlog items waiting to be saved, in time order. Only IM and ORDER objects are added, and
     * only on mLocHandler's thread, through queueTasks and the 507 case, so the deque is never
     * touched from two threads.
     */
    final ArrayDeque<Object> mTasks = new ArrayDeque<>();
    private CloudCtpServerBinder binder = new CloudCtpServerBinder();
    private Context context;
    private ThinDownloadManager downloadManager;
    /**
     * Read once in onCreate; stored as the owning user when attachments of message groups are
     * written.
     */
    private String login_user_id;
    /**
     * Assigned only by setConfig; used for the FILECHANGE and message-group local broadcasts.
     */
    LocalBroadcastManager lbm;
    /**
     * 暂时默认南京
     */
    private Double lat = 31.9794, lon = 118.784;
    /**
     * Set when a generic notice arrives while a refetch started by 508 is still in flight. The
     * next 508 clears it and fetches once more, so several notices during one request cost only
     * one extra request.
     */
    private boolean haveNotice = false;
    /**
     * True from the moment a 508 starts a refetch until that request's onComplete or onError. The
     * first fetch after the location lookup does not set it.
     */
    private boolean isRequest = false;
    /***
     * mActive 当前正在处理的消息对象
     * mTasks 任务队列
     ***/
    private Object mActive;
    /**
     * Field-initialised handler, bound to the looper of the thread that constructs the service;
     * both contact observers deliver onChange through it and only hand work on to dbQueue.
     */
    private Handler handler = new Handler();
    /**
     * 监听联系人表 Delete 数据的变化
     */
    private ContentObserver userDeleteObsever = new ContentObserver(handler) {
        @Override
        @SuppressLint("NewApi")
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // parseId reads the last URI segment as a number, so a URI ending in /12345 gives
            // 12345, which is passed on as the text "12345"; a non-numeric segment throws here on
            // the handler thread.
            final long mobile = ContentUris.parseId(uri);
            // The removal work moves to dbQueue so the observer only schedules it and returns.
            Utilities.dbQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    deleteUser(String.valueOf(mobile));

                }
            });
        }
    };
    /**
     * 监听联系人表 Update 数据的变化，
     */
    private ContentObserver userUpdateObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Same id parsing as the delete observer; the group-name refresh runs on dbQueue.
            final long mobile = ContentUris.parseId(uri);
            Utilities.dbQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    updateGroupNameByUser(String.valueOf(mobile));

                }
            });
        }
    };
    private TcpConnection tcpConnection;
    private String account_name;
    private String account_pwd;
    private String account_number;

    /**
     * Creates mLocHandler on the constructing thread's looper. Every message code below runs on
     * that thread, which is what keeps mTasks and mActive single-threaded.
     */
    public CloudCtpServer() {
        mLocHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A location result carrying a lat/lon map replaces the coordinates; a null
                    // obj keeps the current ones. Either way the device is registered first and
                    // the backlog fetched second.
                    case 1:
                        if (msg.obj != null) {
                            HashMap<String, Double> locmap = (HashMap<String, Double>) msg.obj;
                            lat = locmap.get("lat");
                            lon = locmap.get("lon");
                        }
                        bindDeviceWithAcount(context);
                        getUnReadMessages();
                        /** 定位上传 定位更新函数 */
                        break;
                    // Location failed: the current coordinates, default or from an earlier fix,
                    // are used, and the same registration and backlog fetch follow.
                    case -1:
                        bindDeviceWithAcount(context);
                        getUnReadMessages();
                        /** 定位上传 定位失败函数 */
                        break;
                    // Sent by the push listener once the connection starts. This handler is passed
                    // to the lookup, and cases 1 and -1 handle its replies.
                    case START_LOC:
                        LocatUtil.startLocate(context, mLocHandler, false);
                        break;
                    // Advances the backlog: the next item moves into mActive and is processed.
                    // When the deque is empty mActive becomes null, which queueTasks reads as
                    // idle. Each processed item has to lead to one further 507, or the chain stops
                    // with items left in mTasks.
                    case 507:
                        // 接收ctp其他消息
                        if ((mActive = mTasks.poll()) != null) {
                            processObject(mActive);
                        }
                        break;
                    // Runs after each backlog parse and after a failed fetch. A new request starts
                    // only when a notice arrived during a 508-started refetch, and isRequest is
                    // set again so later notices are folded into haveNotice.
                    case 508:
                        // 处理接收到通知后的请求更新
                        if (haveNotice) {
                            haveNotice = false;
                            isRequest = true;
                            getUnReadMessages();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Dispatches one backlog item. IMs go to parseQueue and saveMsg, whose own paths post the next
     * 507; ORDERs run on the serial executor and post 507 right after handleOrder. Other types get
     * no handling, and only these two types are ever queued.
     */
    private void processObject(Object object) {

        if (object instanceof IM) {
            final IM im = (IM) object;
            Utilities.parseQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    saveMsg(im);
                }
            });
        } else if (object instanceof ORDER) {
            final ORDER order = (ORDER) object;
            DBQUEUE_SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    HandleMessage.handleOrder(order);
                    HandlerManager.getInstance().notifyAsync(507, 0);
                }
            });
        }
    }

    /**
     * Sets up what lives as long as the service: the contact observers, the connectivity receiver
     * and the 507 registration. It does not connect; that waits for setConfig and startCTPServer.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        login_user_id = PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "");


        // Deletes and updates are observed on two URIs built by appending a suffix to the contact
        // table URI. notifyForDescendants is true, so child URIs that end in the contact id also
        // arrive.
        getContentResolver().registerContentObserver(Uri.parse(ContactMetaData.ContactTableMetaData.CONTENT_URI + "Delete"),
                true, userDeleteObsever);
        getContentResolver().registerContentObserver(Uri.parse(ContactMetaData.ContactTableMetaData.CONTENT_URI + "Update"),
                true, userUpdateObserver);
        ctpService = CTPService.getInstance();

        // The connection gets its listeners and config only later, in startCTPServer.
        tcpConnection = new TcpConnection(this.getApplicationContext());

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Fires on every connectivity change; the receiver acts only when a network is connected.
        registerReceiver(ConnectionChangeReceiver, filter);
        downloadManager = new ThinDownloadManager(1);
        // Registers mLocHandler for code 507 with HandlerManager; every notifyAsync(507, 0) in
        // this class relies on it to advance the backlog.
        HandlerManager.getInstance().registerHandler(mLocHandler, 507, null);
    }

    /**
     * 当CloudCtpServer销毁时，移除所有的监听和消息
     */
    @Override
    public void onDestroy() {
        // Reverses onCreate's registrations and detaches the connection's listeners so its
        // callbacks stop reaching this instance. Pending handler messages, queued 507s and 508s
        // included, are dropped, so anything still in mTasks is left unprocessed.
        HandlerManager.getInstance().unRegisterHandler(mLocHandler, 507);
        // 移除已注册的监听
        getContentResolver().unregisterContentObserver(userDeleteObsever);
        getContentResolver().unregisterContentObserver(userUpdateObserver);
        tcpConnection.setCTPListener(null);
        tcpConnection.setPushNotificationListener(null);
        mLocHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // 关闭CTP网络状态变化广播的注册
        unregisterReceiver(ConnectionChangeReceiver);
    }

    /**
     * 绑定默认配置
     */
    public void setConfig(Context context) {
        // Stores the context most methods depend on, plus the credentials from the account
        // preference group. Later changes to those preferences are not seen until this runs again.
        this.context = context;
        account_name = PreferencesManager.getInstance(context).getString("account", "name", "");
        account_pwd = PreferencesManager.getInstance(context).getString("account", "password", "");
        account_number = PreferencesManager.getInstance(context).getString("account", "number", "");
        lbm = LocalBroadcastManager.getInstance(context);
    }

    /**
     * 启动CTP服务并连接
     */
    public void startCTPServer() {
        // The bound flag is written before connecting; stopCTPServer and setOfflineCTPMode reset
        // it. Listeners are attached before connect, so events from the connection attempt reach
        // them.
        PreferencesManager.getInstance(context).putBoolean("cloudphone",
                "ctp_server_binded", true);
        tcpConnection.setPushNotificationListener(ctpNotificationListener);
        tcpConnection.setCTPListener(ctpListener);
        PushConfig pushConfig = generateConfig();
        tcpConnection.setConfig(pushConfig);
        tcpConnection.connect();
    }

    /**
     * Builds a fresh config from the current account fields, so credentials from a later setConfig
     * take effect, then asks the connection to reconnect.
     */
    public void reconnect() {
        PushConfig pushConfig = generateConfig();
        tcpConnection.setConfig(pushConfig);
        tcpConnection.reconnect();
    }

    /**
     * 生成CTP推送配置信息
     *
     * @return CTP本地保存用于连接的配置
     */
    private PushConfig generateConfig() {
        // Server address and port come from Constants, and the ready and retry values are fixed.
        // The device id gets a "fac-" prefix, the same form bindDeviceWithAcount sends, and the
        // credentials are those setConfig read.
        PushConfig pushConfig = new PushConfig();
        pushConfig.setCtpServer(Constants.CTP_SERVER_URL);
        pushConfig.setCtpPort(Constants.CTP_PORT);
        pushConfig.setCtpReady(90);
        pushConfig.setCtpRetry(5);
        String deviceId = MethodUtil.getImieStatus(context);
        pushConfig.setDeviceId("fac-" + deviceId);
        pushConfig.setCtpUsername(account_name);
        pushConfig.setCtpPassword(account_pwd);
        pushConfig.setCtpNumber(account_number);
        return pushConfig;
    }

    /**
     * 关闭服务
     */
    public void stopCTPServer() {
        // Clears the bound flag and shuts the connection down; the listeners stay attached until
        // onDestroy.
        PreferencesManager.getInstance(context).putBoolean("cloudphone",
                "ctp_server_binded", false);
        tcpConnection.shutdown();
    }

    /**
     * 将 ctp_server_binded 置为 false，mode 未使用
     */
    public void setOfflineCTPMode(boolean mode) {
        PreferencesManager.getInstance(context).putBoolean("cloudphone",
                "ctp_server_binded", false);
    }

    /***
     * 处理 sync消息
     *
     * @param sync
     */
    private void handleSync(Sync sync) {
        final String sourceUri = sync.getSourceURI();
        Logger.trace("RRRRRR", "cnumber:" + sync.getCnumber() + " sourceUri:"
                + sourceUri);

        // Company and department syncs run at once by name, with no server round trip.
        if (TextUtils.equals(sourceUri, "sync_company")) {
            SyncJniUtils.syncByName(context, "sync_company");
        } else if (TextUtils.equals(sourceUri, "sync_department")) {
            SyncJniUtils.syncByName(context, "sync_department");
        } else {
            // Any other source first asks the server for a database path newer than the last
            // sync_user time. startTime lets the error callback log how long that took.
            final long startTime = System.currentTimeMillis();
            long time = SyncJniUtils.getLastSyncTime("sync_user");
            SyncUtils.getDbPathFromServer(this, String.valueOf(time), new SyncUtils.ObtainDBInterface() {

                @Override
                public void getSyncDbOverHand() {

                }

                @Override
                public void getSyncDbErrorHand(String contional, boolean isok) {
                    long endTime = System.currentTimeMillis();
                    Log.d(TAG, contional + " expendTime=" + (endTime - startTime) + "ms");
                }

                // On the normal outcome the sync is chosen by sourceUri. Company and department
                // were taken by the first branches, so sync_user and configuration, which runs
                // under the name config, are the live cases; any other name does nothing.
                @Override
                public void getSyncNormal() {
                    if (TextUtils.equals(sourceUri, "sync_company")) {
                        SyncJniUtils.syncByName(context, "sync_company");
                    } else if (TextUtils.equals(sourceUri, "sync_department")) {
                        SyncJniUtils.syncByName(context, "sync_department");
                    } else if (TextUtils.equals(sourceUri, "sync_user")) {
                        SyncJniUtils.syncByName(context, "sync_user");
                    } else if (TextUtils.equals(sourceUri, "configuration")) {
                        SyncJniUtils.syncByName(context, "config");
                    }
                }

            });
        }

    }

    /***
     * 处理notice信息
     *
     * @param notice
     */
    private void handleNotice(NOTICE notice) {
        if (notice != null) {
            // Notice types 17, 18, 19 and 7 are handled inline; every other type leads to a
            // backlog fetch.
            switch (notice.getNoticetype()) {
                case 17:// 会议已经被邀请召开
                    String body = notice.getBody();
                    Log.d(TAG, "body---" + body);
                    // The body is encrypted; decrypted, it is a JSON array of objects with phone
                    // and meetingid. Each becomes an AsyncResult with meetingid first and phone
                    // second, and the list goes out under 900 only when it has entries. An entry
                    // missing either key throws and drops the whole notice.
                    if (!TextUtils.isEmpty(body)) {
                        String encBody = Utils.Decrypt(body);
                        try {
                            ArrayList<AsyncResult> lss = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(encBody);
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String phoneNumber = jsonObject.getString("phone");
                                    String meetingid = jsonObject.getString("meetingid");
                                    lss.add(new AsyncResult(meetingid, phoneNumber, null));
                                }

                                if (lss.size() > 0) {
                                    HandlerManager.getInstance().notifyAsync(900, lss);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 18:// 按会议id加载会议信息
                    String body2 = notice.getBody();
                    // The decrypted body must hold meetingid; the meeting is then loaded by that
                    // id together with a notification.
                    if (!TextUtils.isEmpty(body2)) {
                        String encBody = Utils.Decrypt(body2);
                        try {
                            JSONObject object = new JSONObject(encBody);
                            String meetingid = object.getString("meetingid");
                            MeetHttpRequest.loadMeetByMeetIdWithNotify(
                                    context, meetingid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 19:// 提醒开始会议
                    String mBody = notice.getBody();
                    if (!TextUtils.isEmpty(mBody)) {
                        String decBody = Utils.Decrypt(mBody);
                        try {
                            // Each of the three keys is optional and goes out under its own code,
                            // so a body with only meetingaccessnumber produces just the 902
                            // signal. A present key of the wrong type throws and skips the keys
                            // after it.
                            JSONObject cnObject = new JSONObject(decBody);
                            if (cnObject.has("meetingnumber")) {
                                HandlerManager.getInstance().notifyAsync(
                                        901,
                                        cnObject.getInt("meetingnumber"));
                            }
                            if (cnObject.has("meetingaccessnumber")) {
                                HandlerManager.getInstance().notifyAsync(
                                        902,
                                        cnObject.getString("meetingaccessnumber"));
                            }
                            if (cnObject.has("meetingClearingWay")) {
                                HandlerManager.getInstance().notifyAsync(
                                        903,
                                        cnObject.getInt("meetingClearingWay"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case 7:// 审批工作流推送
                    WorkFlowManager.getInstance(this).getworkFlowNotice();
                    break;
                // While a 508-started refetch runs, the notice only sets haveNotice, and the 508
                // after that fetch issues one more request; otherwise a fetch starts now.
                default:
                    if (isRequest) {
                        haveNotice = true;
                    } else {
                        getUnReadMessages();
                    }
                    break;
            }
        }
    }

    /**
     * Queues the attachment row on the serial executor, so it is written before any message row
     * that the same saveMsg call queues after it.
     */
    private void insertAttach(final IM im) {

        DBQUEUE_SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                IMDataUtil.insertAttachTableByIM(im, context);
            }
        });
    }

    /**
     * Synchronized because it is reached from parseQueue. isvapp messages (imtype 10) go to a
     * fixed payroll chat, and other group messages need the group row to exist locally.
     */
    private synchronized void saveMsg(final IM im) {

        if (im.getIsgroup() == 0)// 个人
        {
            final String groupId = im.getSenduser();
            // attachFlg is passed to the chat-row insert: 0 once an attachment row was queued for
            // an image or file, 1 for text and other types.
            int attachFlg = 1;
            int imType = im.getImtype();
            if (imType == 1) {// 图片
                insertAttach(im);
                attachFlg = 0;
            } else if (imType == 6) {// 文件
                insertAttach(im);
                attachFlg = 0;
            } else if (imType == 4) {// 语音
                // A voice message is not written here. Its attachment row is queued and the audio
                // downloaded, and processAudio writes the chat row after conversion before 507 is
                // posted. The body splits on a literal plus, so "a+b" gives b as the download
                // source.
                insertAttach(im);
                String[] bodys = im.getBody().split("[+]");
                if (bodys.length >= 2) {
                    DownloadAudio(bodys[1], im);
                }
                return;
            }
            final int attachFlg2 = attachFlg;
            // Duplicate message ids are skipped, but 507 is posted either way so the backlog moves
            // on. The sender name is looked up on this thread; the chat list is then updated on
            // the main thread before the notification is queued back on dbQueue.
            DBQUEUE_SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (!IMDataUtil.isMsgExist(im.getMessageid(), context)) {
                        boolean isok = IMDataUtil.addPeopleChatMsgTable(im, context, 1,
                                2, attachFlg2);
                        if (isok) {
                            final String sendName = IMDataUtil.queryUserName(groupId, context);
                            CPApplication.applicationHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MessageCenter.getInstance().updateChatByIm(im, groupId, true);
                                    // 为通知添加另外一条线程
                                    Utilities.dbQueue.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            NotificationCenter
                                                    .getInstance()
                                                    .messageNotification(context, sendName, groupId,
                                                            0, 0);
                                        }
                                    });
                                }
                            });
                        }
                    }
                    HandlerManager.getInstance().notifyAsync(507, 0);
                }
            });

        } else {
            // isvapp消息
            if (im.getImtype() == 10) {
                // The recipient is replaced by a fixed string before storing, and the new-message
                // flag is set even if the id turns out to be a duplicate. 507 is posted at once
                // here, before the queued row is written.
                im.setTouser("gzd");
                PreferencesManager.getInstance(CPApplication.applicationContext).putBoolean("cloudphone", "isvapp_newmsg", true);
                Log.d(TAG, "saveMsg: ISVAPP_NEWMSG");

                DBQUEUE_SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!IMDataUtil.isMsgExist(im.getMessageid(), context)) {
                            addMessage(im, "工资单", 20);
                            CPApplication.applicationHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MessageCenter.getInstance().addPay(im);
                                }
                            });
                        }
                    }
                });

                HandlerManager.getInstance().notifyAsync(507, 0);
            } else {// 群组
                // Group messages need the local group row. With no row the group is fetched and
                // parseGroup stores the message; with status 9 the row is set to 2 and the group
                // is fetched the same way. Otherwise the message is added under the stored title
                // and type.
                DBQUEUE_SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> map = IMDataUtil.querygroupInfo(im.getTouser(), context);
                        if (map != null) {
                            if (Integer.valueOf(map.get("status")) == 9) {
                                IMDataUtil.updateGroupTable(im.getTouser(), 2, context);
                                getGroup(im);
                            } else {
                                boolean downloading = false;
                                if (!IMDataUtil.isMsgExist(im.getMessageid(), context)) {
                                    downloading = addMessage(im, map.get("title"),
                                            Integer.valueOf(map.get("groupType")));
                                    final String title = map.get("title");
                                    final int groupType = Integer.valueOf(map
                                            .get("groupType"));
                                    // Voice messages skip the chat-list update here; processAudio
                                    // does it after the download.
                                    if (im.getImtype() != 4) {
                                        CPApplication.applicationHandler
                                                .post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MessageCenter
                                                                .getInstance()
                                                                .updateChatByIm(im, im.getTouser(), true);

                                                        // 为通知添加另外一条线程
                                                        Utilities.dbQueue
                                                                .postRunnable(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        NotificationCenter
                                                                                .getInstance()
                                                                                .messageNotification(
                                                                                        context,
                                                                                        title,
                                                                                        im.getTouser(),
                                                                                        1,
                                                                                        groupType);
                                                                    }
                                                                });
                                                    }
                                                });
                                    }
                                }
                                // A started voice download posts the 507 itself.
                                if (!downloading) {
                                    HandlerManager.getInstance().notifyAsync(507, 0);
                                }
                            }
                        } else {
                            getGroup(im);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs on the serial executor after getGroup's reply. A non-empty group list creates the group
     * chat, stamped one minute before the message time, and stores the message under the first
     * group's name and type.
     */
    private void parseGroup(IM im, JSONObject result) {
        TImGroups group = GroupParser.parserGrops(result.toString());

        if (group != null && group.getGroup().size() > 0) {
            IMTransaction.createGroupChatMsg(context, group,
                    MethodUtil.getOneMinuteAgo(im.getTime()));
            addMessage(im, group.getGroup().get(0).getName(),
                    group.getGroup().get(0).getGrouptype());
        } else if (im.getImtype() == 4) {
            HandlerManager.getInstance().notifyAsync(507, 0);
        }
        // For non-voice messages the group row is read back and the chat list updated only if the
        // row now exists; 507 is posted either way. Voice messages depend on the download path, or
        // on the 507 above when no group came back.
        if (im.getImtype() != 4) {
            final Map<String, String> map = IMDataUtil.querygroupInfo(
                    im.getTouser(), context);
            if (map != null && map.size() > 0)
                CPApplication.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageCenter.getInstance().updateChatByIm(im,
                                im.getTouser(), true);
                    }
                });
            HandlerManager.getInstance().notifyAsync(507, 0);
        }
    }

    /**
     * Fetches the recipient group over HTTP. The reply is parsed on the serial executor so it is
     * ordered with other database work, and a network error posts 507 so the backlog continues
     * without this message.
     */
    public void getGroup(final IM im) {
        WorkgroupRequestManager.getGroupInfo(im.getTouser(),
                new INetJSONObjectCallback() {

                    @Override
                    public void onComplete(JSONObject result) {
                        DBQUEUE_SERIAL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                parseGroup(im, result);
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError arg0) {
                        HandlerManager.getInstance().notifyAsync(507, 0);
                    }

                    @Override
                    public void onFailed() {
                    }
                });

    }

    /**
     * Downloads a voice file into a per-recipient folder under the share path and converts it. The
     * conversion callback and a download failure each post 507. The file is named after the
     * current millisecond time with an .amr extension.
     */
    private void DownloadAudio(String src, final IM im) {
        Uri downloadUri = Uri.parse(src);

        final String groupId = im.getSenduser();

        String sharePath = CPApplication.getShareFilePath();
        // The folder name comes from message data, so it is checked after resolving: a recipient
        // such as ../x resolves outside the share path, is refused, and the message is dropped
        // with a 507.
        final String sharePath2 = sharePath + "/" + im.getTouser();
        File filecache = new File(sharePath2);
        if (!isInsideFolder(new File(sharePath), filecache)) {
            HandlerManager.getInstance().notifyAsync(507, 0);
            return;
        }
        // mkdir creates only the last level, so the share path itself has to exist already.
        if (!filecache.exists())
            filecache.mkdir();
        String pathString = String.format("%1$s/%2$s.amr", sharePath2,
                System.currentTimeMillis());
        final String pathString2 = pathString;
        Uri destinationUri = Uri.parse(pathString);
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.LOW)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        // Conversion runs on dbQueue, off the download listener's thread;
                        // processAudio receives the path the converter reports, and 507 follows
                        // it.
                        Utilities.dbQueue.postRunnable(new Runnable() {
                            @Override
                            public void run() {

                                AudioConverterEngine _audioConverterEngine = AudioConverterEngine
                                        .getInstance();
                                _audioConverterEngine.audioConvert(pathString2,
                                        AudioContainerType.AUDIO_AMR,
                                        new AudioConverterHandler.IAudioConverterPathHandler() {
                                            public void onAudioConvertCompletion(
                                                    Integer code, Error error,
                                                    String filePath) {
                                                processAudio(im, filePath, groupId);
                                                HandlerManager.getInstance()
                                                        .notifyAsync(507, 0);
                                            }
                                        });
                            }
                        });

                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode,
                                                 String errorMessage) {
                        Log.e("12345", errorMessage);
                        HandlerManager.getInstance().notifyAsync(507, 0);
                    }

                    @Override
                    public void onProgress(int id, long totalBytes,
                                           long downloadedBytes, int progress) {
                    }

                    @Override
                    public void onDownloadStart(int id) {

                    }

                    @Override
                    public void onDownloadCancel(int id) {

                    }
                });
        downloadManager.add(downloadRequest);
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The separator is appended
     * before the prefix test so a sibling such as /data/share2 is not taken as inside /data/share;
     * the base itself counts as inside. An IOException while resolving gives false.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the chat row for a downloaded voice message. The length is the converted file's size
     * cast to int, or 0 if the file is missing. One-to-one rows are written only for new ids, with
     * attachFlg 0; group rows are written without that check, and a status 9 group is switched to
     * 2 before the chat list and notification are updated.
     */
    private void processAudio(IM im, String pathString, String groupId) {
        int lenth = 0;
        File file = new File(pathString);
        if (file.exists())
            lenth = (int) file.length();
        if (im.getIsgroup() == 0)// 个人
        {
            if (!IMDataUtil.isMsgExist(im.getMessageid(), context)) {
                IMDataUtil.updateAttach(this.context, im.getMessageid(),
                        pathString, lenth);
                IMDataUtil.addPeopleChatMsgTable(im, context, 1, 2, 0);
                final String groupId2 = groupId;
                // The user name is queried on dbQueue, and the notification is then posted to the
                // main thread through notificationMainThread.
                CPApplication.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageCenter.getInstance().updateChatByIm(im,
                                groupId2, true);
                        // 为通知添加另外一条线程
                        Utilities.dbQueue.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                String userName = IMDataUtil.queryUserName(
                                        groupId2, context);
                                notificationMainThread(userName, groupId2, 0,
                                        0);
                            }
                        });
                    }
                });

            }
        } else {
            IMDataUtil.updateAttach(this.context, im.getMessageid(),
                    pathString, lenth);
            IMDataUtil.addMessage(im, context, 1, 2, 1, 0);

            Map<String, String> map = IMDataUtil.querygroupInfo(im.getTouser(),
                    context);
            if (map != null) {
                final String title = map.get("title").toString();
                final int groupType = Integer.valueOf(map.get("groupType"));
                if (Integer.valueOf(map.get("status")) == 9) {
                    IMDataUtil.updateGroupTable(im.getTouser(), 2, context);
                }
                CPApplication.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageCenter.getInstance().updateChatByIm(im,
                                im.getTouser(), true);

                        // 为通知添加另外一条线程
                        Utilities.dbQueue.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                NotificationCenter.getInstance()
                                        .messageNotification(context, title,
                                                im.getTouser(), 1, groupType);
                            }
                        });
                    }
                });

            }
        }
    }

    /**
     * Adds the tasks to mTasks on mLocHandler's thread, where the queue runs. Starts the queue only
     * when idle; a running chain picks up the new entries through its own 507s.
     */
    private void queueTasks(final List<Object> tasks) {
        mLocHandler.post(new Runnable() {
            @Override
            public void run() {
                // idle is computed before adding, so an empty list that arrives while idle still
                // sends a 507; it finds nothing and leaves mActive null.
                boolean idle = mActive == null && mTasks.isEmpty();
                mTasks.addAll(tasks);
                if (idle) {
                    mLocHandler.sendEmptyMessage(507);
                }
            }
        });
    }

    /**
     * 添加消息. Returns true when a voice download was started; DownloadAudio then posts the 507.
     */
    private boolean addMessage(IM im, String groupName, int groupType) {
        // Runs on the serial executor. Image and file messages get an attachment row only when
        // none exists for the id, so a repeated id reuses the existing row.
        int status = 2;
        int attachFlg = 0;
        int imType = im.getImtype();
        if (imType == 1) {// 图片
            if (!IMDataUtil.attachExist(im.getMessageid(), this.context)) {
                IMDataUtil.insertAttachTableByIM(im, context);
            }
        } else if (imType == 6) {// 文件
            if (!IMDataUtil.attachExist(im.getMessageid(), this.context)) {
                IMDataUtil.insertAttachTableByIM(im, context);
            }
        } else if (imType == 4) {// 语音
            // A voice message with no attachment yet leaves its chat row to processAudio and
            // returns early; if the body has no plus sign, it returns false and writes no chat
            // row. A voice message whose attachment already exists falls through and is written
            // here with attachFlg 0.
            if (!IMDataUtil.attachExist(im.getMessageid(), this.context)) {
                IMDataUtil.insertAttachTableByIM(im, context);
                String[] bodys = im.getBody().split("[+]");
                if (bodys.length >= 2) {
                    DownloadAudio(bodys[1], im);
                }
                return bodys.length >= 2;
            }
        } else if (imType == 5) {// 链接
            // Link bodies are encrypted JSON. When parsing succeeds and no attachment exists, a
            // link attachment is stored with its web path and time, and the body is replaced by
            // the title, which the chat row then shows. A body that does not parse is stored as
            // received.
            String body = Utils.Decrypt(im.getBody());
            IMNotice imNotice = IMParser.parserImNotice(body);
            if (imNotice != null) {
                if (!IMDataUtil.attachExist(im.getMessageid(), this.context)) {
                    IMDataUtil.insertAttachTableByIMLink(im, context, 2,
                            imNotice.getWebshowpath(), imNotice.getTime());
                    im.setBody(imNotice.getTitle());
                }
            }

        } else {
            attachFlg = 1;
        }

        // status is 2 on every path; attachFlg is 1 only for types without attachments.
        IMDataUtil
                .addMessage(im, context, 1, status, 1, attachFlg);
        // File messages also broadcast FILECHANGE locally, after the row is written.
        if (imType == 6)
            lbm.sendBroadcast(new Intent("FILECHANGE"));
        return false;
    }

    /**
     * Registers the device with the server as an order: a TDeviceManage record with model, build
     * fingerprint, coordinates, app version and account name is turned into JSON, encrypted as the
     * order body and sent through PushCTPMsgImpl. The coordinates are whatever lat and lon hold,
     * so a failed lookup sends the defaults or the last fix.
     */
    private void bindDeviceWithAcount(Context activity) {
        String company_Number = PreferencesManager.getInstance(this)
                .getLoginInfo("factory_num", "");
        String login_account = PreferencesManager.getInstance(this)
                .getLoginInfo("login_account", "");

        TDeviceManage tDeviceManage = new TDeviceManage();
        tDeviceManage.setDatetime(MethodUtil.getCurrentTime());
        tDeviceManage.setDeviceid("fac-" + MethodUtil.getImieStatus(activity));
        tDeviceManage.setDevicename(android.os.Build.MODEL);
        tDeviceManage.setCnumber(company_Number);
        tDeviceManage.setDeviceplatform(Build.FINGERPRINT);
        tDeviceManage.setGooglex(String.valueOf(lat));
        tDeviceManage.setGoogley(String.valueOf(lon));
        tDeviceManage.setMessageid(MethodUtil.getMyUUID(activity));
        tDeviceManage.setSoftwareversion(MethodUtil.getAPKVersion(activity));
        tDeviceManage.setUserphone(account_name);

        // 将TDeviceManage对象解析生成json字符串
        String json = Jackson.toJSONString(tDeviceManage);
        // TDeviceManage->ORDER
        ORDER order = new ORDER();
        order.setBody(Utils.Encryption(json));
        order.setCnumber(company_Number);
        order.setMessageid(MethodUtil.getMyUUID(activity));
        order.setSenduser(login_account);
        order.setOrdertype(5);
        order.setModule(20);

        // 将命令消息发送给服务器
        PushCTPMsgImpl pushCTPMsgImpl = new PushCTPMsgImpl(context);
        pushCTPMsgImpl.sendOrder(order);
    }

    /**
     * 联系人更新后更新相关群组名
     */
    private synchronized static void updateGroupNameByUser(String mobile) {
        // Static synchronized like deleteUser, so work from the two contact observers never
        // overlaps; being static, both use the application context.
        IMTransaction.updateGroupNameByUser(
                CPApplication.applicationContext, mobile);

    }

    /**
     * 删除某个联系人
     */
    private synchronized static void deleteUser(final String mobile) {
        // Group-message data for the number is updated first. If the number has no user id, its
        // chat is removed; when that chat is the one open now, a dialog on the main thread says
        // so, and confirming returns to HomeActivity with the task cleared down to it.
        IMTransaction.makeGroupMessageUserDelete(CPApplication.applicationContext, mobile);
        String userId = IMDataUtil.queryUserId(mobile, CPApplication.applicationContext);
        // 有可能是未注册用户
        if (userId == null) {
            IMTransaction.deleteChat(CPApplication.applicationContext, mobile, false);
            if (mobile.equals(CPApplication.ChatId)) {
                // 该用户已被注销

                CPApplication.applicationHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                CPApplication.applicationContext, R.style.MyDialogStyle);
                        builder.setMessage("该用户已被注销")
                                .setPositiveButton("确认",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Intent intent2 = new Intent(
                                                        CPApplication.applicationContext,
                                                        HomeActivity.class);
                                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                CPApplication.applicationContext
                                                        .startActivity(intent2);
                                            }
                                        });
                        AlertDialog adg = builder.create();
                        // Built on the application context, which has no activity window, so the
                        // dialog is given a system-alert window type.
                        adg.getWindow().setType(
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        adg.setCanceledOnTouchOutside(false);
                        adg.show();
                    }

                });
            }
        }
    }

    /**
     * Posts the notification to the main thread; processAudio calls this from dbQueue, the reverse
     * of saveMsg, which goes from the main thread to dbQueue.
     */
    private void notificationMainThread(final String title, final String messsageId, final int type, final int groupType) {
        CPApplication.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().messageNotification(context, title, messsageId, type, groupType);
            }
        });
    }

    /**
     * 解析通过http请求获得的离线消息
     */
    private void parseMessage(JSONObject result) {

        // Runs on dbQueue. An all-empty response skips straight to 508. Otherwise syncs run first
        // and always; then, if the mask allows messages, IMs and ORDERs are collected for ordering
        // while message groups, meetings and receipts are handled at once. The collected items are
        // queued in time order and 508 follows, even after a JSON error.
        String string = result.toString();
        if (TextUtils.equals(string, GET_UNREAD_MSG)) {
            // 解析完离线消息
            mLocHandler.sendEmptyMessage(508);
        } else {
            try {
                /**
                 * 解析sync消息
                 */
                JSONArray syncString = result.getJSONArray("synclist");
                for (int i = 0; i < syncString.length(); i++) {
                    Sync syncObject = new Sync();
                    JSONObject item = syncString.getJSONObject(i);
                    syncObject.setCnumber(item.getString("cnumber"));
                    syncObject.setSourceURI(item.getString("sourceURI"));
                    handleSync(syncObject);
                }
                SharedPreferences sharedPreferences = context
                        .getSharedPreferences("login_info",
                                Context.MODE_PRIVATE);
                // The permission mask is stored as decimal text. For example, "6" gives 6 & 4 = 4,
                // so messages are read; "3" gives 0; a missing value gives -1, all bits set.
                // Non-numeric text throws NumberFormatException, which the JSON catch does not cover.
                int function_mask = Integer.parseInt(sharedPreferences.getString("function_permission", "-1"));
                // Keyed by identity, so two items with the same time text both stay, since each
                // parsed value is a separate String object; a HashMap would keep only the last
                // one.
                IdentityHashMap<String, Object> messageMap = new IdentityHashMap<>();
                boolean notifyMessageGroup = false;
                if ((function_mask & 4) != 0) {// 即时消息权限
                    /**
                     * 解析im消息
                     */
                    JSONArray imString = result.getJSONArray("immsglist");
                    for (int i = 0; i < imString.length(); i++) {
                        IM imObject = new IM();
                        JSONObject item = imString.getJSONObject(i);
                        imObject.setCnumber(item.getString("cnumber"));
                        imObject.setBody(item.getString("body"));
                        imObject.setSenduser(item.getString("senduser"));
                        imObject.setTime(item.getString("time"));
                        imObject.setIsgroup(item.getInt("isgroup"));
                        imObject.setImtype(item.getInt("imtype"));
                        imObject.setTouser(item.getString("touser"));
                        imObject.setMessageid(item.getString("messageid"));
                        messageMap.put(imObject.getTime(), imObject);
                    }

                    /**
                     * 解析 order消息
                     */
                    JSONArray orderString = result.getJSONArray("orderlist");
                    for (int i = 0; i < orderString.length(); i++) {
                        ORDER orderObject = new ORDER();
                        JSONObject item = orderString.getJSONObject(i);
                        orderObject.setCnumber(item.getString("cnumber"));
                        orderObject.setBody(item.getString("body"));
                        orderObject.setSenduser(item.getString("senduser"));
                        orderObject.setFromuser(item.getString("fromuser"));
                        orderObject.setModule(item.getInt("module"));
                        orderObject.setMessageid(item.getString("messageid"));
                        orderObject.setOrdertype(item.getInt("ordertype"));
                        orderObject.setSendtime(item.getString("sendtime"));
                        // ORDERs are keyed by sendtime and IMs by time, so both kinds share one
                        // ordering.
                        messageMap.put(orderObject.getSendtime(), orderObject);
                    }
                    JSONArray messageGroups = result.getJSONArray("messageGrouplist");
                    for (int i = 0; i < messageGroups.length(); i++) {
                        JSONObject item = messageGroups.getJSONObject(i);
                        final MESSAGEGROUP messagegroup = new MESSAGEGROUP();
                        messagegroup.setCnumber(item.getString("cnumber"));
                        messagegroup.setBody(item.getString("body"));
                        messagegroup.setSenduser(item.getString("senduser"));
                        messagegroup.setTousers(item.getString("tousers"));
                        messagegroup.setMessageid(item.getString("messageid"));
                        messagegroup.setGroupid(item.getString("groupid"));
                        messagegroup.setTime(item.getString("time"));
                        String fileids = item.getString("fileids");
                        messagegroup.setFileids(Utils.Decrypt(fileids));
                        messagegroup.setMessagetype(item.getInt("messagetype"));
                        final String fileidsDecrypt = messagegroup.getFileids();
                        // Each message group is written on the serial executor: attachments listed
                        // in the decrypted fileids JSON are stored first, then the group message.
                        // Bad fileids JSON skips the attachments but still stores the message.
                        DBQUEUE_SERIAL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(fileidsDecrypt)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(fileidsDecrypt);
                                        JSONArray jsonArray = jsonObject.getJSONArray("files");
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject temp = jsonArray.getJSONObject(j);

                                            final String FileId1 = temp.getString("fileId");
                                            final String FileName1 = temp.getString("fileName");
                                            final String FileRemoteUrl1 = temp.getString("fileRemoteUrl");
                                            final int FileType1 = Integer.valueOf(temp.getString("fileType"));
                                            final long FileContentLength1 = temp.getLong("fileContentLength");
                                            final String FileSuffix1 = temp.getString("fileSuffix");
                                            IMDataUtil.insertAttachTable(context, temp.getString("fileName"),
                                                    temp.getLong("fileContentLength"), temp.getString("fileSuffix"),
                                                    temp.getString("fileId"), "", temp.getString("fileRemoteUrl"), messagegroup.getGroupid(), 1, FileType1, messagegroup.getMessageid(), login_user_id);


                                        }
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                IMDataUtil.addMessageGroup(messagegroup, context, 1,
                                        2, 0, 1, 0);
                            }
                        });
                        notifyMessageGroup = true;
                    }
                    /**
                     * 解析meeting消息
                     */
                    JSONArray meetingJsonArray = result.getJSONArray("meetinglist");
                    for (int i = 0; i < meetingJsonArray.length(); i++) {
                        JSONObject item = meetingJsonArray.getJSONObject(i);
                        final MEETING meeting = new MEETING();
                        meeting.setCnumber(item.getString("cnumber"));
                        meeting.setMessageid(item.getString("messageid"));
                        meeting.setConfid(item.getString("confid"));
                        meeting.setModule(item.getInt("module"));
                        meeting.setSenduser(item.getString("senduser"));
                        meeting.setTouser(item.getString("touser"));
                        meeting.setMeettype(item.getInt("meettype"));
                        meeting.setTime(item.getString("time"));
                        meeting.setBody(item.getString("body"));
                        meeting.setGroupid(item.getString("groupid"));
                        DBQUEUE_SERIAL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                // A module-0 meeting is stored as a plain group IM: imtype 0, with
                                // the meeting's group id as the recipient. It is queued in mTasks
                                // like other IMs.
                                if (meeting.getModule() == 0) {
                                    IM imObject = new IM();
                                    imObject.setCnumber(meeting.getCnumber());
                                    imObject.setBody(meeting.getBody());
                                    imObject.setSenduser(meeting.getSenduser());
                                    imObject.setTime(meeting.getTime());
                                    imObject.setIsgroup(1);
                                    imObject.setImtype(0);
                                    imObject.setTouser(meeting.getGroupid());
                                    imObject.setMessageid(meeting.getMessageid());
                                    queueTasks(Collections.<Object>singletonList(imObject));
                                } else {
                                    // Meetings of any other module go to
                                    // HandleMessage.handleMeeting without entering mTasks.
                                    HandleMessage.handleMeeting(meeting);
                                }

                            }
                        });
                    }
                    // receiptlist is optional. Each entry sets the unread count of one sent
                    // message, group or one-to-one according to isreplygroup, directly on this
                    // thread.
                    JSONArray receiptlist = result.optJSONArray("receiptlist");
                    if (receiptlist != null) {
                        for (int i = 0; i < receiptlist.length(); i++) {
                            JSONObject item = receiptlist.getJSONObject(i);
                            IMDataUtil.updateMsgUnreadCount(context, item.getInt("isreplygroup") == 1, item.getString("replymessageid"), item.getInt("unreadcount"));
                        }
                    }
                }

                // Keys are compared as text, so times of equal width sort in time order, while
                // "99" would sort after "100".
                List<Map.Entry<String, Object>> messgaeList = new ArrayList<>(messageMap.entrySet());
                Collections.sort(messgaeList, new Comparator<Map.Entry<String, Object>>() {
                    @Override
                    public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                        return o1.getKey().compareTo(o2.getKey());
                    }
                });

                List<Object> tasks = new ArrayList<>();
                for (int i = 0; i < messgaeList.size(); i++) {
                    Map.Entry<String, Object> object = messgaeList.get(i);
                    tasks.add(object.getValue());
                }
                queueTasks(tasks);
                // One broadcast covers all message groups in the response.
                if (notifyMessageGroup) {
                    lbm.sendBroadcast(new Intent("BroadcastForMessageGroup"));
                    PreferencesManager.getInstance(CPApplication.applicationContext).putBoolean("cloudphone", "isvapp_newmsg", true);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // 508 is sent whether parsing succeeded or hit a JSON error, so a notice waiting in
            // haveNotice still gets its follow-up fetch.
            mLocHandler.sendEmptyMessage(508);
        }
    }

    /**
     * 获取离线消息
     */
    private void getUnReadMessages() {
        // Requests the backlog for the logged-in account and company from the login preferences.
        // isRequest is cleared when the reply arrives, before parsing, so a notice during parsing
        // starts its own fetch rather than waiting for 508.
        String login_account = PreferencesManager.getInstance(this)
                .getLoginInfo("login_account", "");
        String company_Number = PreferencesManager.getInstance(this)
                .getLoginInfo("factory_num", "");
        IMRequestManager.getUnreadMsg(company_Number, login_account,
                new INetJSONObjectCallback() {

                    @Override
                    public void onComplete(final JSONObject result) {
                        // 处理完上次的通知
                        isRequest = false;
                        Utilities.dbQueue.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                parseMessage(result);
                            }
                        });

                    }

                    // A network error still sends 508, so a notice folded into haveNotice during
                    // the request is not lost.
                    @Override
                    public void onError(VolleyError error) {
                        isRequest = false;
                        mLocHandler.sendEmptyMessage(508);
                        error.printStackTrace();
                    }

                    @Override
                    public void onFailed() {
                    }
                });

    }

    private CTPListener ctpListener = new CTPListener() {

        @Override
        public void CTPAuthenticating() {

        }

        @Override
        public void CTPAuthenticated() {

        }

        // The error text is parsed as JSON, with the code taken from code or else error. Code 1
        // shows msg as a long toast on the main thread and quits to the login screen; other codes
        // do nothing. A missing msg or non-JSON text lands in the catch and is only logged.
        @Override
        public void CTPError(String error) {
            try {
                JSONObject jsonObject = new JSONObject(error);
                String errorCode = null;
                if (jsonObject.has("code")) {
                    errorCode = jsonObject.getString("code");
                } else if (jsonObject.has("error")) {
                    errorCode = jsonObject.getString("error");
                }

                if (errorCode == null) {
                    Log.d(TAG, "CTPError: errorCode is null");
                } else {
                    final String errorMsg = jsonObject.getString("msg");
                    if (errorCode.equals("1")) {
                        CPApplication.applicationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CPApplication.applicationContext, errorMsg, Toast.LENGTH_LONG).show();
                            }
                        });
                        // 推出登陆回到登陆界面
                        Log.d("WHL-quit", "CTPError logout.");
                        CloudQuitUtil.quitApp(context, "UNKNOW", -1, false);
                    }
                }
            } catch (JSONException e) {
                Log.d(TAG, "CTP error info="+error);
                e.printStackTrace();
            }
        }

        @Override
        public void CTPConnected() {
        }

        @Override
        public void CTPConnecting() {

        }

        @Override
        public void CTPDisconnected() {

        }

        @Override
        public void CTPListening() {

        }

        // Any authentication failure quits the app, whatever needrefresh says.
        @Override
        public void CTPAuthenticateFail(boolean needrefresh) {
            // 推出登陆回到登陆界面
            Log.d("WHL-quit", "CTPAuthenticateFail logout.");
            CloudQuitUtil.quitApp(context, "UNKNOW", -1, false);
        }
    };
    /**
     * Only the start event, send-status results and notices do anything here; direct IM, ORDER,
     * Sync and INFORMATION pushes are ignored, and new messages come in through the fetch a notice
     * triggers.
     */
    private CTPNotificationListener ctpNotificationListener = new CTPNotificationListener() {

        @Override
        public void handleMessage(Sync sync) {
        }

        @Override
        public void handleMessage(String line, com.gallavio.ctp.core.Message message,
                                  boolean flag) throws MessageParserException {

        }

        // Starting the location lookup begins the chain that registers the device and then fetches
        // the backlog.
        @Override
        public void handleMessageStartCTP() {
            // 开始定位
            mLocHandler.sendEmptyMessage(START_LOC);
        }

        @Override
        public void handleMessage(IM im) {
        }

        @Override
        public void handleMessage(ORDER order) {
        }

        // The stored status becomes 2 when delivery completed and 3 otherwise.
        @Override
        public void handleMsg(String msgId, int status, boolean complete) {
            IMDataUtil.updateMsgStatus(msgId, complete ? 2 : 3);
        }

        @Override
        public void handleMessageUNAUTHORIZED() {

        }

        @Override
        public void handleMessage(INFORMATION arg0) {

        }

        @Override
        public void handleMessage(NOTICE notice) {
            // 处理通知
            handleNotice(notice);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, through which clients reach this instance to call
        // setConfig and startCTPServer.
        return binder;
    }

    private BroadcastReceiver ConnectionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reconnects only when an active network is connected; losing the network does nothing
            // here.
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null
                    && activeNetwork.isConnected();
            if (isConnected) {
                tcpConnection.connect();
            }
        }
    };

    public class CloudCtpServerBinder extends Binder {
        public CloudCtpServer getService() {
            return CloudCtpServer.this;
        }
    }

    /**
     * Runs runnables one at a time on a DispatchQueue: execute wraps each task so that finishing
     * it, even by throwing, posts the next. mActive is non-null while a task is posted or running,
     * so execute starts the chain only when nothing is active. Both methods lock the executor, so
     * submissions from several threads keep their order.
     */
    private static class SerialExecutor<T extends DispatchQueue> implements
            Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        Runnable mActive;
        T t;

        public SerialExecutor(final DispatchQueue dispatchQueue) {
            t = (T) dispatchQueue;
        }

        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        // scheduleNext runs on the queue's thread at the end of each task, so the
                        // next task is posted only after the previous one has returned.
                        scheduleNext();
                    }
                }
            });
            if (mActive == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            if ((mActive = mTasks.poll()) != null) {
                t.postRunnable(mActive);
            }

        }
    }

}
