/*
 * Callback with no arguments that asks the implementer to load more data.
 */
package com.ixbenex.cloudphone.myInterface;

/** 事件监听: 底部下拉获取更多历史数据 **/
public interface OnBottomRefreshLoadingListener {
	public void onLoadMore();
}
