/*
 * The base of single-line text rows. Each subclass fixes a colour key and a size in sp. newView
 * builds a padded TextRowView, and setObject hands that view back to the item's bind, which
 * subclasses may extend. The colour is looked up by key in GOColorManager every time a row is
 * bound.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * A row of text in the colour named colorKey, at textSize sp; the base of the title, infos and tag items.
 */
abstract class GOTextRowItem extends Item {

	final String text;
	private final String colorKey;
	private final int textSize;

	GOTextRowItem(String text, String colorKey, int textSize) {
		this.text = text;
		this.colorKey = colorKey;
		this.textSize = textSize;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return prepared(new TextRowView(context));
	}

	/** Called when the row shows this item. */
	void bind(TextView view) {
		view.setText(text);
		// Fetched on each bind rather than cached, so every bind asks GOColorManager for the key
		// again.
		view.setTextColor(GOColorManager.from(view.getContext()).getColor(colorKey));
		// COMPLEX_UNIT_SP makes the number a scaled size: 14 means 14 sp, not 14 pixels.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	static class TextRowView extends TextView implements ItemView {

		TextRowView(Context context) {
			super(context);
		}

		@Override
		public void prepareItemView() {
			int padding = getResources().getDimensionPixelSize(R.dimen.cell_spacing);
			// The vertical padding is half the horizontal: with a 16 px cell_spacing the row gets
			// 16 px left and right and 8 px top and bottom. Integer division rounds odd values
			// down.
			setPadding(padding, padding / 2, padding, padding / 2);
		}

		/**
		 * The cast assumes the list only binds this view to GOTextRowItem subclasses; any other
		 * item throws ClassCastException.
		 */
		@Override
		public void setObject(Item item) {
			((GOTextRowItem) item).bind(this);
		}
	}
}
