/*
 * Wraps a pjsua2 call and relays its callbacks to a SipEngineObserver, which must be set through
 * setEngineObserver before any callback fires. On media changes, each audio stream that is active
 * or on remote hold is connected both ways to the sound device of the shared SipService endpoint.
 * mute and unmute change the playback device's receive level.
 */
package org.cyvezo.pjsua2.sipservice;

import android.util.Log;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class SipCall extends Call {
	
	private final static String TAG = "SipCall";
	private SipEngineObserver engineObserver;
	
	/**
	 * Receive level that unmute restores; mute sets it to 0.
	 */
	private static final float RxLevel = 4f;
	
	public SipCall(Account acc, int call_id)  {
		super(acc, call_id);
	}
	
	public void setEngineObserver(SipEngineObserver sipObserver) {
		this.engineObserver = sipObserver;
	}
	
	@Override
	public void onCallState(OnCallStateParam prm) {
		engineObserver.notifyCallState(this);
	}
	
	@Override
	public void onCallMediaState(OnCallMediaStateParam prm) {
		CallInfo ci;
		try {
			ci = getInfo();
		} catch(Exception e) {
			Log.e(TAG, "onCallMediaState get callinfo error");
			return;
		}
		
		CallMediaInfoVector cmiv = ci.getMedia();
		// Streams are matched by index, so getMedia(i) returns the stream that cmi describes.
		for(int i=0; i<cmiv.size(); i++) {
			CallMediaInfo cmi = cmiv.get(i);
			Log.d(TAG, "onCallMediaState index=" + i + " type=" 
					+ cmi.getType() + " status=" + cmi.getStatus() + " dir=" + cmi.getDir().swigValue());
			// Only audio that is active or held by the remote side is connected; other types and
			// statuses are just logged.
			if(cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO && 
					(cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE 
					|| cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
				Media m = getMedia(i);
				AudioMedia am = AudioMedia.typecastFromMedia(m);  
				try {
					// Capture feeds the call and the call feeds playback. A failure in either is
					// logged and the loop moves on to the next stream.
					SipService.endPoint.audDevManager().getCaptureDevMedia().startTransmit(am);
					am.startTransmit(SipService.endPoint.audDevManager().getPlaybackDevMedia());
				} catch (Exception e) {
					Log.e(TAG, "onCallMediaState startTransmit error!");
				}
			}
		}
		// Reached even when no stream was connected, but not when getInfo failed above.
		engineObserver.notifyCallMediaState(this);
	}
	
	public void mute() {
		try {
			// Acts on the endpoint's playback device rather than on this call's stream.
			SipService.endPoint.audDevManager().getPlaybackDevMedia().adjustRxLevel(0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "mute adjustRxLevel error!");
		}
	}

	public void unmute() {
		try {
			SipService.endPoint.audDevManager().getPlaybackDevMedia().adjustRxLevel(RxLevel);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "unmute adjust RxLevel error!");
		}
	}
}
