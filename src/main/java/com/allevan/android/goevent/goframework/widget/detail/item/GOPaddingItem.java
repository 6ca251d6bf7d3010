/*
 * A list row that draws nothing and only takes up height. PaddingView sizes itself in
 * prepareItemView to the full width and the height of the cell_spacing dimension, and ignores the
 * item it is bound to.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.allevan.android.goevent.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * An empty gap between sections.
 */
public class GOPaddingItem extends Item {

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return prepared(new PaddingView(context));
	}

	static class PaddingView extends View implements ItemView {

		PaddingView(Context context) {
			super(context);
		}

		@Override
		public void prepareItemView() {
			// AbsListView.LayoutParams because the row sits in a list; getDimensionPixelSize turns
			// the dimension into whole pixels.
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.cell_spacing)));
		}

		/**
		 * Nothing to bind, since every padding row looks the same.
		 */
		@Override
		public void setObject(Item item) {
		}
	}
}
