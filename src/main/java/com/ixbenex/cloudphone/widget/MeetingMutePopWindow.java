/*
 * Offers mute-all, release-all and cancel choices in a popup as wide as the display, shown at the
 * bottom of the parent window. The constructor inflates the layout, sizes the popup, makes it
 * focusable and dismissible by an outside touch, and routes all three buttons to onClick. onClick
 * reports 0 or 1 to the listener set with setOnItemClickListener, and it dismisses the popup after
 * any of the buttons, cancel included.
 */
package com.ixbenex.cloudphone.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ixbenex.cloudphone.R;

public class MeetingMutePopWindow extends PopupWindow implements View.OnClickListener{

	private View conentView;
	public MeetingMutePopWindow(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.meeting_mute_pop, null);
		
		this.setContentView(conentView);
		// 设置宽高
		this.setHeight(LayoutParams.MATCH_PARENT);
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setWidth(w);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// Colour 0 is fully transparent, so only the inflated layout is seen.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体显示时的动画
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		
		conentView.findViewById(R.id.mute_all).setOnClickListener(this);
		conentView.findViewById(R.id.mute_all_release).setOnClickListener(this);
		conentView.findViewById(R.id.mute_cancel).setOnClickListener(this);
	}
	
	private OnItemClickListener mListener;
	public void setOnItemClickListener(OnItemClickListener l) {
		this.mListener = l;
	}

	/**
	 * Works as a toggle: calling it while the popup is showing dismisses it instead.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		} else {
			this.dismiss();
		}
	}
	public interface OnItemClickListener {
		void onSelect(int position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The listener must be set before either mute button is tapped, since it is called without
		// a null check.
		case R.id.mute_all:
			mListener.onSelect(0);
			break;
		case R.id.mute_all_release:
			mListener.onSelect(1);
			break;
		default:
			break;
		}
		this.dismiss();
	}
}
