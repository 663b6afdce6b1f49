package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi, not served). It draws nothing;
 * it keeps the camera (zoom, centre), the overlays and the location layer that callers set.
 */
public class BaiduMap {
	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private Handler handler = new Handler(Looper.getMainLooper());
	float zoom;
	LatLng center;
	List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	boolean myLocationEnabled;
	MyLocationConfiguration myLocationConfiguration;
	MyLocationData myLocationData;
	boolean destroyed;

	public void setMapStatus(MapStatusUpdate update) {
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		if (update.target != null) {
			center = update.target;
		}
	}

	/** The stand-in has no animation: the camera moves at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	/** There are no tiles to load: the map reports itself loaded on the next turn of the main loop. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) {
					callback.onMapLoaded();
				}
			}
		});
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** Spelt as in the SDK. */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		if (myLocationEnabled && myLocationConfiguration != null
				&& myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
			center = new LatLng(data.latitude, data.longitude);
		}
	}
}
