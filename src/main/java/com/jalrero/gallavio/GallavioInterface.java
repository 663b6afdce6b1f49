/*
 * Callback contract for sync events, together with the numeric codes and source names that
 * SyncEngine compares against the JSON payloads these callbacks deliver.
 */
package com.jalrero.gallavio;

public interface GallavioInterface {

	/**
	 * NotificationType values in per-source payloads (SYNC_COUNT). SyncEngine tracks sources
	 * between BEGIN and END and stores TotalCount.
	 */
	int SYNC_SOURCE_TOTAL_SERVER_ITEMS    =37;
	int SYNC_SOURCE_BEGIN                 =38;
	int SYNC_SOURCE_END                   =39;
	int ITEM_ADDED_BY_SERVER              =49;
	int ITEM_DELETED_BY_SERVER            =50;
	int ITEM_UPDATED_BY_SERVER            =51;

	/**
	 * NotificationType values in status payloads (SYNC_STATE). SyncEngine keeps the received value
	 * as its current sync state.
	 */
	int SYNC_BEGIN          =1;
	int SYNC_END            =2;
	int SYNC_ERROR          =3;

	/**
	 * ErrorCode values. SyncEngine turns unauthenticated into a logout event and
	 * network-unreachable into an error event.
	 */
	int ERROR_NONE                        =0;
	int ERROR_CLIENT_UNAUTHENTICATED      =401;
	int ERROR_NETWORK_UNREACHABLE         =2050;
	int ERROR_UNKNOWN                     =6230;

	/**
	 * SourceName strings that choose which start and end events SyncEngine posts.
	 */
	public static final String LOGIN_SOURCE_NAME ="config";
	public static final String EMPLOYEES_SOURCE_NAME ="sync_user";
	public static final String DEPARTMENTS_SOURCE_NAME ="sync_department";
	public static final String ENTERPRISES_SOURCE_NAME ="sync_company";

	void syncItemNotification(String content);

	void syncSourceNotification(String content);

	void syncStatusNotification(String content);

	void itemDidInserted(String json);

	void itemDidModified(String json);

	void itemDidRemoved(String json);
}
