/*
 * Shows the logged-in user's pay messages (rows with message_type 10) from the message content
 * provider in a swipeable list, where a row can be deleted or opened in PayActivity. Both onResume
 * and a ContentObserver registered in onCreate call startQuery. startQuery runs queryPayList on
 * Utilities.dbQueue, then replaces the contents of payList on the UI thread and switches between
 * the list and an empty-state label. payList is given to the adapter once in initView and
 * afterwards only changed in place, each change followed by notifyDataSetChanged or a visibility
 * switch.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.PayListAdapter;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.model.ChatMsgEntity;
import com.ixbenex.cloudphone.model.MessageMetaData;
import com.ixbenex.cloudphone.net.base.Utils;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.LoginUserUtil;
import com.ixbenex.cloudphone.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayListActivity extends BasicActivity {

    /**
     * Rows shown by the adapter; changed only from UI-thread code, namely the click listeners and
     * the runOnUiThread block in startQuery.
     */
    private List<ChatMsgEntity> payList = new ArrayList<ChatMsgEntity>();
    private PayListAdapter adapter;
    private SwipeMenuListView payListView;

    private TextView payEmptyTextView;

    /**
     * Passed to MsgObsever so its onChange calls are posted through this handler rather than run
     * on the provider's notifying thread.
     */
    private Handler handler = new Handler();

    private ContentObserver contentObserver;

    /**
     * Read once in onCreate and used as a selection argument in queryPayList, so a login change
     * while this screen is alive is not reflected.
     */
    private String login_user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paylist);

        login_user_id = PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "");

        // 设置actionBar
        ActionBar actionBar = getSupportActionBar();
        View actionBarView = getLayoutInflater().inflate(
                R.layout.actionbar_custom, null);
        // MATCH_PARENT in both directions lets the inflated custom view fill the whole action bar.
        android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
                android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.MATCH_PARENT);
        actionBarView.setLayoutParams(params);

        actionBar.setCustomView(actionBarView);
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so only the custom view
        // is drawn.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ActionBarUtil.ActionBarContains homeBtn = new ActionBarUtil.ActionBarContains(
                getString(R.string.back), R.drawable.icon_back_bg);
        homeBtn.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                finish();
            }
        });
        ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains(
                getString(R.string.pay), -1);
        ActionBarUtil.setActionBar(this, homeBtn, title, null);

        initView();

        // notifyForDescendants is true, so a change to any URI under the message table also
        // triggers a requery; the matching unregister is in onDestroy.
        contentObserver = new MsgObsever();
        getContentResolver().registerContentObserver(
                MessageMetaData.MessageTableMetaData.CONTENT_URI, true, contentObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    private void initView() {

        payEmptyTextView = (TextView) findViewById(R.id.tv_paylist_empty);

        payListView = (SwipeMenuListView) findViewById(R.id.lv_paylist);
        adapter = new PayListAdapter(PayListActivity.this, payList);
        payListView.setAdapter(adapter);

        // Must come after payListView and adapter are set, because the menu creator and listeners
        // use both.
        initSwipeMenu();
    }

    /**
     * Finds the view carrying the given tag inside the row currently being touched; the tag has to
     * match the one set in the menu creator ("DEL").
     */
    private void setSwipeMenuVisible(String tag, int visibility) {
        SwipeMenuLayout group = payListView
                .getTouchView();

        View call = group.findViewWithTag(tag);
        call.setVisibility(visibility);

    }

    private void initSwipeMenu() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());

                // Red delete button, 90dp wide after conversion by the list's dp2px.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(payListView.dp2px(90));
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // setSwipeMenuVisible looks the button up by this tag.
                deleteItem.setTag("DEL");
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        payListView.setMenuCreator(creator);

        // step 2. listener item click event
        payListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                        // The entity is captured before removal so it can still be passed to
                        // delPay after its row is gone.
                        final ChatMsgEntity item = payList.get(position);
                        switch (index) {
                            // Index 0 is the only menu item, the delete button added in the
                            // creator.
                            case 0:
                                payList.remove(position);
                                adapter.notifyDataSetChanged();

                                // Deleting the last row switches to the empty-state label, the
                                // same way startQuery does for an empty result.
                                if (payList.size() == 0) {
                                    payListView.setVisibility(View.GONE);
                                    payEmptyTextView.setVisibility(View.VISIBLE);
                                }

                                // The row is removed locally first, so it disappears without
                                // waiting for the next query.
                                MessageCenter.getInstance().delPay(item);
                                break;
                        }
                    }
                });

        // set SwipeListener
        payListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // Makes the delete button visible at the start of each swipe on the touched row.
                setSwipeMenuVisible("DEL", View.VISIBLE);
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        payListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent payIntent = new Intent(PayListActivity.this, PayActivity.class);
                        ChatMsgEntity msgEntity = payList.get(position);

                        // Decrypts twice: message_body decrypts to JSON, and that JSON's payroll
                        // field is itself encrypted and decrypted again before being passed on. If
                        // either key is missing, JSONException is caught and PayActivity is not
                        // started.
                        String body = Utils.Decrypt(msgEntity.getBody());
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            String payroll = jsonObject.getString("payroll");
                            String decodeString = Utils.Decrypt(payroll);

                            String messageidString = jsonObject.getString("messageid");

                            payIntent.putExtra("pay", decodeString);
                            payIntent.putExtra("messageid", messageidString);
                            // The stored read flag goes to PayActivity along with the decrypted
                            // payroll and message id.
                            payIntent.putExtra("isRead", msgEntity.getIsRead());

                            startActivity(payIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requeries on every resume, so changes made while another screen was in front show up
        // here.
        startQuery();
    }

    private void startQuery() {
        // The database read runs on the dbQueue worker; only the list swap and visibility changes
        // are posted back to the UI thread.
        Utilities.dbQueue.postRunnable(new Runnable() {

            @Override
            public void run() {
                final List<ChatMsgEntity> result = queryPayList();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Contents are replaced in place rather than assigning a new list, because
                        // the adapter was built with this instance.
                        payList.clear();
                        payList.addAll(result);
                        // notifyDataSetChanged is called only when rows exist; with an empty
                        // result the list view is hidden instead.
                        if (payList.size() > 0) {
                            adapter.notifyDataSetChanged();
                            payListView.setVisibility(View.VISIBLE);
                            payEmptyTextView.setVisibility(View.GONE);
                        } else {
                            payListView.setVisibility(View.GONE);
                            payEmptyTextView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronized on the activity so overlapping calls (one from onResume, one from the observer)
     * cannot interleave building the new rows. payList itself is only replaced on the UI thread.
     */
    private synchronized List<ChatMsgEntity> queryPayList() {
        List<ChatMsgEntity> result = new ArrayList<ChatMsgEntity>();
        Cursor cursor = null;
        try {
            String login_mobile = "";
            // With no logged-in user, login_mobile stays "" and every row is compared against that
            // in the sender check below.
            if(LoginUserUtil.getLoginUser(this)!=null){
                login_mobile = LoginUserUtil.getLoginUser(this).getUser_mobile();
            }
            String enterprise_num = PreferencesManager.getInstance(this).getLoginInfo("factory_num","");
            // The three placeholders take the pay type 10 as a string, the stored user id and the
            // factory_num value. The "_id desc" order puts the newest rows first.
            String where = "message_type= ? and login_user_id= ? and enterprise_number= ? ";
            cursor = getContentResolver().query(
                    MessageMetaData.MessageTableMetaData.CONTENT_URI, null, where, new String[]{String.valueOf(10), login_user_id, enterprise_num}, "_id desc");
            // An empty or null cursor skips the loop and yields an empty list, which leads
            // startQuery to show the empty-state label.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ChatMsgEntity item = new ChatMsgEntity();
                    String msgid = cursor.getString(cursor
                            .getColumnIndex("message_id"));
                    item.setMsg_id(msgid);
                    item.setGroup_id(cursor.getString(cursor
                            .getColumnIndex("group_id")));
                    item.setDate(cursor.getString(cursor
                            .getColumnIndex("message_date")));
                    item.setIsRead(cursor.getInt(cursor
                            .getColumnIndex("is_read")));
                    item.setStatus(cursor.getInt(cursor
                            .getColumnIndex("message_status")));
                    item.setUnreadCount(cursor.getInt(cursor
                                    .getColumnIndex("unreceipt_count"))
                    );
                    item.setIsReply(cursor.getInt(cursor
                            .getColumnIndex("is_reply")));
                    String message_sender = cursor.getString(cursor.getColumnIndex("message_sender"));
                    // is_sender becomes 0 when message_sender equals the logged-in mobile and 1
                    // otherwise. For example, with login_mobile "" and a non-empty sender, the
                    // result is 1.
                    if(TextUtils.equals(login_mobile,message_sender)){
                        item.setIs_sender(0);
                    }else {
                        item.setIs_sender(1);
                    }
                    // The body is kept encrypted here; it is decrypted only when a row is clicked.
                    item.setBody(cursor.getString(cursor
                            .getColumnIndex("message_body")));
                    item.setMsg_type(cursor.getInt(cursor
                            .getColumnIndex("message_type")));
                    result.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Requeries on every change to the message table, not only on pay rows, so unrelated message
     * inserts also reload this list.
     */
    private class MsgObsever extends ContentObserver {

        public MsgObsever() {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Runs on the handler's thread, and startQuery moves the actual query onto dbQueue.
            startQuery();
        }
    }
}
