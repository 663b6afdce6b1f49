/*
 * Carries a list of HistoryImMsgBean items together with an integer code, read and written through
 * plain accessors.
 */
package com.ixbenex.cloudphone.model;

import java.util.List;

/**
 * 获取即时通讯历史消息记录列表的Bean
 *
 *
 */
public class HistoryImMsgBeans {

	private List<HistoryImMsgBean> _list;
	private int _code;

	public List<HistoryImMsgBean> getlist(){return _list;}
	public void setlist(List<HistoryImMsgBean> b){_list=b;}

	public int getcode(){return _code;}
	public void setcode(int n){_code=n;}

}
