/*
 * Creates a new work group or renames an existing one. The mode depends on whether the intent
 * carries GROUPNAME: type 1 means rename, 0 means create. Rename builds a TImGroup, turns it into
 * JSON, encrypts it into an ORDER and sends it through PushCTPMsgImpl, then updates the chat name
 * and the local database and finishes. Create opens SelectContactsActivity for result;
 * onActivityResult passes the chosen entries to ImUtil.createGroup with this activity as the
 * Response, whose callbacks close the progress dialog and either launch the returned intent or
 * finish. login_account and company_Number come from "login_info" and are refreshed by a listener.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gallavio.ctp.core.ORDER;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.im.PushCTPMsgImpl;
import com.ixbenex.cloudphone.im.model.TImGroup;
import com.ixbenex.cloudphone.message.MessageCenter;
import com.ixbenex.cloudphone.net.base.Utils;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.ImUtil;
import com.ixbenex.cloudphone.util.Jackson;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.Utilities;
import com.ixbenex.cloudphone.widget.CustomeProgressDialog;

import java.util.ArrayList;

/**
 * 创建工作组
 */
public class CreateWorkGroupActivity extends BasicActivity implements SharedPreferences.OnSharedPreferenceChangeListener,PushCTPMsgImpl.Response {
    /**
     * Intent extra keys. A caller that supplies GROUPNAME switches the screen into rename mode and
     * should also pass GROUPID and GROUPCREATEDATE.
     */
    public static final String GROUPNAME = "group_name";
    public static final String GROUPID = "group_id";
    public static final String GROUPCREATEDATE = "create_date";
    private static final String TAG = "CreateWorkGroupActivity";
    private String groupNameString;
    private String groupIdString;

    private String company_Number;
    private String login_account;
    private EditText nameEditText;
    private CustomeProgressDialog progressDialog;
    private int type = 0;//等于0是创建工作组  等于1是更新工作组

