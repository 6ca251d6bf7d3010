/*
 * A section title row in the "text" colour at 18 sp.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

/**
 * The title of a section.
 */
public class GOTitleItem extends GOTextRowItem {

	public GOTitleItem(String title) {
		super(title, "text", 18);
	}
}
