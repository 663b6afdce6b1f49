/*
 * Loads the server's gift-pack page in a WebView for the logged-in user, who is identified by the
 * saved login account appended to the address. The action bar is built before the layout is set,
 * and its back item only finishes the activity.
 */
package com.ixbenex.cloudphone.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.Constants;

/**
 * 福利页：打开服务器上的套餐福利页（Constants.GIFT_PACKS_SERVER_URL），带上登录用户的手机号。
 */
public class WelfareActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_welfare);

        // 登录帐号即用户手机号
        String mobilephone = PreferencesManager.getInstance(this).getLoginInfo("login_account", "");
        WebView webView = (WebView) findViewById(R.id.welfare_webview);
        // JavaScript is turned on for the loaded page, and the plain WebViewClient keeps followed
        // links inside this view rather than opening a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The account is joined straight after the path, so the path constant has to end where the
        // number belongs. With no saved login, the default empty string loads the bare path.
        webView.loadUrl(Constants.SERVER_ADDR + Constants.GIFT_PACKS_SERVER_URL + mobilephone);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View contentActionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        contentActionBarView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setCustomView(contentActionBarView);
        ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains("福利", -1);
        ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(getString(R.string.back),
                R.drawable.icon_back_bg);
        home.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                finish();
            }
        });
        ActionBarUtil.setActionBar(this, home, title, null);
    }
}
