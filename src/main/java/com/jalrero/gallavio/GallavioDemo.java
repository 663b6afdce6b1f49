/*
 * Receives callbacks through GallavioInterface and reposts each payload string asynchronously
 * through HandlerManager under a SyncEngine message code. SyncEngine registers its handler for
 * these codes, so the JSON is parsed on SyncEngine's own thread rather than on the caller's.
 */
package com.jalrero.gallavio;

import com.jalrero.gallavio.engine.SyncEngine;
import com.teldaria.handmessage.HandlerManager;

public class GallavioDemo implements GallavioInterface{

	@Override
	public void itemDidInserted(String json) {

		// Inserted, modified and removed items map to SYNC_INSERT, SYNC_UPDATE and SYNC_DELETE.
		HandlerManager.getInstance().notifyAsync(SyncEngine.SYNC_INSERT, json);
	}

	@Override
	public void itemDidModified(String json) {

		HandlerManager.getInstance().notifyAsync(SyncEngine.SYNC_UPDATE, json);
	}

	@Override
	public void itemDidRemoved(String json) {

		HandlerManager.getInstance().notifyAsync(SyncEngine.SYNC_DELETE, json);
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
