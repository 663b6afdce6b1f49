package com.util.log;

import java.io.IOException;

/**
 * 同步日志: static entry point that filters by level and writes through one Appender.
 * Levels rise with detail: ERROR 1, INFO 2, DEBUG 3, TRACE 4; initLog(appender, level) keeps the
 * messages whose level is at most the given one (CPApplication passes 5, so everything). Before
 * initLog nothing is written.
 */
public class Logger {
	public static final int NONE = 0;
	public static final int ERROR = 1;
	public static final int INFO = 2;
	public static final int DEBUG = 3;
	public static final int TRACE = 4;

	private static Appender out;
	private static int level = NONE;

	public static void initLog(Appender appender, int logLevel) {
		out = appender;
		level = logLevel;
		out.setLogLevel(logLevel);
		out.initLogFile();
		out.openLogFile();
	}

	public static void error(String tag, String msg) {
		log(ERROR, "ERROR", tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		log(ERROR, "ERROR", tag, msg + " " + t);
	}

	public static void info(String msg) {
		log(INFO, "INFO", null, msg);
	}

	public static void info(String tag, String msg) {
		log(INFO, "INFO", tag, msg);
	}

	public static void debug(String tag, String msg) {
		log(DEBUG, "DEBUG", tag, msg);
	}

	public static void trace(String tag, String msg) {
		log(TRACE, "TRACE", tag, msg);
	}

	private static void log(int msgLevel, String levelName, String tag, String msg) {
		Appender appender = out;
		if (appender == null || msgLevel > level) {
			return;
		}
		try {
			appender.writeLogMessage(levelName, tag == null ? msg : "[" + tag + "] " + msg);
		} catch (IOException e) {
			// 日志写失败不影响调用方
			e.printStackTrace();
		}
	}
}
