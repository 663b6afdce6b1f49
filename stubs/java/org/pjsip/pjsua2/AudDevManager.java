package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding (see Endpoint): the sound device, as two audio ports. */
public class AudDevManager {

	private final AudioMedia captureDevMedia = new AudioMedia();
	private final AudioMedia playbackDevMedia = new AudioMedia();

	public AudioMedia getCaptureDevMedia() {
		return captureDevMedia;
	}

	public AudioMedia getPlaybackDevMedia() {
		return playbackDevMedia;
	}
}
