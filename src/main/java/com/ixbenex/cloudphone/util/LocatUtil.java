/*
 * Runs a single Baidu location fix and reports it to the caller's Handler. startLocate stores the
 * context and dialog flag in static fields, sends LOCATE_START, optionally shows a loading dialog,
 * then starts a new LocationClient. Its listener posts LOCATE_ERROR or LOCATE_SUCCESS with a
 * latitude/longitude map and stops the client. Because this state is static, a second call before
 * the first result replaces the context and dialog that the earlier callback reads.
 */
package com.ixbenex.cloudphone.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixbenex.cloudphone.view.NetLoadingDailog;

import java.util.HashMap;

public class LocatUtil {
	public static int LOCATE_START = 2;
	public static final int LOCATE_SUCCESS = 1;
	public static final int LOCATE_ERROR = -1;
	private static LocationClient mLocClient;
	private static Context context;
	private static boolean mIsShowDialog = false ;
	private static NetLoadingDailog loadingDailog;
	public static void startLocate(Context con, Handler handler, boolean isShowDialog){
		context = con;
		mIsShowDialog = isShowDialog;
		if(isShowDialog){
			loadingDailog = new NetLoadingDailog(con);
			loadingDailog.loading();
		}
		handler.sendEmptyMessage(LOCATE_START);
		// The client is assigned before the listener is built, so the listener's captured client
		// field refers to this new client.
		mLocClient = new LocationClient(con);
		mLocClient.registerLocationListener(new MyLocationListenner(handler));
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		option.setScanSpan(0); //定位间隔为0，只定位一次
		mLocClient.start();
	}
	
	/**
	 * 定位
	 * */
	private static class MyLocationListenner implements BDLocationListener {
		Handler handler;
		LocationClient client = mLocClient;
		public MyLocationListenner(Handler handler){
			super();
			this.handler = handler;
		}
	    @Override
	    public void onReceiveLocation(BDLocation location) {
	    	Message msg = Message.obtain();
	    	if(mIsShowDialog){
				loadingDailog.dismissDialog();
			}
	        if (location == null) {
	        	// A null result shows a toast through the stored context before LOCATE_ERROR is
	        	// sent.
	        	Toast.makeText(context, "定位失败~", Toast.LENGTH_SHORT).show();
	        	msg.what = LOCATE_ERROR;
	        	handler.sendMessage(msg);
	        	client.stop();
	        } else {
	        	location.getAddrStr();
	    		double latitude = location.getLatitude();
	    		double longitude = location.getLongitude();
	    		// Every success message carries the same static map, refilled under the keys "lat"
	    		// and "lon" on each fix.
	    		latLngMap.put("lat", latitude);
	    		latLngMap.put("lon", longitude);
	    		msg.what = LOCATE_SUCCESS;
	    		msg.obj = latLngMap;
	    		handler.sendMessage(msg);
	    		
	    		Log.e("locate", "location.getAddrStr()====" + location.getAddrStr() + "--lat=" + latitude + "--lon=" + longitude);
	    		// The client that produced this result is stopped.
	    		client.stop();
	        }
	    }
	}
	private static HashMap<String, Double> latLngMap = new HashMap<String, Double>();
}
