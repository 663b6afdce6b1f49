package standin.robolectric;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The phone's state as the device hands it: Android gives a new listener the current state through the listener's
 * looper, after listen() returns; Robolectric's shadow calls it at once, inside listen().
 */
@Implements(TelephonyManager.class)
public class ShadowTelephony extends ShadowTelephonyManager {
	@Implementation
	@Override
	protected void listen(final PhoneStateListener listener, final int events) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ShadowTelephony.super.listen(listener, events);
			}
		});
	}
}
