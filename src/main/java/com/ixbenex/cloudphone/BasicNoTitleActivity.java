/*
 * Serves as a base activity. On create it locks the screen to portrait, shows the main layout,
 * fills the action bar with a custom view, passes false to ActionBarUtil.setActionBarVisible and
 * registers itself with the application object. On destroy it unregisters itself again. Subclasses
 * send Volley requests through executeRequest, which hands them with a tag to the shared
 * RequestManager, and can use errorListener for a handler that only prints the stack trace.
 */
package com.ixbenex.cloudphone;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixbenex.cloudphone.net.RequestManager;
import com.ixbenex.cloudphone.util.ActionBarUtil;

/**
 * 设置竖屏
 * 添加自定义titlebar
 * 实现request
 * 添加到应用管理的activity栈
 * 
 */
public class BasicNoTitleActivity extends ActionBarActivity { 
	protected Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		// initTitle uses the support action bar, so it runs after the content view is set.
		initTitle();
		activity = this;
		((CPApplication)getApplicationContext()).addActivity(this);
	}
	
	@Override  
	public void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onDestroy () {
		((CPApplication)getApplicationContext()).removeActivity(this);
		// The activity is removed from the application's list before the framework tears it down.
		super.onDestroy();
	}
	
	/**
	 * The tag is passed along with the request so requests can be grouped by it in RequestManager.
	 */
	protected void executeRequest(Request<?> request, Object tag) {
		RequestManager.addRequest(request, tag);
	}
	
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};
	}
	
	private void initTitle() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
		View v = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
		// MATCH_PARENT in both directions makes the inflated custom view fill the whole action
		// bar.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);
		actionBar.setCustomView(v);
		ActionBarUtil.setActionBarVisible(this, false);
	}
}
