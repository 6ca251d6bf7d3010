/*
 * A text row drawn in the "text" colour at 14 sp through GOTextRowItem.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

/**
 * The object's infos under the header, such as a venue's subtitle.
 */
public class GOGlobalInfosItem extends GOTextRowItem {

	public GOGlobalInfosItem(String infos) {
		super(infos, "text", 14);
	}
}
