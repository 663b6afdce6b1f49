package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): an audio port. No audio flows; the rx
 * level is kept so that tests can read it.
 */
public class AudioMedia extends Media {

	private float rxLevel = 1f;

	/** The stand-in's media are all AudioMedia. */
	public static AudioMedia typecastFromMedia(Media media) {
		return (AudioMedia) media;
	}

	public void startTransmit(AudioMedia sink) {
	}

	public void adjustRxLevel(float level) {
		rxLevel = level;
	}

	/** Far-end hook: the level last set by adjustRxLevel (1 at first). */
	public float getRxLevel() {
		return rxLevel;
	}
}
