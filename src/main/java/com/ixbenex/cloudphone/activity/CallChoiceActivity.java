/*
 * Shows call options for the number passed in the "finalNumber" extra. The switch button is
 * labelled from the "outbound" flag in "callcentersetting". The free-call button is shown only
 * when the number matches CallManager.SHORT_NUMBER_PATTERN. Each call button sends the number,
 * with an "@@@true" or "@@@false" suffix, plus mode 0, 1 or 2 to CallManager.qykjNormalOrSipCall,
 * then the activity finishes.
 */
package com.ixbenex.cloudphone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.dialpad.CallManager;

import java.util.regex.Matcher;

public class CallChoiceActivity extends Activity implements View.OnClickListener {
	private Button free_call_btn;
	private Button switch_call_btn;
	/**
	 * Set in onCreate from the short-number match; it decides which suffix the switch and normal
	 * call buttons use.
	 */
	private boolean isExtNumber = false;
	private String number;
	private boolean isOutBound = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_choice);
		switch_call_btn = (Button) findViewById(R.id.switch_call_btn);
		free_call_btn = (Button) findViewById(R.id.free_call_btn);
		findViewById(R.id.normal_call_btn).setOnClickListener(this);
		findViewById(R.id.cacel_btn).setOnClickListener(this);
		isOutBound = PreferencesManager.getInstance(this).getBoolean("callcentersetting", "outbound", true);
		if (isOutBound) {
			switch_call_btn.setText(R.string.call_center_out_boung);
		} else {
			switch_call_btn.setText(R.string.call_center_call_back);
		}
		free_call_btn.setOnClickListener(this);
		switch_call_btn.setOnClickListener(this);
		// 判断号码是短号还是长号
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("finalNumber")) {
			number = intent.getStringExtra("finalNumber");
		}
		// matches() needs the whole number to fit the pattern; a partial match counts as a long
		// number.
		Matcher matcher = CallManager.SHORT_NUMBER_PATTERN.matcher(number);
		if (matcher.matches()) {
			isExtNumber = true;
			free_call_btn.setVisibility(View.VISIBLE);
		} else {
			free_call_btn.setVisibility(View.GONE);
			isExtNumber = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free_call_btn:
			// Mode 0 always uses "@@@false"; the button is only visible for short numbers.
			CallManager.qykjNormalOrSipCall(CallChoiceActivity.this, number + "@@@false", 0);
			this.finish();
			break;
		case R.id.switch_call_btn:
			// Short numbers get "@@@false", others "@@@true"; for example a non-matching number on
			// the normal button is sent as number + "@@@true" with mode 2.
			if(isExtNumber){
				CallManager.qykjNormalOrSipCall(CallChoiceActivity.this, number + "@@@false", 1);
			}else{
				CallManager.qykjNormalOrSipCall(CallChoiceActivity.this, number + "@@@true", 1);
			}
			this.finish();
			break;
		case R.id.normal_call_btn:
			if(isExtNumber){
				CallManager.qykjNormalOrSipCall(CallChoiceActivity.this, number + "@@@false", 2);
			}else{
				CallManager.qykjNormalOrSipCall(CallChoiceActivity.this, number + "@@@true", 2);
			}
			this.finish();
			break;
		case R.id.cacel_btn:
			this.finish();
			break;
		default:
			break;
		}
	}
}
