/*
 * Logging calls accepting a message and optional tag, whose bodies do nothing.
 */
package com.belvalio.corelib.utils;

public class ILog {
	private final static boolean IS_DEBUG = false;
	private static final String TAG_NAME = ILog.class.getSimpleName();

	public static void d(String msg) {
	}

	public static void d(String tag, String msg) {
	}

}
