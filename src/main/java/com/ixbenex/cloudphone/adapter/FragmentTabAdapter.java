/*
 * Runs the home screen's bottom tab bar. A tap reaches onClick, which highlights the tab through
 * setBottomBarState, shows one of five content containers through showCurrentFragment and
 * findAndShow, and passes the tab's tag to HomeActivity.resetTabFragment. Positions 0 to 4 tie
 * each bar child to its icon pair and its container, so the bar's children must stay in that
 * order. checkPermission hides tabs whose feature bit is clear and picks the starting tab.
 * isdialpad lets repeat taps on the call-log tab alternate its icon and the dial pad.
 */
package com.ixbenex.cloudphone.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.log.Logger;
import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.fragment.IMFragment;
import com.ixbenex.cloudphone.util.ActionBarUtil;

public class FragmentTabAdapter implements OnClickListener {
	private static final String TAG = FragmentTabAdapter.class
			.getSimpleName();
	private LinearLayout bottomBar;
	private FragmentActivity fragmentActivity;
	private TextView tv_calllog,tv_contact,tv_more,tv_meeting,tv_Im;
	/**
	 * onClick passes View.GONE to showDialPad when this is true and View.VISIBLE when it is false,
	 * then flips it; the other tabs reset it to false.
	 */
	public boolean isdialpad = true;
	
	private ViewGroup layout_meeting,home_msg;
	
	/**
	 * It is set before setBottomBarState checks the range, so it can hold an index the bar
	 * rejected.
	 */
	private int selectIndex;
	public int getSelectIndex() {
		return selectIndex;
	}

	public FragmentTabAdapter(FragmentActivity activity, LinearLayout rgs) {
		this.bottomBar = rgs;
		this.fragmentActivity = activity;
		activity.getSupportFragmentManager();

		initView(rgs);
	}
	
	private void initView(LinearLayout rgs){
		tv_calllog = (TextView) rgs.findViewById(R.id.btn_callLog);
		tv_contact = (TextView) rgs.findViewById(R.id.btn_contacts);
		tv_Im = (TextView) rgs.findViewById(R.id.btn_msg);
		tv_more = (TextView) rgs.findViewById(R.id.btn_more);
		tv_meeting = (TextView) rgs.findViewById(R.id.btn_meeting);
		layout_meeting = (ViewGroup)rgs.findViewById(R.id.home_meet);
		home_msg = (ViewGroup)rgs.findViewById(R.id.home_msg);
		tv_calllog.setOnClickListener(this);
		tv_contact.setOnClickListener(this);
		rgs.findViewById(R.id.home_msg).setOnClickListener(this);
		rgs.findViewById(R.id.home_more).setOnClickListener(this);
		tv_meeting.setOnClickListener(this);
	}
	
	/**
	 * Starts at the bar's child count and loses one for each of the call-log, IM and meeting tabs
	 * that checkPermission hides; mask 4 on five children leaves 3.
	 */
	private int tabCount = 0;
	// function_mask bits: 2 call log, 1 contacts, 4 IM, 8 meeting
	public void checkPermission(int function_mask){
		tabCount = bottomBar.getChildCount();
		boolean isFirstTab = false;
		if(  ( function_mask & 2 ) != 0 ){
			tv_calllog.setVisibility(View.VISIBLE);
			setBottomBarState(0, true);
			showCurrentFragment(0);
			isFirstTab = true;
		}
		else {
			isFirstTab = false;
			tv_calllog.setVisibility(View.GONE);
			tabCount --;
		}
		if( !isFirstTab ){
			if( ( function_mask & 1 ) != 0){
				showCurrentFragment(1);
			}
			else{
				showCurrentFragment(5);
			}
			if( isFirstTab ){
				setBottomBarState(0, true);
			}
			else {
				setBottomBarState(1, true);
			}
		}
		// The flag is true from here on, so bits 4 and 8 only show or hide their tabs and adjust
		// tabCount, leaving the selection made above.
		isFirstTab = true;
		if( ( function_mask & 4 ) != 0){
			home_msg.setVisibility(LinearLayout.VISIBLE);
			if( !isFirstTab ){
				setBottomBarState(2, true);
				showCurrentFragment(2);
			}
			isFirstTab = true;
		}else{
			home_msg.setVisibility(LinearLayout.GONE);
			tabCount --;
		}
		if( ( function_mask & 8 ) != 0){
			layout_meeting.setVisibility(LinearLayout.VISIBLE);
			if( !isFirstTab ){
				setBottomBarState(3, true);
				showCurrentFragment(3);
			}
		}else{
			layout_meeting.setVisibility(LinearLayout.GONE);
			tabCount --;
		}
	}

