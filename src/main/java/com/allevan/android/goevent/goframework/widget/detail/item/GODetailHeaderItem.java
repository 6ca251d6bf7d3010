/*
 * Carries the data of a detail screen's header row as immutable fields: title, object type and id,
 * and a photo suffix. The row view reads them back through the getters. The row comes from the
 * detail_header layout rather than being built in code, so its view class is whatever that layout
 * declares.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * The header of a detail screen: the object's title, header image and favourite star.
 */
public class GODetailHeaderItem extends Item {

	private final CharSequence title;
	private final int objectType;
	private final int objectId;
	private final String photoSuffix;

	public GODetailHeaderItem(CharSequence title, int objectType, int objectId, String photoSuffix) {
		this.title = title;
		this.objectType = objectType;
		this.objectId = objectId;
		this.photoSuffix = photoSuffix;
	}

	public CharSequence getTitle() {
		return title;
	}

	public int getObjectType() {
		return objectType;
	}

	public int getObjectId() {
		return objectId;
	}

	public String getPhotoSuffix() {
		return photoSuffix;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		// Only inflates the layout with the list as parent; none of the fields are applied here.
		return createCellFromXml(context, R.layout.detail_header, parent);
	}
}
