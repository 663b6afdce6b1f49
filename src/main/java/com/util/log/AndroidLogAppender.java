package com.util.log;

import android.util.Log;

import java.io.IOException;

/**
 * Writes each log message to logcat under one tag. There is no file, so the file methods do
 * nothing and there is no content to hand back.
 */
public class AndroidLogAppender implements Appender {
	private String tag;

	public AndroidLogAppender(String tag) {
		this.tag = tag;
	}

	@Override
	public void setLogLevel(int level) {
		// Logger filters by level before writing.
	}

	@Override
	public void openLogFile() {
	}

	@Override
	public void initLogFile() {
	}

	@Override
	public void deleteLogFile() {
	}

	@Override
	public void writeLogMessage(String level, String message) throws IOException {
		int priority = Log.VERBOSE;
		if ("ERROR".equals(level)) {
			priority = Log.ERROR;
		} else if ("INFO".equals(level)) {
			priority = Log.INFO;
		} else if ("DEBUG".equals(level)) {
			priority = Log.DEBUG;
		}
		Log.println(priority, tag, message);
	}

	@Override
	public LogContent getLogContent() throws IOException {
		return null;
	}

	@Override
	public void closeLogFile() {
	}
}
