package com.jalrero.gallavio.engine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalrero.gallavio.GallavioInterface;
import com.teldaria.handmessage.AsyncResult;
import com.teldaria.handmessage.HandlerManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that processes the sync notifications GallavioDemo reposts, on a dedicated
 * HandlerThread. It keeps the overall sync state in a volatile int, and progress for each active
 * source in a map keyed by source name. It forwards item insert, update and delete to listeners
 * keyed by the same name, and rebroadcasts higher-level events (source start and end, logout,
 * error) through HandlerManager. The maps are written on the handler thread and read by callers on
 * other threads, so access is synchronized on the engine. Call init before getInstance and
 * addHandler before syncing; dispos undoes both registrations.
 */
public class SyncEngine {

	public static final int SYNC_STATE                   = 0x000000D3;
	public static final int SYNC_COUNT                   = 0x000000D4;
	public static final int SYNC_INDEX                   = 0x000000D5;
	public static final int SYNC_INSERT                  = 0x00000137;
	public static final int SYNC_UPDATE                  = 0x00000138;
	public static final int SYNC_DELETE                  = 0x00000139;

	public static final int SYNC_ENTERPRISE_START        = 0x000000E1;
	public static final int SYNC_ENTERPRISE_END          = 0x000000E0;
	public static final int SYNC_DEPARTMENT_START        = 0x000000DB;
	public static final int SYNC_DEPARTMENT_END          = 0x000000DC;
	public static final int SYNC_USER_START              = 0x000000DD;
	public static final int SYNC_USER_END                = 0x000000DE;
	public static final int SYNC_USER_CHANGE             = 0x000000DF;

	public static final int SYNC_LOGOUT                 = 0x000000E4;
	public static final int SYNC_ERROR                = 0x000000DA;

	public static final int SYNC_NOT_COMPLETE               = 0x000000E3; //sync end but not all action are completed, source count not equal 0
	private static final String TAG = "SyncEngine";
	/**
	 * One listener per source name; item messages for sources without a listener are dropped.
	 */
	private HashMap<String, SyncSourceListener> listeners = new HashMap<String, SyncSourceListener>();
	/**
	 * Holds a source only from its SYNC_SOURCE_BEGIN notification until its SYNC_SOURCE_END
	 * notification.
	 */
	private HashMap<String, SyncSource> syncSources = new HashMap<String, SyncSource>();
	private static SyncEngine sInstance;
	private Context mContext;
	private MyHandler myHandler;
	/**
	 * Volatile because the handler thread writes it while other threads read it, some without the
	 * lock. It starts at SYNC_READY (-1).
	 */
	private volatile int currentSyncState = -1;
	private static final int SYNC_READY               = -1;

	/**
	 * Only the first call creates the instance; later contexts are ignored. The check is not
	 * synchronized.
	 */
	public static void init(Context context)
	{
		if(sInstance == null)
			sInstance = new SyncEngine(context);
	}

	/**
	 * MyHandler runs on the looper of the new thread, so handleMessage never blocks the thread
	 * that posted the notification. SyncManager is initialised with the same context.
	 */
	protected SyncEngine(Context context) {
		mContext = context;
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();// 创建一个新的线程
		myHandler = new MyHandler(thread.getLooper());
		SyncManager.init(mContext);
	}

	public static SyncEngine getInstance()
	{
		// Null until init has been called.
		return sInstance;
	}

	public void addHandler()
	{
		// Registers for exactly the six codes GallavioDemo posts; removeHandler must mirror this
		// list.
		HandlerManager.getInstance().registerHandler(myHandler, SYNC_STATE, null);
		HandlerManager.getInstance().registerHandler(myHandler, SYNC_COUNT, null);
		HandlerManager.getInstance().registerHandler(myHandler, SYNC_INDEX, null);
		HandlerManager.getInstance().registerHandler(myHandler, SYNC_INSERT, null);
		HandlerManager.getInstance().registerHandler(myHandler, SYNC_UPDATE, null);
		HandlerManager.getInstance().registerHandler(myHandler, SYNC_DELETE, null);
	}

