/*
 * Lets the user set message notifications: a master receive switch, sound on or off, vibration on
 * or off, and one of four notification sounds, stored as isreceive_msg, isVoice, isShake and
 * voice_type in the cloudphone preferences. onCreate applies stored values after initView has
 * wired the views and listeners, treating a missing key as on, or as sound 0. Switch listeners
 * write each change immediately and show or hide dependent views. The sound row opens a popup list
 * whose choice is saved by index and played at once.
 */
package com.ixbenex.cloudphone.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.PopVoicesAdater;
import com.ixbenex.cloudphone.audio.AudioManager;
import com.ixbenex.cloudphone.util.ActionBarUtil;

import java.util.ArrayList;

/**
 * 声音提示
 */
public class VoiceSettingsActivity extends BasicActivity implements View.OnClickListener{
	
	/**
	 * voicetypeSet is the sound-choice row, visible only while sound is on; layoutSettings is the
	 * block visible only while receiving is on.
	 */
	private ViewGroup voicetypeSet;
	private SwitchButton voiceSwitch, shakeSwitch,noDistubSwitch;
	private TextView selectVoiceName;
	private LinearLayout layoutSettings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice);
		initTitle();
		// initView must run first because it creates the views and listeners the next steps use;
		// setting a switch that changes state fires its listener, which writes the value back.
		initView();
		
		//如果是第一次进，就接收消息通知
		if(!PreferencesManager.getInstance(this).getSharePreference("cloudphone").contains("isreceive_msg")){
			layoutSettings.setVisibility(View.VISIBLE);
			noDistubSwitch.setChecked(true);
			setVoiceSettings();
		}else{
			boolean isreceive = PreferencesManager.getInstance(this).getSharePreference("cloudphone").getBoolean("isreceive_msg", false);
			noDistubSwitch.setChecked(isreceive);
			if(isreceive){
				layoutSettings.setVisibility(View.VISIBLE);
			}else{
				layoutSettings.setVisibility(View.GONE);
				// With receiving off the sound-choice row is hidden as well, though
				// setVoiceSettings below makes it visible again when isVoice is on.
				voicetypeSet.setVisibility(View.GONE);
			}
			setVoiceSettings();
		}
		
	}
	/**
	 * Applies the sound, vibration and sound-type preferences; missing keys default to on, on and
	 * sound 0, and only voice_type is written back when missing.
	 */
	private void setVoiceSettings(){
		//初始化声音设置
		if(!PreferencesManager.getInstance(this).getSharePreference("cloudphone").contains("isVoice")){
			voiceSwitch.setChecked(true);
			voicetypeSet.setVisibility(View.VISIBLE);
		}else{
			boolean isOn = PreferencesManager.getInstance(this).getBoolean("cloudphone", "isVoice", true);
			voiceSwitch.setChecked(isOn);
			if(isOn){
				voicetypeSet.setVisibility(View.VISIBLE);
			}else{
				voicetypeSet.setVisibility(View.GONE);
			}
		}
		//初始化震动
		if(!PreferencesManager.getInstance(this).getSharePreference("cloudphone").contains("isShake")){
			shakeSwitch.setChecked(true);
		}else{
			shakeSwitch.setChecked(PreferencesManager.getInstance(this).getBoolean("cloudphone", "isShake", true));
		}
		//初始化语音提示设置
		
		if(!PreferencesManager.getInstance(this).getSharePreference("cloudphone").contains("voice_type")){
			selectVoiceName.setText(getString(R.string.voice_zero));
			PreferencesManager.getInstance(this).putInt("cloudphone", "voice_type", 0);
		}else{
			selectVoiceName.setText(getVoiceName());
		}
	}
	private void initTitle() {
		// 自定义标题，去掉logo
		ActionBar actionBar = getSupportActionBar();
		// Shows only the custom view, so the default title and logo are hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// 设置自定义的Actionbar
		View view = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		actionBar.setCustomView(view);
		ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains(getString(R.string.voice), -1);
		ActionBarUtil.ActionBarContains back = new ActionBarUtil.ActionBarContains(this.getString(R.string.more_back), R.drawable.icon_back_bg);
		back.setListener(new ActionBarUtil.ClickListener() {
			
			@Override
			public void clickActionBarItem() {
				finish();
			}
		});
		// Installs the back and title items; tapping back closes this screen.
		ActionBarUtil.setActionBar(this, back, title, null);
	}
	
	private void initView() {
		voicetypeSet = (ViewGroup)findViewById(R.id.voicetype_set);
		voiceSwitch = (SwitchButton)findViewById(R.id.voice_switch);
		shakeSwitch = (SwitchButton)findViewById(R.id.shake_switch);
		selectVoiceName = (TextView)findViewById(R.id.tv_voice_type);
		noDistubSwitch = (SwitchButton)findViewById(R.id.no_distub_switch);
		layoutSettings = (LinearLayout)findViewById(R.id.layout_settings);
		// The order of these four strings defines the index saved as voice_type, so reordering
		// them changes what stored values mean.
		voices.add(getString(R.string.voice_zero));
		voices.add(getString(R.string.voice_one));
		voices.add(getString(R.string.voice_two));
		voices.add(getString(R.string.voice_three));
		adater = new PopVoicesAdater(this, voices);
		LayoutInflater layoutInflater=getLayoutInflater();  
		View contentView=layoutInflater.inflate(R.layout.poplayout,null);   //这里引用弹出自定义的布局view
		listview = (ListView) contentView.findViewById(R.id.lv_voice);
	    tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		listview.setAdapter(adater);
		// Full-screen and focusable so it receives input while shown; the cancel text and list
		// taps dismiss it.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		
		voicetypeSet.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesManager.getInstance(VoiceSettingsActivity.this).putBoolean("cloudphone", "isVoice", isChecked);
				if(isChecked){
					voicetypeSet.setVisibility(View.VISIBLE);
				}else{
					voicetypeSet.setVisibility(View.GONE);
				}
			}
		});
		shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesManager.getInstance(VoiceSettingsActivity.this).putBoolean("cloudphone", "isShake", isChecked);
			}
		});
		
		noDistubSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferencesManager.getInstance(VoiceSettingsActivity.this).putBoolean("cloudphone", "isreceive_msg", isChecked);
				if(isChecked){
					layoutSettings.setVisibility(View.VISIBLE);
				}else{
					layoutSettings.setVisibility(View.GONE);
				}
			}
		});
	    
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("fdsfdsf", "  listview.setOnItemClickListener");
				selectVoiceName.setText(voices.get(position));
				// The tapped position is saved before the sound plays and the popup closes.
				PreferencesManager.getInstance(VoiceSettingsActivity.this).putInt("cloudphone", "voice_type",position);
				popupWindow.dismiss();
				//立即播放该声音
				AudioManager.getIntence().notificationPlay(false);
			}
		});
	}
	private PopVoicesAdater adater;
	private PopupWindow popupWindow;
	private ListView listview;
	private ArrayList<String> voices = new ArrayList<String>();
	private TextView tvCancel;
	private String getVoiceName(){
		// Maps the stored index back to a label; -1 for an absent key or any out-of-range value
		// falls back to the first sound, so a stored 7 gives voices.get(0).
		int position = PreferencesManager.getInstance(this).getInt("cloudphone", "voice_type", -1);
		if(position<voices.size() && position>=0){
			return voices.get(position);
		}else{
			return voices.get(0);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voicetype_set:
			// Opens the sound list anchored at the bottom centre of the window; the row view only
			// supplies the window to attach to.
			popupWindow.showAtLocation(findViewById(R.id.voicetype_set), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		    popupWindow.setTouchable(true);
			break;
		case R.id.tv_cancel:
			popupWindow.dismiss();
			break;

		default:
			break;
		}
	}

}
