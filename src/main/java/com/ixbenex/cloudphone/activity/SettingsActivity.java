/*
 * Settings screen with entries for voice settings, password change and a call-center page, plus a
 * switch that stores the "callType" preference and moves the SIP account with it. Checking the
 * switch unregisters the SIP account; unchecking registers it again with the stored VoIP
 * credentials. onCreate must run initView before reading the switch, and setListener only after
 * the saved state is applied, so the first setChecked does not fire the handler. After each toggle
 * the switch is hidden behind a loading animation for 10 seconds, then restored from the
 * preference with the real listener detached and reattached.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.util.ActionBarUtil;

import org.pjsip.pjsua2.utils.SipManager;

/**
 * 设置界面
 */

public class SettingsActivity extends BasicActivity implements View.OnClickListener {
	private ViewGroup layout_voice, layout_modify_pwd, call_center;

	private TextView call_set_tip;
	/**
	 * Holds the real switch handler so the delayed restore can put it back after the no-op
	 * listener.
	 */
	private CompoundButton.OnCheckedChangeListener listener;
	private SwitchButton switchButton;
	/**
	 * Only ever set to true, so the check in the delayed restore passes after any toggle.
	 */
	private boolean switched = false;
	private ImageView spaceshipImage;
	
    /**
     * Default -1 has every bit set, so when no permission string is stored, (-1 & 2) != 0 and the
     * call-center entry is shown.
     */
    int call_mask = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the custom action bar before the content view is inflated.
		initActionBar();
		setContentView(R.layout.activity_settings);
		initView();
		
		layout_voice.setOnClickListener(this);
		layout_modify_pwd.setOnClickListener(this);
		call_center.setOnClickListener(this);
		
		// 开关显示保存的状态，再接上监听
		boolean callType = PreferencesManager.getInstance(this).getBoolean("cloudphone", "callType", false);
		switchButton.setChecked(callType);
		// The tip row is shown only while callType is true.
		call_set_tip.setVisibility(callType ? View.VISIBLE : View.GONE);
		setListener();
	}

	private void initView() {
		layout_voice = (ViewGroup) findViewById(R.id.voice_set_layout);
		layout_modify_pwd = (ViewGroup) findViewById(R.id.modify_pswd_layout);
		call_center = (ViewGroup) findViewById(R.id.set_call_center);

		// A non-numeric stored value makes Integer.parseInt throw NumberFormatException here.
		String mask = PreferencesManager.getInstance(this).getLoginInfo("callmanner_permission", "");
        if(!TextUtils.isEmpty(mask)){
            call_mask = Integer.parseInt(mask);
        }
        // bit 2 of the permission mask enables the call center entry
        if ((call_mask & 2) != 0) {
            call_center.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_under_callset).setVisibility(View.VISIBLE);
        } else {
            call_center.setVisibility(View.GONE);
            findViewById(R.id.divider_under_callset).setVisibility(View.GONE);
        }
		
		switchButton = (SwitchButton) findViewById(R.id.sb_default);
		call_set_tip = (TextView) findViewById(R.id.call_set_tip);
		call_set_tip.setVisibility(View.GONE);
		spaceshipImage = (ImageView) findViewById(R.id.switchbtn_loading);
	}
	
	
	
	private void setListener() {
		layout_voice.setOnClickListener(this);
		layout_modify_pwd.setOnClickListener(this);
		
		// The handler is also stored in the listener field so the delayed restore can reattach it.
		switchButton.setOnCheckedChangeListener(listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Swaps the switch for the animated loading image and disables the switch, so it
				// cannot be toggled again during the 10-second wait.
				switchButton.setVisibility(View.GONE);
				spaceshipImage.setVisibility(View.VISIBLE);
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(SettingsActivity.this,
						R.anim.loading_animation);
				spaceshipImage.startAnimation(hyperspaceJumpAnimation);
				switchButton.setEnabled(false);
				switchButton.setFocusable(false);
				switched = true;
				// The preference is written before the SIP call, so the restore step later reads
				// the value chosen here.
				PreferencesManager.getInstance(CPApplication.applicationContext).putBoolean("cloudphone", "callType", isChecked);
				if (isChecked) {
					call_set_tip.setVisibility(View.VISIBLE);
					SipManager.getInstance(CPApplication.applicationContext).unRegisterAccount();
				} else {
					
					call_set_tip.setVisibility(View.GONE);
					
					String voip_account = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("voipaccounts","");
					String voip_password = PreferencesManager.getInstance(CPApplication.applicationContext).getLoginInfo("voippassword","");
					// Registration is skipped when no VoIP account is stored; an empty password is
					// still passed through.
					if(!TextUtils.isEmpty(voip_account)){
						SipManager.getInstance(CPApplication.applicationContext).registerAccount(voip_account, voip_password);
					}
									
				}
				// Posted on the switch view, so it runs on the UI thread 10000 ms (10 seconds)
				// after the toggle.
				switchButton.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (switched) {
							switchButton.setVisibility(View.VISIBLE);
							spaceshipImage.clearAnimation();
							spaceshipImage.setVisibility(View.GONE);
							// detach the real listener so restoring the state does not trigger it
							switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									
								}
							});
							switchButton.setEnabled(true);
							switchButton.setFocusable(true);
							// The switch state is rebuilt from the stored preference rather than
							// from the handler's isChecked argument.
							boolean isChecked = PreferencesManager.getInstance(CPApplication.applicationContext).getBoolean(
									"cloudphone", "callType", false);
							switchButton.setChecked(isChecked);
							if (isChecked) {
								
								call_set_tip.setVisibility(View.VISIBLE);
							} else {
								
								call_set_tip.setVisibility(View.GONE);
							}
							// Reattaching only after setChecked keeps the restore from writing the
							// preference and calling the SIP manager again.
							switchButton.setOnCheckedChangeListener(listener);
						}
					}
				}, 10000);
			}
		});
	}

	/**
	 * Fills the action bar with a custom view holding a back item that finishes the screen and a
	 * "settings" title.
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
		android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		actionBarView.setLayoutParams(params);
		actionBar.setCustomView(actionBarView);

		ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains(getString(R.string.menu_settings), -1);
		ActionBarUtil.ActionBarContains backContains = new ActionBarUtil.ActionBarContains(getString(R.string.back), R.drawable.icon_back_bg);
		backContains.setListener(new ActionBarUtil.ClickListener() {

			@Override
			public void clickActionBarItem() {
				finish();
			}
		});
		ActionBarUtil.setActionBar(this, backContains, title, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.voice_set_layout:
			startActivity(new Intent(this, VoiceSettingsActivity.class));
			break;
			
		case R.id.set_call_center:
			startActivity(new Intent(this, CallCenteSetActivity.class));
			break;
			
		case R.id.modify_pswd_layout:
			Intent i = new Intent(this, PasswordActivity.class);
			// The password screen opens with NEW_TASK and CLEAR_TOP and is told via
			// IS_FROM_LOGIN=false that it was not opened from login.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("IS_FROM_LOGIN", false);
			startActivity(i);
			break;
		
		default:
			break;
		}
	}

}
