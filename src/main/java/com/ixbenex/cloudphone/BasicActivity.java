/*
 * Base for the app's screens: onCreate locks portrait, installs the custom action-bar layout that
 * subclasses fill later, keeps itself in activity and registers with CPApplication, and onDestroy
 * removes it again before the platform teardown.
 */
package com.ixbenex.cloudphone;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * 设置竖屏
 * 添加自定义titlebar (显示, 由ActionBarUtil填充)
 * 添加到应用管理的activity栈
 * 
 */
public class BasicActivity extends ActionBarActivity {
	protected Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initTitle();
		// Subclasses use activity as a Context inside callbacks, where this would name the
		// callback object.
		activity = this;
		((CPApplication)getApplicationContext()).addActivity(this);
	}

	@Override
	protected void onDestroy () {
		((CPApplication)getApplicationContext()).removeActivity(this);
		super.onDestroy();
	}

	private void initTitle() {
		// Unlike BasicNoTitleActivity the action bar stays visible; subclasses fill it with
		// ActionBarUtil.setActionBar.
		ActionBar actionBar = getSupportActionBar();
		// Setting DISPLAY_SHOW_CUSTOM alone turns off the title and home icon, leaving only the
		// inflated view.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View v = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);
		actionBar.setCustomView(v);
	}
}
