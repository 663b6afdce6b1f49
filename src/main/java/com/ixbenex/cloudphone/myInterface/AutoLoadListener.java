/*
 * A scroll listener that runs its callback each time scrolling stops with the list's last row on
 * screen. onScroll does nothing, so no load happens while the list is still moving.
 */
package com.ixbenex.cloudphone.myInterface;

import android.widget.AbsListView;

/** 事件监听: 列表滚动停在底部时自动加载下一页 **/
public class AutoLoadListener implements AbsListView.OnScrollListener {

	/**
	 * Called when the list stops scrolling with its last item visible.
	 */
	public interface AutoLoadCallBack {
		void execute();
	}

	private AutoLoadCallBack mCallBack;

	public AutoLoadListener(AutoLoadCallBack callBack) {
		this.mCallBack = callBack;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state counts. A fling past the end fires once it stops, and each later
		// stop at the end fires again, so the callback must tolerate repeat calls.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			mCallBack.execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
