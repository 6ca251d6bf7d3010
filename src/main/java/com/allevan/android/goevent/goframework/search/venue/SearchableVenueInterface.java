/*
 * Gives the map's list and search one view of venues and personal markers. Each supplies an id,
 * three texts that must not be null, a position, and the keys of the list's order. It also
 * supplies images that may be null, either as a Drawable built from a Context or as a URL.
 */
package com.allevan.android.goevent.goframework.search.venue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place that the map lists and searches: a venue (type 0) or a personal marker (type 2). The
 * list orders them by sort order, then type, then title.
 */
public interface SearchableVenueInterface {

    String getSearchableId();

    @NonNull
    String getSearchableTitle();

    @NonNull
    String getSearchableSubtitle();

    @NonNull
    String getSearchableDescription();

    LatLng getSearchableLatLng();

    int getSearchableSortOrder();

    int getSearchableType();

    /** The place's photo, or null. */
    Drawable getSearchableImage(Context ctx);

    /** The image of the place's tag, or null. */
    Drawable getSearchableTagImage(Context ctx);

    String getSearchableImageUrl();
}
