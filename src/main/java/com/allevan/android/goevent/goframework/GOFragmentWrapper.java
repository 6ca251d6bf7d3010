/*
 * Three hooks that a host activity forwards to its active fragment: becoming active, the search
 * key and the back key.
 */
package com.allevan.android.goevent.goframework;

/**
 * A fragment that its host activity tells when it becomes active, and asks about search and back.
 */
public interface GOFragmentWrapper {

	void onFragmentActive();

	boolean onSearchRequested();

	boolean onBackPressed();
}
