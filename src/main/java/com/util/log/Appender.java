/*
 * Contract for a log sink: set a level, manage a log file's lifecycle, write leveled messages and
 * read the content back.
 */
package com.util.log;

import java.io.IOException;

public interface Appender {
	public void setLogLevel(int level);

	public void openLogFile();

	public void initLogFile();

	public void deleteLogFile();

	public void writeLogMessage(String level, String message) throws IOException;

	public LogContent getLogContent() throws IOException;

	public void closeLogFile();
}
