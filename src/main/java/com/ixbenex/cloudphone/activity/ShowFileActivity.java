/*
 * Shows the URL or path from the "filepath" extra in a WebView with JavaScript enabled, under a
 * custom action bar whose back item closes the screen. An empty or missing extra leaves the
 * WebView blank, and any exception thrown by loadUrl is logged rather than propagated.
 */
package com.ixbenex.cloudphone.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.util.ActionBarUtil;

public class ShowFileActivity extends BasicActivity {
	private static final String TAG = ShowFileActivity.class.getSimpleName();

	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		
		// initView must run first, because it assigns mWebView before loadUrl uses it.
		initView();
		String path = getIntent().getStringExtra("filepath");
		
		if (!TextUtils.isEmpty(path)) {
			try {
				mWebView.loadUrl(path);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.getSettings().setJavaScriptEnabled(true);
		ActionBar actionBar = getSupportActionBar();
		View actionBarView = getLayoutInflater()
				.inflate(R.layout.actionbar_custom, null);
		// The custom view fills the whole action bar, and DISPLAY_SHOW_CUSTOM leaves only that
		// view visible.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBarView.setLayoutParams(params);
		actionBar.setCustomView(actionBarView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The back item is labelled with the msg_title string, and the centre title uses
		// file_detail.
		ActionBarUtil.ActionBarContains back = new ActionBarUtil.ActionBarContains(getString(R.string.msg_title), R.drawable.icon_back_bg);
		back.setListener(new ActionBarUtil.ClickListener() {
			
			@Override
			public void clickActionBarItem() {
				finish();
			}
		});
		ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains(getString(R.string.file_detail), -1);
		
		ActionBarUtil.setActionBar(this, back, title, null);

	}

}
