/*
 * Sends messages to android.util.Log with PREFIX added to each tag, dropping any message below one
 * static threshold. LogLevel starts at DEBUG, init may lower it to VERBOSE, and setLogEnabled
 * switches between DEBUG and INFO.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FtnnLog {

	private static final String PREFIX = "4399SDK-";
	private static final int VERBOSE = Log.VERBOSE;
	private static final int DEBUG = Log.DEBUG;
	private static final int INFO = Log.INFO;
	private static final int WARN = Log.WARN;
	private static final int ERROR = Log.ERROR;

	public static final boolean Compileable = true;

	public static void init(Context appContext) {
		Time time = new Time();
		time.setToNow();
		// A file named after today's date switches on verbose logging
		File file = FtnnIOUtils.getExternalFile(time.year + "-" + (time.month + 1)
				+ "-" + time.monthDay);
		if (file != null) {
			// readFile decodes through FtnnIOUtils.readString, so the file must hold an eight-byte
			// little-endian length followed by UTF-8 text.
			String content = FtnnIOUtils.readFile(file);
			if (!StringUtils.isEmpty(content)) {
				// Whitespace is stripped so that " 2\n" parses as 2; INFO is the fallback, and
				// only a value equal to Log.VERBOSE changes the level.
				String pattern = "\\s*|\t|\r|\n";
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(content);
				content = m.replaceAll("");
				int level = StringUtils.str2Int(content, INFO);
				if (level == VERBOSE) {
					FtnnLog.setLogLevel(VERBOSE);
				}
			}
		}
	}

	private static int LogLevel = DEBUG;

	public static void setLogEnabled(boolean isDebug) {
		// Skipped while LogLevel is below DEBUG, so after init sets VERBOSE this call has no
		// effect.
		if (DEBUG <= LogLevel)
			if (isDebug) {
				setLogLevel(DEBUG);
			} else {
				setLogLevel(INFO);
			}
	}

	public static void setLogLevel(int level) {
		LogLevel = level;
	}

	/**
	 * A message prints when its level is at or above LogLevel: at DEBUG, d, i, w and e print and v
	 * does not.
	 */
	public static void d(String TAG, String msg) {
		if (DEBUG >= LogLevel)
			Log.d(PREFIX + TAG, msg == null ? "null" : msg);
	}

	public static void d(String TAG, Object msg) {
		if (DEBUG >= LogLevel)
			Log.d(PREFIX + TAG, msg == null ? "null" : msg.toString());
	}

	public static void e(String TAG, String msg) {
		if (ERROR >= LogLevel)
			Log.e(PREFIX + TAG, msg);
	}

	public static void i(String TAG, String msg) {
		if (INFO >= LogLevel)
			Log.i(PREFIX + TAG, msg);
	}

	public static void v(String TAG, String msg) {
		if (VERBOSE >= LogLevel)
			Log.v(PREFIX + TAG, msg == null ? "null" : msg);
	}

	public static void v(String TAG, Object msg) {
		if (VERBOSE >= LogLevel)
			Log.v(PREFIX + TAG, msg == null ? "null" : msg.toString());
	}

	public static void w(String TAG, String msg) {
		if (WARN >= LogLevel)
			Log.w(PREFIX + TAG, msg);
	}

}
