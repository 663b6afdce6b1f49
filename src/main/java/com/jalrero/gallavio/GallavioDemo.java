package com.jalrero.gallavio;

import com.jalrero.gallavio.engine.SyncEngine;
import com.teldaria.handmessage.HandlerManager;

/**
 * Relays native sync callbacks to HandlerManager under the codes SyncEngine registers for; each
 * argument is a JSON string that SyncEngine parses.
 */
public class GallavioDemo implements GallavioInterface{

	@Override
	public void itemDidInserted(String source) {

		// Despite its name, source carries the whole JSON payload, not only a source name.
		HandlerManager.getInstance().notifyAsync(SyncEngine.SYNC_INSERT, source);
	}

	@Override
	public void itemDidModified(String source) {

		HandlerManager.getInstance().notifyAsync(SyncEngine.SYNC_UPDATE, source);
	}

	@Override
	public void itemDidRemoved(String source) {

		HandlerManager.getInstance().notifyAsync(SyncEngine.SYNC_DELETE, source);
	}

	@Override
	public void syncStatusNotification(String content)
	{
		HandlerManager.getInstance().notifyAsync(SyncEngine.SYNC_STATE, content);
	}
	@Override
	public void syncSourceNotification(String content)
	{
		HandlerManager.getInstance().notifyAsync(SyncEngine.SYNC_COUNT, content);
	}
	@Override
	public void syncItemNotification(String content)
	{
		HandlerManager.getInstance().notifyAsync(SyncEngine.SYNC_INDEX, content);
	}
}
