/*
 * Holds the locale-fixed formatting that L.d uses for messages with arguments.
 */
package com.dalrodex.utils;

import java.util.Locale;

public class AndroidUtils {

	/**
	 * String.format with Locale.US, so that numbers read the same on every device.
	 */
	public static String usFormat(String format, Object... args) {
		return String.format(Locale.US, format, args);
	}
}
