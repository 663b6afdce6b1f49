package org.acra;

/** Stand-in for ACRA's run-time settings (org.acra; the served 4.5.0 has no setSavePath). */
public class ACRAConfiguration {
	String savePath;

	/** The folder crash reports are written to; until it is set, the app's files folder. */
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
}
