/*
 * Shows a help web page inside this screen, under a custom action bar whose back item closes the
 * activity. onCreate builds the action bar, inflates the layout, and calls initView, which finds
 * the views, applies settings and caching through initWebView, and installs a WebViewClient; only
 * after that is Constants.HELP_URL loaded. The client hands mailto:, geo: and tel: links to other
 * apps through ACTION_VIEW intents and loads every other link in the same WebView. One loading
 * dialog, created on the first page start, is shown at each page start and dismissed at each page
 * finish.
 */
package com.ixbenex.cloudphone.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.Constants;
import com.ixbenex.cloudphone.util.MethodUtil;
import com.ixbenex.cloudphone.view.NetLoadingDailog;

/**
 * 使用帮助
 */
public class HelpActivity extends com.ixbenex.cloudphone.BasicActivity {
    private WebView webView;
    private TextView emptyView;
    private static final String TAG = HelpActivity.class.getSimpleName();

    /**
     * Created on the first onPageStarted and reused for every later page load.
     */
    private Dialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // setDisplayOptions replaces all display flags, so only the custom view stays; it is
        // stretched to fill the whole bar.
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionbarView= getLayoutInflater().inflate(R.layout.actionbar_custom,null);
        ActionBar.LayoutParams layoutParams=new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
        actionbarView.setLayoutParams(layoutParams);
        actionBar.setCustomView(actionbarView);
        ActionBarUtil.ActionBarContains customerView=new ActionBarUtil.ActionBarContains(getString(R.string.help), -1);
        ActionBarUtil.ActionBarContains backArrow=new ActionBarUtil.ActionBarContains(getString(R.string.back), R.drawable.icon_back_bg);
        backArrow.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                finish();
            }
        });
        ActionBarUtil.setActionBar(this,backArrow, customerView, null);
        // initView must run after setContentView because it looks up views in this layout, and the
        // visibility calls and loadUrl below rely on the fields it sets.
        setContentView(R.layout.help);
        initView();
        webView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Loading starts only after the WebViewClient is installed, so even the first page
        // triggers the loading dialog.
        webView.loadUrl(Constants.HELP_URL);

    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webView);
        initWebView();
        webView.setWebViewClient(new WebViewClient() {
            // Returning true in every case means the WebView never navigates on its own; ordinary
            // links are loaded explicitly with loadUrl so they stay in this view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 利用webView实现拨打电话、发邮件和导航
                if (url != null && url.startsWith("mailto:")
                        || url.startsWith("geo:") || url.startsWith("tel:")) {
                    // 实现拨打电话的代码
                    if (url.startsWith("tel:")) {
                        // For example "tel:123" becomes "qykjTel:123" before it is passed to the
                        // intent.
                        url = url.replace("tel", "qykjTel");//将tel替换为qykjTel作为标识
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // If no installed app can handle a mailto: or geo: link, the exception is
                        // swallowed and the page stays as it is.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // 没有可处理该链接的应用
                        }
                    }
                } else {
                    view.loadUrl(url);

                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Lazy creation lets every later page start reuse the same dialog instead of
                // stacking new ones.
                if (loadingDialog == null) {
                    loadingDialog = NetLoadingDailog.createLoadingDialog(HelpActivity.this, "");
                }

                loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pairs with the show in onPageStarted, so the dialog stays up only while a page
                // is loading.
                loadingDialog.dismiss();

            }
        });
        emptyView = (TextView) findViewById(R.id.emptyView);



    }
    /**
     * Runs once, before the first load, so these settings apply to every page shown here.
     */
    private void initWebView() {
        // 启用javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // 提高渲染的优先级
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 根据网络状态设置缓存模式
        if (MethodUtil.isNetWorkConnect(getApplicationContext())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 设置缓存的大小为8M
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        // The app cache lives in a help folder inside the app's private cache directory, that is
        // getCacheDir() followed by /help.
        String appCachePath = getCacheDir().getAbsolutePath() + "/help";
        webView.getSettings().setAppCachePath(appCachePath);
        // 开启应用缓存
        webView.getSettings().setAppCacheEnabled(true);
    }

}
