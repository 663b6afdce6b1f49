package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi, not served): a plain grey area that
 * holds its BaiduMap controller. It renders no map.
 */
public class MapView extends FrameLayout {
	private BaiduMap map = new BaiduMap();
	boolean resumed;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xFFE0E0E0);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE0E0E0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setBackgroundColor(0xFFE0E0E0);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public void onDestroy() {
		resumed = false;
		map.destroyed = true;
	}
}