	public void removeHandler()
	{
		HandlerManager.getInstance().unRegisterHandler(myHandler, SYNC_STATE);
		HandlerManager.getInstance().unRegisterHandler(myHandler, SYNC_COUNT);
		HandlerManager.getInstance().unRegisterHandler(myHandler, SYNC_INDEX);
		HandlerManager.getInstance().unRegisterHandler(myHandler, SYNC_INSERT);
		HandlerManager.getInstance().unRegisterHandler(myHandler, SYNC_UPDATE);
		HandlerManager.getInstance().unRegisterHandler(myHandler, SYNC_DELETE);
	}

	/**
	 * A second listener for the same source replaces the first.
	 */
	public synchronized void addSyncItemListener(String source, SyncSourceListener listener)
	{
		if(listeners !=null)
			listeners.put(source, listener);
	}

	private synchronized SyncSourceListener getSyncItemListener(String source)
	{
		return listeners.get(source);
	}

	public synchronized void clearSyncItemListener()
	{

		if(listeners != null)
			listeners.clear();
	}

	/**
	 * Does not reset currentSyncState; call resetSyncState as well to return to the ready state.
	 */
	public synchronized void dispos()
	{
		clearSyncItemListener();
		removeHandler();
		syncSources.clear();
	}

	public void resetSyncState()
	{
		currentSyncState = SYNC_READY;
	}

	public boolean isInitState()
	{
		return (currentSyncState == SYNC_READY);
	}

	/**
	 * BEGIN gives true and ERROR gives false. END gives false unless the source is still in the
	 * map with a state other than SYNC_SOURCE_END. Any other state, including SYNC_READY, gives
	 * true. For example, after END, a "sync_user" source still stored with state BEGIN reports
	 * true.
	 */
	public synchronized boolean isRuning(String source)
	{
		boolean currentState = true;
		if(currentSyncState == GallavioInterface.SYNC_BEGIN)
			currentState = true;
		else if(currentSyncState == GallavioInterface.SYNC_ERROR)
			currentState = false;
		else if(currentSyncState == GallavioInterface.SYNC_END)
		{
			if(syncSources != null && !syncSources.isEmpty() && syncSources.get(source) != null)
			{
				SyncSource syncSource = syncSources.get(source);
				if(syncSource.getSourceState() == GallavioInterface.SYNC_SOURCE_END) 
				{
					Log.d(TAG, "[SOURCE]--------------------------->>>false");
					currentState = false;
				}
			}
			else
				currentState = false;
		}
		return currentState;
	}
	/**
	 * Unlike isRuning, every state other than BEGIN or ERROR checks the map. After resetSyncState
	 * with an empty map this returns false, where isRuning returns true.
	 */
	public synchronized boolean isRuningForUI(final String source)
	{
		boolean currentState = true;
		if(currentSyncState == GallavioInterface.SYNC_BEGIN)
			currentState = true;
		else if(currentSyncState == GallavioInterface.SYNC_ERROR)
			currentState = false;
		else 
			if(syncSources != null && !syncSources.isEmpty() && syncSources.get(source) != null)
			{
				SyncSource syncSource = syncSources.get(source);
				if(syncSource.getSourceState() == GallavioInterface.SYNC_SOURCE_END) 
				{
					Log.d(TAG, "[SOURCE]--------------------------->>>false");

					currentState = false;
				}
			}
			else
				currentState = false;
		return currentState;
	}

	/**
	 * Gives 0 before the source's BEGIN arrives or after its END removes it, the same as a real
	 * total of zero.
	 */
	public synchronized int getSourceCount(String source)
	{
		if(syncSources != null && !syncSources.isEmpty() && syncSources.containsKey(source))
		{
			SyncSource syncSource = syncSources.get(source);
			return syncSource.getCotentsCount();
		}
		return 0;
	}

