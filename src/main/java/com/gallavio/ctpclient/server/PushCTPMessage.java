/*
 * Declares one push2ServerMessage overload per command type (IM, NOTICE, Sync and ORDER). Each
 * overload may throw ImException.
 */
package com.gallavio.ctpclient.server;

import com.gallavio.ctp.core.IM;
import com.gallavio.ctp.core.ImException;
import com.gallavio.ctp.core.NOTICE;
import com.gallavio.ctp.core.ORDER;
import com.gallavio.ctp.core.Sync;

public interface PushCTPMessage {

	public void push2ServerMessage(IM imMessage) throws ImException;
	
	public void push2ServerMessage(NOTICE noticeMsg) throws ImException;
	
	public void push2ServerMessage(Sync syncMsg) throws ImException;
	
	public void push2ServerMessage(ORDER orderMsg) throws ImException;
}
