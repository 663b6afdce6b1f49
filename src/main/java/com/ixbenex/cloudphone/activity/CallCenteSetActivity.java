/*
 * Settings screen with one switch that picks between two call-centre modes, stored as the
 * "outbound" and "callback" flags in the "callcentersetting" preferences. The switch shows the
 * inverse of "outbound": checked means outbound is false. Each toggle rewrites both flags so they
 * stay opposite. CallChoiceActivity reads the same "outbound" flag with the same default of true.
 */
package com.ixbenex.cloudphone.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.util.ActionBarUtil;

public class CallCenteSetActivity extends BasicActivity{
	private static final String TAG="call_center_set";
	private RelativeLayout callSetLayout;
	private SwitchButton callsetButton;
	private TextView textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_center_set);
		initTitle();
		initView();
	}
	
	private void initTitle() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBarView.setLayoutParams(params);
		actionBar.setCustomView(actionBarView);
		ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(getString(R.string.more_back), R.drawable.icon_back_bg);
		ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains(getString(R.string.call_center_out_boung), -1);
		home.setListener(new ActionBarUtil.ClickListener() {
			@Override
			public void clickActionBarItem() {
				finish();
			}
		});
		ActionBarUtil.setActionBar(this, home, title, null);
	}
	
	private void initView() {
		callSetLayout=(RelativeLayout) findViewById(R.id.call_set_layout);
		callsetButton=(SwitchButton) findViewById(R.id.call_set_switch);
		// A missing flag defaults to true, so on first launch the switch is unchecked; nothing is
		// written until the user toggles it.
		if (PreferencesManager.getInstance(this).getBoolean("callcentersetting", "outbound", true)) {
			callsetButton.setChecked(false);
		}else {
			callsetButton.setChecked(true);
		}
		// The listener is attached after the initial setChecked, so setting the starting state
		// does not write preferences.
		callsetButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Example: turning the switch on calls setPrefernces(false), storing
				// outbound=false and callback=true.
				if (isChecked) {
					setPrefernces(false);
				}else {
					setPrefernces(true);
				}
			}
		});
		textView=(TextView) findViewById(R.id.action_content_detail);
		// Both hint strings are wrapped in one gray font tag with a blank line between them, and
		// Html.fromHtml turns that into styled text.
		Spanned call_cack=Html.fromHtml("<font color=gray>"+getString(R.string.call_center_call_hint)+"<br/><br/>"+ getString(R.string.call_center_out_hint)+"</font>");
		textView.setText(call_cack);
	}
	

	// outbound 与 callback 总是互斥保存
	private void setPrefernces(boolean outvalue){
		// These are two separate writes, one per key; callback is always stored as the negation of
		// outvalue.
		PreferencesManager.getInstance(this).putBoolean("callcentersetting", "outbound", outvalue);
		PreferencesManager.getInstance(this).putBoolean("callcentersetting", "callback", !outvalue);
	}

	
}
