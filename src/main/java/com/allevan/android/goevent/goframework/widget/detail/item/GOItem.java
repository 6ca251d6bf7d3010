/*
 * Holds the data of one detail row, most of it in public fields that callers set directly, with
 * the subtitles kept private behind accessors. The row is drawn by a GOItemView that newView
 * creates. The subtitle checks only test for null, so an empty string still counts as a subtitle.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.widget.detail.itemview.GOItemView;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * A detail row for an object: title, subtitles, tag colour and its thumbnail (or an image url).
 */
public class GOItem extends Item {

	public String title;
	public int tagColor;
	public boolean hideImage;
	public String imageUrl;
	public int defaultImageResId;
	public int objectType;
	public int objectId;
	public String photoSuffix;

	private String subtitle;
	/**
	 * Stays 0 unless setSubtitleIcon is called; only 1 has a meaning given in this class.
	 */
	private int subtitleIcon;
	private String subtitle2;

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/** The icon before the subtitle: 1 for a date. */
	public void setSubtitleIcon(int subtitleIcon) {
		this.subtitleIcon = subtitleIcon;
	}

	public boolean hasSubtitle() {
		return subtitle != null;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Fixed at one line whatever the subtitle's length; the same holds for getSubtitle2LineCount.
	 */
	public int getSubtitleLineCount() {
		return 1;
	}

	public boolean hasSubtitle2() {
		return subtitle2 != null;
	}

	public String getSubtitle2() {
		return subtitle2;
	}

	public int getSubtitle2LineCount() {
		return 1;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return prepared(new GOItemView(context));
	}
}
