package com.ixbenex.cloudphone.model;

/**
 * 即时通讯历史消息, the element type of HistoryImMsgBeans.getlist. Nothing reads or fills its
 * content.
 */
public class HistoryImMsgBean {
}
