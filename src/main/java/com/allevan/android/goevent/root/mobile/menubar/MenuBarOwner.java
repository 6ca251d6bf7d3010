package com.allevan.android.goevent.root.mobile.menubar;

/**
 * An activity that shows a menu bar, which its fragments may change and reset.
 */
public interface MenuBarOwner {

	MenuBar getMenuBar();

	void resetMenuBar();
}
