/*
 * Lets a signed-in user change their password, either as a skippable step right after login (when
 * the launching intent sets IS_FROME_LOGIN to true) or as an ordinary settings screen. onCreate
 * reads that flag first because it decides the action bar's right item, whether the old-password
 * field is shown, which submit control is visible and whether the server state check runs. Both
 * submit controls run checkPwd, then a connectivity check, then resetPwd, whose callback stores
 * the new password, schedules delayed follow-up work and closes the screen. In the login flow the
 * old password comes from the stored "account"/"password" preference rather than from the input
 * field.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.gallavio.android.AppInitializer;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.userinfo.PasswordRequestManager;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.CloudQuitUtil;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.util.login.SyncJniUtils;
import com.ixbenex.cloudphone.view.PasswordEditext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置/修改密码界面
 */
public class PasswordActivity extends BasicActivity {
    private final static String TAG = PasswordActivity.class.getSimpleName();

    // 提供其他Activity跳转到PasswordActivity的参数key，是否可跳过
    public final static String IS_FROME_LOGIN = "IS_FROM_LOGIN";

    // 旧密码输入框
    private PasswordEditext oldPwdEditText;

    // 新密码输入框
    private PasswordEditext newPwdEditText;

    // 确认密码输入框
    private PasswordEditext surePwdEditText;

    /**
     * Right action-bar item: "skip" in the login flow, "confirm" otherwise. In the confirm case
     * its clickable state guards against repeated submits: it is cleared on tap and set again on
     * every validation, network or request outcome.
     */
    private ActionBarUtil.ActionBarContains more;

    /**
     * Stays false unless the launching intent carries the extra; it is set in onCreate before the
     * action bar and initView read it.
     */
    private boolean isfromLogin;

