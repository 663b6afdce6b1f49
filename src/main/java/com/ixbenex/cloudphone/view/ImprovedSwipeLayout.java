/*
 * Lets the refresh pull start only when the first visible AbsListView found anywhere inside, not
 * just the direct child, cannot scroll further up.
 */
package com.ixbenex.cloudphone.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * 下拉刷新布局。列表不是直接子View(外面包了一层布局)时，SwipeRefreshLayout
 * 只看那层布局能否上滚，列表滚到中间也会触发刷新；这里改为看里面的列表。
 */
public class ImprovedSwipeLayout extends SwipeRefreshLayout {

	public ImprovedSwipeLayout(Context context) {
		super(context);
	}

	public ImprovedSwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canChildScrollUp() {
		View list = findList(this);
		if (list != null) {
			// Direction -1 asks about scrolling up; true means the list is not at its top, which
			// blocks the pull.
			return ViewCompat.canScrollVertically(list, -1);
		}
		// With no visible list the default check applies.
		return super.canChildScrollUp();
	}

	/**
	 * 找到第一个可见的列表
	 */
	private static View findList(ViewGroup group) {
		// Depth-first in child order; hidden or gone views are skipped together with everything
		// under them.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (child instanceof AbsListView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View list = findList((ViewGroup) child);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}
}
