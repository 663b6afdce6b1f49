package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix (com.baidu.location, not served): the position, its
 * accuracy radius in metres and the address that LocationClient found for it.
 */
public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;
	private String addrStr;

	BDLocation(double latitude, double longitude, float radius, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
