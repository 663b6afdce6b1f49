/*
 * Drives phone login: requesting a verification code, a two-stage login, and saving what the
 * server returns. Outcomes reach the UI as HandlerManager async messages numbered 700 to 708, not
 * as return values. httpLoginUser first calls the cloud login. On code 0, loginEndedForCloud runs
 * a home login against the returned province server address. On success it saves the user to a
 * file and a content provider and stores the server config in preferences. It then rebuilds the
 * static Constants URLs with resetServerAddress, configures sync through SyncJniUtils and saves
 * the account. resetServerAddress reads only preferences, so it can be called again whenever the
 * "server_config" values exist.
 */
package com.ixbenex.cloudphone.util.login;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.model.LoginMetaData;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.ixbenex.cloudphone.net.login.LoginRequestManager;
import com.ixbenex.cloudphone.sync.LoginParser;
import com.ixbenex.cloudphone.sync.model.LoginResponseBean;
import com.ixbenex.cloudphone.sync.model.LoginVerResponseBean;
import com.ixbenex.cloudphone.sync.model.MobileUserLoginBean;
import com.ixbenex.cloudphone.util.Constants;
import com.ixbenex.cloudphone.util.MethodUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
    public static final String TAG_LOG = "LoginUtils";
    //http请求获取验证码
    public static void httpGetVerificationCode(final String operate, final String telphone, final Context context) {

        // Any Volley error shows a toast and posts 704. onFailed does nothing. A response is
        // handed to verEndedForCloud.
        LoginRequestManager.httpGetVerificationCode(operate, telphone,  new INetJSONObjectCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onError(VolleyError volleyError) {
                Toast.makeText(context, R.string.getcode_timeout_error, Toast.LENGTH_SHORT).show();
                HandlerManager.getInstance().notifyAsync(
                        704, null);
            }

            @Override
            public void onComplete(JSONObject response) {
                verEndedForCloud(response);
            }
        });

    }
    /**
     * Posts 700 with the security code as a string when the parsed reply has code 0. In every
     * other case it posts 701: null or empty response, parse returning null, or non-zero code. The
     * return stops a success from also posting 701.
     */
    private static void verEndedForCloud(JSONObject response) {
        if(response != null && !TextUtils.isEmpty(response.toString())){
            LoginVerResponseBean verResponseBean = LoginParser.parserVerResponse(response);
            if(verResponseBean != null && verResponseBean.getCode() == 0){
                HandlerManager.getInstance().notifyAsync(
                        700,
                        String.valueOf(verResponseBean.getSecuritycode()));
                return;
            }
        }
        HandlerManager.getInstance().notifyAsync(
                701, null);
    }

    /**
     * securityCode is not sent in the cloud stage; it is carried through to the home login.
     * provinceCode and operatorType go only to the cloud login.
     */
    public static void httpLoginUser(final String telphone, final String pwd, final String provinceCode, final String operatorType, final String securityCode, final Activity context) {
        LoginRequestManager.httpCloudLoginUser(telphone, pwd,provinceCode ,operatorType,new INetJSONObjectCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onError(VolleyError volleyError) {
                Log.d(TAG_LOG, "login--error=" + volleyError.getMessage() + volleyError.toString());
                Toast.makeText(context, R.string.timeout_error, Toast.LENGTH_SHORT).show();
                HandlerManager.getInstance().notifyAsync(
                        705, null);
            }

            @Override
            public void onComplete(JSONObject response) {
                // A null or empty response posts no message at all; it is only logged.
                if(response != null && !TextUtils.isEmpty(response.toString())){
                    loginEndedForCloud(telphone, pwd, securityCode, response, context);
                }
                Log.d(TAG_LOG, "login--result=" + response);
            }
        });
    }

    /**
     * Maps the cloud-login code to the next step. If "code" is missing or not a number, the
     * JSONException leaves code at 0, so the home login still runs with an empty
     * provinceServerAddress. surplusLoginNumber defaults to "0" when absent.
     */
    private static void loginEndedForCloud(final String telPhone, final String pwd, final String securityCode, final JSONObject response, final Activity context) {
        int code = 0;
        String provinceServerAddress = "";
        String surplusLoginNumber = "0";
        try {
            code = response.getInt("code");
            if(response.has("provinceServerAddress")){
                provinceServerAddress = response.getString("provinceServerAddress");
            }
            if(response.has("surplusLoginNumber")){
                surplusLoginNumber = response.getString("surplusLoginNumber");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 0 starts the home login. 20002 posts 708. 20001 posts 707 and 20000 posts 706, both with
        // the remaining login count as payload. Any other code posts 703.
        if(code == 0){
            LoginRequestManager.httpHomeLoginUser(telPhone, pwd, securityCode, provinceServerAddress ,new INetJSONObjectCallback() {
                @Override
                public void onFailed() {
                    // Unlike the cloud stage, onFailed here reports a login failure with 703.
                    HandlerManager.getInstance().notifyAsync(703,null);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    Log.d(TAG_LOG, "login--error=" + volleyError.getMessage() + volleyError.toString());
                    Toast.makeText(context, R.string.timeout_error, Toast.LENGTH_SHORT).show();
                    HandlerManager.getInstance().notifyAsync(
                            705, null);
                }

                @Override
                public void onComplete(JSONObject response) {
                    LoginResponseBean loginResponseBean = LoginParser.parserLoginResponse(response);
                    // Only the first user in the list is used. An empty or null list is treated as
                    // failure, 703.
                    if(loginResponseBean != null && loginResponseBean.getCode() == 0){
                        List<MobileUserLoginBean> list = loginResponseBean.getList();
                        if(list != null && list.size() > 0){
                            MobileUserLoginBean loginBean = list.get(0);
                            MD5_OA md5_oa = new MD5_OA();
                            String password = loginBean.getMd5password();
                            // The stored password is turned into bytes and rebuilt as a UTF-8
                            // string before md5_oa.decrypt produces md5Psd. md5Psd is used both
                            // for the sync account and for the saved account.
                            byte[] md5bytes = password.getBytes();
                            final String md5Psd;
                            try {
                                // Order matters. saveServerConfigToFile writes the "server_config"
                                // preferences that resetServerAddress reads, so swapping them
                                // would rebuild the URLs from old or default values.
                                saveLoginInfo(loginBean, context);
                                saveServerConfigToFile(loginResponseBean, context);
                                resetServerAddress(context);
                                String maByte = new String(md5bytes,"UTF-8");
                                md5Psd = md5_oa.decrypt(maByte, "");
                                SyncJniUtils.config(context);
                                // The sync account name is logname#number, e.g. logname "u1" with
                                // number "1001" gives "u1#1001".
                                SyncJniUtils.configSync(context,
                                        loginBean.getLogname() + "#"
                                                + loginBean.getNumber(),md5Psd);
                                saveInShare(loginBean.getLogname(), md5Psd, loginBean.getNumber(), context);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                HandlerManager.getInstance().notifyAsync(
                                        703, null);
                                return;
                            }
                            // Posted only after every save and sync step completed; the catch path
                            // posts 703 and returns instead.
                            HandlerManager.getInstance().notifyAsync(
                                    702, loginBean);
                        }else{
                            HandlerManager.getInstance().notifyAsync(703, null);
                        }
                    }else{
                        // The bean, possibly null, goes with 703 so the receiver can read the
                        // server's error code.
                        HandlerManager.getInstance().notifyAsync(
                                703, loginResponseBean);
                    }
                }
            });
        }else if(code == 20002){
            HandlerManager.getInstance().notifyAsync(
                    708, null);
        }else if(code == 20001){
            HandlerManager.getInstance().notifyAsync(
                    707, surplusLoginNumber);
        }else if(code == 20000){
            HandlerManager.getInstance().notifyAsync(
                    706, surplusLoginNumber);
        }else{
            HandlerManager.getInstance().notifyAsync(703, null);
        }
    }

    /**
     * 存到云端表和本地文件中
     */
    private static void saveLoginInfo(MobileUserLoginBean loginBean, Context context) {
        // Always writes the login file. A provider row is inserted only when isLoginUserExits
        // finds none for the same user id and company id, so repeat logins do not add duplicates.
        // The password column holds md5_oa.encrypt of the server's password.
        MethodUtil.saveLoginToFile(context, loginBean);
        if(!isLoginUserExits(loginBean, context)){
            MD5_OA md5_oa = new MD5_OA();
            ContentValues values = new ContentValues();
            values.put("login_user_id", loginBean.getId());
            values.put("enterprise_id", loginBean.getCompanyid());
            values.put("md5_pwd", md5_oa.encrypt(loginBean.getMd5password(), ""));
            context.getContentResolver().insert(LoginMetaData.LoginTableMetaData.CONTENT_URI, values);
        }
    }
    private static void saveServerConfigToFile(LoginResponseBean bean, Context context) {

        // Copies twelve values from getServerConfigInfo into the "server_config" preferences
        // group. Ten of these keys are read back by resetServerAddress.
        PreferencesManager.getInstance(context).putString("server_config", "apiPathForSyncDatabase", bean.getServerConfigInfo().getApiPathForSyncDatabase());
        PreferencesManager.getInstance(context).putString("server_config", "apiPathForFeedback", bean.getServerConfigInfo().getApiPathForFeedback());
        PreferencesManager.getInstance(context).putString("server_config", "ctpPort", bean.getServerConfigInfo().getCtpPort());
        PreferencesManager.getInstance(context).putString("server_config", "fileWriterPort", bean.getServerConfigInfo().getFileWriterPort());
        PreferencesManager.getInstance(context).putString("server_config", "hostName", bean.getServerConfigInfo().getHostName());
        PreferencesManager.getInstance(context).putString("server_config", "hostNameForFile", bean.getServerConfigInfo().getHostNameForFile());
        PreferencesManager.getInstance(context).putString("server_config", "hostNameForFeedback", bean.getServerConfigInfo().getHostNameForFeedback());
        PreferencesManager.getInstance(context).putString("server_config", "hostNameNoport", bean.getServerConfigInfo().getHostNameNoport());
        PreferencesManager.getInstance(context).putString("server_config", "syncPort", bean.getServerConfigInfo().getSyncPort());
        PreferencesManager.getInstance(context).putString("server_config", "hostNameForWorkflow", bean.getServerConfigInfo().getHostNameForWorkflow());
        PreferencesManager.getInstance(context).putString("server_config", "apiPathForWorkflow", bean.getServerConfigInfo().getApiPathForWorkflow());
        PreferencesManager.getInstance(context).putString("server_config", "workflowPort", bean.getServerConfigInfo().getWorkflowPort());
    }
    public static void resetServerAddress(Context context) {
        String hostNameNoPort = PreferencesManager.getInstance(context).getString("server_config", "hostNameNoport", "");
        String port = PreferencesManager.getInstance(context).getString("server_config", "syncPort", "");
        String phoneUrl = PreferencesManager.getInstance(context).getString("server_config", "apiPathForSyncDatabase", "");
        String feedbackUrl = PreferencesManager.getInstance(context).getString("server_config", "apiPathForFeedback", "");

        String hostName = PreferencesManager.getInstance(context).getString("server_config", "hostName", "");
        Constants.PHONE_SYNC_SERVER = "http://" + hostNameNoPort + ":"+port+"/" + phoneUrl;
        Constants.CTP_SERVER_URL = hostNameNoPort;
        // The default is the current CTP_PORT, so a missing key keeps the existing value. A stored
        // value that is not a number throws NumberFormatException out of this method. FILE_PORT
        // below follows the same rule.
        Constants.CTP_PORT = Integer.parseInt(PreferencesManager.getInstance(context).getString("server_config", "ctpPort", String.valueOf(Constants.CTP_PORT)));
        Constants.FILE_SERVER_URL =  hostNameNoPort;
        Constants.FILE_PORT = Integer.parseInt(PreferencesManager.getInstance(context).getString("server_config", "fileWriterPort", String.valueOf(Constants.FILE_PORT)));
        Constants.MEET_SERVER_URL = hostNameNoPort;
        int port_meet = Constants.MEET_PORT;
        // The meeting port is whatever follows the first colon in hostName, so "h:9090" gives
        // 9090. With no colon the current MEET_PORT is kept. hostName, port included, is also used
        // in the shared and feedback URLs below.
        if(hostName.contains(":")){
            int index = hostName.indexOf(":");
            String  sub_str = hostName.substring(index+1,hostName.length());
            port_meet = Integer.parseInt(sub_str);
        }
        Constants.MEET_PORT = port_meet;
        Constants.SHARED_URL = "http://"+hostName+"/mobileaddress/downaddress.jsp";
        Constants.SHARED_ICON_URL ="http://"+hostName+"/mobileaddress/img/app_logo.png";
        Constants.FEEDBACK_URL = "http://" + hostName + "/" + feedbackUrl + "/CloudSystemHttpServlet";
        Constants.SERVER_ADDR = "http://" + hostName;

        String workflowPort = PreferencesManager.getInstance(context).getString("server_config", "workflowPort", "");
        String workflowIp = PreferencesManager.getInstance(context).getString("server_config", "hostNameForWorkflow", "");
        String workflowApiPath = PreferencesManager.getInstance(context).getString("server_config", "apiPathForWorkflow", "");
        String workflowIpPort = workflowIp;
        if(!TextUtils.isEmpty(workflowPort)){
            workflowIpPort = workflowIpPort+":"+workflowPort;
        }
        if(!TextUtils.isEmpty(workflowIpPort)){
            Constants.BASE_WORKFLOW_URL = "http://"+workflowIpPort+"/"+workflowApiPath;

            Constants.ADD_LEAVE_URL = Constants.BASE_WORKFLOW_URL+"/flowinfo/v1.0/addLeaveFlow";
            Constants.ADD_TRAVEL_URL = Constants.BASE_WORKFLOW_URL+"/flowinfo/v1.0/addTravelFlow";
            Constants.ADD_EXPENSE_URL = Constants.BASE_WORKFLOW_URL+"/flowinfo/v1.0/addExpenseFlow";
            Constants.GET_APPROVER_URL = Constants.BASE_WORKFLOW_URL+"/flowinfo/v1.0/getApprover";

            Constants.GET_APPLY_URL = Constants.BASE_WORKFLOW_URL+"/flowinfo/v1.0/getFlowList";
            Constants.GET_APPLY_RESULT_URL = Constants.BASE_WORKFLOW_URL+"/flowinfo/v1.0/getFlowDetail";

            Constants.GET_WORKFLOW_URL = Constants.BASE_WORKFLOW_URL+"/flow/v1.0/getWorkflowList";
            Constants.CANCLE_FLOW_URL = Constants.BASE_WORKFLOW_URL+"/flowinfo/v1.0/withdrawFlow";
            Constants.REJECT_APPLY_URL= Constants.BASE_WORKFLOW_URL+"/flow/v1.0/refuse";

            Constants.AGREE_APPLY_URL = Constants.BASE_WORKFLOW_URL+"/flow/v1.0/agree";

            // The endpoint WorkFlowManager posts its notice query to.
            Constants.FLOW_NOTICE = Constants.BASE_WORKFLOW_URL+"/notice/v1.0/getNotices";
        }
    }


    /**
     * True only when the query returns a cursor with at least one matching row. A null cursor,
     * zero rows or any exception gives false, which makes saveLoginInfo insert. The finally closes
     * the cursor on every path.
     */
    private static boolean isLoginUserExits(MobileUserLoginBean loginBean, Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    LoginMetaData.LoginTableMetaData.CONTENT_URI, null,
                    "login_user_id= ? and enterprise_id= ? ",
                    new String[]{String.valueOf(loginBean.getId()),
                            String.valueOf(loginBean.getCompanyid())}, null);
            if (cursor == null) {
                return false;
            } else if (cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 存储在SharedPreferences里面
     */
    private static void saveInShare(String name,String pwd,String userId,Context context){
        // Stored as one map under "account": the decrypted password from loginEndedForCloud as
        // "password", and loginBean.getNumber(), passed in as userId, as "number".
        HashMap<String,String> map = new HashMap<>();
        map.put("name",name);
        map.put("password",pwd);
        map.put("number", userId);
        PreferencesManager.getInstance(context).putString("account",map);
    }

}
