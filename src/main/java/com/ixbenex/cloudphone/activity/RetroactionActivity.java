/*
 * Collects a user's free-text feedback together with account, device, SIM and location details,
 * stores it as a row through the FeedBackData content provider and uploads every stored row when a
 * network is available. Pressing the commit item saves the current text first. Offline, the row is
 * only kept and the screen closes. Online, SendFeedbackTask reads all rows back, sends one request
 * per row, deletes each row whose reply carries code 0 and closes the screen after the last reply.
 * The company name is looked up on a database queue before the commit item is put on the action
 * bar, and a fix delivered to mLocHandler replaces the default coordinates saved with the row.
 */
package com.ixbenex.cloudphone.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.contentprovider.FeedBackData;
import com.ixbenex.cloudphone.dialpad.CallManager;
import com.ixbenex.cloudphone.model.EnterpriseMetaData;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.feedback.FeedbackRequestManager;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.Constants;
import com.ixbenex.cloudphone.util.LocatUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;
import com.ixbenex.cloudphone.widget.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * pending, sUploadResult and ids are shared between SendFeedbackTask, its reply callbacks and
 * replied(), so one upload's counting depends on all three.
 */
public class RetroactionActivity extends BasicActivity {

    private static final String TAG = "RetroactionActivity";
    private static final boolean DEBUG = true;
    private EditText edit;
    private ActionBarUtil.ActionBarContains cancel;
    private ActionBarUtil.ActionBarContains commit;
    private ActionBarUtil.ActionBarContains title;
    private String userName;
    private String factoryName;
    private CustomeProgressDialog progressDialog;
    /**
     * Outcome of the current upload. It is set to 1 before replies are counted and to -1 as soon
     * as any reply fails. replied() shows the success text only while it is still positive.
     */
    private int sUploadResult;
    /** Feedback requests still waiting for a reply. */
    private int pending;
    private static final int LOCATE_SUCCESS = 1;
    /**
     * These coordinates are written to googleX and googleY by saveFeedBack, and the initial values
     * are kept unless mLocHandler gets a LOCATE_SUCCESS message before the row is saved.
     */
    private Double lat = 31.9794;
    private Double lon = 118.784;
    /**
     * Holds the _id of every row read in doInBackground, in read order (the order of the requests).
     */
    final ArrayList<Integer> ids = new ArrayList<Integer>();
    /**
     * The handler is created with the activity on the UI thread, so lat and lon are written on the
     * same thread where saveFeedBack reads them. Message codes other than LOCATE_SUCCESS only log
     * the current values.
     */
    private Handler mLocHandler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case LOCATE_SUCCESS:
                    HashMap<String, Double> locmap = (HashMap<String, Double>) msg.obj;
                    // A LOCATE_SUCCESS message must carry a HashMap with "lat" and "lon" keys. A
                    // missing key makes that coordinate null, which String.valueOf later saves as
                    // "null".
                    lat = locmap.get("lat");
                    lon = locmap.get("lon");
                    break;
                default:
                    break;
            }
            Log.d(TAG, "lat=" + String.valueOf(lat) + ", lon=" + String.valueOf(lon));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate so the soft keyboard stays closed when the screen
        // opens, even though the layout has an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retroaction);
        userName = getIntent().getStringExtra("userName");
        // The company lookup queries a content provider, so it runs on Utilities.dbQueue, and the
        // commit item is added only after it finishes. The runOnUiThread post cannot run until
        // onCreate has returned, so cancel, title and commit are assigned by then.
        Utilities.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                queryCompany();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActionBarUtil.setActionBar(RetroactionActivity.this, cancel, title, commit);
                    }
                });
            }
        });
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBarView.setLayoutParams(params);
        actionBar.setCustomView(actionBarView);
        title = new ActionBarUtil.ActionBarContains(getString(R.string.retroaction), -1);
        cancel = new ActionBarUtil.ActionBarContains(getString(android.R.string.cancel), -1);
        cancel.setListener(new ActionBarUtil.ClickListener() {

            @Override
            public void clickActionBarItem() {
                finish();
            }
        });
        commit = new ActionBarUtil.ActionBarContains(getString(R.string.retroaction_commit), -1);
        commit.setListener(new ActionBarUtil.ClickListener() {

            @Override
            public void clickActionBarItem() {
                // checkContent returns false only for an empty field, so text made only of spaces
                // still passes.
                if (!checkContent()) {
                    Toast.makeText(RetroactionActivity.this, "请输入您的宝贵意见", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is created once and reused on later presses. It is dismissed either
                // in the offline branch below or in replied() after the last upload reply.
                if(progressDialog == null){
                    progressDialog = CustomeProgressDialog.show(RetroactionActivity.this, "反馈",
                            "进行中，请稍等...", true, false);
                }else{
                    progressDialog.show();
                }
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
               // getActiveNetworkInfo returns null when no network is active, and both null and an
               // unavailable network take the offline branch.
               if((mNetworkInfo!=null)&&mNetworkInfo.isAvailable()){
                   if (DEBUG) {
                       Log.d(TAG, "network is ok");
                   }
                   new SendFeedbackTask(RetroactionActivity.this).execute();
               }else{
                   if (DEBUG) {
                       Log.d(TAG, "network is not ok");
                   }
                   // Offline, the text is still stored as a row, so a later online submission from
                   // this screen sends it along with the new one.
                   saveFeedBack();
                   progressDialog.dismiss();
                   Toast.makeText(RetroactionActivity.this, R.string.retroaction_net_error, Toast.LENGTH_SHORT).show();
                   finish();
               }
            }
        });
        // The first action bar has no commit item. The queued runnable above replaces it once the
        // company query is done.
        ActionBarUtil.setActionBar(this, cancel, title, null);
        initView();
        LocatUtil.startLocate(this, mLocHandler, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected boolean checkContent() {
        String content = edit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        return true;
    }

    private void initView() {
        edit = (EditText) findViewById(R.id.retroaction_edit);

        TextView govTel = (TextView) findViewById(R.id.govtel);
        govTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dial request is built field by field and handed to CallManager.dial with
                // this activity as context.
                CallManager.DialReceiver receiver = new CallManager.DialReceiver();
                receiver.setInputNumber("4000000000");
                receiver.setName(getString(R.string.gov_tel_name));
                receiver.setFrom("phone");
                receiver.setDeptName("");
                receiver.setPersonId(-1);
                CallManager.dial(RetroactionActivity.this, receiver);
            }
        });

        TextView govWebsite = (TextView) findViewById(R.id.govwebsite);
        govWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URI is opened with ACTION_VIEW, so the system picks the app that handles it.
                Uri uri = Uri.parse(Constants.GOV_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        TextView govWechat = (TextView) findViewById(R.id.govwechat);
        govWechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isClientValid chooses between launching the Wechat launcher activity directly
                // and showing a dialog. Both branches format their string resource with the same
                // two arguments.
                Platform Tencent = ShareSDK.getPlatform(Wechat.NAME);
                if (DEBUG) {
                    Log.d(TAG, "wx installed : " + Tencent.isClientValid());
                }
                if (Tencent.isClientValid()) {
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task rather than on
                    // top of this screen's task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                    Toast.makeText(RetroactionActivity.this,
                            String.format(getString(R.string.wechat_not_focus), "示例公司", "example_account"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    final MyAlertDialog alertDialog = new MyAlertDialog(RetroactionActivity.this);
                    AlertDialog.Builder builder = alertDialog.getBuilder();
                    builder.setTitle("提示")
                            .setMessage(String.format(getString(R.string.wechat_not_found), "示例公司", "example_account"))
                            .setPositiveButton(R.string.sure, null);
                    alertDialog.setBuilder(builder);
                    alertDialog.Show();
                }
            }
        });
    }

    /**
     * This runs on Utilities.dbQueue. It reads full_name from the first enterprise row whose
     * login_user_id matches the stored login_User_Id, or an empty string if none is stored. With
     * no match or an error, factoryName keeps its previous value (null on first use), and the
     * cursor is closed in the finally block either way.
     */
    private void queryCompany() {
        String login_id = PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "");
        String where = "login_user_id = ? ";
        Cursor cursor = getContentResolver().query(EnterpriseMetaData.EnterpriseTableMetaData.CONTENT_URI,
                new String[] { "full_name" }, where, new String[] { login_id }, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                factoryName = cursor.getString(cursor.getColumnIndex("full_name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * This task runs the online upload. onPreExecute stores the current text, doInBackground reads
     * every stored row off the UI thread, and onPostExecute sends the rows and counts replies
     * through replied(). mContext is the activity itself, used for the content resolver and
     * toasts.
     */
    class SendFeedbackTask extends AsyncTask<Void, Void, ArrayList<FeedbackRequestManager.FeedbackInfoParam>> {

        private Context mContext;

        public SendFeedbackTask(Context ctx) {
            mContext = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The row is saved on the UI thread before doInBackground starts, so the row just
            // written is among the rows read back and sent.
            saveFeedBack();
        }

        @Override
        protected ArrayList<FeedbackRequestManager.FeedbackInfoParam> doInBackground(Void... params) {
            Cursor cursor = null;
            ArrayList<FeedbackRequestManager.FeedbackInfoParam> feedparamslist = null;
            try {
                // With no projection or selection, every column of every stored row is read,
                // including rows saved while offline or left behind by a failed upload.
                cursor = mContext.getContentResolver().query(FeedBackData.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    int count = cursor.getCount();
                    // An empty table returns null, which onPostExecute treats the same as zero
                    // rows.
                    if (count <= 0)
                        return null;
                    feedparamslist = new ArrayList<FeedbackRequestManager.FeedbackInfoParam>();
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                        String CNumber = cursor.getString(cursor.getColumnIndex("cnumber"));
                        String serversion = cursor.getString(cursor.getColumnIndex("ServerVersion"));
                        String phonetype = cursor.getString(cursor.getColumnIndex("phoneType"));
                        String appVersion = cursor.getString(cursor.getColumnIndex("appVersion"));
                        String deviceId = cursor.getString(cursor.getColumnIndex("deviceid"));
                        String googleX = cursor.getString(cursor.getColumnIndex("googleX"));
                        String googleY = cursor.getString(cursor.getColumnIndex("googleY"));
                        String hwv = cursor.getString(cursor.getColumnIndex("hwv"));
                        String swv = cursor.getString(cursor.getColumnIndex("swv"));
                        String sms = cursor.getString(cursor.getColumnIndex("sms"));
                        String content = cursor.getString(cursor.getColumnIndex("content"));
                        String companyName = cursor.getString(cursor.getColumnIndex("companyName"));
                        String userName = cursor.getString(cursor.getColumnIndex("userName"));
                        FeedbackRequestManager.FeedbackInfoParam feedParams = new FeedbackRequestManager.FeedbackInfoParam();
                        feedParams.phoneNumber = phoneNumber;
                        feedParams.cnumber = CNumber;
                        feedParams.ServerVersion = serversion;
                        feedParams.phoneType = phonetype;
                        feedParams.appVersion = appVersion;
                        feedParams.deviceid = deviceId;
                        feedParams.googleX = googleX;
                        feedParams.googleY = googleY;
                        feedParams.hwv = hwv;
                        feedParams.swv = swv;
                        // sms, companyName and userName are turned from null or empty into an
                        // empty string. The other fields are passed on as read, null included.
                        feedParams.sms = TextUtils.isEmpty(sms) ? "" : sms;
                        feedParams.companyName = TextUtils.isEmpty(companyName) ? "" : companyName;
                        feedParams.userName = TextUtils.isEmpty(userName) ? "" : userName;
                        feedParams.content = content;
                        feedparamslist.add(feedParams);
                        // Each row's _id is added in the same iteration that adds its parameters,
                        // and onPostExecute relies on this to pair request i with ids.get(i).
                        ids.add(id);
                        if (DEBUG)
                            Log.d(TAG, "doInBackground:content " + content);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any read error discards the partial list and returns null, so nothing is sent
                // and the screen closes through the zero-row path in onPostExecute.
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return feedparamslist;
        }

        @Override
        protected void onPostExecute(ArrayList<FeedbackRequestManager.FeedbackInfoParam> feedParams) {
            // Each request is only queued here. The dialog is dismissed, the result shown and the
            // activity finished when the last reply has come back (replied()).
            pending = feedParams == null ? 0 : feedParams.size();
            // This is reset before any callback can run, and replies can only lower it to -1.
            sUploadResult = 1;
            // With no rows there is no reply to wait for, so replied(false) is called directly.
            // pending goes from 0 to -1, which is not above 0, so the dialog closes and the
            // activity finishes.
            if (pending == 0) {
                replied(false);
            }
            for (int i = 0; feedParams != null && i < feedParams.size(); i++) {
                // The id is captured as a final local, so each callback deletes the row its own
                // request carried rather than the row at whatever index the loop has reached.
                final int id = ids.get(i);
                FeedbackRequestManager.sendFeedback(feedParams.get(i), new INetJSONObjectCallback() {
                    @Override
                    public void onComplete(JSONObject response) {
                        boolean ok = false;
                        if (response != null) {
                            try {
                                // A reply without an integer "code" throws JSONException, which is
                                // caught and leaves ok false. Any code other than 0, including
                                // 9000, counts as a failure, and 9000 only adds a log line.
                                int msgcode = response.getInt("code");
                                switch (msgcode) {
                                    case 0:
                                        // 正确
                                        ok = true;
                                        Log.i(TAG, "上传成功");
                                        break;
                                    case 9000:
                                        // 系统错误
                                        Log.e(TAG, "系统错误");
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (DEBUG) {
                                Log.e(TAG, "result is null");
                            }
                        }
                        // Only the row this request sent is deleted; a row that failed stays for
                        // the next online submission.
                        if (ok) {
                            String where = "_id=?";
                            String[] selectionArgs = new String[] { String.valueOf(id) };
                            mContext.getContentResolver().delete(FeedBackData.CONTENT_URI, where, selectionArgs);
                        }
                        // Every path through onComplete, onError and onFailed ends in exactly one
                        // replied call, which keeps pending equal to the number of requests still
                        // outstanding.
                        replied(!ok);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                        replied(true);
                    }

                    @Override
                    public void onFailed() {
                        replied(true);
                    }
                });
            }
        }

        /**
         * One reply has come back (failed or not); after the last one the dialog closes, the
         * result is shown and the screen finishes.
         */
        private void replied(boolean failed) {
            // One failure is enough, because later successes never set sUploadResult back to 1.
            if (failed) {
                sUploadResult = -1;
            }
            // For example, with three rows pending starts at 3. The first two replies leave it at
            // 2 and then 1 and return; the third brings it to 0 and ends the screen. If any of the
            // three failed, the network error text is shown instead of the success text.
            if (--pending > 0) {
                return;
            }
            progressDialog.dismiss();
            Toast.makeText(mContext, sUploadResult > 0 ? R.string.feed_back_success : R.string.retroaction_net_error,
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * This builds one FeedBackData row from the stored login account and company number, the
     * server host setting, app and device details, the SIM operator, the current coordinates, the
     * typed text, factoryName and the userName extra, then inserts it. It reads the edit field, so
     * initView must have run first.
     */
    private void saveFeedBack() {
        String login_account = PreferencesManager.getInstance(this).getLoginInfo("login_account", "");
        String company_Number = PreferencesManager.getInstance(this).getLoginInfo("factory_num", "");
        ContentValues values = new ContentValues();
        values.put("phoneNumber", login_account);
        values.put("cnumber", company_Number);
        values.put("ServerVersion", PreferencesManager.getInstance(this).getString(
                "server_config", "hostNameNoport", ""));
        String mask = PreferencesManager.getInstance(this).getLoginInfo("callmanner_permission", "");
        if (!TextUtils.isEmpty(mask)) {
            int intValue = Integer.parseInt(mask);
        }
        values.put("phoneType", getString(R.string.app_version_type));
        values.put("appVersion", MethodUtil.getAPKVersion(this));
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // deviceid always starts with "fac-", so a null device id gives just "fac-".
        values.put("deviceid", "fac-" + (tm.getDeviceId() == null ? "" : tm.getDeviceId()));
        // The coordinates are stored as strings and take whatever values lat and lon hold at the
        // moment of saving.
        values.put("googleX", String.valueOf(lat));
        values.put("googleY", String.valueOf(lon));
        values.put("hwv", Build.FINGERPRINT);
        // swv joins the codename and SDK level, so for example "REL" and 23 give "REL(23)".
        values.put("swv", Build.VERSION.CODENAME + "(" + Build.VERSION.SDK_INT + ")");
        values.put("sms", tm.getSimOperator());
        values.put("content", edit.getText().toString());
        // factoryName can still be null if the company query found no row, and doInBackground
        // turns that into an empty string before sending.
        values.put("companyName", factoryName);
        values.put("userName", userName);
        if (DEBUG) {
            Log.w(TAG, "content : " + edit.getText().toString());
        }
        getContentResolver().insert(FeedBackData.CONTENT_URI, values);
    }
}
