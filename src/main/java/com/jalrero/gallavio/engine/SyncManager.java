/*
 * Runs named sync jobs one at a time on a private background thread. Callers queue source names
 * under the SyncManager monitor and post POLL_SYNC. Each message syncs only the queue's head
 * through GallavioJNI.sync, waits for the engine and then drops that name, so the head stays
 * visible to isExist while it runs. getInstance returns null until init has run.
 */
package com.jalrero.gallavio.engine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jalrero.gallavio.GallavioJNI;

import java.util.ArrayList;

public class SyncManager {
	private static final String TAG = "SyncManager";

	private ArrayList<String> mSsyncQueue;
	private SyncHandler mHandler;

	private static SyncManager sInstance = null;
	private Context mContext;
	private static final int POLL_SYNC = 1;

	private SyncManager(Context context) {
		mContext = context;
		mSsyncQueue = new ArrayList<String>();

		// Every message runs in order on this one thread, so a long wait for one name holds back
		// all later names.
		HandlerThread ht = new HandlerThread(TAG);
		ht.start();
		mHandler = new SyncHandler(ht.getLooper());
	}

	public static void init(Context context) {
		if (sInstance == null) {
			// Only the first call builds the instance; contexts passed to later calls are ignored.
			sInstance = new SyncManager(context);
		}
	}

	public static SyncManager getInstance() {
		return sInstance;
	}

	class SyncHandler extends Handler {
		public SyncHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case POLL_SYNC:
				String SourceName;
				// Only the queue reads are locked, so callers of sync and syncAll are not blocked
				// while the sync call below runs.
				synchronized (SyncManager.this) {
					SourceName = mSsyncQueue.isEmpty() ? null : mSsyncQueue.get(0);
				}
				if (SourceName != null) {
					Log.d(TAG, "[SOURCE] " + SourceName + "...is....sync start...");
					SyncEngine.getInstance().resetSyncState();
					int result = GallavioJNI.sync(SourceName);
					// A non-zero result drops the name, so that later names do not wait behind it
					// (syncAll posts no message for a name still queued).
					if (result != 0) {
						Log.d(TAG, SourceName + "...is....sync failed return...");
						synchronized (SyncManager.this) {
							mSsyncQueue.remove(0);
						}
						return;
					}
					// Wait until the engine reports this source has finished
					while (SyncEngine.getInstance().isRuning(SourceName))
						;
					synchronized (SyncManager.this) {
						mSsyncQueue.remove(0);
					}
					Log.d(TAG, "[SOURCE] " + SourceName + "...is....sync over...");
				}
				break;
			default:
				break;
			}
		}
	}

	public synchronized boolean isExist(String SourceName) {
		if (mSsyncQueue == null || mSsyncQueue.size() == 0) {
			return false;
		}
		for (String name : mSsyncQueue) {
			if (TextUtils.equals(SourceName, name)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void syncAll() {
		if (!isExist("sync_company")) {
			mSsyncQueue.add("sync_company");
			// One message goes out per added name: after syncAll on an empty queue, three messages
			// sync sync_company, sync_department and sync_user in that order.
			mHandler.sendEmptyMessage(1);
		}
		if (!isExist("sync_department")) {
			mSsyncQueue.add("sync_department");
			mHandler.sendEmptyMessage(1);
		}
		if (!isExist("sync_user")) {
			mSsyncQueue.add("sync_user");
			mHandler.sendEmptyMessage(1);
		}
	}

	public synchronized void sync(String SourceName) {
		if (!isExist(SourceName)) {
			mSsyncQueue.add(SourceName);
		}
		// Posts even when the name is already queued; the extra message then syncs whatever name
		// is at the head, or does nothing on an empty queue.
		mHandler.sendEmptyMessage(1);
	}
}
