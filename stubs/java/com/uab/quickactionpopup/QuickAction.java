package com.uab.quickactionpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the quick-action popup (com.uab.quickactionpopup, not served): a PopupWindow with a
 * row of action titles, shown above the anchor view (below it when there is no room). A tap calls
 * the listener with the item's position and action id, then closes the popup.
 */
public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	private LinearLayout track;
	private PopupWindow window;
	private int itemCount;
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.HORIZONTAL);
		track.setBackgroundColor(0xEE333333);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addActionItem(final ActionItem item) {
		final int pos = itemCount++;
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		TextView title = new TextView(context);
		title.setText(item.title);
		title.setTextColor(Color.WHITE);
		title.setPadding(padding, padding, padding, padding);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, item.actionId);
				}
				window.dismiss();
			}
		});
		track.addView(title);
	}

	public void clearAllActionItems() {
		track.removeAllViews();
		itemCount = 0;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		track.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int x = location[0] + (anchor.getWidth() - track.getMeasuredWidth()) / 2;
		int y = location[1] - track.getMeasuredHeight();
		if (y < 0) {
			y = location[1] + anchor.getHeight();
		}
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
