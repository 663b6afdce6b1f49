package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (com.baidu.location, not served). start() always
 * answers: each fix is worked out on a worker thread and handed to the registered listeners on the
 * main looper. The fix is the device's newest last known location (coordinates as the device gives
 * them, address from the platform Geocoder when it finds one); when the device has none, or the app
 * may not read it, the fix is the stand-in's default position below.
 */
public class LocationClient {
	/** The stand-in's default fix: Nanjing, the same point the feedback screen falls back to. */
	public static final double DEFAULT_LATITUDE = 31.9794;
	public static final double DEFAULT_LONGITUDE = 118.784;
	public static final float DEFAULT_RADIUS = 1000f;
	public static final String DEFAULT_ADDRESS = "江苏省南京市";

	private Context context;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final BDLocation location = locate();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							deliver(location);
						}
					});
				}
			}, "LocationClient").start();
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		locateTask.run();
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(locateTask);
	}

	private void deliver(BDLocation location) {
		if (!started) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
		if (started && option.scanSpan >= 1000) {
			mainHandler.postDelayed(locateTask, option.scanSpan);
		}
	}

	private BDLocation locate() {
		Location best = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			}
		} catch (SecurityException e) {
			// no location permission: the default position is used
		}
		if (best == null) {
			return new BDLocation(DEFAULT_LATITUDE, DEFAULT_LONGITUDE, DEFAULT_RADIUS, DEFAULT_ADDRESS);
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy(), addressOf(best));
	}

	private String addressOf(Location location) {
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
				return addresses.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			// no geocoder service: the fix has no address
		}
		return null;
	}
}
