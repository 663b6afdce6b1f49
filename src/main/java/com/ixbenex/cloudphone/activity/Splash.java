/*
 * Shows a splash screen and picks the next screen from a stored "init_data_result" flag: 1 re-runs
 * the database sync behind a loading dialog, 2 warms up permitted features on a background queue
 * and then routes, and anything else routes to the welcome or login page after a pause. The sync
 * callback writes that flag back, so the result of one launch sets the branch taken on the next.
 * On a successful sync with the IM bit set, dismissing the dialog and opening HomeActivity is
 * handed to the workgroup request. On success it ends in parseWorkgroup, and on error in onError.
 */
package com.ixbenex.cloudphone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicNoTitleActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.im.model.ImGroupBean;
import com.ixbenex.cloudphone.meeting.core.MeetHttpRequest;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.im.WorkgroupRequestManager;
import com.ixbenex.cloudphone.sqlite.IMTransaction;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.PackageData;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.util.login.LoginUtils;
import com.ixbenex.cloudphone.util.login.SyncUtils;
import com.ixbenex.cloudphone.view.NetLoadingDailog;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;
import org.pjsip.pjsua2.utils.SipManager;

public class Splash extends BasicNoTitleActivity {
    /**
     * Delay in milliseconds between the sync-failure toast and the jump to the login screen.
     */
    private final static int SPLASH_DISPLAY_LENGHT = 3000; // 延迟三秒
    private final static String TAG = "Splash";
    /**
     * Set in startSyncDb and read in the sync callback only to log how long the sync took.
     */
    private long startTime;
    /**
     * Created lazily on the first sync, then shown and later dismissed from several callbacks; it
     * must be non-null before any of them run.
     */
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any network work so HttpURLConnection does not reuse persistent connections.
        System.setProperty("http.keepAlive", "false");
        setContentView(R.layout.waitting_in);
        //初始化服务器地址
        LoginUtils.resetServerAddress(this);
        // Read once per launch; the sync callback writes 1 or 2 here, and 0 is the default when
        // nothing has been stored.
        int init_data_result = PreferencesManager.getInstance(Splash.this).getInt("cloudphone", "init_data_result", 0);
        Log.d(TAG, "onCreate() init_data_result=" + init_data_result);
        //0-从未拉取初始化数据 1-初始化数据未成功 2-初始化数据成功
        if (init_data_result == 1) {//同步未成功，重新同步
            Log.d(TAG, "onCreate() start sync");
            // Only this branch shows the loading dialog; the other two branches go straight to a
            // background queue.
            startSyncDb();
        } else if (init_data_result == 2) {
            // Runs off the UI thread, so the permission checks and the two-second sleep below do
            // not freeze the splash screen.
            Utilities.packageQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    String mask = PreferencesManager.getInstance(Splash.this).getLoginInfo("function_permission", "");
                    // An empty stored mask keeps -1, whose bits are all set, so every permission
                    // test below passes (for example -1 & 0x4 is non-zero).
                    int function_mask = -1;
                    if (!TextUtils.isEmpty(mask)) {
                        function_mask = Integer.parseInt(mask);
                    }
                    //功能权限含(1)且数据未加载完时加载数据
                    if ((function_mask & 0x1) != 0) {
                        if (PackageData.getDataEnd() == false) {
                            PackageData.setDataInMainThred(Splash.this);
                        }
                    }
                    //IM权限(4)时从数据库加载会话
                    if ((function_mask & 0x4) != 0) {
                        MessageCenter.getInstance().getChatsFromDb();
                    }
                    int call_mask = -1;
                    String mask2 = PreferencesManager.getInstance(Splash.this).getLoginInfo("callmanner_permission", "");
                    if (!TextUtils.isEmpty(mask2)) {
                        call_mask = Integer.parseInt(mask2);
                    }
                    // SIP starts only when a VoIP server IP is stored; the port may be empty and
                    // is passed as is.
                    if (((call_mask & 0x2) != 0) || MethodUtil.isVRSwitch(Splash.this)) {
                        String voip_ip = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("voipServerIp", "");
                        String voip_port = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("voipport", "");
                        if (!TextUtils.isEmpty(voip_ip)) {
                            SipManager.getInstance(CPApplication.applicationContext).setSipServerAddr(voip_ip, voip_port);
                            SipManager.getInstance(CPApplication.applicationContext).startSipService();
                        }
                    }
                    try {
                        // Keeps the splash visible about two seconds after the preloading before
                        // routing.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Called on the package queue thread, so jumpTo and the activities it starts
                    // run from there.
                    jumpTo();

                }
            });
        } else {
            Utilities.packageQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // An empty stored version leads to WelcomeActivity, and any stored value leads
                    // to the login page.
                    String welcome = PreferencesManager.getInstance(Splash.this).getString("cloudphone", "version", "");
                    if (TextUtils.isEmpty(welcome)) {
                        Intent intent = new Intent(Splash.this, WelcomeActivity.class);
                        // CLEAR_TOP with NEW_TASK, then finish(), so the splash is not left on the
                        // back stack; each navigation method here does the same.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    } else {// 尚未初始化数据，去登录页登录
                        gotoLogin();
                    }
                }
            });

        }
    }

    private void jumpTo() {
        String oldVersion = PreferencesManager.getInstance(Splash.this).getString("cloudphone", "version", "");
        // A true registered flag skips the version check entirely and opens HomeActivity.
        boolean registered = PreferencesManager.getInstance(Splash.this).getBoolean("cloudphone", "loginRegister", false);
        Log.d(TAG, "registered=" + registered);
        if (registered) {//登陆完成后再次启动
            gotoHomeActivity();
        } else {//首次登陆

            // For example, a stored "" against a current "2.1" differs, so the welcome page is
            // shown; equal versions go to login.
            String nowVersion = MethodUtil.getAPKVersion(this);
            Log.d(TAG, "oldVersion=" + oldVersion + ", nowVersion=" + nowVersion);
            //如果升级或者重装进行欢迎页
            if (!nowVersion.equals(oldVersion)) {
                Intent intent = new Intent(Splash.this, WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                gotoLogin();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }


    private void gotoHomeActivity() {
        CPApplication.initLoadingImgByVersion();//默认显示图片
        boolean firstLogin = false;
        // Forwards the launching intent's loginRegister extra to HomeActivity, defaulting to false
        // when the extra is absent.
        if (getIntent() != null && getIntent().hasExtra("loginRegister")) {
            firstLogin = getIntent().getBooleanExtra("loginRegister", false);
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("loginRegister", firstLogin);
        startActivity(intent);
        finish();
    }

    private void gotoLogin() {
        Intent intent = new Intent(this, AndroidLoginScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * 开始同步数据库
     */
    private void startSyncDb() {
        // Reuses the same dialog if a sync is started again on this instance.
        if (loadingDialog == null)
            loadingDialog = NetLoadingDailog.createLoadingDialog(this, "数据初始化中...");
        loadingDialog.show();
        startTime = System.currentTimeMillis();
        // The result arrives asynchronously in getSyncDbErrorHand; nothing here waits for it.
        getDbPathFromServer();
    }

    /**
     * 从服务器端获取数据库路径
     */
    private void getDbPathFromServer() {
        SyncUtils.getDbPathFromServer(this, "0", new SyncUtils.ObtainDBInterface() {

            @Override
            public void getSyncNormal() {

            }

            @Override
            public void getSyncDbErrorHand(String contional, boolean isok) {
                long endTime = System.currentTimeMillis();
                Log.d(TAG, contional + " expendTime=" + (endTime - startTime) + "ms");
                // Success stores 2, so the next launch skips the sync; failure stores 1, so the
                // next launch retries it.
                PreferencesManager.getInstance(Splash.this).putInt("cloudphone", "init_data_result", isok ? 2 : 1);
                if (isok) {
                    String mask = PreferencesManager.getInstance(Splash.this).getLoginInfo("function_permission", "");
                    // Stays true unless the IM path takes over; when it becomes false, this method
                    // neither dismisses the dialog nor navigates, and the workgroup request does
                    // both.
                    boolean overd = true;
                    if (!TextUtils.isEmpty(mask)) {
                        int function_mask = Integer.parseInt(mask);
                        if ((function_mask & 0x4) != 0) {//是否IM
                            overd = false;
                            getImGroup();
                        }
                        if ((function_mask & 0x8) != 0) {//是否会议
                            // The meeting load is started and not awaited; it does not hold back
                            // navigation.
                            String login_user_id = PreferencesManager.getInstance(activity).getLoginInfo("login_User_Id", "");
                            MeetHttpRequest.loadMeetByUserId(activity, login_user_id);
                        }
                    }
                    if (overd) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                        gotoHomeActivity();
                    }
                } else {
                    // A condition of "-2" selects the storage-full message; every other failure
                    // shows the network message.
                    if (TextUtils.equals("-2", contional)) {
                        Toast.makeText(Splash.this, "初始化数据失败，存储空间不足, 重新登录...", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Splash.this, "初始化数据失败，请检查网络，并重新登录...", Toast.LENGTH_LONG).show();
                    }

                    // The Handler binds to the looper of the thread running this callback; the
                    // delay lets the toast be read before login opens.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            //跳转登录界面
                            gotoLogin();
                        }
                    }, SPLASH_DISPLAY_LENGHT);

                    // Dismissal goes through runOnUiThread so it touches the dialog on the UI
                    // thread whichever thread delivered the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                }

            }

            @Override
            public void getSyncDbOverHand() {
                Log.d(TAG, "getSyncDbOverHand");
            }
        });
    }

    /**
     * 获取工作组
     */
    private void getImGroup() {
        Log.d("666", "getImGroup");
        httpGetWorkGroup();
        // Sent right after the request is started, not after its response.
        HandlerManager.getInstance().notifyAsync(602, null);
    }

    private void httpGetWorkGroup() {
        Log.d("666", "httpGetWorkGroup");
        String login_account = PreferencesManager.getInstance(this).getLoginInfo("login_account", "");
        String company_Number = PreferencesManager.getInstance(this).getLoginInfo("factory_num", "");
        // Queries by company number and login account from the stored login info; the response is
        // handled in parseWorkgroup and errors in onError.
        WorkgroupRequestManager.getGroupAndMember(company_Number, login_account, new INetJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject response) {
                parseWorkgroup(response);
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onError(VolleyError error) {
                // On error the chats are still loaded from the database and HomeActivity still
                // opens, so a failed workgroup fetch does not stop startup.
                Log.d("666", "获取工作组失败: msg=" + error.getMessage());
                if (error.networkResponse != null) {
                    Log.d("666", "失败: code=" + error.networkResponse.statusCode);
                }
                HandlerManager.getInstance().notifyAsync(601, null);
                MessageCenter.getInstance().getChatsFromDb();
                HandlerManager.getInstance().notifyAsync(500, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
                gotoHomeActivity();
            }
        });
    }

    //解析工作组并存库
    private void parseWorkgroup(final JSONObject result) {
        Log.d("666", "parseWorkgroup");
        // Parsing and saving run on the database queue, and navigation then happens from that
        // thread after the UI-thread dismiss is posted.
        Utilities.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // This early return still runs the finally block, so an empty response still
                    // dismisses the dialog and opens HomeActivity.
                    if (result == null || TextUtils.isEmpty(result.toString()) || TextUtils.equals(result.toString(), "<null>"))
                        return;
                    // "list" must hold a JSON array of groups, for example {"list":[{...},{...}]},
                    // which Jackson turns into a List<ImGroupBean>.
                    String data_list = result.getString("list");
                    ObjectMapper objectMapper = new ObjectMapper();
                    List<ImGroupBean> myObjects = objectMapper.readValue(data_list.toString(),
                            new TypeReference<List<ImGroupBean>>() {
                            });
                    // 存入数据库
                    IMTransaction.addGroups(myObjects, CPApplication.applicationContext, 2, 2);

                } catch (JSONException e) {
                    Log.e("", "parser login ver error :" + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs after success, a parse error or the early return, so
                    // the notifications, chat loading and navigation happen exactly once per
                    // response.
                    HandlerManager.getInstance().notifyAsync(600, null);
                    MessageCenter.getInstance().getChatsFromDb();
                    HandlerManager.getInstance().notifyAsync(500, null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                    gotoHomeActivity();
                }
            }
        });
    }


}
