/*
 * Composite Appender that passes each call to its children in turn, so one Logger can write to
 * several targets. A child that throws IOException stops the loop, and the children after it miss
 * that call.
 */
package com.util.log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Passes every call on to each added appender, in the order they were added.
 */
public class MultipleAppender implements Appender {
	/**
	 * Add every child before handing this to Logger.initLog, because the init and open calls reach
	 * only the children present at that time.
	 */
	private ArrayList<Appender> appenders = new ArrayList<Appender>();

	public void addAppender(Appender appender) {
		appenders.add(appender);
	}

	@Override
	public void setLogLevel(int level) {
		for (Appender appender : appenders) {
			appender.setLogLevel(level);
		}
	}

	@Override
	public void openLogFile() {
		for (Appender appender : appenders) {
			appender.openLogFile();
		}
	}

	@Override
	public void initLogFile() {
		for (Appender appender : appenders) {
			appender.initLogFile();
		}
	}

	@Override
	public void deleteLogFile() {
		for (Appender appender : appenders) {
			appender.deleteLogFile();
		}
	}

	@Override
	public void writeLogMessage(String level, String message) throws IOException {
		for (Appender appender : appenders) {
			// An IOException from one child propagates at once, so children after it never receive
			// that message.
			appender.writeLogMessage(level, message);
		}
	}

	/**
	 * The content of the first appender that has one.
	 */
	@Override
	public LogContent getLogContent() throws IOException {
		// With no children, or when every child returns null, the result is null.
		for (Appender appender : appenders) {
			LogContent content = appender.getLogContent();
			if (content != null) {
				return content;
			}
		}
		return null;
	}

	@Override
	public void closeLogFile() {
		for (Appender appender : appenders) {
			appender.closeLogFile();
		}
	}
}
