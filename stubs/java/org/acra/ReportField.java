package org.acra;

/** Stand-in for ACRA's report fields (org.acra): the ones the app asks for. */
public enum ReportField {
	APP_VERSION_CODE, APP_VERSION_NAME, ANDROID_VERSION, PHONE_MODEL, CUSTOM_DATA, LOGCAT, EVENTSLOG, RADIOLOG
}
