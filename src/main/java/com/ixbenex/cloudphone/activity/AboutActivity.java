/*
 * Shows the about screen: a version label, an action bar with back and upgrade-check items, and a
 * tappable service number that places a call through CallManager. login_account is read from the
 * "login_info" preferences in onCreate and kept current by a change listener that is registered
 * there and removed in onDestroy. The upgrade check asks the server only when a connected network
 * exists. A parsed version with code 1 opens UpgradeActivity with that account; any other outcome
 * shows a toast.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.dialpad.CallManager;
import com.ixbenex.cloudphone.im.model.Version;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.server.ChechUpgrade;
import com.ixbenex.cloudphone.sync.LoginParser;
import com.ixbenex.cloudphone.util.ActionBarUtil;

import org.json.JSONObject;

public class AboutActivity extends BasicActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

	public static final String TAG = AboutActivity.class.getSimpleName();
	
	/**
	 * Service number label; this activity is its click listener, so a tap ends up in onClick and
	 * dials.
	 */
	private TextView service_number;
	
	/**
	 * Cached account from the "login_info" preferences, sent with the upgrade request and passed
	 * on to UpgradeActivity; onSharedPreferenceChanged keeps it current.
	 */
	private String login_account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		login_account = PreferencesManager.getInstance(this).getLoginInfo("login_account", "");
		// Registered here and unregistered in onDestroy, so updates reach login_account only while
		// the activity exists.
		PreferencesManager.getInstance(this).getSharePreference("login_info").registerOnSharedPreferenceChangeListener(this);
		
		TextView versionTxt = (TextView) findViewById(R.id.about_version);
		service_number = (TextView) findViewById(R.id.service_num);
		// The version shown is a literal string formatted into the about_version resource, not
		// read from the package.
		versionTxt.setText(String.format(getString(R.string.about_version), "V1.7.0"));
		initActionBar();
		// This is the only view using this activity as its click listener, which is why onClick
		// never checks the view id.
		service_number.setOnClickListener(this);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// DISPLAY_SHOW_CUSTOM makes the action bar show only the custom view set below, which
		// ActionBarUtil then fills with the back, title and check items.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
		android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
				android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.MATCH_PARENT);
		actionBarView.setLayoutParams(params);
		actionBar.setCustomView(actionBarView);
		ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains(getString(R.string.menu_about), -1);
		ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(getString(R.string.back), R.drawable.icon_back_bg);
		home.setListener(new ActionBarUtil.ClickListener() {
			@Override
			public void clickActionBarItem() {
				finish();
			}
		});
		// 检查更新
		ActionBarUtil.ActionBarContains check = new ActionBarUtil.ActionBarContains(getString(R.string.check_upgrade), -1);
		check.setListener(new ActionBarUtil.ClickListener() {
			@Override
			public void clickActionBarItem() {
				// isConn becomes true only when an active network exists and reports connected;
				// with no active network getActiveNetworkInfo returns null and the net_error toast
				// is shown.
				ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo network = conn.getActiveNetworkInfo();
				boolean isConn = false;
				if (network != null && network.isConnected()) {
					isConn = true;
				}
				if (isConn) {
					// onError and onFailed are empty, so a failed request gives the user no
					// feedback.
					new ChechUpgrade(AboutActivity.this).httpUpgrade(login_account, 
							"1", new INetJSONObjectCallback() {

						@Override
						public void onError(VolleyError error) {

						}

						@Override
						public void onComplete(JSONObject result) {
							// Only a non-null version whose code is 1 opens the upgrade screen; a
							// null parse or any other code reaches showDialog(null) and shows the
							// newlly_tip toast.
							Version verion = LoginParser.parserVsersion(result);
							if(verion != null && 1 == verion.getCode()){
								showDialog(verion);
							} else {
								showDialog(null);
							}
						}

						@Override
						public void onFailed() {
							
						}

					});
				} else {
					Toast.makeText(AboutActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		ActionBarUtil.setActionBar(this, home, title, check);
		
	}

	/**
	 * A null argument only shows a toast; otherwise it starts UpgradeActivity with extras "from",
	 * "mobile" (the cached account) and "data" (the version's mobile version).
	 */
	private void showDialog(Version verion) {

		if(verion == null){
			Toast.makeText(this, R.string.newlly_tip, Toast.LENGTH_SHORT).show();
		}else{
			Intent i = new Intent(this, UpgradeActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("from", "userCheck");
			i.putExtra("mobile", login_account);
			i.putExtra("data", verion.getMobileVersion());
			startActivity(i);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Runs for every key change in "login_info", not just login_account; a removed key yields
		// "".
		login_account = sharedPreferences.getString("login_account", "");
	}
	
	
	@Override
	protected void onDestroy() {
		PreferencesManager.getInstance(this).getSharePreference("login_info").unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Builds a dial target for the service line with an empty department, personId -1 and
		// source "phone", then hands it to CallManager.dial.
		CallManager.DialReceiver receiver = new CallManager.DialReceiver();
		receiver.setInputNumber("4000000000");
		receiver.setName(getString(R.string.gov_tel_name));
		receiver.setFrom("phone");
		receiver.setDeptName("");
		receiver.setPersonId(-1);
		CallManager.dial(this, receiver);
	}
}
