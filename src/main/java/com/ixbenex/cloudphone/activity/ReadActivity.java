/*
 * Shows which recipients of one message have read it and which have not, as two grids of contacts
 * with a count label each. onCreate takes the message id from the "msg" extra and calls
 * getReadListFromServer. That request's callback passes the JSON reply to parseReadList, which
 * fills the count labels and collects the phone numbers. queryPerson then looks those numbers up
 * in the local contact provider and swaps the results into readDeparts and unreadDeparts on the UI
 * thread. A local READ_REFRESH broadcast for the same message repeats the fetch, and tapping a
 * grid cell opens MemberDetailActivity for that contact.
 */
package com.ixbenex.cloudphone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.ChatRoomAdapter;
import com.ixbenex.cloudphone.model.ContactMetaData;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.im.IMRequestManager;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadActivity extends BasicActivity{
    private final static String TAG = ReadActivity.class.getSimpleName();
    /**
     * Action the receiver is registered for; senders must put the message id under the "id" extra,
     * or the broadcast is ignored.
     */
    public static final String READ_REFRESH="READ_REFRESH";
    private CustomeProgressDialog progressDialog;
    TextView textView_unread;
    TextView textView_read;
    GridView gridView_unread;
    GridView gridView_read;
    /**
     * These two lists back the read and unread grids and are only replaced inside the UI-thread
     * runnable in queryPerson; PersonItemClick indexes them by grid position, so they must stay
     * the same lists the adapters were built on.
     */
    ArrayList<Depart> readDeparts=new ArrayList<>();
    ArrayList<Depart> unreadDeparts=new ArrayList<>();
    /**
     * Message id from the launching intent, used both for the request and to filter refresh
     * broadcasts.
     */
    private String msg;
    LocalBroadcastManager lbm;
    private String login_account;
    /**
     * Refreshes only when the broadcast's id equals msg; TextUtils.equals treats two nulls as
     * equal, so a broadcast with no "id" matches when the activity was started without a "msg"
     * extra.
     */
    BroadcastReceiver queryReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String id=  intent.getStringExtra("id");
            if(TextUtils.equals(id,msg)){
                getReadListFromServer(msg);
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        ActionBar actionBar = getSupportActionBar();
       View view= getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        android.app.ActionBar.LayoutParams layout = new android.app.ActionBar.LayoutParams(
                android.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.app.ActionBar.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layout);
        actionBar.setCustomView(view);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBarUtil.ActionBarContains ab1 = new ActionBarUtil.ActionBarContains(getString(R.string.back),R.drawable.icon_back_bg);
        ab1.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                finish();
            }
        });
        ActionBarUtil.ActionBarContains ab2 = new ActionBarUtil.ActionBarContains(getString(R.string.read_list),-1);
        ActionBarUtil.setActionBar(this, ab1, ab2, null);

        // Views must be bound and progressDialog created before the first fetch, because
        // getReadListFromServer calls progressDialog.setTitle and the callbacks write to the
        // labels and grids.
        initView();
        progressDialog = CustomeProgressDialog.show(this, "获取消息接收人列表", "稍等", true, false);
        // Read before the fetch because the request sends it along with the message id.
        login_account=PreferencesManager.getInstance(this).getLoginInfo("login_account", "");
        msg = getIntent().getStringExtra("msg");
        getReadListFromServer(msg);
        // The receiver is registered only after the first fetch has been issued; the null check in
        // onDestroy covers the case where onCreate never reached this point.
        lbm=LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(queryReceiver,new IntentFilter(READ_REFRESH));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lbm != null) {
            lbm.unregisterReceiver(queryReceiver);
        }
   }

    private void initView(){
        textView_unread= (TextView) findViewById(R.id.tv_unread);
        textView_read= (TextView) findViewById(R.id.tv_read);
        gridView_unread= (GridView) findViewById(R.id.grideview_unread);
        gridView_read= (GridView) findViewById(R.id.grideview_read);
        // Both grids share one listener, which tells them apart by the parent view's id.
        gridView_unread.setOnItemClickListener(PersonItemClick);
        gridView_read.setOnItemClickListener(PersonItemClick);

    }
    /**
     * Requests the view receipt for messageid and the logged-in account. A successful reply goes
     * to parseReadList, which dismisses the dialog in its finally block, and onError dismisses it
     * directly.
     */
    private void getReadListFromServer(String messageid){
        progressDialog.setTitle("获取消息接收人列表");

        IMRequestManager.getViewReceipt(messageid, login_account, new INetJSONObjectCallback() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onComplete(JSONObject result) {

               parseReadList(result);
            }

            @Override
            public void onError(VolleyError error) {

                progressDialog.dismiss();
            }
        });
    }
    /**
     * The parsing and the contact query run inside a Runnable posted to Utilities.dbQueue, and
     * every view change is wrapped in runOnUiThread. The reply must hold "code", "readlist" and
     * "unreadlist", and each list entry must be an object with "phoneNumber". A missing key raises
     * JSONException, which is caught silently, and the finally block still dismisses the dialog on
     * every path.
     */
    void parseReadList(final JSONObject result){
        Utilities.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // The value is not kept; the call only makes a reply without "code" end the
                    // parse before anything is shown.
                    result.getString("code");
                    JSONArray jsonArray = result.getJSONArray("readlist");
                    final ArrayList<String> readList=new ArrayList<>();
                    ArrayList<String> unreadList=new ArrayList<>();
                    JSONArray unreadJsonArray = result.getJSONArray("unreadlist");
                    // With 3 read and 2 unread entries, the labels become "已读(3)" and "未读(2)".
                    // These counts come from the server lists, not from how many contacts are
                    // later found locally.
                    final String readString =String.format("已读(%1$s)", jsonArray.length()) ;
                    final String unreadString = String.format("未读(%1$s)", unreadJsonArray.length());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView_read.setText(readString);
                            textView_unread.setText(unreadString);
                        }
                    });

                    JSONObject jsonObject;
                    for (int i = 0; i <jsonArray.length(); i++) {
                        jsonObject=(JSONObject)jsonArray.get(i);
                        readList.add(jsonObject.getString("phoneNumber"));
                    }
                    for (int i = 0; i <unreadJsonArray.length(); i++) {
                        jsonObject=(JSONObject)unreadJsonArray.get(i);
                        unreadList.add(jsonObject.getString("phoneNumber"));
                    }
                    // Runs on the same queue thread, so the contact query also stays off the UI
                    // runnables.
                    queryPerson(readList,unreadList);
                }catch (JSONException e){

                }catch (Exception e){
                    e.printStackTrace();
                }
                finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                }

            }
        });

    }
    /**
     * Builds one "mobile_phone = ?" test per number, joined by "or", and passes the values as one
     * comma-joined string that is split back into selection args. For example, read [a, b] and
     * unread [c] give three placeholders and the args a, b, c, 1, user id, enterprise id. The
     * method is synchronized on the activity, so overlapping refreshes run one after another.
     */
    private synchronized void queryPerson(final ArrayList<String> readList,ArrayList<String> unreadList){
        final ArrayList<Depart> tempRead=new ArrayList<>();
        final ArrayList<Depart> tempUnRead=new ArrayList<>();
        Cursor cursor=null;
        try {
            StringBuilder strBuffer = new StringBuilder();
            StringBuilder strBuffer_value = new StringBuilder();
            for (int i = 0; i <readList.size() ; i++) {
                strBuffer.append("mobile_phone");
                strBuffer.append(" = ? ");
                strBuffer_value.append(readList.get(i) + ",");
                // Adds " or " after a read number unless it is the last read number and no unread
                // numbers follow, so the clause never ends with a dangling "or".
                if (i != readList.size() - 1 || !unreadList.isEmpty()) {
                    strBuffer.append(" or ");
                }
            }

            for (int i = 0; i <unreadList.size() ; i++) {
                strBuffer.append("mobile_phone");
                strBuffer.append(" = ?");
                strBuffer_value.append(unreadList.get(i) + ",");
                if (i != unreadList.size() - 1) {
                    strBuffer.append(" or ");
                }
            }

            String login_user_id = PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "");
            String enterprise_id = PreferencesManager.getInstance(this).getLoginInfo("enterprise_id", "");
            // These three values fill the state, login_user_id and enterprise_id placeholders, in
            // that order, after all the phone numbers, matching the order of the "?" marks in the
            // selection.
            strBuffer_value.append("1" + ",");
            strBuffer_value.append(login_user_id+",");
            strBuffer_value.append(enterprise_id+",");

            // String.split drops trailing empty strings, so the final comma adds no extra
            // argument.
            String[] valuesData = strBuffer_value.toString().split(",");
            // the phone conditions are grouped so the filters below apply to every number
            cursor = getContentResolver().query(ContactMetaData.ContactTableMetaData.CONTENT_URI, new String[]{"display_name", "contact_id", "department_id", "mobile_phone", "local_photo_path", "remote_photo_url"}, "(" + strBuffer + ") and state= ? and login_user_id= ? and enterprise_id=? ", valuesData, null);
            // Each matching contact row becomes a Depart marked as a person (not a department) and
            // checked, with head_image as its default picture.
            if(cursor!=null&&cursor.getCount()>0){
                while(cursor.moveToNext()){
                    Depart depart=new Depart();
                    depart.setDepart(false);
                    depart.setChecked(true);
                    depart.setUser_mobile(cursor.getString(cursor.getColumnIndex("mobile_phone")));
                    depart.setUser_name(cursor.getString(cursor.getColumnIndex("display_name")));
                    depart.setUser_localPath(cursor.getString(cursor.getColumnIndex("local_photo_path")));
                    depart.setUser_photourl(cursor.getString(cursor.getColumnIndex("remote_photo_url")));
                    depart.setUser_resourcePath(R.drawable.head_image);
                    depart.setUser_id(cursor.getInt(cursor.getColumnIndex("contact_id")));
                    depart.setDept_id(cursor.getInt(cursor.getColumnIndex("department_id")));
                    // A row is sorted by whether its number came back in the read list; numbers
                    // with no local contact produce no cell, so a grid can hold fewer entries than
                    // its label counts.
                    if(readList.contains(depart.getUser_mobile())){
                        tempRead.add(depart);
                    }else{
                        tempUnRead.add(depart);
                    }
                }

            }
                    // The lists are swapped and fresh adapters built on the UI thread, and the
                    // runnable only captures tempRead and tempUnRead, so closing the cursor below
                    // does not affect it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            readDeparts.clear();
                            readDeparts.addAll(tempRead);
                            unreadDeparts.clear();
                            unreadDeparts.addAll(tempUnRead);
                            ChatRoomAdapter adapter1 = new ChatRoomAdapter(getApplicationContext(), readDeparts, false);
                            gridView_read.setAdapter(adapter1);
                            ChatRoomAdapter adapter2 = new ChatRoomAdapter(getApplicationContext(), unreadDeparts, false);
                            gridView_unread.setAdapter(adapter2);
                        }
                    });


        }catch (Exception  e){
            e.printStackTrace();

        }finally {
            // The cursor is closed on every path, including when the query or a column read
            // throws.
            if(cursor!=null){
                cursor.close();
            }
        }


    }
    /**
     * The position is taken from whichever list matches the tapped grid and is sent as the
     * "member" extra.
     */
    AdapterView.OnItemClickListener PersonItemClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(ReadActivity.this, MemberDetailActivity.class);
          if(parent.getId()==gridView_unread.getId()){
              intent.putExtra("member",unreadDeparts.get(position));
          }else{
              intent.putExtra("member",readDeparts.get(position));
          }
            startActivity(intent);
        }
    };

}
