/*
 * Holds a process-wide singleton that steps the in-call audio stream volume up or down and shows
 * the system volume UI.
 */
package org.pjsip.pjsua2.utils;

import android.content.Context;
import android.media.AudioManager;

public class MediaManager {
	
	private Context mContext;
	private static MediaManager sInstance;
	
	private MediaManager(Context ctx){
		mContext = ctx;
	}
	
	/**
	 * Only the first call stores a context, and getInstance returns null until init has run.
	 */
	public static void init(Context ctx){
		if(sInstance == null){
			sInstance = new MediaManager(ctx);
		}
	}
	
	public static MediaManager getInstance(){
		return sInstance;
	}
	
	public void adjustStreamVolume(int direction){
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.adjustStreamVolume(
				Compatibility.getInCallStream(false), direction,
				AudioManager.FLAG_SHOW_UI);
	}
	

}
