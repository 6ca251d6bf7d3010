/*
 * A map footer list cell whose image view shows a photo or a tag. In Tag mode the image view gets
 * a square border background, and in Photo mode, the default, it has none; setImageMode applies
 * the change at once.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellAccessorized;

public class GoogleMapFooterCell extends GOListViewCellAccessorized {

    public enum ImageMode {
        Photo,
        Tag
    }

    protected ImageMode mImageMode;

    public GoogleMapFooterCell(Context context) {
        super(context);

        setSize(GOListViewCell.CellSize.MapFooter);

        mImageMode = ImageMode.Photo;
    }

    public void setImageMode(ImageMode imageMode) {
        mImageMode = imageMode;
        updateImageViewVisibilityAndSize();
    }

    @Override
    protected void updateImageViewVisibilityAndSize() {
        // The parent's sizing runs first, then the background is set; the null check skips cells
        // that have no image view.
        super.updateImageViewVisibilityAndSize();

        if (mImageView != null) {
            if (mImageMode == ImageMode.Tag) {
                Drawable drawable = getResources().getDrawable(R.drawable.square_border_shape);
                mImageView.setBackgroundDrawable(drawable);
            } else {
                mImageView.setBackgroundDrawable(null);
            }
        }
    }


}
