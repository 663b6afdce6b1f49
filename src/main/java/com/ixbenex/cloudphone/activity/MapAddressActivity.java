/*
 * Shows a map either to view a given point or to pick the user's current position and send it
 * back. onCreate reads the "latlon" extra: when it holds a lat, the send button is hidden and a
 * marker is placed and centered at that point with the "addr" text shown. Otherwise, once the map
 * has loaded, startLocate configures and starts the location client, whose listener updates
 * address, latLngMap, the map center and the address label on each fix. Pressing send returns the
 * address and coordinates with result code MessageConstants.ResultAddress. The MapView follows the
 * activity's pause, resume and destroy callbacks.
 */
package com.ixbenex.cloudphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixbenex.cloudphone.BasicNoTitleActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.message.MessageConstants;
import com.ixbenex.cloudphone.view.NetLoadingDailog;

import java.util.HashMap;

public class MapAddressActivity extends BasicNoTitleActivity implements View.OnClickListener{
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private Button buttonSend;
	private LocationClient mLocClient; 
	private TextView tv_title;
	private NetLoadingDailog loadingDailog;
	/**
	 * Point shown in view mode; set only from the incoming extra.
	 */
	private LatLng ll;
	private Button button; 
	private TextView addressTextView;
	
	private static final String TAG=MapAddressActivity.class.getSimpleName();
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared after the first accepted fix, so the animated recentering runs only once.
	 */
	private  boolean isFirstLoc = true;
	/**
	 * Latest address from the location client; empty until a fix arrives, and the send button
	 * refuses to return while it is empty.
	 */
	private String address= "";
	/**
	 * Holds "lat" and "lon" from the most recent fix, written even when that fix is rejected, and
	 * sent back whole as the LatLng extra.
	 */
	private HashMap<String, Double> latLngMap=new HashMap<String, Double>();
	/**
	 * Marker icon for view mode; recycled in onDestroy.
	 */
	private BitmapDescriptor  bitmapLocate =BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	    BitmapDescriptor mCurrentMarker;
	    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_addr);
		initView();
		mLocClient = new LocationClient(this);//设置定位客户端
		mMapView = (MapView) findViewById(R.id.bmapView);//获取地图控件
		mBaiduMap = mMapView.getMap();
		// The zoom level of 14 applies in both modes, before any point or fix moves the center.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);//设置缩放比例
		mBaiduMap.setMapStatus(msu);//应用mStatusUpdate到map中
		@SuppressWarnings("unchecked")
		HashMap<String, String> mHashMap= (HashMap<String, String>) getIntent().getSerializableExtra("latlon");
		if (mHashMap!=null && !TextUtils.isEmpty(mHashMap.get("lat"))) {
			// 8 is View.GONE, so viewing a given point offers nothing to send back.
			buttonSend.setVisibility(8);
			Log.e(TAG, "lat="+mHashMap.get("lat")+"  lon="+mHashMap.get("lon"));
			ll = new LatLng(Double.parseDouble(mHashMap.get("lat")),
					Double.parseDouble(mHashMap.get("lon")));
			 OverlayOptions ooA = new MarkerOptions().position(ll).icon(bitmapLocate)
						.zIndex(9);
				mBaiduMap.addOverlay(ooA);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.setMapStatus(u);//应用mStatusUpdate到map中
			String address=mHashMap.get("addr");
			addressTextView.setText(address);
		} else {
			// 0 is View.VISIBLE, so the picked position can be returned.
			buttonSend.setVisibility(0);
			//地图加载完成后开启定位图层
			mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					mBaiduMap.setMyLocationEnabled(true);
					//启动定位get定位坐标
					startLocate();	
					Log.d(TAG, "map has loaded");
				}
			});	
		}
	
	}
	private void initView() {
		buttonSend=(Button) findViewById(R.id.btn_send);
		buttonSend.setOnClickListener(this);
		LinearLayout layout_title = (LinearLayout) findViewById(R.id.layout_title);
		layout_title.findViewById(R.id.backbtn).setOnClickListener(this);
		tv_title = (TextView) layout_title.findViewById(R.id.title);
		tv_title.setText(getString(R.string.local_position));
		loadingDailog = new NetLoadingDailog(MapAddressActivity.this);
		button = new Button(getApplicationContext());
		button.setBackgroundResource(R.drawable.popup);
		addressTextView = (TextView) findViewById(R.id.tv_address);
	}
	/**
	 * Requests bd09ll coordinates with address details and a fix every 1000 ms with GPS on; the
	 * listener is registered here, just before startLocate calls start.
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setAddrType("all");//返回的定位结果包含地址信息 
		int span=1000;
		option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S1次频率输出GPS结果，默认false
		option.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死  
		option.setEnableSimulateGps(false);//可选，设置是否需要过滤GPS仿真结果，默认需要
		option.setIsNeedLocationDescribe(true);
		mLocClient.registerLocationListener(myListener);
		mLocClient.setLocOption(option);
	}
	    
    /**
     * Shows the loading dialog, which the listener dismisses on every callback, including the
     * failure paths.
     */
    private void startLocate() {
    	loadingDailog.loading();
    	initLocation();
		mLocClient.start();
	}

	public class MyLocationListenner implements BDLocationListener {

        @Override
		public void onReceiveLocation(BDLocation location) {
        	loadingDailog.dismissDialog();
			// A null location, or a MapView already cleared by onDestroy, only shows a failure
			// toast.
			if (location == null || mMapView == null){
			Toast.makeText(MapAddressActivity.this, getString(R.string.get_position_fail), Toast.LENGTH_SHORT).show();
				return;
			}
			// Address and coordinates are stored before validation, so a rejected fix still
			// overwrites them and can leave address empty.
			address = location.getAddrStr();
			double lat=location.getLatitude();
			double lon=location.getLongitude();
			latLngMap.put("lat", lat);
		    latLngMap.put("lon", lon);
		    // A fix is accepted only when it has an address and its latitude is not
		    // Double.MIN_VALUE, which this check treats as no position.
		    if (!TextUtils.isEmpty(address)&&lat!=Double.MIN_VALUE) {
			    // FOLLOWING mode keeps the map tracking the location marker as new data arrives.
			    mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING,true, mCurrentMarker));
			    MyLocationData locData = new MyLocationData.Builder()
			    .accuracy(location.getRadius())
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
			    mBaiduMap.setMyLocationData(locData);
			    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lon));//设置地图中心点
			    mBaiduMap.setMapStatus(u);//应用mStatusUpdate到map中 
				// The center is set on every accepted fix; only the first one also animates.
				if (isFirstLoc) {
					isFirstLoc = false;
					mBaiduMap.animateMapStatus(u);//播放动画效果
				}
					addressTextView.setText(address);
			} else {
				Toast.makeText(MapAddressActivity.this, getString(R.string.get_position_fail), Toast.LENGTH_SHORT).show();
			}
			Log.e(TAG, "location.getAddrStr()===="+location.getAddrStr()+"--lat="+lat+"--lon="+lon);
		}	
    }
    @Override
    protected void onPause() {
    	super.onPause();
		mMapView.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	mMapView.onResume();
     }
    
     @Override
     protected void onDestroy() {
     	// The client is stopped and the layer disabled before the MapView is destroyed; nulling
     	// mMapView makes any later listener call take the early-return branch.
     	Log.e(TAG, "mLocClient=null"+(mLocClient==null));
    	 if (mLocClient != null) {
    		 mLocClient.stop();
    		//关闭定位图层  
    		 mBaiduMap.setMyLocationEnabled(false);  
		}
     	mMapView.onDestroy();
     	mMapView=null;
     	// The marker icon is released here, when the screen closes.
     	bitmapLocate.recycle();
     	super.onDestroy();
     }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		case R.id.btn_send:
			// Sending requires the same conditions as accepting a fix, so a rejected last fix
			// blocks it.
			if (!TextUtils.isEmpty(address)&&latLngMap.get("lat")!=Double.MIN_VALUE) {
				Intent intent=new Intent();
				intent.putExtra("address", address);
				intent.putExtra("LatLng", latLngMap);
				// The caller receives "address" as a String and "LatLng" as the HashMap with keys
				// "lat" and "lon".
				setResult(MessageConstants.ResultAddress,intent);
				finish();	
			} else {
				Toast.makeText(MapAddressActivity.this, getString(R.string.no_local_information), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