	/**
	 * ItemCount from the latest index notification; 0 when the source is not tracked.
	 */
	public synchronized int getCurrentSourceIndex(String source)
	{
		if(syncSources != null && !syncSources.isEmpty() && syncSources.containsKey(source))
		{
			SyncSource syncSource = syncSources.get(source);
			return syncSource.getCotentsIndex();
		}
		return 0;
	}
	/**
	 * 定义一个Handler接收请求
	 */
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg_) {

			// Every handled code expects the JSON string as the AsyncResult result.
			AsyncResult rawResult = (AsyncResult)msg_.obj;
			String syncStatus = (String)rawResult.result;
			switch (msg_.what) {
			case  SYNC_STATE:
			{
				try {
					JSONObject jsonObj = new JSONObject(syncStatus);
					if(jsonObj.has("NotificationType"))
					{
						// Stored even when the value is not BEGIN, END or ERROR, which then falls
						// into the other-state branches of the query methods.
						int syncState = jsonObj.getInt("NotificationType");
						currentSyncState = syncState;
						if(syncState == GallavioInterface.SYNC_ERROR)
						{
							// A missing Message or ErrorCode throws JSONException, which is caught
							// below, so no error event is posted.
							String message = jsonObj.getString("Message");
							Log.d(TAG, "Sync Error:"+message);
							int code = jsonObj.getInt("ErrorCode");
							// Unauthenticated posts SYNC_LOGOUT with true. Network-unreachable
							// posts SYNC_ERROR with the code. Other codes post SYNC_ERROR unless
							// the message is exactly "Error in begin sync", which is silently
							// skipped.
							if(GallavioInterface.ERROR_CLIENT_UNAUTHENTICATED == code)
							{
								HandlerManager.getInstance().notifyAsync(SYNC_LOGOUT, true);
							}
							else if(GallavioInterface.ERROR_NETWORK_UNREACHABLE == code)
							{
								HandlerManager.getInstance().notifyAsync(SYNC_ERROR, code);
							}
							else 
								if(!TextUtils.equals(message,"Error in begin sync"))
									HandlerManager.getInstance().notifyAsync(SYNC_ERROR, code);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			case  SYNC_COUNT:
			{
				try {
					JSONObject jsonObj = new JSONObject(syncStatus);
					if(jsonObj.has("SourceName"))
					{
						String sourceName = jsonObj.getString("SourceName");
						// Built for every notification but stored only on BEGIN.
						SyncSource source = new SyncSource(sourceName);
						if(jsonObj.has("NotificationType"))
						{
							int type = jsonObj.getInt("NotificationType");
							switch (type) 
							{
							// A repeated BEGIN replaces the entry with a fresh object, resetting
							// its count and index. Start events are posted only for the three
							// named sources, after the lock is released.
							case GallavioInterface.SYNC_SOURCE_BEGIN:
								source.setSourceState(type);
								synchronized (SyncEngine.this) {
									syncSources.put(sourceName, source);
								}
								if(TextUtils.equals(sourceName, GallavioInterface.ENTERPRISES_SOURCE_NAME))
									HandlerManager.getInstance().notifyAsync(SYNC_ENTERPRISE_START, false);
								else if(TextUtils.equals(sourceName, GallavioInterface.DEPARTMENTS_SOURCE_NAME))
									HandlerManager.getInstance().notifyAsync(SYNC_DEPARTMENT_START, false);
								else if(TextUtils.equals(sourceName, GallavioInterface.EMPLOYEES_SOURCE_NAME))
									HandlerManager.getInstance().notifyAsync(SYNC_USER_START, false);
								break;
							case GallavioInterface.SYNC_SOURCE_END:
								boolean removed;
								synchronized (SyncEngine.this) {
									// End events fire only if the source was present, so a
									// duplicate END, or an END without a BEGIN, posts nothing.
									removed = syncSources.remove(sourceName) != null;
								}
								if(removed)
								{
									if(TextUtils.equals(sourceName, GallavioInterface.ENTERPRISES_SOURCE_NAME))
										HandlerManager.getInstance().notifyAsync(SYNC_ENTERPRISE_END, true);
									else if(TextUtils.equals(sourceName, GallavioInterface.DEPARTMENTS_SOURCE_NAME))
										HandlerManager.getInstance().notifyAsync(SYNC_DEPARTMENT_END, true);
									else if(TextUtils.equals(sourceName, GallavioInterface.EMPLOYEES_SOURCE_NAME))
										HandlerManager.getInstance().notifyAsync(SYNC_USER_END, true);
								}
								break;
							case GallavioInterface.SYNC_SOURCE_TOTAL_SERVER_ITEMS:
								// Ignored when the source is not tracked, for example when the
								// total arrives before BEGIN.
								if(jsonObj.has("TotalCount"))
								{
									int count = jsonObj.getInt("TotalCount");
									synchronized (SyncEngine.this) {
										if(syncSources.containsKey(sourceName))
										{
											SyncSource syncSource = syncSources.get(sourceName);
											syncSource.setCotentsCount(count);
										}
									}
								}

								break;

							default:
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			case  SYNC_INDEX:
			{
				try {
					JSONObject jsonObj = new JSONObject(syncStatus);
					if(jsonObj.has("SourceName"))
					{
						String sourceName = jsonObj.getString("SourceName");
						if(jsonObj.has("NotificationType"))
						{
							// NotificationType and ItemCount are applied independently; either may
							// be absent.
							int type = jsonObj.getInt("NotificationType");
							synchronized (SyncEngine.this) {
								if(syncSources.containsKey(sourceName))
								{
									SyncSource syncSource = syncSources.get(sourceName);
									syncSource.setCotentsIndexState(type);
								}
							}
						}
						if(jsonObj.has("ItemCount"))
						{
							// Becomes the value of getCurrentSourceIndex. With TotalCount 200 and
							// ItemCount 40, a caller can show 40 of 200.
							int watermark = jsonObj.getInt("ItemCount");
							synchronized (SyncEngine.this) {
								if(syncSources.containsKey(sourceName))
								{
									SyncSource syncSource = syncSources.get(sourceName);
									syncSource.setCotentsIndex(watermark);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			case  SYNC_INSERT:
			{
				try {
					JSONObject jsonObj = new JSONObject(syncStatus);
					if(jsonObj.has("SourceName"))
					{
						String sourceName = jsonObj.getString("SourceName");
						if(jsonObj.has("content"))
						{
							// Lookup takes the engine lock; with no listener the payload is not
							// parsed further.
							SyncSourceListener listener = getSyncItemListener(sourceName);
							if(listener != null)
							{
								SyncItem item = new SyncItem(sourceName);
								// A missing Key throws JSONException and drops the item. The
								// content is encoded with the platform default charset.
								String itemKey = jsonObj.getString("Key");
								item.setKey(itemKey);
								item.setState('N');
								byte[] syncitem = jsonObj.getString("content").getBytes();
								item.setContent(syncitem);
								listener.addItem(item);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			case  SYNC_UPDATE:
			{
				try {
					JSONObject jsonObj = new JSONObject(syncStatus);
					if(jsonObj.has("SourceName"))
					{
						String sourceName = jsonObj.getString("SourceName");
						if(jsonObj.has("content"))
						{
							SyncSourceListener listener = getSyncItemListener(sourceName);
							if(listener != null)
							{
								SyncItem item = new SyncItem(sourceName);
								String itemKey = jsonObj.getString("Key");
								item.setKey(itemKey);
								// 'U' marks an update, as 'N' marks an insert above.
								item.setState('U');
								byte[] bytes = jsonObj.getString("content").getBytes();
								item.setContent(bytes);
								listener.updateItem(item);
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			case  SYNC_DELETE:
			{
				try {
					JSONObject jsonObj = new JSONObject(syncStatus);
					if(jsonObj.has("SourceName"))
					{
						String sourceName = jsonObj.getString("SourceName");
						// A delete needs only the Key; no content field is read.
						if(jsonObj.has("Key"))
						{
							String key = jsonObj.getString("Key");
							SyncSourceListener listener = getSyncItemListener(sourceName);
							if(listener != null)
							{
								listener.deleteItem(key);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
			// Codes this handler is not registered for are ignored.
			default:
				break;
			}

		}
	}
}
