package org.acra;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import org.acra.annotation.ReportsCrashes;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for ACRA, the crash reporter (org.acra; the served 4.5.0 lacks ReportingInteractionMode.NONE
 * and ACRAConfiguration.setSavePath). init() reads @ReportsCrashes from the Application class and
 * installs an uncaught-exception handler. On a crash it writes a JSON report (the stack trace and
 * the fields asked for in customReportContent) to a file under the save path; NONE is the only mode,
 * so nothing is shown and nothing is sent: the formUri is never contacted. Then the exception goes
 * on to the handler that was installed before.
 */
public class ACRA {
	private static final String TAG = "ACRA";
	private static final ACRAConfiguration config = new ACRAConfiguration();
	private static Application application;
	private static ReportField[] fields;

	public static void init(Application app) {
		application = app;
		fields = app.getClass().getAnnotation(ReportsCrashes.class).customReportContent();
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				try {
					File file = writeReport(e);
					Log.e(TAG, "crash report written to " + file);
				} catch (Exception ex) {
					Log.e(TAG, "crash report not written", ex);
				}
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}

	public static ACRAConfiguration getConfig() {
		return config;
	}

	static File writeReport(Throwable e) throws Exception {
		JSONObject report = new JSONObject();
		for (ReportField field : fields) {
			report.put(field.name(), valueOf(field));
		}
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		report.put("STACK_TRACE", trace.toString());
		File dir = config.savePath != null ? new File(config.savePath) : application.getFilesDir();
		dir.mkdirs();
		File file = new File(dir, "crash-" + System.currentTimeMillis() + ".json");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(report.toString(2).getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return file;
	}

	private static String valueOf(ReportField field) throws Exception {
		switch (field) {
		case APP_VERSION_CODE:
			return String.valueOf(packageInfo().versionCode);
		case APP_VERSION_NAME:
			return packageInfo().versionName;
		case ANDROID_VERSION:
			return Build.VERSION.RELEASE;
		case PHONE_MODEL:
			return Build.MODEL;
		case LOGCAT:
			return log("main");
		case EVENTSLOG:
			return log("events");
		case RADIOLOG:
			return log("radio");
		default:
			// CUSTOM_DATA: the app puts no custom data
			return "";
		}
	}

	private static PackageInfo packageInfo() throws Exception {
		return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
	}

	/** The last lines of one logcat buffer; empty where logcat cannot be run. */
	private static String log(String buffer) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-t", "200", "-b", buffer });
			InputStream in = process.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int n;
			while ((n = in.read(bytes)) != -1) {
				out.write(bytes, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
