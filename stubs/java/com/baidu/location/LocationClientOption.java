package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (com.baidu.location, not served). The client keeps
 * the option object itself, so a setter called after setLocOption still counts. Only the scan span
 * changes what the stand-in does; the other settings are kept as given.
 */
public class LocationClientOption {
	String coorType;
	String addrType;
	int scanSpan;
	boolean openGps;
	boolean locationNotify;
	boolean ignoreKillProcess = true;
	boolean enableSimulateGps;
	boolean isNeedLocationDescribe;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** Below 1000 ms the client locates once; from 1000 ms on it locates again every span until stop. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}

	public void setEnableSimulateGps(boolean enableSimulateGps) {
		this.enableSimulateGps = enableSimulateGps;
	}

	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
		this.isNeedLocationDescribe = isNeedLocationDescribe;
	}
}
