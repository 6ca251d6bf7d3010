/*
 * Builds greendroid list rows that show a text with an optional image in front of it. newView
 * passes a new LinkItemView to prepared, prepareItemView sets the gap between image and text once
 * per view, and setObject then binds each LinkItem to the row.
 */
package com.allevan.android.goevent.gcframework.widget.item;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOImageManager;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * A link row: its term and the design image named drawableKey before it.
 */
public class LinkItem extends Item {

	public String term;
	public String drawableKey;

	public LinkItem(String term, String drawableKey) {
		this.term = term;
		this.drawableKey = drawableKey;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return prepared(new LinkItemView(context));
	}

	public static class LinkItemView extends TextView implements ItemView {

		public LinkItemView(Context context) {
			super(context);
		}

		@Override
		public void prepareItemView() {
			setCompoundDrawablePadding(getResources().getDimensionPixelSize(com.allevan.android.goevent.R.dimen.cell_spacing));
		}

		@Override
		public void setObject(Item object) {
			LinkItem item = (LinkItem) object;
			setText(item.term);
			// A null key gives the row no image and clears any image left on a reused view.
			// Intrinsic bounds draw the image at its own width and height.
			setCompoundDrawablesWithIntrinsicBounds(item.drawableKey == null ? null : GOImageManager.from(getContext()).getDesignDrawable(item.drawableKey), null, null, null);
		}
	}
}
