/*
 * Header item view for a detail screen that shows a title over an image with a tiled overlay, plus
 * a favorite star when favorites are enabled for artists and events. prepareItemView must run
 * first, since it looks up the child views that setObject and the other methods use. setObject
 * stores the object's type and id, which onFavoriteChanged later checks against the favorite
 * database to redraw the star. The click listener uses the favorite flag to choose between adding
 * and removing the object, and onFavoriteChanged keeps that flag current.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.EllipsizingTextView;
import com.allevan.android.goevent.goframework.widget.detail.item.GODetailHeaderItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GODetailHeaderItemView extends FrameLayout implements ItemView {

    /**
     * Type and id of the object last bound by setObject, read by onFavoriteChanged.
     */
    private int objectType;
    private int objectId;
    private EllipsizingTextView titleView;
    private ImageView imageView;
    private ImageView favoriteView;
    /**
     * Favorite state last read from the database. It decides whether a click adds or removes the
     * object and which star icon shows.
     */
    private boolean favorite;

    public GODetailHeaderItemView(Context context) {
        super(context);
    }


    public GODetailHeaderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepareItemView() {
        titleView = (EllipsizingTextView) findViewById(R.id.detail_header_title);
        titleView.setTextColor(GOColorManager.from(getContext()).getColor("overlay_text"));
		titleView.setMaxLines(2);
        
        imageView = (ImageView) findViewById(R.id.detail_header_image);
        
        // Overlay
        BitmapDrawable drawableImageOverlay = (BitmapDrawable) GOImageManager.from(getContext()).getDesignDrawable("detail_header_overlay");
        // Repeats the overlay bitmap horizontally to fill the header width.
        drawableImageOverlay.setTileModeX(Shader.TileMode.REPEAT);
		ImageView overlayImageView = (ImageView) findViewById(R.id.detail_header_image_overlay);
				
		overlayImageView.setImageDrawable(drawableImageOverlay);
		
        favoriteView = (ImageView) findViewById(R.id.detail_header_favorite_star);
        
        findViewById(R.id.detail_header_image_layout).setBackgroundColor(GOColorManager.from(getContext()).getColor("detail_header_background"));
    }


    @Override
    public void setObject(Item orgObject) {

    	final GODetailHeaderItem object = (GODetailHeaderItem) orgObject;
    	objectType = object.getObjectType();
    	objectId = object.getObjectId();

		// Each title starts at two lines again, as in prepareItemView. A one-shot listener: it
		// removes itself after the first ellipsize state change.
		titleView.setMaxLines(2);
		titleView.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {

            @Override
            public void ellipsizeStateChanged(boolean ellipsized) {
                // When two lines truncate the title, it gets up to four lines and the smaller
                // style; otherwise it keeps the regular style.
                if (ellipsized) {
                	titleView.setMaxLines(4);
			        titleView.setTextAppearance(titleView.getContext(), R.style.TextAppearance_Details_HeaderTitle_Small);
                } else {
			        titleView.setTextAppearance(titleView.getContext(), R.style.TextAppearance_Details_HeaderTitle);
                }

                titleView.removeEllipsizeListener(this);
            }
        });
        // The listener is in place before the text is set, so it sees the ellipsize state of this
        // title.
        titleView.setText(object.getTitle());


        // Header image
        GOImageManager.from(getContext()).setDetailViewImage(imageView, object.getObjectType(), object.getObjectId(), object.getPhotoSuffix());
		
		/**
         * Set the favorite button
         */
        if ((Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.ArtistEvent)
                && (object.getObjectType() != GOUtils.BaseType.VENUE)) {
            // The star shows only in ArtistEvent favorite mode and not for venues; other objects
            // hide it.
            favorite = GOFavoriteManager.from(getContext()).isFavoriteBaseObject(object.getObjectType(), object.getObjectId());
            updateFavoriteIcon();
            // A recycled header may have hidden the star for an earlier object.
            favoriteView.setVisibility(View.VISIBLE);
            favoriteView.setOnClickListener(new View.OnClickListener() {

                // Captured per listener, so a click acts on the object that was bound when the
                // listener was set.
                final int objectType = object.getObjectType();
                final int objectId = object.getObjectId();

                @Override
                public void onClick(View v) {
                    // The click only commits the change to the favorite database. The star icon is
                    // redrawn by onFavoriteChanged, which compares the stored flag with the
                    // database.
                    if (favorite) {
                        GOFavoriteManager.from(getContext()).edit().removeBaseObject(object.getTitle() != null ? object.getTitle().toString() : null, objectType, objectId).commit();
                    } else {
                        GOFavoriteManager.from(getContext()).edit().addBaseObject(object.getTitle() != null ? object.getTitle().toString() : null, objectType, objectId).commit();
                    }
                }
            });
        } else {
            favoriteView.setVisibility(View.GONE);
        }
    }

    private void updateFavoriteIcon() {
        String iconName = favorite
                ? "detail_header_favorite_cell_on"
                : "detail_header_favorite_cell_off";

        GOImageManager.from(getContext()).setImage(iconName, favoriteView);
    }

    /**
     * Releases the bitmaps of the header image, star and overlay views through the image manager.
     */
    public void recycleImageViews() {
        GOImageManager.from(getContext()).recycleBitmap(imageView);
        GOImageManager.from(getContext()).recycleBitmap(favoriteView);
        GOImageManager.from(getContext()).recycleBitmap((ImageView) findViewById(R.id.detail_header_image_overlay));
    }

    /**
     * Call this function when a change occured in the favorite database
     * to refresh the favorite button
     */
    public void onFavoriteChanged() {
        boolean objectFavStatus = GOFavoriteManager.from(getContext()).isFavoriteBaseObject(objectType, objectId);
        // Only an actual change updates the flag and posts the icon redraw to the view's message
        // queue.
        if (objectFavStatus != favorite) {
            favorite = objectFavStatus;
            post(new Runnable() {
            	@Override
				public void run() {
            		updateFavoriteIcon();
				}
			});
            
        }
    }

}
