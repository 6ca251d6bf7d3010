/*
 * Holds one text string as a greendroid list item whose rows are built as GODescriptionItemView
 * instances.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.widget.detail.itemview.GODescriptionItemView;

import greendroid.widget.item.TextItem;
import greendroid.widget.itemview.ItemView;

/**
 * A description in HTML.
 */
public class GODescriptionItem extends TextItem {

	public GODescriptionItem(String text) {
		super(text);
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		// A new view is made on each call; reusing rows is left to the list.
		return prepared(new GODescriptionItemView(context));
	}
}
