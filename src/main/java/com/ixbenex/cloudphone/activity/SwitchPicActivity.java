/*
 * Shows a swipeable pager of pictures passed in the intent and opens it on the picture the user
 * tapped. A "picData" list is searched for the entry whose id equals "msgId" to choose the first
 * page; if that list is missing or empty, a "data_pic" list is used from position 0. The action
 * bar is replaced with a back item and a title.
 */
package com.ixbenex.cloudphone.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.adapter.SwitchPicAdapter;
import com.ixbenex.cloudphone.model.PicInfo;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.view.MyViewPager;

import java.util.ArrayList;

/**
 * 图片浏览
 *
 */
public class SwitchPicActivity extends BasicActivity {

    /**
     * Index of the page shown first; it stays 0 when no id matches.
     */
    private int currentPosition = 0;
    private MyViewPager mViewPager;
    private SwitchPicAdapter adapter;
    private ArrayList<PicInfo> picData;//消息列表中的图片列表
    /**
     * Compared against PicInfo.getId() to find the starting page.
     */
    private String msgId;//当前点击图片所在消息的对应图片的id
    private String TAG = "SwitchPicActivity1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switchpic1);
        // Must run before the adapter is set, because it assigns mViewPager.
        initView();
        if (getIntent().hasExtra("picData")) {
            picData = getIntent().getParcelableArrayListExtra("picData");
        }
        if (getIntent().hasExtra("msgId")) {
            msgId = getIntent().getStringExtra("msgId");
        }
        if (picData != null && picData.size() > 0) {
            if (!TextUtils.isEmpty(msgId)) {
                // The loop does not stop at a match, so the last matching entry wins: with ids [a,
                // b, a] and msgId "a", the pager starts at index 2.
                for (int i = 0; i < picData.size(); i++) {//找到初次显示位置
                    if (picData.get(i).getId().equals(msgId)) {
                        currentPosition = i;
                        Log.e(TAG, "currentPosition=" + currentPosition);
                    }
                }
            }
        } else {
            // Fallback source used only when "picData" is missing or empty; the search by msgId is
            // skipped here.
            if (getIntent().hasExtra("data_pic")) {
                picData = getIntent().getParcelableArrayListExtra("data_pic");
                currentPosition = 0;
            }
        }
        adapter = new SwitchPicAdapter(this, picData);
        mViewPager.setAdapter(adapter);
        // Applied after setAdapter so the pager already has pages to move to.
        mViewPager.setCurrentItem(currentPosition);
    }

    private void initView() {
        mViewPager = (MyViewPager) findViewById(R.id.view_pager);

        ActionBar mActionBar = getSupportActionBar();
        // The inflated custom view is sized to fill the action bar and shown in place of the
        // default title layout.
        View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        mCustomView.setLayoutParams(layout);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        //返回按钮和标题按钮设置
        ActionBarUtil.ActionBarContains acTitle1 = new ActionBarUtil.ActionBarContains(getString(R.string.back), R.drawable.icon_back_bg);
        // The back item only finishes this activity.
        acTitle1.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                SwitchPicActivity.this.finish();
            }
        });
        ActionBarUtil.ActionBarContains acTitle2 = new ActionBarUtil.ActionBarContains(getString(R.string.imageDetail), -1);
        ActionBarUtil.setActionBar(this, acTitle1, acTitle2, null);
    }
}