    /*
     * (non-Javadoc)
     *
     * @see com.ixbenex.cloudphone.BasicActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        // 标记此Activity是旧密码修改 ，还是 设置新密码
        Intent intent = getIntent();
        // A missing intent or extra leaves isfromLogin false, which gives the settings flow with a
        // back button and a confirm item.
        if (intent != null) {
            if (intent.hasExtra(IS_FROME_LOGIN)) {
                isfromLogin = intent.getBooleanExtra(IS_FROME_LOGIN, false);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM replaces the default title with the inflated custom view that
        // ActionBarUtil.setActionBar then fills with the home, center and right items.
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT);
        mCustomView.setLayoutParams(lp);
        actionBar.setCustomView(mCustomView);

        // 设置标题
        ActionBarUtil.ActionBarContains center = new ActionBarUtil.ActionBarContains(getString(R.string.modify_pwd), -1);
        // 设置左边返回按钮的监听
        ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(getString(R.string.back),
                R.drawable.icon_back_bg);
        home.setListener(new ActionBarUtil.ClickListener() {
            public void clickActionBarItem() {
                finish();
            }
        });
        // 右边按钮
        if (isfromLogin) {
            // Skipping leaves the stored password untouched and leaves the screen through the same
            // Splash jump used after a successful change in this flow.
            more = new ActionBarUtil.ActionBarContains(getString(R.string.skip), -1);
            more.setListener(new ActionBarUtil.ClickListener() {
                public void clickActionBarItem() {
                    gotoSplash();
                    finish();
                }
            });
        } else {
            more = new ActionBarUtil.ActionBarContains(getString(R.string.confirm), -1);
            more.setListener(new ActionBarUtil.ClickListener() {
                public void clickActionBarItem() {
                    // Disabled before validating, so a second tap while a request is running does
                    // nothing. Each failing branch below re-enables it, and after resetPwd starts
                    // only its callbacks re-enable it.
                    more.setClickable(false);
                    if (checkPwd()) {
                        // 检查网络
                        if (!MethodUtil.isNetWorkConnect(PasswordActivity.this)) {
                            Toast.makeText(PasswordActivity.this, R.string.net_notice, Toast.LENGTH_SHORT).show();
                            more.setClickable(true);
                        } else {
                            // 修改密码
                            resetPwd();
                        }
                    } else {
                        more.setClickable(true);
                    }
                }
            });
        }
        // In the login flow the home item is null, so there is no back button. Together with
        // onKeyDown swallowing Back, skip and submit are the only ways off the screen, and the
        // server state check runs only in this flow.
        if (isfromLogin) {
            // 修改默认密码
            ActionBarUtil.setActionBar(this, null, center, more);
            checkServerPwd();
        } else {
            // 修改密码
            ActionBarUtil.setActionBar(this, home, center, more);
        }
        // Must run after isfromLogin is set, because every visibility choice in initView depends
        // on it.
        initView();
        // 解决底部文本被输入软键盘遮盖问题
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // 获取旧密码框
        oldPwdEditText = (PasswordEditext) findViewById(R.id.password_old);
        View oldPwdUndline = findViewById(R.id.password_old_undline);

        // INVISIBLE keeps the old-password row's space in the layout while hiding it in the login
        // flow.
        oldPwdEditText.setVisibility(isfromLogin ? View.INVISIBLE : View.VISIBLE);
        oldPwdUndline.setVisibility(isfromLogin ? View.INVISIBLE : View.VISIBLE);
        //  请输入6位以上密码，默认密码提示
        boolean isDefaultPwd = PreferencesManager.getInstance(this).getBoolean("cloudphone", "isDefaultLoginPwd", false);
        TextView defaultPwdTip = (TextView) findViewById(R.id.default_password);
        defaultPwdTip.setVisibility(isDefaultPwd ? View.VISIBLE : View.INVISIBLE);

        newPwdEditText = (PasswordEditext) findViewById(R.id.password_new);
        surePwdEditText = (PasswordEditext) findViewById(R.id.password_sure);

        Button commit = (Button) findViewById(R.id.commit_newpwd);
        // Unlike the confirm item, this button is not disabled while a request runs, so repeated
        // taps can start repeated resetPwd calls.
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPwd()) {
                    // 检查网络
                    if (!MethodUtil.isNetWorkConnect(PasswordActivity.this)) {
                        Toast.makeText(PasswordActivity.this, R.string.net_notice, Toast.LENGTH_SHORT).show();
                    } else {
                        // 修改密码
                        resetPwd();
                    }
                }
            }
        });
        // Visible only in the login flow, where the right action-bar item is "skip" instead of
        // "confirm".
        commit.setVisibility(isfromLogin?View.VISIBLE:View.GONE);
    }

    /**
     * 检查输入框的密码式样
     */
    private boolean checkPwd() {
        // Checks the old, new and confirmation passwords in that order and stops at the first
        // failure, showing either a field error or a toast. Old and new must be non-empty, have no
        // leading or trailing whitespace and be 6 to 20 characters long. The new one must also not
        // pass MethodUtil.isDigit and must differ from the old one. The confirmation must equal
        // the new one. Returns true only when every check passes.
        String newPwd = newPwdEditText.getText().toString();
        String surePwd = surePwdEditText.getText().toString();
        String oldPwd = "";
        if (isfromLogin) {
            // The login flow validates the stored password as the old one, so the same value is
            // later sent by resetPwd.
            oldPwd = PreferencesManager.getInstance(this).getString("account", "password", "");
        } else {
            oldPwd = oldPwdEditText.getText().toString();
        }
        boolean result = false;

        if (TextUtils.isEmpty(oldPwd)) {
            oldPwdEditText.setError(getString(R.string.oldpwd_empty_tip), null);
            oldPwdEditText.requestFocus();
            return result;
        } else {
            // Trimming changes the length only when there is leading or trailing whitespace. For
            // example, " abc123" has 7 characters but trims to 6, so it is rejected.
            if (oldPwd.length() != oldPwd.trim().length()) {
                oldPwdEditText.setError(getString(R.string.error_pwd_blank), null);
                oldPwdEditText.requestFocus();
                return result;
            } else if (oldPwd.length() < 6 || oldPwd.length() > 20) {
                Toast.makeText(PasswordActivity.this, R.string.newpwd_nolenght, Toast.LENGTH_SHORT).show();
                return result;
            }
        }
        if (TextUtils.isEmpty(newPwd)) {
            newPwdEditText.setError(getString(R.string.newpwd_empty_tip), null);
            newPwdEditText.requestFocus();
            return result;
        } else {
            if (newPwd.length() != newPwd.trim().length()) {
                newPwdEditText.setError(getString(R.string.error_pwd_blank), null);
                newPwdEditText.requestFocus();
                return result;
            } else if (newPwd.length() < 6 || newPwd.length() > 20) {
                Toast.makeText(PasswordActivity.this, R.string.newpwd_nolenght, Toast.LENGTH_SHORT).show();
                return result;
            } else if (MethodUtil.isDigit(newPwd)) {
                Toast.makeText(PasswordActivity.this, R.string.passwd_tips, Toast.LENGTH_SHORT).show();
                return result;
            } else if (newPwd.equals(oldPwd)) {
                newPwdEditText.setError(getString(R.string.newpwd_equal_old_tip), null);
                newPwdEditText.requestFocus();
                return result;
            }
        }
        if (TextUtils.isEmpty(surePwd)) {
            surePwdEditText.setError(getString(R.string.surepwd_empty_tip), null);
            surePwdEditText.requestFocus();
            return result;
        } else {
            // A mismatch only shows a toast and leaves result false; no field gets an error.
            if (!newPwd.equals(surePwd)) {
                Toast.makeText(PasswordActivity.this, R.string.newpwd_noequal_tip, Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 检查服务器上用户密码状态
     */
    public void checkServerPwd() {
        // Sends the stored "login_User_Id" to the server for the user's password state. Codes
        // 10000 and 10002 end the session through CloudQuitUtil.quitApp. Other codes and onFailed
        // are ignored, and a Volley error only shows a timeout toast.
        String loginUserId = PreferencesManager.getInstance(PasswordActivity.this).getLoginInfo("login_User_Id", "");
        PasswordRequestManager.getUserState(loginUserId, new INetJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                if (!TextUtils.isEmpty(jsonObject.toString())) {
                    try {
                        int code = jsonObject.getInt("code");
                        if (code == 10000 || code == 10002) {
                            Log.d("WHL-quit", "Password checkServerPwd  logout.");
                            CloudQuitUtil.quitApp(PasswordActivity.this, "UNKNOW", 2, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                Toast.makeText(PasswordActivity.this, R.string.timeout_tips, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed() {

            }
        });

    }

    /**
     * 重置服务器上的用户密码
     */
    public void resetPwd() {
        // Reads the old password the same way checkPwd does, so the pair sent matches what was
        // just validated.
        final String newPwd = newPwdEditText.getText().toString();
        String oldPwd = "";
        if (isfromLogin) {
            oldPwd = PreferencesManager.getInstance(this).getString("account", "password", "");
        } else {
            oldPwd = oldPwdEditText.getText().toString();
        }
        String loginUserId = PreferencesManager.getInstance(PasswordActivity.this).getLoginInfo("login_User_Id", "");
        PasswordRequestManager.reSetPwd(loginUserId, newPwd, oldPwd, new INetJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                if (!TextUtils.isEmpty(jsonObject.toString())) {
                    try {
                        int code = jsonObject.getInt("code");
                        // On success, in order: show a toast, clear the default-password flag,
                        // store the new password, schedule SyncJniUtils.reSetPassword for 5000 ms
                        // later, then either jump to Splash (login flow) or schedule a service
                        // reconnect for another 5000 ms, and finish. Nothing removes the posted
                        // runnables, so they still run after the activity closes.
                        if (code == 0) {
                            // 重置密码成功
                            Toast.makeText(PasswordActivity.this, R.string.newpwd_reset_success, Toast.LENGTH_SHORT).show();
                            // 修改是否是默认密码的标志
                            PreferencesManager.getInstance(PasswordActivity.this).putBoolean("cloudphone", "isDefaultLoginPwd", false);
                            // 存储新密码
                            PreferencesManager.getInstance(PasswordActivity.this).putString("account", "password", newPwd);
                            // 更新cloudphone密码
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SyncJniUtils.reSetPassword(activity, newPwd);
                                }
                            }, 5000);

                            if (isfromLogin) {
                                gotoSplash();
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppInitializer.getInstance().reConnectCTPService();
                                    }
                                }, 5000);
                            }
                            finish();
                        } else if (code == 10001) {
                            // 旧密码错误
                            Toast.makeText(PasswordActivity.this, R.string.oldpwd_error_tip, Toast.LENGTH_SHORT).show();
                        } else if (code == 10002) {
                            // Same session exit as the 10000/10002 case in checkServerPwd.
                            // Unlisted codes fall through with no message.
                            CloudQuitUtil.quitApp(PasswordActivity.this, "UNKNOW", 2, true);
                            Log.d("WHL-quit", "Password resetPwd  logout.");
                        } else if (code == 10009) {
                            //新密码不能与旧密码一样
                            Toast.makeText(PasswordActivity.this, R.string.newpwd_equal_old_tip, Toast.LENGTH_SHORT).show();
                        } else if (code == 9000) {
                            // 服务器出错
                            Toast.makeText(PasswordActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        } else if (code == 10016) {
                            //修改密码失败
                            Toast.makeText(PasswordActivity.this, R.string.modify_password_error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every completed response, including success and unhandled codes, so
                // the confirm item never stays disabled.
                more.setClickable(true);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // 错误
                Toast.makeText(PasswordActivity.this, R.string.reset_pawd_error, Toast.LENGTH_SHORT).show();
                more.setClickable(true);
            }

            @Override
            public void onFailed() {
                more.setClickable(true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while in the login flow; every other key goes to default handling.
        if (isfromLogin && keyCode == KeyEvent.KEYCODE_BACK) { //如果是首次登录成功后,修改密码页面,不允许通过返回键手动关闭
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void gotoSplash() {
        //登录成功后，跳转首页
        Intent intent = new Intent(this, Splash.class);
        // With CLEAR_TOP, an existing Splash instance in the task has the activities above it
        // removed instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("loginRegister", true);
        startActivity(intent);
    }
}
