package org.pjsip.pjsua2.utils;

import android.media.AudioManager;

/**
 * Audio stream choices for the SIP call.
 */
public class Compatibility {

	/**
	 * The stream that carries call audio: the Bluetooth SCO stream when a headset is asked for,
	 * otherwise the voice-call stream.
	 */
	public static int getInCallStream(boolean requestBluetooth) {
		if (requestBluetooth) {
			return 6; // AudioManager.STREAM_BLUETOOTH_SCO, hidden in the SDK
		}
		return AudioManager.STREAM_VOICE_CALL;
	}
}