	/**
	 * Looks up all five containers on each call, so the activity layout must hold every one. It
	 * leaves exactly one visible, and an unknown tag changes nothing.
	 */
	private void findAndShow(String tag) {
		ViewGroup vp1 = (ViewGroup) fragmentActivity.findViewById(R.id.content1);
		ViewGroup vp2 = (ViewGroup) fragmentActivity.findViewById(R.id.content2);
		ViewGroup vp3 = (ViewGroup) fragmentActivity.findViewById(R.id.content3);
		ViewGroup vp4 = (ViewGroup) fragmentActivity.findViewById(R.id.content4);
		ViewGroup vp5 = (ViewGroup) fragmentActivity.findViewById(R.id.content5);
		if ("CALL_LOG".equals(tag)) {
			vp1.setVisibility(View.VISIBLE);
			vp2.setVisibility(View.GONE);
			vp3.setVisibility(View.GONE);
			vp4.setVisibility(View.GONE);
			vp5.setVisibility(View.GONE);
		} else if ("CONTACTS".equals(tag) || "PERSON".equals(tag)) {
			vp1.setVisibility(View.GONE);
			vp2.setVisibility(View.VISIBLE);
			vp3.setVisibility(View.GONE);
			vp4.setVisibility(View.GONE);
			vp5.setVisibility(View.GONE);
		} else if ("IM".equals(tag)) {
			vp1.setVisibility(View.GONE);
			vp2.setVisibility(View.GONE);
			vp3.setVisibility(View.VISIBLE);
			vp4.setVisibility(View.GONE);
			vp5.setVisibility(View.GONE);
		} else if ("MEETING".equals(tag)) {
			vp1.setVisibility(View.GONE);
			vp2.setVisibility(View.GONE);
			vp3.setVisibility(View.GONE);
			vp4.setVisibility(View.VISIBLE);
			vp5.setVisibility(View.GONE);
		} else if ("V_APP".equals(tag)) {
			vp1.setVisibility(View.GONE);
			vp2.setVisibility(View.GONE);
			vp3.setVisibility(View.GONE);
			vp4.setVisibility(View.GONE);
			vp5.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置切换 底部Tab图标、文件颜色
	 * @param index 	当前切换到到第几个TAB
	 * @param useIcon	此TAB是否使用选中态图标或颜色
	 */
	@SuppressWarnings("deprecation")
	public void setBottomBarState(int index, boolean useIcon) {
		selectIndex = index;
		// Only an index above the child count is rejected. An index equal to it matches no child,
		// so every tab gets the !useIcon look.
		if (index > bottomBar.getChildCount()) {
			Logger.error(TAG, "out of array in bottomBar");
		} else {
			TextView tx;
			for (int i = 0; i < bottomBar.getChildCount(); i++) {
				View vv = bottomBar.getChildAt(i);
				// A child is either the TextView itself or a container, such as home_msg, whose
				// first child is the TextView.
				if(vv instanceof TextView){
					tx = (TextView) bottomBar.getChildAt(i);
				}else{
					tx = (TextView) ( ( ViewGroup )bottomBar.getChildAt(i) ).getChildAt(0);
				}
				// With useIcon true, only the chosen tab gets the selected flag and focus icon.
				// With false this is inverted, and every other tab is highlighted.
				if ( i == index ) {
					tx.setSelected(useIcon);
					tx.setCompoundDrawablesWithIntrinsicBounds(null, fragmentActivity.getResources().getDrawable(
							getDrawableTopResourceId(i, useIcon)), null, null);
				} else {
					tx.setSelected(!useIcon);
					tx.setCompoundDrawablesWithIntrinsicBounds(null, fragmentActivity.getResources().getDrawable(
							getDrawableTopResourceId(i, !useIcon)), null, null);
				}
				tx.setCompoundDrawablePadding(7);
				
			}
		}
	}

	/**
	 * Child position i always takes icon pair i. Position 0 when selected gives dialpad_click, and
	 * positions above 4 log an error and return -1.
	 */
	private int getDrawableTopResourceId(int index, boolean useIcon) {
		int res_top_icon = -1;
		switch (index) {
		case 0:// callLog
			if (useIcon) {
				res_top_icon = R.drawable.dialpad_click;
			} else {
				res_top_icon = R.drawable.calllogs_tab_icon;
			}
			break;
		case 1:// contact
			if (useIcon) {
				res_top_icon = R.drawable.contacts_focus;
			} else {
				res_top_icon = R.drawable.contacts_normal;
			}
			break;
		case 2:// msg
			if (useIcon) {
				res_top_icon = R.drawable.message_focus;
			} else {
				res_top_icon = R.drawable.message_normal;
			}
			break;
		case 3://meet
			if (useIcon) {
				res_top_icon = R.drawable.fragment_meeting_focus_icon;
			} else {
				res_top_icon = R.drawable.fragment_meeting_normal_icon;
			}
			break;
		case 4://v_app
			if (useIcon) {
				res_top_icon = R.drawable.vapp_cocus;
			} else {
				res_top_icon = R.drawable.vapp_default;
			}
			break;
		default:
			Logger.error(TAG, "out of array in bottomBar");
			break;
		} 
		return res_top_icon;
	}
	
	/**
	 * Changes only the call-log icon and isdialpad, not the dial pad. True gives call_focus and
	 * clears the flag; false gives dialpad_click and sets it, matching onClick's pairs.
	 */
	public void setCallLogTabClick(boolean show){
		if(show){
			tv_calllog.setCompoundDrawablesWithIntrinsicBounds(null, fragmentActivity.getResources().getDrawable(
					R.drawable.call_focus), null, null);
			isdialpad = false;
		}else{
			tv_calllog.setCompoundDrawablesWithIntrinsicBounds(null, fragmentActivity.getResources().getDrawable(
					R.drawable.dialpad_click), null, null);
			isdialpad = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//联系人
		case R.id.btn_contacts:
			setBottomBarState(1, true);
			isdialpad = false;
			showCurrentFragment(1);
			((HomeActivity) fragmentActivity).resetTabFragment("CONTACTS");
			break;
		//消息
		case R.id.home_msg:
			setBottomBarState(2, true);
			isdialpad = false;
			showCurrentFragment(2);
			((HomeActivity) fragmentActivity).resetTabFragment("IM");
			break;
		//电话本
		case R.id.btn_callLog:
			// This paints dialpad_click for index 0, which the branch below then overwrites.
			// Trace: isdialpad starts true, so the first tap shows call_focus, passes GONE and
			// stores false; the next tap passes VISIBLE and stores true. Returning from another
			// tab finds false, so that tap passes VISIBLE.
			setBottomBarState(0, true);
			showCurrentFragment(0);
			if(isdialpad){
				tv_calllog.setCompoundDrawablesWithIntrinsicBounds(null, fragmentActivity.getResources().getDrawable(
						R.drawable.call_focus), null, null);
				isdialpad = false;
				((HomeActivity) fragmentActivity).showDialPad(View.GONE);
			}else{
				tv_calllog.setCompoundDrawablesWithIntrinsicBounds(null, fragmentActivity.getResources().getDrawable(
						R.drawable.dialpad_click), null, null);
				isdialpad = true;
				((HomeActivity) fragmentActivity).showDialPad(View.VISIBLE);
			}
			((HomeActivity) fragmentActivity).resetTabFragment("CALL_LOG");
			break;
			
		case R.id.btn_meeting:
			setBottomBarState(3, true);
			isdialpad = false;
			showCurrentFragment(3);
			((HomeActivity) fragmentActivity).resetTabFragment("MEETING");
			break;
	    //更多
		case R.id.home_more:
			setBottomBarState(4, true);
			isdialpad = false;
			showCurrentFragment(4);
			((HomeActivity) fragmentActivity).resetTabFragment("V_APP");
			break;
		}
	}
	
	/**
	 * 切换tab
	 * 
	 * @param checkedId 0 call log, 1 contacts, 2 IM, 3 meeting, 4 v-app, 5 person
	 */
	public void showCurrentFragment(int checkedId) {
		// Reset on every call, even for ids outside 0 to 5, which otherwise do nothing.
		IMFragment.SWIPE_STATE = 0;
		switch (checkedId) {
		case 0:
			findAndShow("CALL_LOG");
			ActionBarUtil.setActionBarVisible((ActionBarActivity) fragmentActivity, false);
			break;
		case 1:
			findAndShow("CONTACTS");
			ActionBarUtil.setActionBarVisible((ActionBarActivity) fragmentActivity, false);
			break;
		case 2:
			findAndShow("IM");
			ActionBarUtil.setActionBarVisible((ActionBarActivity) fragmentActivity, false);
			break;
		case 3:
			findAndShow("MEETING");
			ActionBarUtil.setActionBarVisible((ActionBarActivity) fragmentActivity, false);
			break;
		case 4:
			findAndShow("V_APP");
			// Opening the v-app pane clears the isvapp_newmsg flag under the cloudphone
			// preferences.
			PreferencesManager.getInstance(CPApplication.applicationContext).putBoolean("cloudphone", "isvapp_newmsg", false);
			ActionBarUtil.setActionBarVisible((ActionBarActivity) fragmentActivity, false);
			break;
		// No bar tab leads here. checkPermission uses it when bits 1 and 2 are both clear, and it
		// shows content2 just as contacts does.
		case 5:
			findAndShow("PERSON");
			ActionBarUtil.setActionBarVisible((ActionBarActivity) fragmentActivity, false);
			break;
		}
	}
}
