package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): media directions (1 encoding, 2
 * decoding, 3 both).
 */
public enum pjmedia_dir {
	PJMEDIA_DIR_ENCODING_DECODING(3);

	private final int value;

	pjmedia_dir(int value) {
		this.value = value;
	}

	public final int swigValue() {
		return value;
	}
}
