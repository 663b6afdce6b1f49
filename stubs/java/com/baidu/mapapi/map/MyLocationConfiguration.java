package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's location layer settings (com.baidu.mapapi, not served). In
 * FOLLOWING mode the map centre follows each location that the layer is given.
 */
public class MyLocationConfiguration {
	public enum LocationMode {
		FOLLOWING
	}

	LocationMode locationMode;
	boolean enableDirection;
	BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = locationMode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
