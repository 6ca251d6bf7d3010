package net.pelvevik.androidcolocator.core;

/**
 * Broadcast actions of the library.
 */
public enum ColocatorAction {

	BROADCAST_ACTION_STATS("net.pelvevik.androidcolocator.STATS"),
	GEO("net.pelvevik.androidcolocator.GEO");

	private final String action;

	ColocatorAction(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return action;
	}
}
