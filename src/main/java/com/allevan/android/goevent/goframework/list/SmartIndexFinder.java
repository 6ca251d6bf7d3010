/*
 * Holds the data, of any type T, from which a subclass works out the row to scroll to.
 */
package com.allevan.android.goevent.goframework.list;

/**
 * Finds the row of a list to show first (for a schedule, the first show not over yet).
 * -1 (or -2) means no preferred row. A cursor is left where it was.
 */
public abstract class SmartIndexFinder<T> {

	protected final T data;

	public SmartIndexFinder(T data) {
		this.data = data;
	}

	public abstract int getPreferredPosition();
}
