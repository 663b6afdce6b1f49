package org.pjsip.pjsua2;

/**
 * Stand-in for the native pjsua2 binding (see Endpoint): one medium of a call; the stand-in's
 * audio always flows both ways.
 */
public class CallMediaInfo {

	private final pjmedia_type type;
	private final pjsua_call_media_status status;

	CallMediaInfo(pjmedia_type type, pjsua_call_media_status status) {
		this.type = type;
		this.status = status;
	}

	public pjmedia_type getType() {
		return type;
	}

	public pjsua_call_media_status getStatus() {
		return status;
	}

	public pjmedia_dir getDir() {
		return pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING;
	}
}
