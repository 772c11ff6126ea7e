/*
 * Debug and info calls cost only a constant check in release builds, since BuildConfig.DEBUG is
 * false there. String.valueOf is needed because android.util.Log rejects a null message.
 */
package com.rallerel.common.util;

import android.util.Log;

import com.rallerel.wyl.BuildConfig;

/**
 * Log wrapper. Debug and info lines are written only in debug builds; errors always. A null
 * message (callers pass e.getMessage()) is logged as "null".
 */
public class TLog {

	private static final boolean DEBUG = BuildConfig.DEBUG;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