    /**
     * Set only in rename mode from the intent and copied into the group's create time, so a rename
     * keeps the original creation date.
     */
    private String createDateString = "";
    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    private static final int ADD_CONTACT_SUCCESS = 100;
    private int maxLength = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_workgroup);
        login_account = PreferencesManager.getInstance(this).getLoginInfo("login_account", "");
        company_Number = PreferencesManager.getInstance(this).getLoginInfo("factory_num", "");
        // Paired with the unregister in onDestroy so account changes update the cached fields
        // while the screen is alive.
        PreferencesManager.getInstance(this).getSharePreference("login_info").
                registerOnSharedPreferenceChangeListener(this);

        Intent intent = getIntent();
        if (null != intent && intent.hasExtra(GROUPNAME)) {
            groupNameString = intent.getStringExtra(GROUPNAME);
            groupIdString = intent.getStringExtra(GROUPID);
            createDateString = intent.getStringExtra(GROUPCREATEDATE);
            type = 1;

        } else {
            type = 0;
        }
         // Must run after type is set, because initView reads type for the title and the save
         // action; it also assigns nameEditText, which the next line uses.
         initView();//初始化UI
         
        // In create mode groupNameString is null, so the field starts empty.
        nameEditText.setText(groupNameString);
        //将光标移到最后
        if(!TextUtils.isEmpty(groupNameString)){
        	Editable etext = nameEditText.getText();
            Selection.setSelection(etext, etext.length());
        }
    }

    /**
     * 初始化ui
     */
    private void initView() {
        nameEditText = (EditText) findViewById(R.id.edit_group_name);
        ActionBar actionBar = getSupportActionBar();
        View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
                android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.MATCH_PARENT);
        actionBarView.setLayoutParams(params);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(getString(R.string.workgroup), R.drawable.icon_back_bg);
        home.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                finish();
            }
        });

        ActionBarUtil.ActionBarContains title = null;
        if (type == 1) {
            title = new ActionBarUtil.ActionBarContains(getString(R.string.rename_work_group), -1);
        } else {
            title = new ActionBarUtil.ActionBarContains(getString(R.string.create), -1);
        }
        ActionBarUtil.ActionBarContains more = new ActionBarUtil.ActionBarContains(getString(R.string.save), -1);

        more.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                // The trimmed text is only used for the empty check; the untrimmed text is sent,
                // so " A " is saved as " A ".
                if (type == 1) {
                    String groupString = nameEditText.getText().toString();
                    if (TextUtils.isEmpty(groupString.trim())) {
                        Toast.makeText(CreateWorkGroupActivity.this, "工作组名字不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        renameWorkGroup(groupIdString, nameEditText.getText().toString(), CreateWorkGroupActivity.this);
                    }

                } else {
                    startCreateGroupName();
                }
            }
        });
        ActionBarUtil.setActionBar(this, home, title, more);
    }

    /**
     * Rejects names that are empty after trimming; otherwise it goes on to member selection.
     */
    private void startCreateGroupName() {
        String groupString = nameEditText.getText().toString();
        if (TextUtils.isEmpty(groupString.trim())) {
            Toast.makeText(this, "工作组名字不能为空", Toast.LENGTH_SHORT).show();
        } else {
            sendGropMessage(groupString);
        }
    }

    /**
     * 选择工作组成员
     */
    private void sendGropMessage(String name) {
        // Fetched before the try block so the catch branch can mark this uuid's group row with
        // status 3.
        String uuid = MethodUtil.getMyUUID(this);
        try {
            // The typed name is not stored here; onActivityResult reads it again from
            // nameEditText.
            Intent intent = new Intent(this, SelectContactsActivity.class);
            intent.putExtra("from", "SELECT_FROM_NORMAL");
            startActivityForResult(intent, ADD_CONTACT_SUCCESS);
        } catch (Exception e) {
            Toast.makeText(this, "当前网络连接状态不好，无法创建工作组", Toast.LENGTH_SHORT).show();
            IMDataUtil.updateGroupTable(uuid, 3, this);
        }
    }

    /**
     * 修改工作组名字
     */
    private void renameWorkGroup(final String groupId, final String name, final Context cxt) {
        // The rename is sent as a full group record with status 3, group type 0 and isservice 0;
        // the group id also serves as the order's message id.
        TImGroup group = new TImGroup();
        group.setCnumber(company_Number);
        group.setCreatetime(createDateString);
        group.setGrouptype(0);
        group.setId(groupId);
        group.setIsservice(0);
        group.setName(name);
        group.setStatus(3);
        group.setUpdatetime(MethodUtil.getCurrentTime());
        group.setUpdateuser(login_account);
        String str = Jackson.toJSONString(group);
        ORDER order = new ORDER();
        // The record is serialised with Jackson and then encrypted with Utils.Encryption before it
        // becomes the order body.
        order.setBody(Utils.Encryption(str));
        order.setCnumber(company_Number);
        order.setMessageid(groupId);
        order.setModule(0);
        order.setOrdertype(1);
        order.setSenduser(login_account);
        PushCTPMsgImpl impl = new PushCTPMsgImpl(this);
        impl.sendOrder(order, false);
        // renameChat is posted to the application handler and runs later, while the database
        // rename and finish() happen at once, without waiting for any server reply.
        CPApplication.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageCenter.getInstance().renameChat(groupId, name);
            }
        });
        IMDataUtil.renameGroup(groupId, name, null, cxt);
        finish();
    }

    /**
     *  (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferencesManager.getInstance(this).getSharePreference("login_info").unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     *  (non-Javadoc)
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any change in "login_info" reloads both values, so the next order uses the current
        // account and company number.
        login_account = sharedPreferences.getString("login_account", "");
        company_Number = sharedPreferences.getString("factory_num", "");
    }

    /**
     *  (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; if the picker is cancelled the screen stays open and nothing
        // is created.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_CONTACT_SUCCESS:
                    ArrayList<String> selectDeparts= (ArrayList<String>) data.getSerializableExtra("selectDepts");
                    // A list of zero or one entries counts as no member chosen; for example a
                    // single entry only shows the toast and no group is created.
                    if(selectDeparts.size()<=1){
                        Toast.makeText(this, "未选择任何成员",Toast.LENGTH_LONG).show();
                    }else{
                        // The dialog stays up until onResponse or onErrorResponse dismisses it.
                        progressDialog = CustomeProgressDialog.show(this, "创建工作组",
                                "稍等", true, false);
                        String uuid = MethodUtil.getMyUUID(CreateWorkGroupActivity.this);
                        // The current field text is passed in both name positions.
                        ImUtil.createGroup(CreateWorkGroupActivity.this, uuid, nameEditText.getText().toString(),
                                nameEditText.getText().toString(), selectDeparts, this);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     *  (non-Javadoc)
     * @see com.ixbenex.cloudphone.im.PushCTPMsgImpl.Response#onResponse(java.lang.String, android.content.Intent)
     */
    @Override
    public void onResponse(final String json, final Intent intent) {
        // After dismissing the dialog, a non-null intent is started on stageQueue after a 500 ms
        // delay, and finish runs on the UI thread afterwards, so the next screen is launched
        // before this one closes. With a null intent the activity stays open.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        
        if (intent!=null) {
        	Utilities.stageQueue.postRunnable(new Runnable() {
        		@Override
        		public void run() {
        			startActivity(intent);
                    runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
        		}
        	}, 500);
		}
    }

    /**
     *  (non-Javadoc)
     * @see com.ixbenex.cloudphone.im.PushCTPMsgImpl.Response#onErrorResponse()
     */
    @Override
    public void onErrorResponse() {
        // On error the dialog is closed and the screen finishes, so the user returns to the
        // previous screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        finish();
    }
}
