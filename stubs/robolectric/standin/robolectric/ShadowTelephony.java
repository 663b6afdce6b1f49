package standin.robolectric;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The phone's state as the device hands it: Android gives a new listener the current state through the listener's
 * looper, after listen() returns; Robolectric's shadow calls it at once, inside listen(). When the call state changes
 * (setCallState: the phone rings with a number, a call ends), the system broadcasts PHONE_STATE with the state and the
 * number to the manifest's receivers, a new instance each time, on the main looper; Robolectric registers one instance
 * of each for good. The device has an IMEI, the same all the run, where Robolectric's has none.
 */
@Implements(TelephonyManager.class)
public class ShadowTelephony extends ShadowTelephonyManager {
	private static final String[] STATES = { TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING,
			TelephonyManager.EXTRA_STATE_OFFHOOK };
	/** The device's IMEI: 15 digits, the last its Luhn check digit. */
	private static final String IMEI = "358472091635424";

	@Implementation
	@Override
	protected String getDeviceId() {
		String id = super.getDeviceId();
		return id == null ? IMEI : id;
	}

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

	@Override
	public void setCallState(int state, String number) {
		super.setCallState(state, number);
		final Context context = RuntimeEnvironment.getApplication();
		final Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, STATES[state])
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			final BroadcastReceiver receiver;
			try {
				receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					receiver.onReceive(context, intent);
				}
			});
		}
	}
}
