/*
 * Opens the server's enterprise registration page in a WebView and carries over the phone number
 * typed on the login screen. onCreate sets up the custom action bar, inflates the layout, then
 * builds the address and loads it. The back item of the action bar only finishes the activity,
 * which returns to the screen that started it.
 */
package com.ixbenex.cloudphone.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.Constants;

/**
 * 注册企业：打开服务器上的企业注册页（Constants.REGISTERTRY_SERVER_URL），
 * 登录页输入的手机号（extra phoneNumber）随地址带上。
 */
public class RegisterActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_register);

        // The address is the server base followed by the registration path; when a phone number is
        // present it becomes the mobilephone query parameter.
        String url = Constants.SERVER_ADDR + Constants.REGISTERTRY_SERVER_URL;
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        // A missing or empty extra leaves the address without a query string. Uri.encode escapes
        // reserved characters, so "+86 138" is sent as %2B86%20138.
        if (!TextUtils.isEmpty(phoneNumber)) {
            url = url + "?mobilephone=" + Uri.encode(phoneNumber);
        }
        WebView webView = (WebView) findViewById(R.id.register_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View contentActionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        contentActionBarView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setCustomView(contentActionBarView);
        ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains("注册企业", -1);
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
