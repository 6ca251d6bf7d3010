/*
 * Appends a star to the row, and the star's state always comes from the favourites manager.
 * setObjectInfo stores the object and shows its state. A tap reads the stored object's state,
 * flips it, commits the change and redraws the star. setObjectInfo must run before any tap, since
 * the toggle uses the stored title, id and type.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * A list row with a star that adds the row's object to the favourites or removes it.
 */
public class GOListViewCellFavorite extends GOListViewCell {

	public interface FavoriteCellListener {
		void onFavoriteAdded();
	}

	private final ImageView star;
	private final FavoriteCellListener listener;
	private String title;
	/**
	 * Until setObjectInfo runs, id and type are 0 and title is null.
	 */
	private int id;
	private int type;

	public GOListViewCellFavorite(Context context, FavoriteCellListener listener) {
		super(context);
		this.listener = listener;
		star = new ImageView(context);
		// A fixed id, so every cell's star shares R.id.favorite_star.
		star.setId(R.id.favorite_star);
		star.setImageDrawable(GOImageManager.from(context).getDesignDrawable("favorite_cell_on"));
		star.setPadding(dp(12), 0, dp(12), 0);
		star.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		mRow.addView(star, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** The favourite that the star stands for: its title, id and object type. */
	public void setObjectInfo(String title, int id, int type) {
		this.title = title;
		this.id = id;
		this.type = type;
		// A recycled cell gets the new object's state here.
		showState(GOFavoriteManager.from(getContext()).isFavoriteBaseObject(type, id));
	}

	private void showState(boolean favorite) {
		star.setSelected(favorite);
		// An unstarred row shows the star faded.
		star.setAlpha(favorite ? 1f : 0.25f);
	}

	private void toggle() {
		GOFavoriteManager favorites = GOFavoriteManager.from(getContext());
		// Reading the manager rather than the star picks up changes made elsewhere since the last
		// setObjectInfo.
		boolean favorite = !favorites.isFavoriteBaseObject(type, id);
		if (favorite) {
			favorites.edit().addBaseObject(title, type, id).commit();
		} else {
			favorites.edit().removeBaseObject(title, type, id).commit();
		}
		showState(favorite);
		// Removing a favourite does not call the listener.
		if (favorite && listener != null) {
			listener.onFavoriteAdded();
		}
	}
}
