/*
 * Lets an item view receive its row index in the list.
 */
package com.allevan.android.goevent.gcframework.widget.itemview;

/**
 * An item view that is told its position in the list.
 */
public interface ItemViewPositionable {
	void setPosition(int position);
}
