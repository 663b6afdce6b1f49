/*
 * Lists the signed-in user's work groups from a content provider and lets the user search them by
 * name. A tap opens the group chat or, when the screen was started to forward a message, shows a
 * confirmation dialog whose send callback hands the message on to the chat screen. A CursorLoader
 * runs one of two queries, picked by whether the sanitized search text in content is empty, and
 * onLoadFinished rebuilds the one list the adapter shows: groups created by the current account
 * first, then the rest. A ContentObserver on the work group table and handler messages 600, 601
 * and 602 from HandlerManager re-run the loaders and show or hide the loading dialog.
 */
package com.ixbenex.cloudphone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicNoTitleActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.WorkGroupAdapter;
import com.ixbenex.cloudphone.model.FileInfo;
import com.ixbenex.cloudphone.model.GroupMetaData;
import com.ixbenex.cloudphone.model.WorkGroup;
import com.ixbenex.cloudphone.myInterface.OnCustomDialogClickListener;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.view.NetLoadingDailog;
import com.ixbenex.cloudphone.widget.CustomDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkGroupActivity extends BasicNoTitleActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        OnCustomDialogClickListener {

    private static final String TAG = WorkGroupActivity.class.getSimpleName();

    private ListView workgroupListView;
    private WorkGroupAdapter adapter;
    /**
     * Backing list shared with the adapter. After each load it holds created groups followed by
     * joined groups, so list positions index straight into it.
     */
    private ArrayList<WorkGroup> dataCreate;
    /**
     * Scratch list that holds joined groups during onLoadFinished until they are appended to
     * dataCreate.
     */
    private ArrayList<WorkGroup> dataJoin;
    private MsgObsever msgObsever;
    private View emptyView;
    public TextView tv_warnning;
    /**
     * Loader ids. onCreateLoader switches on them, and each id owns its own loader in the
     * LoaderManager.
     */
    private final int QUERY_WORKGROUP = 406;
    private final int SEARCH_WORKGROUP = 405;
    private boolean isSearch = false;

    private EditText mEditText;
    private ImageView deleteImageView;
    /**
     * Search text with the forbidden characters removed, used as the LIKE argument. It stays null
     * until the first text change, and TextUtils.isEmpty treats null as empty, so the full query
     * runs first.
     */
    private String content;
    private String fmessageid;
    private String from;
    /**
     * Set when a group is tapped in forwarding mode. send() reads it, so the dialog must be shown
     * through a tap before send can run.
     */
    private WorkGroup selctWorkGroup;
    private CustomDialog customDialog;
    private int type;
    private String body;
    private String fileLocal;
    private String fileNet;
    private String fileName;
    private String fileSize;
    private NetLoadingDailog loadingDailog = null;

    /**
     * dispatchMessage calls super first, then reacts to the message codes registered in onCreate:
     * 602 shows the loading dialog, 600 loads the list and hides it, 601 only hides it. MsgObsever
     * also posts its onChange calls through this handler.
     */
    private final Handler msgHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 602:
                    Log.d(TAG, "WORKGROUP_LOAD_START");
                    if (loadingDailog != null) {
                        loadingDailog.loading();
                    }
                    break;
                case 600:
                    Log.d(TAG, "WORKGROUP_LOAD_END");
                    // initLoader reuses a loader that already exists under this id and does not
                    // start a new query, so fresh data after 600 relies on the content observer
                    // restarting it.
                    getSupportLoaderManager().initLoader(QUERY_WORKGROUP, null, WorkGroupActivity.this);
                    if (loadingDailog != null) {
                        loadingDailog.dismissDialog();
                    }
                    break;
                case 601:
                    Log.d(TAG, "WORKGROUP_LOAD_FAIL");
                    if (loadingDailog != null) {
                        loadingDailog.dismissDialog();
                    }
                    break;
            }
        }
    };

    // 系统对话框关闭时收起软键盘
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MethodUtil.hideSoftInput(WorkGroupActivity.this, mEditText);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the layout is inflated so the soft keyboard stays hidden when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_workgroup);
        // 监听系统对话框关闭
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        initView();
        msgObsever = new MsgObsever();
        // The true flag makes changes to URIs below the table URI notify the observer as well.
        this.getContentResolver().registerContentObserver(GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, true, msgObsever);
        // Three message codes are registered here. onDestroy unregisters the same three so the
        // handler does not outlive the activity.
        HandlerManager.getInstance().registerHandler(msgHandler, 600, null);
        HandlerManager.getInstance().registerHandler(msgHandler, 601, null);
        HandlerManager.getInstance().registerHandler(msgHandler, 602, null);
        this.init();
        // content is still null here, so onCreateLoader builds the unfiltered query.
        this.getSupportLoaderManager().initLoader(QUERY_WORKGROUP, null, WorkGroupActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each registration made in onCreate is undone here. A missing unregister would leak the
        // receiver or observer.
        unregisterReceiver(receiver);
        this.getContentResolver().unregisterContentObserver(msgObsever);
        HandlerManager.getInstance().unRegisterHandler(msgHandler, 600);
        HandlerManager.getInstance().unRegisterHandler(msgHandler, 602);
        HandlerManager.getInstance().unRegisterHandler(msgHandler, 601);
    }


    private void initView() {

        loadingDailog = new NetLoadingDailog(this);
        workgroupListView = (ListView) findViewById(R.id.lv_workgroup);
        RelativeLayout search_layout = (RelativeLayout) findViewById(R.id.search_layout);
        mEditText = (EditText) search_layout.findViewById(R.id.auto_edit_search);
        deleteImageView = (ImageView) search_layout.findViewById(R.id.image_delete);
        dataCreate = new ArrayList<WorkGroup>();
        dataJoin = new ArrayList<WorkGroup>();
        // The adapter keeps this exact list object. onLoadFinished only clears and refills it,
        // which is why notifyDataSetChanged is enough to refresh the list.
        adapter = new WorkGroupAdapter(WorkGroupActivity.this, dataCreate);
        workgroupListView.setAdapter(adapter);

        emptyView = LinearLayout.inflate(this, R.layout.warnning, null);
        tv_warnning = (TextView) emptyView.findViewById(R.id.textView1);
        tv_warnning.setText(R.string.work_group_empty);

        // -1 is MATCH_PARENT for both width and height.
        emptyView.setLayoutParams(new ActionBar.LayoutParams(-1, -1));
        ((ViewGroup) workgroupListView.getParent()).addView(emptyView);
        // The empty view was added to the list's parent first, because the ListView only toggles
        // visibility between itself and a view already on screen.
        workgroupListView.setEmptyView(emptyView);
        ViewGroup layout_title = (ViewGroup) findViewById(R.id.top_title);
        TextView back = (TextView) layout_title.findViewById(R.id.backbtn);
        TextView title = (TextView) layout_title.findViewById(R.id.title);
        title.setText(R.string.workgroup);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodUtil.hideSoftInput(WorkGroupActivity.this, mEditText);
                finish();
            }
        });

        TextView tv_newCreate = (TextView) layout_title.findViewById(R.id.detail);
        tv_newCreate.setVisibility(View.VISIBLE);
        // Any "from" extra builds the forwarding dialog. Only the TraspondMsgToUserActivity tag
        // changes the title texts and makes taps and the right button use forwarding behaviour.
        if (getIntent() != null && getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
            if (TextUtils.equals(from, TraspondMsgToUserActivity.TAG)) {
                back.setText(getString(R.string.transport_to));
                tv_newCreate.setText(R.string.cancel);
            }

            // getExtras() is non-null here because hasExtra just returned true.
            fmessageid = getIntent().getExtras().getString("fmessageid");
            type = getIntent().getExtras().getInt("msgtype");
            body = getIntent().getExtras().getString("body");
            fileLocal = getIntent().getExtras().getString("local");
            fileNet = getIntent().getExtras().getString("net");
            fileName = getIntent().getExtras().getString("name");
            fileSize = getIntent().getExtras().getString("size");
            // 校验类型
            int icon = 0;
            // Only type 6 gets a file icon looked up from the network path. Every other type
            // passes 0.
            if (type == 6) {
                icon = FileInfo.getIconResource(fileNet);
            }

            if (type == 1) {
                customDialog = new CustomDialog(this, type, fileNet, fileLocal, icon);
            } else if (type == 3) {
                // The regex "\\+" splits on a literal plus, and the first part is shown. Example:
                // "Park+31.2" shows "Park". A body made only of plus signs splits into zero parts,
                // so the fixed label is used instead.
                String[] temp = body.split("\\+");
                if (temp.length > 0) {
                    customDialog = new CustomDialog(this, type, temp[0], "", icon);
                } else {
                    customDialog = new CustomDialog(this, type, "位置", "", icon);
                }
            } else {
                customDialog = new CustomDialog(this, type, body, "", icon);
            }
            // Routes the dialog's cancel and send buttons to this activity's cancel() and send().
            customDialog.setCustomDialogClickListener(this);
        } else {
            back.setText(getString(R.string.contact_title));
            tv_newCreate.setText(R.string.create);
        }

        // The right-hand title button closes the screen in forwarding mode and opens group
        // creation otherwise.
        tv_newCreate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(from, TraspondMsgToUserActivity.TAG)) {
                    WorkGroupActivity.this.finish();
                } else {
                    Intent intent = new Intent(WorkGroupActivity.this, CreateWorkGroupActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the list still scrolls and receives item
        // clicks after the keyboard is hidden.
        workgroupListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        MethodUtil.hideSoftInput(WorkGroupActivity.this, mEditText);
                    default:
                        break;
                }
                return false;
            }
        });

        mEditText.setHint(getString(R.string.workgroup_search_tips));
        mEditText.clearFocus();
        // The cursor stays hidden until the field is clicked. The listener in init() turns it back
        // on.
        mEditText.setCursorVisible(false);
    }

    private void init() {
        mEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mEditText.setCursorVisible(true);// 显示光标
            }
        });

        workgroupListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TextUtils.equals(from, TraspondMsgToUserActivity.TAG)) {
                    // position indexes the merged dataCreate list, matching the adapter's rows.
                    selctWorkGroup = dataCreate.get(position);
                    customDialog.setTitle((dataCreate.get(position)).getGroupName());
                    customDialog.show();

                } else {
                    // 群消息
                    Intent intent = new Intent(WorkGroupActivity.this, ChatRoomActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("groupId", dataCreate.get(position).getGroupId());
                    // getModify() is 1 only when the name came from modify_name, so a user-set
                    // name is passed as the title. Otherwise an empty title is sent.
                    if ((dataCreate.get(position)).getModify() == 1) {
                        intent.putExtra("title", dataCreate.get(position).getGroupName());
                    } else {
                        intent.putExtra("title", "");
                    }
                    intent.putExtra("groupType", (dataCreate.get(position)).getGroupType());
                    intent.putExtra("status", (dataCreate.get(position)).getStatus());
                    startActivity(intent);
                }
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including the clear from the delete button, sets this flag to true.
                isSearch = true;
                // Character class that strips / : * ? < > | " newline and tab from the search
                // text.
                String regEx = "[/:*?<>|\"\n\t]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(s.toString());
                content = m.replaceAll("");
                // Writing the cleaned text calls onTextChanged again. Example: typing "a/b" sets
                // "ab", and the second pass finds "ab" unchanged, so it stops after one extra
                // pass. Both passes restart the loader.
                if (!s.toString().equals(content)) {
                    mEditText.setText(content);
                    mEditText.setSelection(content.length());
                }

                // The clear button is shown only while there is search text.
                if (content.length() == 0) {
                    deleteImageView.setVisibility(View.GONE);
                } else {
                    deleteImageView.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(content)) {

                    // An existing loader is restarted so it queries again with the new content. A
                    // missing one is created.
                    Loader<Cursor> loader = getSupportLoaderManager().getLoader(QUERY_WORKGROUP);
                    if (loader != null) {
                        getSupportLoaderManager().restartLoader(QUERY_WORKGROUP, null, WorkGroupActivity.this);
                    } else {
                        getSupportLoaderManager().initLoader(QUERY_WORKGROUP, null, WorkGroupActivity.this);
                    }

                    // The empty-view text switches between "no groups" when idle and "no results"
                    // while searching.
                    tv_warnning.setText(R.string.work_group_empty);
                } else {
                    tv_warnning.setText(R.string.search_empty);

                    Loader<Cursor> loader = getSupportLoaderManager().getLoader(SEARCH_WORKGROUP);
                    if (loader != null) {
                        getSupportLoaderManager().restartLoader(SEARCH_WORKGROUP, null, WorkGroupActivity.this);
                    } else {
                        getSupportLoaderManager().initLoader(SEARCH_WORKGROUP, null, WorkGroupActivity.this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        deleteImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isSearch = false;
                // Clearing the text fires onTextChanged with empty content, which reloads the
                // unfiltered list.
                mEditText.setText("");
                deleteImageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        String login_user_id = PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "");
        String enterprise_num = PreferencesManager.getInstance(this).getLoginInfo("factory_num", "");
        switch (id) {
            case SEARCH_WORKGROUP:
                String where_search = "login_user_id=? and group_type=? and ( group_name like ? or modify_name like ? ) and enterprise_number= ? ";
                cursorLoader = new CursorLoader(this, GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null, where_search,
                        new String[]{login_user_id, String.valueOf(0), ("%" + content + "%"), ("%" + content + "%"), enterprise_num},
                        "create_date desc");
                break;
            case QUERY_WORKGROUP:
                String where_query = "login_user_id=? and group_type=? and enterprise_number= ?";

                cursorLoader = new CursorLoader(this, GroupMetaData.WorkGroupTableMetaData.CONTENT_URI, null, where_query,
                        new String[]{login_user_id, String.valueOf(0), enterprise_num},
                        "create_date desc");
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        String login_account = PreferencesManager.getInstance(this).getLoginInfo("login_account", "");
        dataJoin.clear();
        dataCreate.clear();
        if (cursor != null && cursor.getCount() > 0) {
            // Rewinds the cursor, because a cursor delivered again may already have been walked to
            // its end.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                WorkGroup item = new WorkGroup();
                item.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                String modifyGroupName = cursor.getString(cursor
                        .getColumnIndex("modify_name"));
                // The user-set modify_name wins over group_name. The modify flag records which
                // column the name came from.
                if (TextUtils.isEmpty(modifyGroupName)) {
                    modifyGroupName = cursor.getString(cursor
                            .getColumnIndex("group_name"));
                    item.setModify(0);
                } else {
                    item.setModify(1);
                }
                item.setGroupName(modifyGroupName);
                item.setGroupType(cursor.getInt(cursor.getColumnIndex("group_type")));
                item.setAdmin_id(cursor.getString(cursor.getColumnIndex("create_user")));
                item.setCreate_date(cursor.getString(cursor.getColumnIndex("create_date")));
                item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                // Groups whose creator equals the login account go first, all others after.
                // Example: rows A(me), B(other), C(me) in date order give A, C, B. Each part keeps
                // its date order.
                if (item.getAdmin_id().equals(login_account)) {
                    dataCreate.add(item);
                } else {
                    dataJoin.add(item);
                }
            }
        }
        // This also runs on an empty or null cursor, leaving an empty list so the empty view
        // appears.
        dataCreate.addAll(dataJoin);
        adapter.notifyDataSetChanged();
    }

    /**
     * The lists keep their last contents when the loader resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Reacts to table changes by re-running the query that matches the current search state, using
     * the same rule as the text watcher.
     */
    private class MsgObsever extends ContentObserver {
        public MsgObsever() {
            super(msgHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d("123456", "WORKGROUP databases -----onChange");
            if (TextUtils.isEmpty(content)) {
                Loader<Cursor> loader = getSupportLoaderManager().getLoader(QUERY_WORKGROUP);
                if (loader != null) {
                    getSupportLoaderManager().restartLoader(QUERY_WORKGROUP, null, WorkGroupActivity.this);
                } else {
                    getSupportLoaderManager().initLoader(QUERY_WORKGROUP, null, WorkGroupActivity.this);
                }
            } else {
                Loader<Cursor> loader = getSupportLoaderManager().getLoader(SEARCH_WORKGROUP);
                if (loader != null) {
                    getSupportLoaderManager().restartLoader(SEARCH_WORKGROUP, null, WorkGroupActivity.this);
                } else {
                    getSupportLoaderManager().initLoader(SEARCH_WORKGROUP, null, WorkGroupActivity.this);
                }
            }
        }
    }

    @Override
    public void cancel() {
        // Only closes the dialog, leaving the user on the group list to pick another group.
        customDialog.dismiss();
    }

    @Override
    public void send() {
        Intent inent_im = new Intent(WorkGroupActivity.this, ChatRoomActivity.class);
        inent_im.putExtra("type", 1);
        inent_im.putExtra("groupId", selctWorkGroup.getGroupId());
        if (selctWorkGroup.getModify() == 1) {
            inent_im.putExtra("title", selctWorkGroup.getGroupName());
        } else {
            inent_im.putExtra("title", "");
        }
        inent_im.putExtra("groupType", selctWorkGroup.getGroupType());
        inent_im.putExtra("status", selctWorkGroup.getStatus());
        inent_im.putExtra("forward", "");
        inent_im.putExtra("body", body);
        inent_im.putExtra("msgtype", type);
        inent_im.putExtra("fmessageid", fmessageid);
        if (type == 6
                || type == 4 || type == 1) {
            inent_im.putExtra("local", fileLocal);
            inent_im.putExtra("net", fileNet);
            inent_im.putExtra("name", fileName);
            inent_im.putExtra("size", fileSize);
            inent_im.putExtra("body", fileNet);
        }

        startActivity(inent_im);
    }
}
