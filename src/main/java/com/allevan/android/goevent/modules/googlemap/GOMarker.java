/*
 * Wraps a Google Maps Marker together with the venue data behind it (VenueInfos), and draws that
 * marker's pin icon. The static factories add a marker to the map and wrap it. setSelected then
 * builds a pin in three steps: it tints a pin resource, centres a tag foreground on it and layers
 * a shadow over both. It caches the result in ImageCache under getCacheKey's key. Subclasses
 * change the pin through getCacheKey and getPinForegroundBitmap, and the class also serves its
 * venue data to search through SearchableVenueInterface.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.ImageCache;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenueInterface;
import com.allevan.android.goevent.goframework.sqlite.SQLiteColumns;

import java.io.Serializable;
import java.util.Locale;

public class GOMarker implements SearchableVenueInterface, Serializable {

    /**
     * Filled with the venue's pin image, e.g. "stage" gives "venuetag_large_stage".
     */
    public static final String MAPS_TAG_FOOTER_IMG_FMT = "venuetag_large_%s";
    /**
     * Filled with a tag id and a suffix, e.g. 5 and "stage" give "venuetag_5_stage"; Locale.US
     * keeps the digits ASCII.
     */
    public static final String MAPS_TAG_IMG_FMT = "venuetag_%s_%s";
    /**
     * Filled with the pin image alone; getPinForegroundBitmap reaches it through the one-argument
     * getTagDrawable.
     */
    public static final String MAPS_VENUE_TAG_IMG_FMT = "venuetag_%s";

    //TAG STUFF
    private static SparseArray<ColorFilter> colorFilterCache = new SparseArray<ColorFilter>();

    /**
     * Shared by every loadTintedBitmap call, which sets its colour filter again before each draw.
     */
    private static Paint tintPaint = new Paint();

    /**
     * Loads the tag image by id and suffix and crops it to a circle; when the image manager gives
     * no drawable the result is null. The cast expects a BitmapDrawable back.
     */
    public static final BitmapDrawable getTagDrawable(Context ctx, int id, String suffix) {
        BitmapDrawable tagImage = (BitmapDrawable) GOImageManager.from(ctx).getImageDrawable(String.format(Locale.US, MAPS_TAG_IMG_FMT, id, suffix));
        return makeCircularDrawable(ctx, tagImage);
    }

    public static final BitmapDrawable getTagDrawable(Context ctx, String suffix) {
        BitmapDrawable tagImage = (BitmapDrawable) GOImageManager.from(ctx).getImageDrawable(String.format(Locale.US, MAPS_VENUE_TAG_IMG_FMT, suffix));
        return makeCircularDrawable(ctx, tagImage);
    }

    /**
     * Makes an ARGB copy of the bitmap clipped to the largest oval that fits its bounds. A white
     * oval is drawn first, then SRC_ATOP paints the bitmap only where the oval has alpha, so the
     * corners stay transparent; a 64×64 image becomes a 64-pixel circle. Null input gives null.
     */
    private static final BitmapDrawable makeCircularDrawable(Context ctx, BitmapDrawable drawable) {
        BitmapDrawable finalDrawable = null;
        if (drawable != null)
        {
            Bitmap bitmap = drawable.getBitmap();
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);

            canvas.drawOval(rectF, paint);
            // The oval must already be on the canvas before this mode applies, or SRC_ATOP has
            // nothing to draw onto and the output stays empty.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(bitmap, 0, 0, paint);

            finalDrawable = new BitmapDrawable(ctx.getResources(), output);
        }

        return finalDrawable;
    }

    /**
     * Returns the large tag image named after the venue's pin image, or null when the marker has
     * no tag.
     */
    public Drawable getTagFooterDrawable(Context ctx) {
        Drawable footer = null;
        if (getTag() != null || getTag() instanceof GOTagManager.VenueTag) {
            String suffix = venueInfos.getVenuePinImage();

            footer = GOImageManager.from(ctx).getImageDrawable(String.format(Locale.US, MAPS_TAG_FOOTER_IMG_FMT, suffix));
        }

        return footer;
    }

    /**
     * Keeps one SRC_IN filter per colour int in colorFilterCache for as long as the class is
     * loaded. SRC_IN keeps each pixel's alpha and replaces its colour, so any pin shape draws as a
     * flat silhouette in the given colour.
     */
    private static ColorFilter colorFilterFor(int color) {
        ColorFilter result = colorFilterCache.get(color);
        if (result == null) {
            result = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            colorFilterCache.put(color, result);
        }


        return result;
    }

    //Factory
    public static GOMarker create(GoogleMap gm, LatLng position) {
        // The marker goes onto the map at once, with no title, snippet or icon; the constructor
        // copies its position into a fresh VenueInfos.
        Marker marker = gm.addMarker(new MarkerOptions().position(position));
        return new GOMarker(marker);
    }

    public static GOMarker create(GoogleMap gm, VenueInfos venueInfos) {
        // Checked before the LatLng is built, since unboxing a null Double would throw
        // NullPointerException instead of this message.
        if (venueInfos.latitude == null || venueInfos.longitude == null) {
            throw new IllegalArgumentException("Latittude or Longitude cannot be null in VenueInfos");
        }
        Marker marker = gm.addMarker(new MarkerOptions().position(new LatLng(venueInfos.latitude, venueInfos.longitude)));
        return new GOMarker(marker, venueInfos);
    }
    //Class
    private final transient Marker marker;
    //DB Venue information
    public static class VenueInfos implements Serializable {
        /**
         * Gson fills these fields from the JSON keys in the annotations; boxed Doubles let an
         * unset coordinate stay null, which create rejects.
         */
        @SerializedName("latitude")
        private Double latitude;
        @SerializedName("longitude")
        private Double longitude;

        /**
         * Unboxes the stored Double, so it throws NullPointerException while the coordinate is
         * unset, as after the id-only constructor.
         */
        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        @SerializedName("venue_id")
        private Integer venueId = 0;
        @SerializedName("venue_title")
        private String venueTitle;
        @SerializedName("venue_subtitle")
        private String venueSubtitle;
        @SerializedName("venue_photosuffix")
        private String venuePhotoSuffix = null;
        /**
         * Integer.MAX_VALUE in every constructor except the one that takes a sort order.
         */
        @SerializedName("venue_sortorder")
        private int venueSortOrder = Integer.MAX_VALUE;

        @SerializedName("venue_pin_image")
        private String venuePinImage;

        public Integer getVenueId() {
            return venueId;
        }

        public String getVenuePinImage() {
            return venuePinImage;
        }

        public String getVenuePinColor() {
            return venuePinColor;
        }

        @SerializedName("venue_pin_color")
        private String venuePinColor;

        /**
         * Keeps only the id; with null coordinates the getters throw and GOMarker.create throws
         * IllegalArgumentException until they are set.
         */
        public VenueInfos(Integer venueId) {
            this.venueId = venueId;
            this.latitude = null;
            this.longitude = null;
            this.venueTitle = null;
            this.venueSubtitle = null;
            this.venuePhotoSuffix = null;
            this.venueSortOrder = Integer.MAX_VALUE;
            this.venuePinImage = null;
            this.venuePinColor = null;
        }

        /**
         * Map-pin form: carries pin image and colour but keeps the default sort order.
         */
        public VenueInfos(Double latitude, Double longitude, Integer venueId, String venueTitle, String venueSubtitle, String venuePhotoSuffix, String venuePinImage, String venuePinColor) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.venueId = venueId;
            this.venueTitle = venueTitle;
            this.venueSubtitle = venueSubtitle;
            this.venuePhotoSuffix = venuePhotoSuffix;
            this.venueSortOrder = Integer.MAX_VALUE;
            this.venuePinImage = venuePinImage;
            this.venuePinColor = venuePinColor;
        }

        /**
         * Search form: carries a sort order but leaves pin image and colour null.
         */
        public VenueInfos(Double latitude, Double longitude, Integer venueId, String venueTitle, String venueSubtitle, String venuePhotoSuffix, int venueSortOrder) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.venueId = venueId;
            this.venueTitle = venueTitle;
            this.venueSubtitle = venueSubtitle;
            this.venuePhotoSuffix = venuePhotoSuffix;
            this.venueSortOrder = venueSortOrder;
            this.venuePinImage = null;
            this.venuePinColor = null;
        }

        /**
         * Used by GOMarker(Marker), which fills in the coordinates afterwards when the marker has
         * a position.
         */
        private VenueInfos() {
            this.venueId = 0;
            this.latitude = null;
            this.longitude = null;
            this.venueTitle = null;
            this.venueSubtitle = null;
            this.venuePhotoSuffix = null;
            this.venueSortOrder = Integer.MAX_VALUE;
            this.venuePinImage = null;
            this.venuePinColor = null;
        }

    }

    private VenueInfos venueInfos;
    /**
     * Gson key; starts as the NONE detail type from SQLiteColumns.
     */
    @SerializedName("venue_detail_type")
    private int detailType = SQLiteColumns.Venue.DetailType.NONE.getType();

    @SerializedName("landmark")
    private boolean landmark;
    private GOTagManager.VenueTag tag;

    /**
     * A null marker or position leaves latitude and longitude null, yet the marker is still
     * stored, so later map calls need it non-null.
     */
    GOMarker(Marker googleMapMarker) {
        this.venueInfos = new VenueInfos();
        if (googleMapMarker != null && googleMapMarker.getPosition() != null) {
            this.venueInfos.latitude = googleMapMarker.getPosition().latitude;
            this.venueInfos.longitude = googleMapMarker.getPosition().longitude;
        }
        // marker is transient, so Java serialization drops it and a deserialized instance holds
        // null here.
        marker = googleMapMarker;
    }

    /**
     * Copies title and subtitle onto the map marker once; later setVenueTitle or setVenueSubtitle
     * calls change only the stored data, not the marker.
     */
    GOMarker(Marker googleMapMarker, VenueInfos venueInfos) {
        this.venueInfos = venueInfos;
        marker = googleMapMarker;
        marker.setTitle(venueInfos.venueTitle);
        marker.setSnippet(venueInfos.venueSubtitle);
    }

    public void setIcon(BitmapDescriptor bd) {
        marker.setIcon(bd);
    }

    /**
     * The map marker's own id, not the venue id.
     */
    public String getId() {
        return marker.getId();
    }

    /**
     * Setters write into the stored VenueInfos, which is the object passed to the two-argument
     * constructor, so the caller's object changes too.
     */
    public void setVenueId(int venueId) {
        this.venueInfos.venueId = venueId;
    }

    public void setVenueTitle(String venueTitle) {
        this.venueInfos.venueTitle = venueTitle;
    }

    public void setVenueSubtitle(String venueSubtitle) {
        this.venueInfos.venueSubtitle = venueSubtitle;
    }

    public void setVenueDetailType(int venueDetailType) {
        this.detailType = venueDetailType;
    }

    public int getVenueDetailType() {
        return detailType;
    }

    public void setLandmark(boolean landmark) {
        this.landmark = landmark;
    }

    public double getLatitude() {
        return venueInfos.getLatitude();
    }

    public double getLongitude() {
        return venueInfos.getLongitude();
    }

    public void setVenuePhotoSuffix(String venuePhotoSuffix) {
        this.venueInfos.venuePhotoSuffix = venuePhotoSuffix;
    }

    public void setVenueSortOrder(int venueSortOrder) {
        this.venueInfos.venueSortOrder = venueSortOrder;
    }

    /**
     * The tag decides getCacheKey's form and whether getPinForegroundBitmap loads a tag image;
     * setSelected must run again for the pin to change.
     */
    public void setTag(GOTagManager.VenueTag tag) {
        this.tag = tag;
    }

    public void setVenuePinImage(String venuePinImage) {
        this.venueInfos.venuePinImage = venuePinImage;
    }

    public void setVenuePinColor(String venuePinColor) {
        this.venueInfos.venuePinColor = venuePinColor;
    }

    public void remove() {
        marker.remove();
    }

    public Marker getMarker() {
        return marker;
    }

    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }

    public String getVenueTitle() {
        return venueInfos.venueTitle;
    }

    public String getVenueSubtitle() {
        return venueInfos.venueSubtitle;
    }

    public String getVenuePhotoSuffix() {
        return venueInfos.venuePhotoSuffix;
    }

    public int getVenueSortOrder() {
        return venueInfos.venueSortOrder;
    }

    public GOTagManager.Tag getTag() {
        return tag;
    }

    public int getVenueId() {
        return venueInfos.venueId;
    }


    /**
     * Raises the marker above unselected ones (z-index 3 against 1) and swaps in a pin bitmap from
     * the shared ImageCache. The cache key holds the tag id, pin image, pin color and state, so
     * only markers that look alike share one bitmap.
     */
    public void setSelected(Context ctx, boolean selected) {

        marker.setZIndex(selected ? 3.0f : 1.0f);
        // Non-flat markers stay upright facing the camera instead of tilting and rotating with the
        // map.
        marker.setFlat(false);

        String cacheKey = getCacheKey(selected);
        Bitmap markerBitmap = ImageCache.getInstance().get(cacheKey);
        // A cached bitmap may have been recycled since it was stored, so it is rebuilt then, just
        // as on a cache miss.
        if (markerBitmap == null || markerBitmap.isRecycled()) {
            // 0 stands for no pin colour and makes createPinBitmap fall back to the theme colour;
            // Color.parseColor throws IllegalArgumentException on text it cannot parse.
            int pinColor = !TextUtils.isEmpty(venueInfos.getVenuePinColor()) ? Color.parseColor(venueInfos.getVenuePinColor()) : 0;
            Bitmap pinForeground = getPinForegroundBitmap(ctx);

            markerBitmap = createPinBitmap(ctx, pinColor, pinForeground, selected);
            ImageCache.getInstance().put(cacheKey, markerBitmap);
        }


        marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap));

        // Puts the bottom centre of the bitmap on the marker position.
        marker.setAnchor(0.5f, 1.0f);
    }

    /**
     * Decodes the resource and draws it through the SRC_IN filter for tintColor onto a new ARGB
     * bitmap of the same size. It then recycles the decoded original; the caller owns the returned
     * bitmap.
     */
    private static Bitmap loadTintedBitmap(Resources resources, int resourceId, int tintColor) {
        // Load the original resource
        Bitmap original = BitmapFactory.decodeResource(resources, resourceId);

        // Configure a paint with a color filter that applies tintColor
        tintPaint.setColorFilter(colorFilterFor(tintColor));


        Bitmap tinted = Bitmap.createBitmap(
                original.getWidth(),
                original.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        // Tint the bitmap
        Canvas canvas = new Canvas(tinted);
        // The draw must happen before recycle; the original is unusable afterwards.
        canvas.drawBitmap(original, 0, 0, tintPaint);
        original.recycle();
        return tinted;
    }


    /**
     * Draws on a canvas the size of the pin, in order: the pin, then the foreground, then the
     * shadow over both. The foreground is centred horizontally plus foregroundXOffset and sits
     * foregroundYOffset from the top; e.g. pin 80 wide, foreground 30 wide and offset 0 give x 25.
     * Pin and foreground are recycled, so callers must not reuse them; the shadow is not.
     */
    private static Bitmap composePinBitmap(Bitmap pin, Bitmap pinForeground, Bitmap pinShadow, int foregroundXOffset, int foregroundYOffset) {
        Bitmap composed = Bitmap.createBitmap(
                pin.getWidth(),
                pin.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(composed);

        canvas.drawBitmap(pin, 0, 0, null);
        // Integer division rounds odd widths down, e.g. 81 / 2 = 40.
        int fgXPos = (pin.getWidth() / 2) - (pinForeground.getWidth() / 2) + foregroundXOffset;
        canvas.drawBitmap(pinForeground, fgXPos, foregroundYOffset, null);
        canvas.drawBitmap(pinShadow, 0, 0, null);

        // Recycle the intermediate Bitmaps
        pin.recycle();
        pinForeground.recycle();

        return composed;
    }

    /**
     * Selected pins always use "button_background_selected". Unselected ones use the tag colour,
     * or "button_background" when that colour is 0. With no foreground it draws a white circle of
     * maps_pin_foreground_size and switches to the default offset. Unselected foregrounds are
     * scaled to 75%, e.g. 40×40 to 30×30, before composePinBitmap.
     */
    private static Bitmap createPinBitmap(Context ctx, int tagColor, Bitmap pinForeground, boolean selected) {
        // Load the original resource
        int pinResId = selected ? R.drawable.maps_default_pin_selected : R.drawable.maps_default_pin;
        int pinResourceColor = selected ? GOColorManager.from(ctx).getColor("button_background_selected") :
                (tagColor != 0 ? tagColor :
                        GOColorManager.from(ctx).getColor("button_background"));
        Bitmap pin = loadTintedBitmap(ctx.getResources(), pinResId, pinResourceColor);
        int foregroundOffset = ctx.getResources().getDimensionPixelOffset(R.dimen.maps_pin_tag_foreground_offset);

        if (pinForeground == null) {
            int foregroundSize = ctx.getResources().getDimensionPixelSize(R.dimen.maps_pin_foreground_size);

            //Create default circle bitmap
            Bitmap defaultForeground = Bitmap.createBitmap(foregroundSize, foregroundSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultForeground);
            RectF rectF = new RectF(0, 0, foregroundSize, foregroundSize);
            Paint bgPaint = new Paint();
            bgPaint.setColor(Color.WHITE);
            bgPaint.setAntiAlias(true);
            canvas.drawOval(rectF, bgPaint);
            pinForeground = defaultForeground;

            // The drawn circle has its own vertical offset, replacing the tag offset read above.
            foregroundOffset = ctx.getResources().getDimensionPixelOffset(R.dimen.maps_pin_default_foreground_offset);
        }

        Bitmap pinShadow = BitmapFactory.decodeResource(ctx.getResources(), selected ? R.drawable.maps_pin_shadow_selected : R.drawable.maps_pin_shadow);
        // Math.round sets the scaled size, so a 41-pixel side becomes 31 (30.75 rounded).
        return composePinBitmap(pin,
                !selected ? Bitmap.createScaledBitmap(pinForeground, Math.round(pinForeground.getWidth() * 0.75f), Math.round(pinForeground.getHeight() * 0.75f), false) : pinForeground,
                pinShadow, 0, foregroundOffset);
    }

    /**
     * Only the ordinal is used, as the last part of a cache key: SELECTED is 0, NORMAL is 1.
     */
    protected static enum MarkerType {
        SELECTED,
        NORMAL
    }

    /**
     * Cache key format is "map_pin_<tagId>_<pinImage>_<pinColor>_<ordinal>", e.g. tag 7, pin image
     * "stage" and color "#FF0000" selected give "map_pin_7_stage_#FF0000_0". Untagged markers show
     * no pin image: "map_pin_<pinColor>_<ordinal>".
     */
    protected String getCacheKey(boolean selected) {
        MarkerType type = selected ? MarkerType.SELECTED : MarkerType.NORMAL;

        String cacheKey;
        if (tag != null) {
            cacheKey = String.format(Locale.US, "map_pin_%d_%s_%s_%d", tag.id, venueInfos.getVenuePinImage(), venueInfos.getVenuePinColor(), type.ordinal());
        } else {
            // %s prints a null colour as "null", so an untagged, uncoloured, unselected pin uses
            // "map_pin_null_1".
            cacheKey = String.format(Locale.US, "map_pin_%s_%d", venueInfos.getVenuePinColor(), type.ordinal());
        }

        return cacheKey;
    }

    /**
     * Only tagged markers get a foreground: the venue's pin image names a "venuetag_<pinImage>"
     * image, cropped to a circle. A null result makes createPinBitmap draw a plain white circle
     * instead.
     */
    protected Bitmap getPinForegroundBitmap(Context ctx) {
        Bitmap pinForeground = null;
        if (tag != null) {
            BitmapDrawable tagDrawable = getTagDrawable(ctx, venueInfos.getVenuePinImage());
            if (tagDrawable != null) {
                pinForeground = tagDrawable.getBitmap();
            }
        }

        return pinForeground;
    }

    @Override
    public String getSearchableId() {
        // The venue id as text, e.g. "12"; a marker built from a position alone reports "0".
        return String.valueOf(getVenueId());
    }

    @NonNull
    @Override
    public String getSearchableTitle() {
        // Null title or subtitle becomes "" to honour @NonNull.
        return getVenueTitle() != null ? getVenueTitle() : "";
    }

    @NonNull
    @Override
    public String getSearchableSubtitle() {
        return getVenueSubtitle() != null ? getVenueSubtitle() : "";
    }

    @NonNull
    @Override
    public String getSearchableDescription() {
        return "";
    }

    @Override
    public LatLng getSearchableLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    @Override
    public int getSearchableSortOrder() {
        return getVenueSortOrder();
    }

    @Override
    public int getSearchableType() {
        // GOPersonalMarker overrides this with 2.
        return 0;
    }

    @Override
    public Drawable getSearchableImage(Context ctx) {
        final Drawable defaultDrawable = null;
        Drawable drawable = null;
        GOImageManager imageManager = GOImageManager.from(ctx);
        String photoSuffix = getVenuePhotoSuffix();
        // Builds a drawable from the local thumbnail for this venue id and photo suffix; with no
        // suffix the result is null, as defaultDrawable is null.
        if (!TextUtils.isEmpty(photoSuffix)) {
            drawable = new BitmapDrawable(ctx.getResources(), imageManager.getLocalImage(GOImageManager.PhotoType.THUMBNAIL, 4, getVenueId(), photoSuffix, GOImageManager.PhotoNumber.PHOTO_1, ""));
        } else {
            drawable = defaultDrawable;
        }

        return drawable;
    }

    @Override
    public Drawable getSearchableTagImage(Context ctx) {
        Drawable tag = null;
        if (getTag() != null) {
            tag = getTagFooterDrawable(ctx);
        }

        return tag;
    }

    @Override
    public String getSearchableImageUrl() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof GOMarker) {
            final GOMarker marker = (GOMarker) o;

            final boolean tEq = (getVenueTitle() != null && getVenueTitle().equalsIgnoreCase(marker.getVenueTitle())) ||
                    (getVenueTitle() == null && marker.getVenueTitle() == null);

            final boolean subEq = (getVenueSubtitle() != null && getVenueSubtitle().equalsIgnoreCase(marker.getVenueSubtitle())) ||
                    (getVenueSubtitle() == null && marker.getVenueSubtitle() == null);

            result = getVenueId() == marker.getVenueId() &&
                    tEq &&
                    subEq &&
                    getLongitude() == marker.getLongitude() &&
                    getLatitude() == marker.getLatitude();
        } else {
            result = super.equals(o);
        }

        return result;
    }
}
