/*
 * Fetches workflow notices from the server and turns them into per-category unread counts. The
 * no-argument getworkFlowNotice reads the company number from preferences and the logged-in user's
 * mobile, then calls the overload. The overload builds the body with getJsonString and queues a
 * Volley POST to Constants.FLOW_NOTICE, passing the response or error to the callback. The first
 * method's callback adds the notices to the static msgcount map. When any count is positive it
 * sets the "isvapp_newmsg" preference and posts handler message 1001.
 * LoginUtils.resetServerAddress builds the FLOW_NOTICE URL from stored server config.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkFlowManager {
    private String TAG = WorkFlowManager.class.getSimpleName();
    /**
     * Lazily created singleton; getInstance keeps the Context from its first call and ignores the
     * argument on later calls.
     */
    private static WorkFlowManager workFlowManager;
    private Context context;
    public WorkFlowManager(Context cont) {
        this.context =cont;
    }

    public static WorkFlowManager getInstance(Context cont) {
        if (workFlowManager == null) {
            workFlowManager = new WorkFlowManager(cont);
        }
        return workFlowManager;
    }

    /**
     * Static and shared by every caller. Each tally starts from the counts already stored here, so
     * a second fetch adds its notices on top of the first fetch's counts.
     */
    public static HashMap<Integer,Integer> msgcount = new HashMap<>();
     /**
      * The notice parser compares these values with both workflowtype (LEAVE and TRIP) and
      * workflowmodule (LEAVE, TRIP, EXPENSES).
      */
     public static final int LEAVE = 1;
     public static final int TRIP = 2;
    public static final int EXPENSES = 3;
    public static final int APPROVE = 4;


    public void getworkFlowNotice() {
        // Falls back to "0" when no factory number has been stored at login.
        String enterprise_num = PreferencesManager.getInstance(context).getLoginInfo(
                "factory_num", "0");
        getworkFlowNotice(enterprise_num, LoginUserUtil.getLoginUser(context).getUser_mobile(),new INetJSONObjectCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onError(VolleyError volleyError) {

            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                Log.d(TAG, "onComplete: jsonObject="+jsonObject.toString());
                try {
                    // The value is not compared with anything. A missing or non-numeric resultCode
                    // throws JSONException, and the whole response is skipped in the catch.
                    jsonObject.getInt("resultCode");
                    JSONObject json = jsonObject.getJSONObject("dataMap");
                    // A dataMap without noticeList leaves the counts and flags untouched. A
                    // missing dataMap throws and is skipped like a bad resultCode.
                    if(json.has("noticeList")){
                        JSONArray array = json.getJSONArray("noticeList");
                        // counts are stored under keys 0..3: leave, trip, expense, approve
                        int leavMsgCount=msgcount.get(0)==null?0:msgcount.get(0);
                        int tripMsgCount=msgcount.get(1)==null?0:msgcount.get(1);
                        int expenseMsgCount=msgcount.get(2)==null?0:msgcount.get(2);
                        int approveMsgCount=msgcount.get(3)==null?0:msgcount.get(3);
                        for(int i=0;i<array.length();i++){
                            JSONObject obj= array.getJSONObject(i);
                            int workflowtype=obj.getInt("workflowtype");
                            int workflowmodule=obj.getInt("workflowmodule");
                            // Type 1 notices are counted by module: type 1 with module 2 raises
                            // the trip count. Every type 2 notice raises the approve count
                            // whatever its module. Other types, and type 1 with an unknown module,
                            // are ignored.
                            if(workflowtype==LEAVE ){
                                switch (workflowmodule){
                                    case LEAVE:
                                        leavMsgCount++;
                                        break;
                                    case TRIP:
                                        tripMsgCount++;
                                        break;
                                    case EXPENSES:
                                        expenseMsgCount++;
                                        break;
                                }
                            }else if(workflowtype==TRIP){
                                approveMsgCount++;
                            }
                        }
                        // Writes back only when some count is positive. Example: stored {0:2} plus
                        // one type 1/module 1 notice gives {0:3, 1:0, 2:0, 3:0}, and message 1001
                        // is posted.
                        if(leavMsgCount>0||tripMsgCount>0||expenseMsgCount>0||approveMsgCount>0){
                            msgcount.clear();
                            msgcount.put(0,leavMsgCount);
                            msgcount.put(1,tripMsgCount);
                            msgcount.put(2,expenseMsgCount);
                            msgcount.put(3,approveMsgCount);
                            PreferencesManager.getInstance(CPApplication.applicationContext).putBoolean("cloudphone",
                                    "isvapp_newmsg", true);
                            Log.d(TAG, "onComplete: ISVAPP_NEWMSG");
                            HandlerManager.getInstance().notifyAsync(1001 ,null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * The callback may be null, in which case results are dropped. This method only ever calls
     * onComplete or onError, never onFailed.
     */
    public void getworkFlowNotice(final String companycode, final String mobilephone,final INetJSONObjectCallback callback){
        // Built once before the request and captured by getBody, so each send of this request
        // posts the same body.
        final String json = getJsonString(companycode,mobilephone);
        Log.d(TAG, "getworkFlowNotice: json="+json);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                Constants.FLOW_NOTICE, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject o) {
                if (null != callback) {
                    callback.onComplete(o);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(null != callback){
                    callback.onError(volleyError);
                }
            }
        }){
            @Override
            public byte[] getBody() {
                // Encoded with the platform default charset.
                return json.getBytes();
            }
        };
        // FLOW_NOTICE is also the queue tag.
        RequestManager.addRequest(request, Constants.FLOW_NOTICE);
    }
    /**
     * Produces an outer object whose wfParam is itself a JSON string, e.g.
     * {"wfParam":"{\"companyId\":\"12\",\"operatorMobile\":\"139...\",\"clientType\":0}","operatorMobile":"139..."}.
     * If building it fails, json is never assigned and the method returns "".
     */
    private String getJsonString(String companycode, String mobilephone){
        JSONObject e = null;
        String json = "";
        try {
            e = new JSONObject();
            JSONObject wfParam  = new JSONObject();
            wfParam.put("companyId",companycode);
            wfParam.put("operatorMobile",mobilephone);
            wfParam.put("clientType",0);
            // Stored as a serialized string rather than a nested object, so the server sees
            // wfParam as text.
            e.put("wfParam",wfParam.toString());
            e.put("operatorMobile", mobilephone);
            json = e.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return json;
    }
}
