/*
 * Tag-scoped logging wrapper over android.util.Log with optional file output. getLogger caches one
 * instance per tag string, and all instances share the static level threshold and file settings.
 * Each level method first checks the threshold. Once a file path and name are set, it then writes
 * a timestamped line through FileUtils, and finally it writes to logcat. The overloads that take a
 * source object prefix the message with that object's simple class name. File lines keep only a
 * throwable's message, not its stack trace.
 */
package it.mediaset.premiumplay.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Logger {

	/**
	 * SimpleDateFormat is not thread-safe, so writeLogToFile formats under a lock on this shared
	 * instance.
	 */
	private static final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");

	/**
	 * Becomes true only through setLoggerFilePathAndName with both parts non-empty; nothing here
	 * sets it back to false.
	 */
	private static boolean TO_FILE = false;
	private static String file_path = "";
	private static String file_name = "";
	private static int LOGLEVEL = Log.VERBOSE;
	/**
	 * Guarded by getLogger's class lock; entries are never removed, so each tag's instance lives
	 * as long as the class.
	 */
	private static Map<String, Logger> loggers = new HashMap<String, Logger>();
	private String TAG = "BeeweebLogger";

	private Logger(String tag) {

		TAG = tag;

	}

	/**
	 * Keyed by forTag.toString(), so two objects with equal strings share an instance, and a Class
	 * argument's tag is its toString form rather than its simple name.
	 */
	public synchronized static Logger getLogger(Object forTag) {

		String tag = forTag.toString();
		Logger toRet = loggers.get(tag);
		if (toRet == null) {
			toRet = new Logger(tag);
			loggers.put(tag, toRet);
		}
		return toRet;

	}

	public static void setLoggerFilePathAndName(String path, String name) {

		// If either part is empty the call is ignored, and any earlier file target stays in
		// effect.
		if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
			file_path = path;
			file_name = name;
			TO_FILE = true;
		}

	}

	public static void setLogLevel(int newLev) {

		// Only values from VERBOSE to ASSERT are accepted; anything else, such as 0 or 10, leaves
		// the level unchanged.
		if (Log.VERBOSE <= newLev && newLev <= Log.ASSERT) LOGLEVEL = newLev;

	}

	private static boolean isLoggable(int level) {

		// Example: with LOGLEVEL set to WARN, d() is suppressed because DEBUG is lower, while e()
		// passes.
		return LOGLEVEL <= level;

	}

	/**
	 * A Class yields its own simple name and any other object its runtime class name; passing a
	 * SettingsFactory instance gives "SettingsFactory - ".
	 */
	private static String getSourceString(Object o) {

		if (o instanceof Class<?>) return ((Class<?>) o).getSimpleName() + " - ";
		else return o.getClass().getSimpleName() + " - ";

	}

	public void v(String message) {

		if (isLoggable(Log.VERBOSE)) {
			if (TO_FILE) logToFile(TAG, message);
			Log.v(TAG, message);
		}

	}

	public void v(String message, Throwable tr) {

		if (isLoggable(Log.VERBOSE)) {
			if (TO_FILE) logToFile(TAG, message, tr);
			Log.v(TAG, message, tr);
		}

	}

	public void v(Object src, String message) {

		if (isLoggable(Log.VERBOSE)) {
			if (TO_FILE) logToFile(TAG, getSourceString(src) + message);
			Log.v(TAG, getSourceString(src) + message);
		}

	}

	public void v(Object src, String message, Throwable tr) {

		if (isLoggable(Log.VERBOSE)) {
			if (TO_FILE) logToFile(TAG, getSourceString(src) + message, tr);
			Log.v(TAG, getSourceString(src) + message, tr);
		}

	}

	public void d(String message) {

		if (isLoggable(Log.DEBUG)) {

			if (TO_FILE) logToFile(TAG, message);
			// Only this overload keeps a null message out of logcat; the file line still gets the
			// text null through concatenation.
			if (message != null) Log.d(TAG, message);

		}

	}

	public void d(String message, Throwable tr) {

		if (isLoggable(Log.DEBUG)) {

			if (TO_FILE) logToFile(TAG, message, tr);

			Log.d(TAG, message, tr);

		}
	}

	public void d(Object src, String message) {

		if (isLoggable(Log.DEBUG)) {

			if (TO_FILE) logToFile(TAG, getSourceString(src) + message);
			Log.d(TAG, getSourceString(src) + message);

		}

	}

	public void d(Object src, String message, Throwable tr) {

		if (isLoggable(Log.DEBUG)) {

			if (TO_FILE) logToFile(TAG, getSourceString(src) + message, tr);

			Log.d(TAG, getSourceString(src) + message, tr);

		}
	}

	public void i(String message) {

		if (isLoggable(Log.INFO)) {

			if (TO_FILE) logToFile(TAG, message);

			Log.i(TAG, message);

		}

	}

	public void i(String message, Throwable tr) {

		if (isLoggable(Log.INFO)) {

			if (TO_FILE) logToFile(TAG, message, tr);

			Log.i(TAG, message, tr);

		}
	}

	public void i(Object src, String message) {

		if (isLoggable(Log.INFO)) {

			if (TO_FILE) logToFile(TAG, getSourceString(src) + message);

			Log.i(TAG, getSourceString(src) + message);

		}

	}

	public void i(Object src, String message, Throwable tr) {

		if (isLoggable(Log.INFO)) {

			if (TO_FILE) logToFile(TAG, getSourceString(src) + message, tr);

			Log.i(TAG, getSourceString(src) + message, tr);

		}
	}

	public void w(String message) {

		if (isLoggable(Log.WARN)) {

			if (TO_FILE) logToFile(TAG, message);

			Log.w(TAG, message);

		}

	}

	public void w(String message, Throwable tr) {

		if (isLoggable(Log.WARN)) {

			if (TO_FILE) logToFile(TAG, message, tr);

			Log.w(TAG, message, tr);

		}
	}

	public void w(Object src, String message) {

		if (isLoggable(Log.WARN)) {

			if (TO_FILE) logToFile(TAG, getSourceString(src) + message);

			Log.w(TAG, getSourceString(src) + message);

		}

	}

	public void w(Object src, String message, Throwable tr) {

		if (isLoggable(Log.WARN)) {

			if (TO_FILE) logToFile(TAG, getSourceString(src) + message, tr);

			Log.w(TAG, getSourceString(src) + message, tr);

		}
	}

	public void w(Throwable tr) {

		if (isLoggable(Log.WARN)) {

			// The file line gets only the throwable's message, which may itself be null.
			if (TO_FILE) logToFile(TAG, tr);

			Log.w(TAG, tr);

		}
	}

	public void w(Object src, Throwable tr) {

		if (isLoggable(Log.WARN)) {

			if (TO_FILE) logToFile(TAG, getSourceString(src), tr);

			Log.w(TAG, getSourceString(src), tr);

		}
	}

	public void e(String message) {

		if (isLoggable(Log.ERROR)) {

			if (TO_FILE) logToFile(TAG, message);

			Log.e(TAG, message);

		}

	}

	public void e(String message, Throwable tr) {

		if (isLoggable(Log.ERROR)) {

			if (TO_FILE) logToFile(TAG, message, tr);

			Log.e(TAG, message, tr);

		}

	}

	public void e(Object src, String message) {

		if (isLoggable(Log.ERROR)) {

			if (TO_FILE) logToFile(TAG, getSourceString(src) + message);

			Log.e(TAG, getSourceString(src) + message);

		}

	}

	public void e(Object src, String message, Throwable tr) {

		if (isLoggable(Log.ERROR)) {

			if (TO_FILE) logToFile(TAG, getSourceString(src) + message, tr);

			Log.e(TAG, getSourceString(src) + message, tr);

		}

	}

	public void printStackTrace() {

		// Tied to the DEBUG level; the listed frames come from the current thread's stack, so they
		// include this method and the stack retrieval itself.
		if (isLoggable(Log.DEBUG)) {

			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

			StringBuffer buffer = new StringBuffer();

			for (StackTraceElement element : stackTraceElements) {

				buffer.append(element.getClassName() + ":" + element.getMethodName() + ", ");
			}
			if (TO_FILE) logToFile(TAG, buffer.toString());

			Log.d(TAG, buffer.toString());
		}

	}

	public void printPlatformDescription() {

		StringBuffer sb = new StringBuffer();
		sb.append("\nAndroid - Platform checker");
		sb.append("\nSDK: " + android.os.Build.VERSION.SDK);
		sb.append("\nBoard: " + android.os.Build.BOARD);
		sb.append("\nBrand: " + android.os.Build.BRAND);
		sb.append("\nDevice: " + android.os.Build.DEVICE);
		sb.append("\nDisplay: " + android.os.Build.DISPLAY);
		sb.append("\nFingerprint: " + android.os.Build.FINGERPRINT);
		sb.append("\nHost: " + android.os.Build.HOST);
		sb.append("\nID: " + android.os.Build.ID);
		sb.append("\nModel: " + android.os.Build.MODEL);
		sb.append("\nProduct: " + android.os.Build.PRODUCT);
		sb.append("\nTags: " + android.os.Build.TAGS);
		sb.append("\nTime: " + android.os.Build.TIME);
		sb.append("\nType: " + android.os.Build.TYPE);
		sb.append("\nUser: " + android.os.Build.USER);

		// Routed through i(), so it obeys the INFO threshold and the file setting.
		i(sb.toString());

	}

	private void logToFile(String tag, String message) {

		writeLogToFile(tag + " - " + message);

	}

	private void logToFile(String tag, Throwable tr) {

		writeLogToFile(tag + " - " + tr.getMessage());

	}

	private void logToFile(String tag, String message, Throwable tr) {

		// The throwable overloads record only tr.getMessage(); the stack trace reaches logcat but
		// not the file.
		writeLogToFile(tag + " - " + message + " - " + tr.getMessage());

	}

	private void writeLogToFile(String log) {

		String current_date;
		synchronized (dateTimeFormatter) {
			current_date = dateTimeFormatter.format(new Date(System.currentTimeMillis()));
		}
		// Each entry is one line made of the timestamp in day-month-year hour:minute:second.millis
		// form, a space and the text, encoded with the platform default charset; true is passed as
		// the last argument on every write.
		FileUtils.saveBinaryDataToFile(file_path, file_name, (current_date + " " + log + "\n").getBytes(), true);

	}

}
