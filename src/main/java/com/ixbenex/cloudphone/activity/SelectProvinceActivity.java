/*
 * Lists the provinces from ProvinceUtils.getProvinces() and returns the tapped one's code and name
 * to the caller with RESULT_OK.
 */
package com.ixbenex.cloudphone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.SelectProvinceAdapter;
import com.ixbenex.cloudphone.model.Province;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.ProvinceUtils;

/**
 * 选择省activity
 * 
 * 
 */
public class SelectProvinceActivity extends BasicActivity {

	private static final String TAG = SelectProvinceActivity.class
			.getSimpleName();

	protected static final int PROVINCE_NAME = 10;

	private ListView select_province_listview;

	private SelectProvinceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is configured before the content view is set.
		initActionBar();
		setContentView(R.layout.select_province);
		init();
	}

	private void init() {
		select_province_listview = (ListView) findViewById(R.id.select_province_listview);

		// The click handler reads the adapter's listProvince by position, so the row order must
		// match that list.
		adapter = new SelectProvinceAdapter(this, ProvinceUtils.getProvinces());
		select_province_listview.setAdapter(adapter);
		select_province_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Province province = adapter.listProvince
								.get(position);
						// A row whose province name is null does nothing and the screen stays
						// open.
						if (province.getProvince() != null) {
							Intent intent = new Intent();
							intent.putExtra("provinceCode",
									province.getProvinceCode());
							intent.putExtra("province", province.getProvince());
							// The caller gets the extras "provinceCode" and "province".
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				});
	}

	private void initActionBar() {
		// 显示ActionBar自定义标题
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View contentActionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_custom, null);
		android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
				android.app.ActionBar.LayoutParams.MATCH_PARENT,
				android.app.ActionBar.LayoutParams.MATCH_PARENT);
		contentActionBarView.setLayoutParams(params);
		actionBar.setCustomView(contentActionBarView);
		ActionBarUtil.ActionBarContains title = new ActionBarUtil.ActionBarContains(
				getString(R.string.select_province), -1);
		ActionBarUtil.ActionBarContains home = new ActionBarUtil.ActionBarContains(
				getString(R.string.back), R.drawable.icon_back_bg);
		home.setListener(new ActionBarUtil.ClickListener() {
			@Override
			public void clickActionBarItem() {
				// Back finishes without setResult, so the caller receives Android's default
				// cancelled result.
				finish();
			}
		});

		ActionBarUtil.setActionBar(this, home, title, null);
	}
}
