/*
 * Welcome screen whose start button saves the running APK version under cloudphone/version, then
 * opens AndroidLoginScreen and closes itself.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicNoTitleActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.util.MethodUtil;

/**
 * 欢迎页：首次安装或升级后显示一次。
 * 记下当前版本号（Splash 以 cloudphone/version 与 APK 版本比较），然后进入登录页。
 */
public class WelcomeActivity extends BasicNoTitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesManager.getInstance(WelcomeActivity.this).putString("cloudphone", "version",
                        MethodUtil.getAPKVersion(WelcomeActivity.this));
                Intent intent = new Intent(WelcomeActivity.this, AndroidLoginScreen.class);
                // CLEAR_TOP removes any activities above an existing login screen in the task. The
                // finish call below drops this screen, so Back from the login screen does not
                // return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
