package net.pelvevik.androidcolocator.core;

/**
 * The library's logger. The callers work out a level, a tag and a text and hand none of them on,
 * so each entry point has nothing to write: log and debug stand for a normal entry, error for an
 * error entry.
 */
public final class DebugLog {

	public static void log() {
	}

	public static void debug() {
	}

	public static void error() {
	}
}
