/*
 * Full-screen pager that shows a list of PicInfo pictures and lets the user delete the current
 * one. The list and the start index come from the "picData" and "msgId" extras; when no picData is
 * given, the "data_pic" list is used, starting at 0. Delete removes the visible picture, posts the
 * shortened list asynchronously through HandlerManager, and closes the screen.
 */
package com.ixbenex.cloudphone.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.teldaria.handmessage.HandlerManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.SwitchPicAdapter;
import com.ixbenex.cloudphone.model.PicInfo;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.view.MyViewPager;

import java.util.ArrayList;

/**
 * 图片预览界面
 * 
 */
public class PreviewPicActivity extends BasicActivity {
	/**viewPager控件，用于分页图片的展示*/
	private MyViewPager mViewPager;
	/**图片集合*/
	private ArrayList<PicInfo> picData;
	/**图片展示适配器*/
	private SwitchPicAdapter adapter;
	/**初始显示的页*/
	private int currentPosition = 0;
	/**
	 * Taken from the "msgId" extra; it is used as the starting page index, not as an id, and
	 * defaults to 0.
	 */
	private int msgId;
	private String TAG = "SwitchPicActivity1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switchpic1);
		initView();

		if (getIntent().hasExtra("picData")) {
			picData = getIntent().getParcelableArrayListExtra("picData");
		}
		if (getIntent().hasExtra("msgId")) {
			msgId = getIntent().getIntExtra("msgId" ,0);
		}
		// A non-empty "picData" list takes priority; "data_pic" is only read when picData is null
		// or empty, and then opens on the first page.
		if (picData!=null&&picData.size()>0) {
			currentPosition = msgId;
		}else if (getIntent().hasExtra("data_pic")) {
			picData = getIntent().getParcelableArrayListExtra("data_pic");
			currentPosition = 0;
		}
		// The adapter shares picData, so the delete action changes what it shows.
		adapter = new SwitchPicAdapter(this, picData);
		mViewPager.setAdapter(adapter);
		// For example, msgId 2 opens on the third picture.
		mViewPager.setCurrentItem(currentPosition);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mViewPager = (MyViewPager) findViewById(R.id.view_pager);
		// 初始化actionBar
		ActionBar actionBar = getSupportActionBar();
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom,null);
		ActionBar.LayoutParams actionBarLayoutParams = new ActionBar.LayoutParams(
				-1, -1);
		actionBarView.setLayoutParams(actionBarLayoutParams);
		actionBar.setCustomView(actionBarView);
		actionBar
				.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ActionBarUtil.ActionBarContains actionBarContainsBack = new ActionBarUtil.ActionBarContains(
				"返回", R.drawable.icon_back_bg);
		actionBarContainsBack.setListener(new ActionBarUtil.ClickListener() {

			@Override
			public void clickActionBarItem() {
				finish();
			}
		});
        ActionBarUtil.ActionBarContains actionBarContainsEnd = new ActionBarUtil.ActionBarContains(
                "删除", -1);
        actionBarContainsEnd.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
            	// Removes the entry at the visible page index; deleting page 1 of three pictures
            	// leaves two.
            	picData.remove(mViewPager.getCurrentItem());
            	adapter.notifyDataSetChanged();
            	// Posts the remaining list under message id 41 so listeners registered with
            	// HandlerManager receive it, then leaves the viewer.
            	HandlerManager.getInstance().notifyAsync(41, picData);
            	finish();
            }
        });
        ActionBarUtil.ActionBarContains actionBarContainsMid = new ActionBarUtil.ActionBarContains(
                getString(R.string.imageDetail), -1);
        // Back, title and delete fill the left, middle and right slots.
        ActionBarUtil.setActionBar(this, actionBarContainsBack,
                actionBarContainsMid, actionBarContainsEnd);
    }

	private void removePage(int position) {
		if (position == mViewPager.getCurrentItem()) {
			if (position == picData.size() - 1) {
				mViewPager.setCurrentItem(position - 1);
			} else if (position == 0) {
				mViewPager.setCurrentItem(1);
			}
		}
		picData.remove(position);
		adapter.notifyDataSetChanged();
	}
}
