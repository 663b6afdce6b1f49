package com.util.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines ("yyyy-MM-dd HH:mm:ss.SSS [LEVEL] message") to path/fileName in UTF-8. When
 * the file grows past the maximum size it is emptied and started again.
 * setLogContentType(true) makes getLogContent return the log text instead of the file path, for
 * a file in the app's private directory that others cannot read.
 */
public class FileAppender implements Appender {
	private File file;
	private Writer writer;
	private long maxFileSize = Long.MAX_VALUE;
	private boolean contentAsString = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	public FileAppender(String path, String fileName) {
		file = new File(path, fileName);
	}

	public void setLogContentType(boolean contentAsString) {
		this.contentAsString = contentAsString;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	@Override
	public void setLogLevel(int level) {
		// Logger filters by level before writing.
	}

	@Override
	public synchronized void initLogFile() {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
	}

	@Override
	public synchronized void openLogFile() {
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file, file.length() < maxFileSize), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			writer = null;
		}
	}

	@Override
	public synchronized void writeLogMessage(String level, String message) throws IOException {
		if (writer == null) {
			return;
		}
		if (file.length() >= maxFileSize) {
			closeLogFile();
			openLogFile();
			if (writer == null) {
				return;
			}
		}
		writer.write(dateFormat.format(new Date()) + " [" + level + "] " + message + "\n");
		writer.flush();
	}

	@Override
	public synchronized LogContent getLogContent() throws IOException {
		if (!contentAsString) {
			return new LogContent(LogContent.FILE_CONTENT, file.getAbsolutePath());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return new LogContent(LogContent.STRING_CONTENT, bytes.toString("UTF-8"));
	}

	@Override
	public synchronized void closeLogFile() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			writer = null;
		}
	}

	@Override
	public synchronized void deleteLogFile() {
		closeLogFile();
		file.delete();
	}
}
