package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's marker image (com.baidu.mapapi, not served): it names a drawable
 * resource. The stand-in map draws no markers, so nothing is decoded.
 */
public class BitmapDescriptor {
	int resourceId;
	boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public void recycle() {
		recycled = true;
	}
}
