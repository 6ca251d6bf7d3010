package net.pelvevik.androidcolocator.core;

/**
 * Log levels, with the values of android.util.Log.
 */
public final class LogLevel {

	public static final int DEBUG = 3;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int FATAL = 7;
}
