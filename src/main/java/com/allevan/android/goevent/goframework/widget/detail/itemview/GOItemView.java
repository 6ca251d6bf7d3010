/*
 * Binds a GOItem onto a generic list cell. setObject writes the title, both subtitles with their
 * line counts, and the tag bar colour. It then either loads an image from an explicit URL, loads
 * an object-based thumbnail, or hides the image area.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.detail.item.GOItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * GOItem's ItemView
 */
public class GOItemView extends GOListViewCell implements ItemView {

    /**** Constructor ****/

    public GOItemView(Context context) {
        super(context);
    }


    /**** ItemView Interface ****/

    @Override
    public void prepareItemView() {
        // Nothing to do here
    }

    @Override
    public void setObject(Item object) {
        // Any Item that is not a GOItem throws a ClassCastException here.
        GOItem item = (GOItem) object;

        // Set the default elements
        this.setTitle(item.title);

        if (item.hasSubtitle()) {
            this.setSubtitle(item.getSubtitle());
        }
        else {
            // Null is set explicitly so a reused cell does not keep the previous item's subtitle.
            this.setSubtitle(null);
        }

        this.setSubtitleLineCount(item.getSubtitleLineCount());

        if (item.hasSubtitle2()) {
            this.setSubtitle2(item.getSubtitle2());
        }
        else {
            // Same reset for the second subtitle, so a reused cell shows no stale text.
            this.setSubtitle2(null);
        }

        this.setSubtitle2LineCount(item.getSubtitle2LineCount());

        // The tag color
        this.setTagBarColor(item.tagColor);

        // Do we hide the image?
        if (!item.hideImage) {
            // Do we have a custom url?
            if (item.imageUrl != null) {
                // An explicit URL takes priority over the object-based thumbnail.
                // defaultImageResId is passed to the image manager along with the URL.
                GOImageManager.from(this.getContext()).setImageWithParams(
                        item.imageUrl,
                        this.getImageView(),
                        null,
                        item.defaultImageResId
                );
            }
            else {
                // Try the regular image
                GOImageManager.from(this.getContext()).setThumbnailImage(
                        this.getImageView(),
                        item.objectType,
                        item.objectId,
                        item.photoSuffix
                );
            }
        }
        else {
            // Hide the image container
            this.hideImageView();
        }
    }
}
