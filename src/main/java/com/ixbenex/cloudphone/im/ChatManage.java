/*
 * Sends read receipts for incoming messages, at most once per key for the life of the process.
 * Each call checks the given key/value map against a shared static list of keys already handled,
 * records the new keys and sends only those through IMRequestManager.sendReceipt. When the request
 * completes, the passed entity is marked as replied and a database update setting reply status 1
 * for each sent key is queued on Utilities.dbQueue. Keys are recorded before the request goes out
 * and stay recorded whether it completes or fails, so later calls skip them either way.
 */
package com.ixbenex.cloudphone.im;

import android.util.Log;

import com.android.volley.VolleyError;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.model.ChatMsgEntity;
import com.ixbenex.cloudphone.net.base.INetJSONObjectCallback;
import com.ixbenex.cloudphone.net.im.IMRequestManager;
import com.ixbenex.cloudphone.sqlite.IMTransaction;
import com.ixbenex.cloudphone.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ChatManage {
	private static final String TAG = ChatManage.class.getSimpleName();
	
	/**
	 * Keys that already had a receipt requested, shared by every call; entries are only ever added
	 * here, never removed.
	 */
	static ArrayList<String> replyMessageList = new ArrayList<String>();

	public static void sendMessageReply(final ChatMsgEntity msgEntity,
			String sendUser, String toUser, String groupid, String cnumber,
			HashMap<String, String> linkedList)

	{
		final HashMap<String, String> unReadMsgList = new HashMap<String, String>();
		Iterator iter = linkedList.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();

			// contains is a linear scan of the shared list, so its cost grows with every key ever
			// handled.
			if (!replyMessageList.contains(key)) {
				replyMessageList.add((String) key);
				unReadMsgList.put((String) key, (String) val);
			}
		}
		// If every key was already handled, no request is sent and the entity is left unchanged.
		if (!unReadMsgList.isEmpty()) {
			IMRequestManager.sendReceipt(toUser, groupid, cnumber,
					unReadMsgList, new INetJSONObjectCallback() {

						@Override
						public void onComplete(JSONObject result) {
							 Log.d(TAG, "回执:" + result);
							
							msgEntity.setIsReply(1);
							// The database writes run on the dbQueue, not on the network callback
							// thread; they use the filtered map, so only keys sent in this request
							// are updated.
							Utilities.dbQueue.postRunnable(new Runnable() {

								@Override
								public void run() {
									 Iterator iter = unReadMsgList.entrySet().iterator();
									    while (iter.hasNext()) {
									        Map.Entry entry = (Map.Entry) iter.next();
									        String key = (String) entry.getKey();
									        String value = (String) entry.getValue();
									        IMTransaction.updateReplyStatus(CPApplication.applicationContext,key, 1);
									    }
									
								}
								
							});
							
						}

						@Override
						public void onError(VolleyError error) {

						}

						@Override
						public void onFailed() {

						}

					});

		}

	}

}
