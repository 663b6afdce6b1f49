/*
 * Holds one process-wide instance that initializes the sync engine once, binds the CloudCtpServer
 * Android service and registers enterprise, department and user sync sources. init must run before
 * getInstance returns anything but null, and each init call replaces the static context that the
 * instance uses. Binding is asynchronous: startCTPServer only requests the bind, and imService
 * stays null until onServiceConnected receives the binder, configures the service and starts it.
 * The stop, reconnect and online calls act only while imService is set, and stopping clears it so
 * that a later start binds again.
 */
package com.gallavio.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.jalrero.gallavio.engine.SyncEngine;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.im.CloudCtpServer;
import com.ixbenex.cloudphone.source.pim.depart.DepartSyncSource;
import com.ixbenex.cloudphone.source.pim.enterprise.EnterpriseSyncSource;
import com.ixbenex.cloudphone.source.pim.user.UserSyncSource;

/**
 * 应用初始化
 */
public class AppInitializer {

	private static final String TAG_LOG = "AppInitializer";

	private static AppInitializer instance = null;

	private static Context context;
	private CloudCtpServer imService; // socket监听服务
	
	private AppInitializer(Context _context){
		context = _context;
	}
	
	public static AppInitializer getInstance(){
		return instance;
	}
	
	/**
	 * Only the first call creates the instance and initializes SyncEngine; later calls just swap
	 * the shared context that the existing instance reads.
	 */
	public static void init(Context _context){
		if(instance == null) {
			instance = new AppInitializer(_context);
			SyncEngine.init(_context);
		}
		context = _context;
	}

	/**
	 * Returns false and requests a bind whenever no service is held yet, so the caller gets true
	 * only after onServiceConnected has stored the service.
	 */
	public boolean getCtpServerPushActive() {
		boolean falg = true;
		if (null == imService) {
			Log.d("WHL-quit", "getCtpServerPushActive");
			startCTPServer();
			falg = false;
		}
		return falg;
	}

	public CloudCtpServer getCtpServer(){
		return imService;
	}
	/**
	 * 启动socket监听
	 */
	public void startCTPServer() {
		bindCTPService();
	}

	public ServiceConnection imServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v("nio", "onServiceDisconnected");
			if (null == imService) {
			}
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v("nio", "onServiceConnected");
			// The null check keeps a repeated connection callback from replacing and restarting a
			// service that is already held.
			if (null == imService) {
				CloudCtpServer.CloudCtpServerBinder binder = (CloudCtpServer.CloudCtpServerBinder) service;
				imService = binder.getService();
				if (null != imService) {
					imService.setConfig(context);
					imService.startCTPServer();
					Log.v("CTPService", "onServiceConnected startCTPServer");
				}
			}
		}
	};

	/**
	 * The result only says whether the bind request was accepted; the connection itself arrives
	 * later through imServiceConnection.
	 */
	private boolean bindCTPService() {
		Intent ctnService = new Intent(context.getApplicationContext(),
				CloudCtpServer.class);
		boolean flag = context.getApplicationContext().bindService(ctnService,
				imServiceConnection, Context.BIND_AUTO_CREATE);
		Log.d("KK-CTPService", "bindCTPService() : falg ========= " + flag);
		if (!flag) {
			Log.v("CTPService", "绑定失败");
		}
		return flag;
	}

	/**
	 * Stops the server before unbinding and then clears the reference, so the next
	 * getCtpServerPushActive call binds again.
	 */
	public void stopCTPService(Context context) {
		if (null != imService) {
			imService.stopCTPServer();
			CPApplication.applicationContext.unbindService(imServiceConnection);
			imService = null;
		}
	}

	public void reOnLineCTPService() {
		if (imService != null) {
			imService.setOfflineCTPMode(false);
		}
	}

	/**
	 * Reapplies the current shared context as config before reconnecting, so a context set by a
	 * later init takes effect.
	 */
	public void reConnectCTPService() {
		if (imService != null) {
			imService.setConfig(context);
			imService.reconnect();
		}
	}

	/**
	 * sync
	 */
	
	public void initSync() {
		// Each source is built with the shared context, so init must have run first.
		SyncEngine e = SyncEngine.getInstance();
		e.addSyncItemListener("sync_company", new EnterpriseSyncSource(context));
		e.addSyncItemListener("sync_department", new DepartSyncSource(context));
		e.addSyncItemListener("sync_user", new UserSyncSource(context));
		e.addHandler();
	}
	
	public void dispos() {
		SyncEngine e = SyncEngine.getInstance();
		e.dispos();
	}

	public int getSourceCount(String appName){
		SyncEngine e = SyncEngine.getInstance();
		return e.getSourceCount(appName);
	}

	public int getCurrentSourceIndex(String appName){
		SyncEngine e = SyncEngine.getInstance();
		return e.getCurrentSourceIndex(appName);
	}

}
