package com.jalrero.gallavio.engine;

/**
 * 同步源监听器
 */
public interface SyncSourceListener {
	/**
	 * 同步源增加此item
	 * @param item 增加的Item值
	 */
	public void addItem(SyncItem item);
	
	/**
	 * 同步源更新此item
	 * @param item 更新的Item值
	 */
	public void updateItem(SyncItem item);

	/**
	 * 同步源删除此item
	 * @param itemKey 删除的Item键
	 */
	public void deleteItem(String itemKey);
}
