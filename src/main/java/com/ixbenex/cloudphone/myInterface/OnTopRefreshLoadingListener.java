/*
 * Two callbacks with no arguments: one to refresh, one to reset the view.
 */
package com.ixbenex.cloudphone.myInterface;

/** 事件监听:顶部下拉获取新消息 **/
public interface OnTopRefreshLoadingListener {
	public void onRefresh();
	public void onResetView();
}
