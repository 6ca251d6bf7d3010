/*
 * A GOMarker variant tied to a map id. The factories add the map marker and record its id in
 * markerId, which getId returns; the plain constructors leave it null. All instances share two
 * cached pin bitmaps, keyed only by state and built around the "maps_personal_pin_center" design
 * image. Search sees them as type 2 with no photo and that image tinted black.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenueInterface;

import java.io.Serializable;
import java.util.Locale;

@SuppressWarnings("serial")
public class GOPersonalMarker extends GOMarker implements SearchableVenueInterface, Serializable {

    /**
     * Gson maps this from "map_id"; in code only the constructors set it.
     */
    @SerializedName("map_id")
    private int mapId;

    /**
     * The id of the marker that create added for this personal marker.
     */
    @SerializedName("marker_id")
    private String markerId;

    /**
     * Unlike create, the constructors leave markerId unset.
     */
    public GOPersonalMarker(Marker marker, int mapId) {
        super(marker);
        this.mapId = mapId;
    }

    public GOPersonalMarker(Marker marker, GOMarker.VenueInfos venueInfos, int mapId) {
        super(marker, venueInfos);
        this.mapId = mapId;
    }

    /**
     * Sets markerId right after construction, so getId returns a value only for instances made by
     * a factory.
     */
    public static GOPersonalMarker create(GoogleMap gm, LatLng position, int mapId) {
        Marker marker = gm.addMarker(new MarkerOptions().position(position));
        GOPersonalMarker personalMarker = new GOPersonalMarker(marker, mapId);
        personalMarker.markerId = personalMarker.getMarker().getId();
        return personalMarker;
    }

    public static GOPersonalMarker create(GoogleMap gm, GOMarker.VenueInfos venueInfos, int mapId) {
        Marker marker = gm.addMarker(new MarkerOptions().position(new LatLng(venueInfos.getLatitude(), venueInfos.getLongitude())));
        GOPersonalMarker personalMarker = new GOPersonalMarker(marker, venueInfos, mapId);
        personalMarker.markerId = personalMarker.getMarker().getId();
        return personalMarker;
    }

    public int getMapId() {
        return mapId;
    }

    /**
     * Returns the id of this personal marker's own marker, as create set it.
     */
    @Override
    public String getId() {
        return markerId;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o != null) {
            if (o instanceof GOMarker) {
                GOMarker marker = (GOMarker) o;
                if (marker.getVenueTitle().equalsIgnoreCase(this.getVenueTitle())
                        && marker.getLatitude() == this.getLatitude()
                        && marker.getLongitude() == this.getLongitude()) {
                    result = true;
                }
            } else {
                result = super.equals(o);
            }
        }
        return result;
    }

    @Override
    protected String getCacheKey(boolean selected) {
        GOMarker.MarkerType type = selected ? GOMarker.MarkerType.SELECTED : GOMarker.MarkerType.NORMAL;
        return String.format(Locale.US, "map_personal_pin_%d", type.ordinal());
    }

    @Override
    protected Bitmap getPinForegroundBitmap(Context ctx) {
        // Replaces the tag lookup, so each instance gets this foreground whether tagged or not,
        // scaled to 75% when unselected.
        return GOImageManager.from(ctx).getDesignBitmap("maps_personal_pin_center");
    }

    @Override
    public String getSearchableId() {
        // The position's LatLng text, so two instances at the same point share a search id.
        return getSearchableLatLng().toString();
    }

    @Override
    public int getSearchableType() {
        return 2;
    }

    @Override
    public int getSearchableSortOrder() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Drawable getSearchableImage(Context ctx) {
        return null;
    }

    @Override
    public Drawable getSearchableTagImage(Context ctx) {
        Drawable tag = GOImageManager.from(ctx).getImageDrawable("maps_personal_pin_center");
        // SRC_ATOP keeps the image's alpha and paints its visible pixels black.
        tag.setColorFilter(GOColorManager.from(ctx).getColor("black"), PorterDuff.Mode.SRC_ATOP);

        return tag;
    }

    @Override
    public Drawable getTagFooterDrawable(Context ctx) {
        // Large form of the same image, tinted the same way; returned even without a tag, unlike
        // the parent's footer.
        Drawable footer = GOImageManager.from(ctx).getImageDrawable("maps_personal_pin_center_large");
        footer.setColorFilter(GOColorManager.from(ctx).getColor("black"), PorterDuff.Mode.SRC_ATOP);
        return footer;
    }

}
