package com.util.log;

/**
 * What an appender hands back from getLogContent: either the path of the log file, or, when the
 * file lies where other apps cannot read it, the text of the log itself.
 */
public class LogContent {
	/** content is the path of the log file */
	public static final int FILE_CONTENT = 0;
	/** content is the log text */
	public static final int STRING_CONTENT = 1;

	private int contentType;
	private String content;

	public LogContent(int contentType, String content) {
		this.contentType = contentType;
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public String getContent() {
		return content;
	}
}
