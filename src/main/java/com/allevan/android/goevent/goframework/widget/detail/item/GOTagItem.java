/*
 * A text row in the "overlay_text" colour at 14 sp, with the tag's colour filling the background.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.widget.TextView;

/**
 * A tag of the object, its name on the tag's colour.
 */
public class GOTagItem extends GOTextRowItem {

	public final int color;

	public GOTagItem(String name, int color) {
		super(name, "overlay_text", 14);
		this.color = color;
	}

	@Override
	void bind(TextView view) {
		// The base sets the text, colour and size first; the background is then added on top.
		super.bind(view);
		view.setBackgroundColor(color);
	}
}
