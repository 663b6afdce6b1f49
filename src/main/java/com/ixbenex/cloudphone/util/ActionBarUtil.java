package com.ixbenex.cloudphone.util;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;

/**
 * 自定义actionbar: fills the three slots (left, centre, right) of the custom view inflated from
 * R.layout.actionbar_custom that the activity has set on its action bar.
 */
public class ActionBarUtil {

	public interface ClickListener {
		void clickActionBarItem();
	}

	/**
	 * One slot's text, icon (a drawable id, or -1 for none) and click listener. A click reaches
	 * the listener only while the item is clickable; setClickable takes effect at once, also on
	 * an item already shown. A new title shows at the next setActionBar.
	 */
	public static class ActionBarContains {
		private String title;
		private int icon;
		private ClickListener listener;
		private boolean clickable = true;

		public ActionBarContains(String title, int icon) {
			this.title = title;
			this.icon = icon;
		}

		public void setListener(ClickListener listener) {
			this.listener = listener;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setClickable(boolean clickable) {
			this.clickable = clickable;
		}
	}

	/**
	 * Shows the three items; a null item hides its slot. May be called again to change them.
	 */
	public static void setActionBar(ActionBarActivity activity, ActionBarContains left,
			ActionBarContains center, ActionBarContains right) {
		View bar = activity.getSupportActionBar().getCustomView();
		setItem(bar.findViewById(R.id.actionbar_left), (ImageView) bar.findViewById(R.id.actionbar_left_icon),
				(TextView) bar.findViewById(R.id.actionbar_left_text), left);
		setItem(bar.findViewById(R.id.actionbar_center), (ImageView) bar.findViewById(R.id.actionbar_center_icon),
				(TextView) bar.findViewById(R.id.actionbar_center_text), center);
		setItem(bar.findViewById(R.id.actionbar_right), (ImageView) bar.findViewById(R.id.actionbar_right_icon),
				(TextView) bar.findViewById(R.id.actionbar_right_text), right);
	}

	public static void setActionBarVisible(ActionBarActivity activity, boolean visible) {
		ActionBar actionBar = activity.getSupportActionBar();
		if (visible) {
			actionBar.show();
		} else {
			actionBar.hide();
		}
	}

	private static void setItem(View slot, ImageView iconView, TextView textView, final ActionBarContains item) {
		if (item == null) {
			slot.setVisibility(View.GONE);
			slot.setOnClickListener(null);
			return;
		}
		slot.setVisibility(View.VISIBLE);
		if (item.icon != -1) {
			iconView.setImageResource(item.icon);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
		textView.setText(item.title);
		slot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.clickable && item.listener != null) {
					item.listener.clickActionBarItem();
				}
			}
		});
	}
}
