package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's camera change (com.baidu.mapapi, not served): a new zoom level
 * or a new centre; an update without a centre leaves the centre as it is.
 */
public class MapStatusUpdate {
	Float zoom;
	LatLng target;
}
