package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for one item of a row's swipe menu (com.baoyz.swipemenulistview, the app's customised
 * copy, not served). The tag goes onto the item's view, so callers find the view with
 * findViewWithTag on the row.
 */
public class SwipeMenuItem {
	private Context context;
	int width;
	String title;
	int titleSize;
	int titleColor;
	Drawable background;
	Drawable icon;
	Object tag;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(int resId) {
		title = context.getString(resId);
	}

	/** In sp. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setBackground(int resId) {
		background = context.getResources().getDrawable(resId);
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setIcon(int resId) {
		icon = context.getResources().getDrawable(resId);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
