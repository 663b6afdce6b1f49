/*
 * Sets the name and a new password on first login. The commit button runs check, then the network
 * test, then disables itself and calls uploadName. Only a code 0 reply leads to resetPwd, so the
 * password is never changed when the name upload fails. Every failure path except code 10002
 * re-enables commit for another try. On success the new password replaces the saved one, the sync
 * account is updated five seconds later, and Splash is opened before this activity finishes.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.userinfo.PasswordRequestManager;
import com.ixbenex.cloudphone.net.userinfo.UserinfoRequestManager;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.CloudQuitUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.login.SyncJniUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首次登录（isinitialpass 为 2 或 3：初始用户名、初始密码）时设置姓名和新密码，
 * 先上传姓名，再重置密码，成功后进入 Splash 做首次数据同步。
 */
public class NameModifyActivity extends BasicActivity {

    private EditText nameEdit;
    private EditText newPwdEdit;
    private EditText surePwdEdit;
    private Button commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_name_modify);
        nameEdit = (EditText) findViewById(R.id.name_modify_name);
        newPwdEdit = (EditText) findViewById(R.id.name_modify_password_new);
        surePwdEdit = (EditText) findViewById(R.id.name_modify_password_sure);
        commit = (Button) findViewById(R.id.name_modify_commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation errors stop here with the button still enabled. Disabling it before
                // the request keeps a second tap from sending the chain twice.
                if (check()) {
                    if (!MethodUtil.isNetWorkConnect(NameModifyActivity.this)) {
                        Toast.makeText(NameModifyActivity.this, R.string.net_notice, Toast.LENGTH_SHORT).show();
                    } else {
                        commit.setEnabled(false);
                        uploadName();
                    }
                }
            }
        });
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View contentActionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        contentActionBarView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setCustomView(contentActionBarView);
        ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains("设置姓名和密码", -1);
        // Null is passed for both outer items, where ModifyInfos passes back and save.
        ActionBarUtil.setActionBar(this, null, title, null);
    }

    /**
     * 姓名不能为空、首尾不能有空格；新密码规则同 PasswordActivity（旧密码为登录时保存的密码）。
     */
    private boolean check() {
        String name = nameEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        String surePwd = surePwdEdit.getText().toString();
        // The old password is the one saved under the account preferences at login, the same value
        // resetPwd sends to the server.
        String oldPwd = PreferencesManager.getInstance(this).getString("account", "password", "");
        if (TextUtils.isEmpty(name)) {
            nameEdit.setError("请输入姓名", null);
            nameEdit.requestFocus();
            return false;
        }
        // The trim comparison catches leading or trailing whitespace: " Li" has length 3 but trims
        // to 2 and is rejected, while inner spaces are allowed.
        if (name.length() != name.trim().length()) {
            nameEdit.setError("姓名开头或结尾不能有空格", null);
            nameEdit.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(newPwd)) {
            newPwdEdit.setError(getString(R.string.newpwd_empty_tip), null);
            newPwdEdit.requestFocus();
            return false;
        }
        if (newPwd.length() != newPwd.trim().length()) {
            newPwdEdit.setError(getString(R.string.error_pwd_blank), null);
            newPwdEdit.requestFocus();
            return false;
        }
        // Bounds are inclusive: 6 and 20 characters pass, while 5 or 21 fail. This rule and the
        // next one use a Toast, so focus does not move.
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            Toast.makeText(this, R.string.newpwd_nolenght, Toast.LENGTH_SHORT).show();
            return false;
        }
        // A password that MethodUtil.isDigit accepts is refused with the passwd_tips message.
        if (MethodUtil.isDigit(newPwd)) {
            Toast.makeText(this, R.string.passwd_tips, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reusing the saved password is refused, because resetPwd sends it as the old one.
        if (newPwd.equals(oldPwd)) {
            newPwdEdit.setError(getString(R.string.newpwd_equal_old_tip), null);
            newPwdEdit.requestFocus();
            return false;
        }
        // All rules on the new password come before the confirmation field is checked, so their
        // errors show first.
        if (TextUtils.isEmpty(surePwd)) {
            surePwdEdit.setError(getString(R.string.surepwd_empty_tip), null);
            surePwdEdit.requestFocus();
            return false;
        }
        if (!newPwd.equals(surePwd)) {
            Toast.makeText(this, R.string.newpwd_noequal_tip, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 上传姓名，成功后重置密码
     */
    private void uploadName() {
        String userid = PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "");
        UserinfoRequestManager.uploadUserName(userid, nameEdit.getText().toString(), new INetJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject json) {
                // -1 stands for a reply without an integer code, which falls into the server_error
                // branch.
                int code = -1;
                try {
                    code = json.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 0) {
                    // commit stays disabled across both requests; resetPwd's callbacks decide
                    // whether it is enabled again.
                    resetPwd();
                } else {
                    Toast.makeText(NameModifyActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                    commit.setEnabled(true);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(NameModifyActivity.this, R.string.timeout_tips, Toast.LENGTH_SHORT).show();
                commit.setEnabled(true);
            }

            @Override
            public void onFailed() {
                // onFailed only re-enables the button and shows no message.
                commit.setEnabled(true);
            }
        });
    }

    /**
     * 重置服务器上的密码，旧密码为登录时保存的密码
     */
    private void resetPwd() {
        // The fields are read again at this point. newPwd is final because the delayed Runnable
        // uses it.
        final String newPwd = newPwdEdit.getText().toString();
        String oldPwd = PreferencesManager.getInstance(this).getString("account", "password", "");
        String userid = PreferencesManager.getInstance(this).getLoginInfo("login_User_Id", "");
        PasswordRequestManager.reSetPwd(userid, newPwd, oldPwd, new INetJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject json) {
                int code = -1;
                try {
                    code = json.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 0) {
                    Toast.makeText(NameModifyActivity.this, R.string.newpwd_reset_success, Toast.LENGTH_SHORT).show();
                    // Storing the new password keeps the later old-password check and the sync
                    // update in step with the server.
                    PreferencesManager.getInstance(NameModifyActivity.this).putBoolean("cloudphone", "isDefaultLoginPwd", false);
                    PreferencesManager.getInstance(NameModifyActivity.this).putString("account", "password", newPwd);
                    // 同 PasswordActivity：稍后更新同步帐号的密码
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // activity is BasicActivity's reference to this screen. The Runnable
                            // still runs five seconds later, after the finish below.
                            SyncJniUtils.reSetPassword(activity, newPwd);
                        }
                    }, 5000);
                    gotoSplash();
                    finish();
                } else if (code == 10002) {
                    // Code 10002 leaves through CloudQuitUtil.quitApp and does not re-enable
                    // commit.
                    CloudQuitUtil.quitApp(NameModifyActivity.this, "UNKNOW", 2, true);
                } else {
                    Toast.makeText(NameModifyActivity.this, R.string.modify_password_error, Toast.LENGTH_SHORT).show();
                    commit.setEnabled(true);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // onError here uses reset_pawd_error, a different message from the one for a
                // server-code failure above.
                Toast.makeText(NameModifyActivity.this, R.string.reset_pawd_error, Toast.LENGTH_SHORT).show();
                commit.setEnabled(true);
            }

            @Override
            public void onFailed() {
                commit.setEnabled(true);
            }
        });
    }

    private void gotoSplash() {
        Intent intent = new Intent(this, Splash.class);
        // CLEAR_TOP removes any activities above an existing Splash in the task, and the
        // loginRegister extra goes with the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("loginRegister", true);
        startActivity(intent);
    }
}
