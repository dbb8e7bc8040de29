/*
 * Sends every SDK log line to Android's log under one tag; w and e can attach a throwable whose
 * stack trace is logged with the message.
 */
package com.dalrodex.utils;

import android.util.Log;

/**
 * The SDK's logger. Debug output is on when the "Dalrodex" log tag is loggable at DEBUG, e.g.
 * after "adb shell setprop log.tag.Dalrodex DEBUG".
 */
public class L {
	private static final String TAG = "Dalrodex";

	public static boolean isEnabled() {
		// Log.isLoggable reads the tag's level from system properties and defaults to INFO, so
		// this is false unless that level is set.
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void d(String message, Object... args) {
		// A message given without arguments is logged as it is, so a '%' in it can't break it.
		Log.d(TAG, args.length == 0 ? message : AndroidUtils.usFormat(message, args));
	}

	public static void w(String message) {
		Log.w(TAG, message);
	}

	public static void w(Throwable throwable, String message) {
		Log.w(TAG, message, throwable);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void e(Throwable throwable, String message) {
		Log.e(TAG, message, throwable);
	}
}
