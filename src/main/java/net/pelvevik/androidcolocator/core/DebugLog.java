package net.pelvevik.androidcolocator.core;

/**
 * The library's logger, with a level of {@link LogLevel}, a tag and an optional text. The
 * library's logging is off, so each entry point writes nothing: log and debug stand for a normal
 * entry, error for an error entry.
 */
public final class DebugLog {

	public static void log(int level, LogTag tag) {
	}

	public static void log(int level, LogTag tag, String text) {
	}

	public static void debug(int level, LogTag tag) {
	}

	public static void debug(int level, LogTag tag, String text) {
	}

	public static void error(int level, LogTag tag) {
	}

	public static void error(int level, LogTag tag, String text) {
	}
}
