/*
 * Lets the user choose between a meeting room entry and a history entry in a drop-down popup, with
 * a marker view showing the current choice. The constructor inflates the layout, sizes the popup
 * to half the display width plus 50 pixels, and computes a horizontal offset. It also marks the
 * entry given by index and wires both entries. A click on either entry moves the marker, reports 0
 * or 1 to the listener and dismisses the popup. showPopupWindow toggles the popup below an anchor
 * view.
 */
package com.ixbenex.cloudphone.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.ixbenex.cloudphone.R;

public class MeetingPopWindow extends PopupWindow{

	private View conentView;
	private int xoff;
	public MeetingPopWindow(final Activity context, int index) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.meeting_pop, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(conentView);
		// 设置宽度
		this.setWidth(w/2+50);
		// w/2 - (w/4 + 25) uses integer division. For example, w = 1080 gives a width of 590 and
		// an xoff of 540 - 295 = 245, passed to showAsDropDown as the shift from the anchor.
		xoff=w / 2-(w / 4 + 25);
		// 设置高度
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体显示时的动画
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		
		FrameLayout room = (FrameLayout) conentView.findViewById(R.id.meeting_pop_room);
		FrameLayout history = (FrameLayout) conentView.findViewById(R.id.meeting_pop_history);
		meeting_pop_select_0 = conentView.findViewById(R.id.meeting_pop_select_0);
		meeting_pop_select_1 = conentView.findViewById(R.id.meeting_pop_select_1);
		// An index other than 0 or 1 marks neither entry, leaving both markers as the layout
		// defines them.
		if (index == 0) {
			meeting_pop_select_0.setVisibility(View.VISIBLE);
		} else if (index == 1){
			meeting_pop_select_1.setVisibility(View.VISIBLE);
		}
		room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener must be set before either entry is tapped, since it is called
				// without a null check.
				mListener.onSelect(0);
				meeting_pop_select_0.setVisibility(View.VISIBLE);
				meeting_pop_select_1.setVisibility(View.INVISIBLE);
				dismiss();
			}
		});
		
		history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meeting_pop_select_0.setVisibility(View.INVISIBLE);
				meeting_pop_select_1.setVisibility(View.VISIBLE);
				
				mListener.onSelect(1);
				dismiss();
			}
		});
	}
	/**
	 * The two selection markers; each click makes one visible and the other invisible.
	 */
	private View meeting_pop_select_0;
	private View meeting_pop_select_1;
	private OnItemClickListener mListener;
	public void setOnItemClickListener(OnItemClickListener l) {
		this.mListener = l;
	}

	/**
	 * Works as a toggle: calling it while the popup is showing dismisses it instead.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent, xoff, 0);
		} else {
			this.dismiss();
		}
	}

	public interface OnItemClickListener {
		void onSelect(int position);
	}
}
