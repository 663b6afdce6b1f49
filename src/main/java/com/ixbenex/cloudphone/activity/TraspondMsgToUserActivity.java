/*
 * Lets the user pick a contact to forward a chat message to, then opens the chat screen with the
 * message details. The launching intent's extras (message id, type, body and file fields) are read
 * once in initView and copied into the intent built by send, or by the work-group row's click
 * handler. The contact list is filled from PackageData.allUsers right away if
 * PackageData.getDataEnd() is true, or later when HandlerManager delivers message 800 or 804 to
 * MyHandle. The search box filters the adapter, and the letter bar scrolls the list to a section.
 * Tapping a contact stores it in selectDepart and shows the confirmation dialog, whose send
 * callback reads that field.
 */
package com.ixbenex.cloudphone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.teldaria.handmessage.HandlerManager;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.ContactMainAdapter;
import com.ixbenex.cloudphone.model.Depart;
import com.ixbenex.cloudphone.model.FileInfo;
import com.ixbenex.cloudphone.myInterface.OnCustomDialogClickListener;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.PackageData;
import com.ixbenex.cloudphone.view.PinyinNavigationView;
import com.ixbenex.cloudphone.widget.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraspondMsgToUserActivity extends BasicActivity implements OnCustomDialogClickListener {
    public static final String TAG = TraspondMsgToUserActivity.class.getSimpleName();
    private ListView mListView;
    private PinyinNavigationView mLetterListView;
    private ContactMainAdapter adapter;
    private ArrayList<Depart> mArrayList;
    private EditText mSearchEditText;
    /**
     * Search text after afterTextChanged strips the filtered characters; stays null until the text
     * first changes, and is reapplied as the filter when message 804 arrives.
     */
    private String content;
    private ImageView deleteImageView;
    private CustomDialog dialog;
    private Handler handler;
    /**
     * Set by the list item click just before the dialog is shown; send reads it, so send must only
     * run after a contact was tapped.
     */
    private Depart selectDepart;
    /**
     * Message type from the "type" extra; types 1, 3 and 6 change how the dialog is built, and
     * types 1, 4 and 6 also forward the file fields.
     */
    private int type;
    private String body;
    private String fmessageid;
    private String fileLocal;
    private String fileNet;
    private String fileName;
    private String fileSize;
    private ViewGroup layout_wrokgroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView builds the dialog that setListener attaches to, and initData
        // creates the handler that rigister hands to HandlerManager.
        setContentView(R.layout.transpost_to_user);
        initTitle();
        initView();
        initData();
        rigister();
        setListener();
    }

    private void initTitle() {
        ActionBar actionBar = getSupportActionBar();
        View view = getLayoutInflater().inflate(R.layout.actionbar_custom, null);

        // Both -1 values equal MATCH_PARENT, so the custom bar view fills the action bar.
        android.app.ActionBar.LayoutParams layoutParams = new android.app.ActionBar.LayoutParams(-1, -1);
        view.setLayoutParams(layoutParams);
        actionBar.setCustomView(view);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains(getString(R
                .string.transpord), -1);
        ActionBarUtil.ActionBarContains more = new ActionBarUtil.ActionBarContains(getString(R
                .string.cancel), -1);
        // The right-hand item closes the screen without forwarding anything.
        more.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                finish();
            }
        });
        ActionBarUtil.setActionBar(this, null, title, more);
    }

    private void initView() {
        // getExtras() is dereferenced directly, so this screen must be started with extras or it
        // throws a NullPointerException.
        fmessageid = getIntent().getExtras().getString("messageid");
        type = getIntent().getExtras().getInt("type");
        body = getIntent().getExtras().getString("body");
        fileLocal = getIntent().getExtras().getString("local");
        fileNet = getIntent().getExtras().getString("net");
        fileName = getIntent().getExtras().getString("name");
        fileSize = getIntent().getExtras().getString("size");
        mListView = (ListView) findViewById(R.id.list_statuses);
        mLetterListView = (PinyinNavigationView) findViewById(R.id.mLetterListView);
        mSearchEditText = (EditText) findViewById(R.id.auto_edit_search);
        deleteImageView = (ImageView) findViewById(R.id.image_delete);
        layout_wrokgroup = (ViewGroup) findViewById(R.id.layout_wrokgroup);

        // icon stays 0 except for type 6, where it is chosen from the network file path.
        int icon = 0;
        if (type == 6) {
            icon = FileInfo.getIconResource(fileNet);
        }
        if (type == 1) {
            dialog = new CustomDialog(this, type, fileNet, fileLocal, icon);
        } else if (type == 3) {
            // A type 3 body is split on a literal plus sign and only the first part is shown; for
            // "Park+12.3+45.6" the dialog gets "Park". Java drops trailing empty parts, so a body
            // of only plus signs, such as "++", yields no parts and the fixed fallback label is
            // used.
            String[] temp = body.split("\\+");
            if (temp.length > 0) {
                dialog = new CustomDialog(this, type, temp[0], "", icon);
            } else {
                dialog = new CustomDialog(this, type, "位置", "", icon);
            }
        } else {
            dialog = new CustomDialog(this, type, body, "", icon);
        }
        // With the caret hidden, the search box looks inactive until the click listener below
        // shows the cursor again.
        mSearchEditText.clearFocus();
        mSearchEditText.setCursorVisible(false);
    }

    private void initData() {
        handler = new MyHandle(this);
        mArrayList = new ArrayList<Depart>();
        adapter = new ContactMainAdapter(this, null, mArrayList);
        mListView.setAdapter(adapter);

        // If loading has not finished, setData is called and the list stays empty, with no letter
        // listener, until MyHandle receives 800 or 804.
        if (PackageData.getDataEnd()) {
            mArrayList.clear();
            mArrayList.addAll(PackageData.allUsers);
            adapter.notifyDataSetChanged();
            setAlpabetListener();
        } else {
            PackageData.setData(this);
        }
    }

    private void setListener() {
        dialog.setCustomDialogClickListener(this);
        mSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditText.setCursorVisible(true);
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MethodUtil.hideSoftInput(TraspondMsgToUserActivity.this, mSearchEditText);
                        mLetterListView.resetTextCorlor();
                        break;
                }
                return false;
            }
        });
        layout_wrokgroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the same message extras as send, plus "from" set to this class's simple
                // name, so the work-group screen can do the forwarding.
                Intent intent = new Intent(TraspondMsgToUserActivity.this, WorkGroupActivity.class);
                intent.putExtra("forward", "");
                intent.putExtra("body", body);
                intent.putExtra("msgtype", type);
                intent.putExtra("fmessageid", fmessageid);
                if (type == 6 || type == 4 || type == 1) {
                    intent.putExtra("local", fileLocal);
                    intent.putExtra("net", fileNet);
                    intent.putExtra("name", fileName);
                    intent.putExtra("size", fileSize);
                }
                intent.putExtra("from", TAG);
                startActivity(intent);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Depart selectDpt = mArrayList.get(position);
                // Rows whose user id is -1 do nothing when tapped. The stored login id is a string
                // with default "0", so the contact's numeric id is converted to text before
                // comparing.
                if (selectDpt.getUser_id() != -1) {
                    String login_user_id = PreferencesManager.getInstance(TraspondMsgToUserActivity.this).getLoginInfo
                            ("login_User_Id", "0");
                    if (TextUtils.equals(login_user_id, String.valueOf(selectDpt.getUser_id()))) {
                        Toast.makeText(TraspondMsgToUserActivity.this, "不能转发给自己", Toast.LENGTH_SHORT).show();
                    } else {
                        // selectDepart is stored before show() so that the dialog's send callback
                        // forwards to this contact.
                        dialog.setTitle(selectDpt.getUser_name());
                        selectDepart = selectDpt;
                        dialog.show();
                    }
                }
            }
        });
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditText.setText("");
                deleteImageView.setVisibility(View.GONE);
                mLetterListView.resetTextCorlor();
                MethodUtil.hideSoftInput(TraspondMsgToUserActivity.this, mSearchEditText);
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "onTextChanged=====");
                String regEx = "[/\\s:*?<>|\"\n\t]"; // 要过滤掉的字符 /, 空白, :, *, ?, <>, |, 双引号, 换行符, tab键
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(s.toString());
                content = m.replaceAll("").trim(); // 将除去的字符串去掉后再次赋值..
                // setText re-enters afterTextChanged; on that second pass the text already equals
                // the cleaned value, so the recursion stops. For example, typing "ab*" yields
                // content "ab", setText("ab") runs this method again, and "ab" equals content. The
                // caret is moved to the end so typing continues after the last character.
                if (!s.toString().equals(content)) {
                    mSearchEditText.setText(content);
                    mSearchEditText.setSelection(content.length());
                }
                if (!s.toString().equals(content)) {
                    mSearchEditText.setText(content);
                    mSearchEditText.setSelection(content.length());
                }
                // The work-group row is shown only while the query is empty, and the clear button
                // only while it is not.
                if (content.length() == 0) {
                    deleteImageView.setVisibility(View.GONE);
                    layout_wrokgroup.setVisibility(View.VISIBLE);
                } else {
                    deleteImageView.setVisibility(View.VISIBLE);
                    layout_wrokgroup.setVisibility(View.GONE);
                }
                adapter.getFilter().filter(content);
            }
        });
    }

    /**
     * Listens for system dialogs closing and hides the keyboard when the reason is a home key
     * press; the long-press reason matches but does nothing.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    MethodUtil.hideSoftInput(TraspondMsgToUserActivity.this, mSearchEditText);
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                }
            }
        }
    };

    private void rigister() {
        // Registered in onCreate and released in onDestroy; the three message codes must stay
        // identical in unRigister.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        HandlerManager.getInstance().registerHandler(handler, 800, null);
        HandlerManager.getInstance().registerHandler(handler, 801, null);
        HandlerManager.getInstance().registerHandler(handler, 804, null);
    }

    private void unRigister() {
        unregisterReceiver(mHomeKeyEventReceiver);
        HandlerManager.getInstance().unRegisterHandler(handler, 800);
        HandlerManager.getInstance().unRegisterHandler(handler, 801);
        HandlerManager.getInstance().unRegisterHandler(handler, 804);
    }

    /**
     * Does nothing if called before initView has looked up the letter bar.
     */
    public void showLetterListView(boolean flag) {
        if (mLetterListView != null) {
            if (flag) {
                mLetterListView.setVisibility(View.VISIBLE);
            } else {
                mLetterListView.setVisibility(View.GONE);
            }
        }
    }

    private void setAlpabetListener() {
        mLetterListView.setOnTouchingLetterChangedListener(new PinyinNavigationView
                .OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(int child, char s, int state) {
                // Each letter touch starts a new AsyncTask; if the executor rejects it, the touch
                // is only logged and the list does not scroll.
                try {
                    SetListSectionForPosition task = new SetListSectionForPosition(state);
                    task.execute(s);
                } catch (RejectedExecutionException e) {
                    Log.w(TAG, e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRigister();
    }

    /**
     * Holds the activity through a WeakReference and drops messages once it has been collected.
     * Only codes 800 and 804 are acted on, and any other code falls through the switch.
     */
    private class MyHandle extends Handler {
        private WeakReference<TraspondMsgToUserActivity> wref;

        public MyHandle(TraspondMsgToUserActivity act) {
            wref = new WeakReference<TraspondMsgToUserActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            TraspondMsgToUserActivity activity = wref.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case 800: {
                    mArrayList.clear();
                    mArrayList.addAll(PackageData.allUsers);
                    adapter.notifyDataSetChanged();
                    setAlpabetListener();
                    Log.d(TAG, "PackageData.SUCCESS");
                    break;
                }
                // Besides reloading the list, this reapplies the current search text so a
                // refreshed contact list keeps the user's filter.
                case 804: {
                    mArrayList.clear();
                    mArrayList.addAll(PackageData.allUsers);
                    adapter.notifyDataSetChanged();
                    setAlpabetListener();
                    adapter.getFilter().filter(content);
                    Log.d(TAG, "PackageData.SYNC_CONTACT");
                    break;
                }
            }
        }
    }

    /**
     * doInBackground only turns the letter into its character code. onPostExecute runs on the UI
     * thread and maps that code to the adapter's first position for the section. For example, 'B'
     * becomes 66, then getPositionForSection('B') gives the row the list selects.
     */
    class SetListSectionForPosition extends AsyncTask<Character, Integer, Integer> {
        private int state;

        public SetListSectionForPosition(int state) {
            this.state = state;
        }

        @Override
        protected Integer doInBackground(Character... params) {
            return (int) params[0].charValue();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            result = adapter.getPositionForSection((char) result.intValue());
            // Only touch states -3 and -2 move the list; every other state leaves the list where
            // it is.
            switch (state) {
                case -3: {

                    mListView.setSelection(result);
                    Log.d(TAG, "position----down=" + result);
                    break;
                }
                case -2: {

                    mListView.setSelection(result);
                    Log.d(TAG, "position----down=" + result);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public void cancel() {
        dialog.dismiss();
    }

    @Override
    public void send() {
        if (dialog != null) {
            dialog.dismiss();
        }
        Intent inent_im = new Intent(this, ChatRoomActivity.class);
        inent_im.putExtra("groupId", selectDepart.getUser_mobile());
        inent_im.putExtra("voip", selectDepart.getExt_ext_num());
        inent_im.putExtra("depart", selectDepart.getDepart_name());
        inent_im.putExtra("phone", selectDepart.getUser_mobile());
        inent_im.putExtra("title", selectDepart.getUser_name());
        inent_im.putExtra("person_id", selectDepart.getUser_id());
        inent_im.putExtra("forward", "");
        inent_im.putExtra("body", body);
        inent_im.putExtra("msgtype", type);
        inent_im.putExtra("fmessageid", fmessageid);
        // For file types the "body" extra is replaced by the network file path, overriding the
        // message body put a few lines earlier.
        if (type == 6 || type == 4 || type == 1) {
            inent_im.putExtra("local", fileLocal);
            inent_im.putExtra("net", fileNet);
            inent_im.putExtra("name", fileName);
            inent_im.putExtra("size", fileSize);
            inent_im.putExtra("body", fileNet);
        }
        // This fixed "type" of 0 goes to the chat screen, while the forwarded message's own type
        // travels as "msgtype".
        inent_im.putExtra("type", 0);
        startActivity(inent_im);
    }
}
