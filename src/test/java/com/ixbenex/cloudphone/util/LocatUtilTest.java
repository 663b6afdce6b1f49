package com.ixbenex.cloudphone.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** IM start-up waits for LocatUtil's result: the location stand-in must deliver a fix. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocatUtilTest {
	private int result;
	private Map<?, ?> latLng;

	@Test
	public void startLocateDeliversTheStandInFix() throws Exception {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != LocatUtil.LOCATE_START) {
					result = msg.what;
					latLng = (Map<?, ?>) msg.obj;
				}
			}
		};
		LocatUtil.startLocate(RuntimeEnvironment.getApplication(), handler, false);
		// the fix is worked out on a worker thread and delivered on the main looper
		for (int i = 0; i < 500 && result == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(LocatUtil.LOCATE_SUCCESS, result);
		assertEquals(LocationClient.DEFAULT_LATITUDE, (Double) latLng.get("lat"), 1e-9);
		assertEquals(LocationClient.DEFAULT_LONGITUDE, (Double) latLng.get("lon"), 1e-9);
	}
}
