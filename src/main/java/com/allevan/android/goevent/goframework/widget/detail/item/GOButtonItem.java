/*
 * A list item holding a button's text, image name and click listener. newView builds a ButtonView,
 * which styles itself in prepareItemView. Each time the view shows an item, setObject gives it
 * that item's values.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * A button with its text and the design image named imageName; a tap runs the listener.
 */
public class GOButtonItem extends Item {

	public final String text;
	public final String imageName;
	public final View.OnClickListener listener;

	public GOButtonItem(String text, String imageName, View.OnClickListener listener) {
		this.text = text;
		this.imageName = imageName;
		this.listener = listener;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return prepared(new ButtonView(context));
	}

	static class ButtonView extends Button implements ItemView {

		ButtonView(Context context) {
			super(context);
		}

		@Override
		public void prepareItemView() {
			setTextColor(GOColorManager.from(getContext()).getColor("text"));
			// A button in a list row would take the row's taps
			setFocusable(false);
		}

		@Override
		public void setObject(Item object) {
			// Only GOButtonItem objects fit here; any other item fails the cast.
			GOButtonItem item = (GOButtonItem) object;
			setText(item.text);
			// The image goes to the left of the text, at its own size.
			setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable(item.imageName), null, null, null);
			// Replaces the listener a reused view had for an earlier item.
			setOnClickListener(item.listener);
		}
	}
}
