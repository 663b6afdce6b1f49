package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's marker image factory (com.baidu.mapapi, not served). It needs no
 * Context, because callers make descriptors in field initialisers, before their activity exists.
 */
public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
