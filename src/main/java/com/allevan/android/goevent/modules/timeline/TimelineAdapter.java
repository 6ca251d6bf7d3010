/*
 * Lays out a horizontal event timeline for a RecyclerView: shows are grouped into one band per
 * venue, placed along the x axis by start time, and stacked into extra rows when they overlap.
 * setData groups the items by venue and builds continuous time intervals that cut out gaps of five
 * hours or more. prepareLayout then turns the groups and intervals into a map of layout attributes
 * keyed by position, with view types 0 to 5, and fills the hourTitles, showItems and venueItems
 * maps that onBindViewHolder reads back by position. Each date becomes a pixel offset through
 * offsetForDate, which the what's-on marker and the per-day scroll offsets from
 * refreshOffSetsForDates also use.
 */
package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.format.HashMapWashingDateFormatter;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.modules.timeline.holder.TimelineBreakSeparatorHolder;
import com.allevan.android.goevent.modules.timeline.holder.TimelineHourHolder;
import com.allevan.android.goevent.modules.timeline.holder.TimelineHourSeparator;
import com.allevan.android.goevent.modules.timeline.holder.TimelineShowHolder;
import com.allevan.android.goevent.modules.timeline.holder.TimelineVenueHolder;
import com.allevan.android.goevent.modules.timeline.holder.TimelineWhatsOnHolder;
import com.allevan.android.goevent.modules.timeline.model.CalendarInterval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Positions are numbered in one pass: each venue's header followed by its shows, then all hour
 * blocks, separators and truncation breaks, and last the what's-on marker.
 */
public class TimelineAdapter<T extends GODatabaseHashMap> extends AdapterLayoutProvider<ArrayList<T>> {

    /**
     * horizontalOffsetForWhatsOn recomputes only when more than this many whole seconds have
     * passed, so the marker moves at most once every five seconds.
     */
    public static final long WHATS_ON_REFRESH_INTERVAL = 4;     // In seconds
    // View types: 0 hour, 1 venue, 2 show, 3 hour separator, 4 break separator, 5 what's on
    private static ArrayList<Integer> typeElevationRank = new ArrayList<>(
            Arrays.asList(5, 0, 4, 2, 3, 1)
    );
    /**
     * Positions in stacking order, built lazily by getElevationOrder and emptied by setData.
     */
    private ArrayList<Integer> elevationOrderCache;
    /**
     * Indices, into the list given to refreshOffSetsForDates, of the days that have at least one
     * show; null after setData until that method runs again.
     */
    private List<Integer> dateIndices;
    private Context context;
    private HashMapWashingDateFormatter dateFormatter;
    private TimelineClickListener clickListener;
    // Internal data
    private ArrayList<ArrayList<GODatabaseHashMap>> venueGroups; // Items organised per groups, one group per venue, ordered by start time
    private ArrayList<CalendarInterval> intervals;               // Time intervals that will be shown by the timeline. They have continuous times, time between intervals are truncated
    /**
     * One scroll offset per day given to refreshOffSetsForDates, in the same order as that list.
     */
    private ArrayList<Float> dateOffsets;
    /**
     * Copy of the data sorted by start time, set by buildIntervals and searched by
     * findReferenceShowDate.
     */
    private ArrayList<T> sortedItems;
    /**
     * Keyed by adapter position and rebuilt by prepareLayout. Truncation blocks reuse view type 0
     * but get no entry here, so their header text binds as empty.
     */
    private SparseArray<String> hourTitles;
    /**
     * Show item for each type-2 position, read when binding and again when the cell is clicked.
     */
    private SparseArray<GODatabaseHashMap> showItems;
    /**
     * First item of the venue group for each venue-header position.
     */
    private SparseArray<GODatabaseHashMap> venueItems;
    private SparseArray<Number> rowCounts;                        // For each venue, the number of rows needed to arrange all items
    private SparseArray<ArrayList<Rect>> occupiedRects;           // For each venue, the rects already taken by its shows
    // Dimensions
    private final long minIntervalGapHours = 5;                  // Minimum gap in hours between shows that starts a new interval
    private final float cellHeight;
    private final float venueTitleHeight;
    private final float hourHeaderHeight;
    private final float hourSeparatorWidth;
    /**
     * Horizontal scale: every five minutes of time takes this many pixels, and hourWidth and
     * minShowWidth derive from it.
     */
    private final float pixelsPerFiveMinutes;
    private final float hourWidth;
    private final float truncationWidth;
    private final float truncationViewWidth;
    private final float minShowWidth;
    /**
     * Top of the what's-on marker rect, computed once in the constructor.
     */
    private final int whatsOnTop;
    private final int whatsOnWidth;
    /**
     * Both are written by prepareLayout, so they stay 0 until the first layout.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * -1000 places the marker left of the content, which starts at x 0, whenever the current time
     * is outside every interval.
     */
    private float whatsOnOffset = -1000;
    /**
     * Starts at the epoch, so the first call to horizontalOffsetForWhatsOn always recomputes.
     */
    private Date lastWhatsOnUpdate = new Date(0);
    /**
     * Position of the marker attribute, or -1 when none was laid out because there are no
     * intervals.
     */
    public int whatsOnPosition = -1;

    /**
     * Every pixel size is read from resources once and kept in final fields, so a change of
     * resources needs a new adapter.
     */
    public TimelineAdapter(Context context, TimelineClickListener clickListener) {
        cellHeight = context.getResources().getDimensionPixelSize(R.dimen.timeline_cell_height);
        venueTitleHeight = context.getResources().getDimensionPixelSize(R.dimen.timeline_venue_title_height);
        hourHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.timeline_hour_header_height);
        hourSeparatorWidth = context.getResources().getDimensionPixelSize(R.dimen.timeline_hour_separator_width);
        pixelsPerFiveMinutes = context.getResources().getDimensionPixelSize(R.dimen.timeline_dp_for_5_min_ratio);
        // Twelve five-minute chunks make one hour block.
        hourWidth = pixelsPerFiveMinutes * 12;
        truncationWidth = context.getResources().getDimensionPixelSize(R.dimen.timeline_truncation_width);
        truncationViewWidth = context.getResources().getDimensionPixelSize(R.dimen.timeline_truncation_view_width);
        // Three chunks, or fifteen minutes, so a show with no end time or a very short one still
        // gets a visible cell.
        minShowWidth = pixelsPerFiveMinutes * 3;

        // Internal data
        this.venueGroups = new ArrayList<>();
        this.intervals = new ArrayList<>();
        this.hourTitles = new SparseArray<>();
        this.showItems = new SparseArray<>();
        this.venueItems = new SparseArray<>();

        this.rowCounts = new SparseArray<>();
        this.occupiedRects = new SparseArray<>();

        setHasStableIds(true);
        Drawable imageDrawable = GOImageManager.from(context).getImageDrawable("timeline_whatson_header");
        if (imageDrawable != null) {
            // Example: with a 40 px hour header and a 20 px high image, the top is 30, which
            // centres the image on the header's bottom edge.
            whatsOnTop = (int) (hourHeaderHeight - imageDrawable.getIntrinsicHeight() / 2f);
            whatsOnWidth = imageDrawable.getMinimumWidth();
        } else {
            // Without the image the marker starts under the header and has zero width.
            whatsOnTop = (int) hourHeaderHeight;
            whatsOnWidth = 0;
        }

        elevationOrderCache = new ArrayList<>();
        this.clickListener = clickListener;
        this.context = context;

        // Used by onBindViewHolder to build the subtitle text from the item's date and time
        // fields.
        dateFormatter = new HashMapWashingDateFormatter(new String[]{
                "ShowDateStart",
                "ShowTimeStart",
                "ShowDateStart",
                "ShowTimeEnd",
                "ShowDateStart"
        });
    }

    /*****************************************************************************
     *                            Adapter
     ****************************************************************************/

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The numbers match the types that prepareLayout gives each LayoutAttribute; any other
        // type leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 2) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_show, parent, false);
            holder = new TimelineShowHolder(view);
        }
        else if (viewType == 1) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_venue, parent, false);
            holder = new TimelineVenueHolder(view);
        }
        else if (viewType == 0) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_hour, parent, false);
            holder = new TimelineHourHolder(view);
        }
        else if (viewType == 3) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_hour_separator, parent, false);
            holder = new TimelineHourSeparator(view);
        }
        else if (viewType == 5) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_whats_on, parent, false);
            holder = new TimelineWhatsOnHolder(view);
        }
        else if (viewType == 4) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_break_separator, parent, false);
            holder = new TimelineBreakSeparatorHolder(view);
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Each branch reads the map that prepareLayout filled for this same position.
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            TimelineHourHolder timelineHourHolder = (TimelineHourHolder) holder;
            // The "" default covers the truncation blocks, which have no title.
            timelineHourHolder.getHourTitle().setText(hourTitles.get(position, ""));
        }
        else if (viewType == 1) {
            final GODatabaseHashMap venueItem = venueItems.get(position);

            TimelineVenueHolder timelineVenueHolder = (TimelineVenueHolder) holder;
            timelineVenueHolder.getVenueTitle().setText(venueItem.getString("VenueTitle"));
        }
        else if (viewType == 2) {
            final GODatabaseHashMap item = showItems.get(position);

            TimelineShowHolder timelineShowHolder = (TimelineShowHolder) holder;
            ImageView imageView = timelineShowHolder.getImageView();
            int showType = item.getInt("ObjectType");
            int showId = item.getInt("ObjectId");

            // Example: for a 60 px tall cell the thumbnail appears only when the cell is at least
            // 180 px wide.
            if(getLayoutAttributes().get(position).getRect().width() >= 3 * getLayoutAttributes().get(position).getRect().height()) {
                GOImageManager.from(context).setThumbnailImage(imageView, showType, showId, item.getString("PhotoSuffix"));
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            timelineShowHolder.getTitleView().setText(item.getString("Title"));

            TextView subtitleView = timelineShowHolder.getSubtitleView();
            // For a show without an end time, only the text before the first " - " is kept.
            if (item.getString("ShowHasTimeEnd").equals("0")) {
                subtitleView.setText(dateFormatter.append(context, new StringBuilder(), item).toString().split(" - ")[0]);
            } else {
                subtitleView.setText(dateFormatter.append(context, new StringBuilder(), item).toString());
            }

            // In ArtistEvent mode, favourites are looked up by the object's type and id; otherwise
            // by type 1 and the item's own Id.
            int typeForSaving = Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.ArtistEvent ? showType : 1;
            int saveOptionId = Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.ArtistEvent ? showId : item.getInt("Id");
            timelineShowHolder.setFavoriteState(GOFavoriteManager.from(context).isFavoriteBaseObject(typeForSaving, saveOptionId));
            timelineShowHolder.setTagColor(item.getTagColor());
            timelineShowHolder.setBackground(item.getString("ShowHasTimeEnd").equals("0"));
            // The map is read at click time, so the listener reports whatever item is laid out at
            // this position when the click happens.
            timelineShowHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        GODatabaseHashMap hashMap = showItems.get(position);
                        clickListener.onItemClickListener(hashMap);
                    }
                }
            });
        }
    }

    @Override
    public void setData(ArrayList<T> data) {
        // Clears the position-based state, because the positions are about to be renumbered.
        whatsOnPosition = -1;
        dateIndices = null;
        // Both run before super.setData because prepareLayout reads venueGroups and intervals, and
        // buildIntervals also sets sortedItems.
        groupByVenue(data);
        buildIntervals(data);
        super.setData(data);
        // Forces getElevationOrder to rebuild its order from the new attributes.
        elevationOrderCache.clear();
    }

    @Override
    public int getItemCount() {
        // Before any data is set there are no attributes, so the count is 0.
        return getLayoutAttributes() != null ? getLayoutAttributes().size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, matching the contiguous keys that prepareLayout assigns.
        return position;
    }

    /*****************************************************************************
     *                            AdapterLayoutProvider
     ****************************************************************************/

    @Override
    public SparseArray<LayoutAttribute> prepareLayout() {
        Rect rect;
        LayoutAttribute oneAttr;
        SparseArray<LayoutAttribute> attrs = new SparseArray<>();

        // Every position-keyed map is rebuilt from scratch, since positions restart at 0.
        hourTitles.clear();
        showItems.clear();
        venueItems.clear();

        rowCounts.clear();
        occupiedRects.clear();

        // Screen size serves as the width of venue headers and the height of the separators and
        // the marker.
        float realHeight = context.getResources().getDisplayMetrics().heightPixels;
        float realWidth = context.getResources().getDisplayMetrics().widthPixels;

        int position = 0;
        int maxHeight = 0;
        // Venues must be laid out in index order: rowOffset(i) sums rowCounts of earlier venues,
        // and those counts are final only once their shows have been placed.
        for (int i = 0; i < venueGroups.size(); ++i) {
            ArrayList<GODatabaseHashMap> group = venueGroups.get(i);
            // Each venue starts with one row; placeRectInRow raises the count when shows overlap.
            rowCounts.put(i, 1);
            occupiedRects.put(i, new ArrayList<Rect>());

            // Add venue header
            float top = rowOffset(i);
            // Despite its name, this value is the header's bottom edge.
            float right = top + venueTitleHeight;
            rect = new Rect(0, (int) top, (int) realWidth, (int) right);

            oneAttr = new LayoutAttribute(1, rect, false, true);
            attrs.put(position, oneAttr);
            // A group is never empty, because groupByVenue creates a group only when it adds an
            // item to it.
            venueItems.put(position, group.get(0));
            ++position;

            // Add group of shows
            for (int j = 0; j < group.size(); ++j) {
                GODatabaseHashMap item = group.get(j);
                Date startDate = item.getDatetime("ShowDateTimeStart");
                Date endDate = item.getDatetime("ShowDateTimeEnd");
                // Example: with 10 px per five minutes, a 19:00–20:30 show in an interval starting
                // at 18:00 gets left = interval offset + 120 and a width of 18 chunks, or 180 px;
                // with no end time the width falls back to 30.
                float left = (int) offsetForDate(startDate);
                right = (int) (left + Math.max(minShowWidth, widthBetween(startDate, endDate)));

                // Only the x range matters here; placeRectInRow chooses the y.
                Rect initialRect = new Rect((int) left, 0, (int) right, 0);
                top = placeRectInRow(initialRect, i);
                int bottom = (int) (top + cellHeight);

                // contentHeight ends up at the bottom of the lowest show cell.
                maxHeight = Math.max(maxHeight, bottom);

                rect = new Rect((int) left, (int) top, (int) right, bottom);
                attrs.put(position, new LayoutAttribute(2, rect));

                showItems.put(position, item);
                // Later shows of this venue are tested against this rect.
                occupiedRects.get(i).add(rect);
                ++position;
            }
        }

        contentHeight = maxHeight;
        float left = 0;

        // Add hour headers, hour separators and truncation breaks between intervals
        GCDateUtils.DateFormat formatting = GCDateUtils.DateFormat.HHmm;
        for (int i = 0; i < intervals.size(); ++i) {
            CalendarInterval interval = intervals.get(i);
            long hourCount = interval.numberOfHours();
            // Separators sit at a block's right edge without advancing left, so each hour takes
            // exactly hourWidth, matching widthBetween. Example: 18:00–21:00 at 10 px per chunk
            // gives blocks at x 0, 120 and 240, with separators after the first two.
            for (int j = 0; j < hourCount; ++j) {
                // Add an hour block
                rect = new Rect((int) left, 0, (int) (left + hourWidth), (int) hourHeaderHeight);
                oneAttr = new LayoutAttribute(0, rect, true, false);
                attrs.put(position, oneAttr);
                // Add also the date for this hour
                Date date = interval.dateByAddingHours(j);
                hourTitles.put(position, GCDateUtils.formatDate(context, formatting, date));
                ++position;

                // Add a separator cell
                left += oneAttr.getRect().width();
                if (j != hourCount - 1) {
                    rect = new Rect((int) left, 0, (int) (left + hourSeparatorWidth), (int) realHeight);
                    attrs.put(position, new LayoutAttribute(3, rect, true, false));
                    ++position;
                }
                // At the end of the interval, place a truncation separator. No separator needed for the last day interval though
                else if (i != intervals.size() - 1) {
                    // A title-less type-0 block of truncationWidth, the same width that
                    // offsetForInterval adds between intervals.
                    rect = new Rect((int) left, 0, (int) (left + truncationWidth), (int) hourHeaderHeight);
                    oneAttr = new LayoutAttribute(0, rect, true, false);
                    attrs.put(position, oneAttr);
                    ++position;

                    // Centres the break view in the gap. Example: truncationWidth 40 and view
                    // width 10 give x = left + 15.
                    int offset = (int) ((truncationWidth - truncationViewWidth) / 2 + left);
                    rect = new Rect(offset, 0, (int) (offset + truncationViewWidth), Math.max(contentHeight, (int) realHeight));
                    attrs.put(position, new LayoutAttribute(4, rect, true, true));
                    ++position;

                    left += oneAttr.getRect().width();
                }
            }
        }
        contentWidth = (int) left;

        // The marker is added only when intervals exist; its x comes from the throttled
        // horizontalOffsetForWhatsOn.
        if (intervals.size() > 0) {
            rect = new Rect(
                    (int) horizontalOffsetForWhatsOn(),
                    whatsOnTop,
                    (int) horizontalOffsetForWhatsOn() + whatsOnWidth,
                    (int) realHeight);
            oneAttr = new LayoutAttribute(5, rect, true, false);
            attrs.put(position, oneAttr);
            whatsOnPosition = position;
            ++position;
        }

        return attrs;
    }

    /**
     * Moves the marker without a full prepareLayout by editing the stored rect in place and
     * wrapping it in a new attribute. It does nothing when no marker exists, and calls made within
     * the refresh window keep the same x.
     */
    public void updateWhatsOnLayoutAttributes() {
        if (whatsOnPosition != -1) {
            Rect rect = getLayoutAttributes().get(whatsOnPosition).getRect();
            rect.left = (int) horizontalOffsetForWhatsOn();
            rect.right = rect.left + whatsOnWidth;
            LayoutAttribute layoutAttribute = new LayoutAttribute(5, rect, true, false);
            getLayoutAttributes().put(whatsOnPosition, layoutAttribute);
        }
    }

    @Override
    public int getContentWidth() {
        return contentWidth;
    }

    @Override
    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * Orders positions by descending rank index, since the comparator reduces to index(a1) −
     * index(a0): hour separators, shows, break separators, hour blocks, then the marker. Venue
     * headers hold the last rank and are left out. The result is cached until setData.
     */
    public ArrayList<Integer> getElevationOrder() {
        if (elevationOrderCache.size() == 0) {
            SparseArray<LayoutAttribute> attrs = getLayoutAttributes();
            ArrayList<LayoutAttribute> attrsList = new ArrayList<>();

            // Loop indices serve as keys because prepareLayout numbers positions from 0 without
            // gaps.
            for (int i = 0 ; i < attrs.size() ; ++i) {
                LayoutAttribute item = attrs.get(i);
                if (typeElevationRank.indexOf(item.getType()) != typeElevationRank.size() - 1) {
                    attrsList.add(item);
                }
            }

            Collections.sort(attrsList, new Comparator<LayoutAttribute>() {
                @Override
                public int compare(LayoutAttribute a0, LayoutAttribute a1) {
                    return Integer.MAX_VALUE - typeElevationRank.indexOf(a0.getType()) - (Integer.MAX_VALUE - typeElevationRank.indexOf(a1.getType()));
                }
            });

            // Positions of the sorted attributes, in elevation order
            for (LayoutAttribute attr : attrsList) {
                // indexOfValue returns an index, which equals the position since the keys are
                // contiguous.
                elevationOrderCache.add(attrs.indexOfValue(attr));
            }
        }
        return elevationOrderCache;
    }

    /**
     * Negated rank index: the marker gets 0, hour blocks −1, break separators −2, shows −3, hour
     * separators −4 and venue headers −5.
     */
    public float getElevation(int position) {
        return typeElevationRank.indexOf(getItemViewType(position)) * -1;
    }

    /*****************************************************************************
     *                            Internal
     ****************************************************************************/

    private void groupByVenue(ArrayList<T> items) {
        // A new group starts whenever VenueId differs from the previous item's, so each venue's
        // items must arrive together; a venue whose items are split apart yields two bands.
        venueGroups.clear();
        for (int i = 0 ; i  < items.size() ; ++i) {
            GODatabaseHashMap item = items.get(i);
            GODatabaseHashMap prevItem = (i != 0) ? items.get(i - 1) : null;
            if ((i == 0 || prevItem.getInt("VenueId") != item.getInt("VenueId"))) {
                venueGroups.add(new ArrayList<GODatabaseHashMap>());
            }
            venueGroups.get(venueGroups.size() - 1).add(item);
        }
    }

    /**
     * Example: with intervals 18:00–23:00 and 10:00–12:00 next day, 10 px per chunk and truncation
     * 40, 10:30 next day gives 600 + 40 + 60 = 700. Without intervals the offset is 0.
     */
    private float offsetForDate(Date date) {
        float timelineLeft = 0;

        CalendarInterval interval = intervalForDate(date);
        if (interval != null) {
            float left = offsetForInterval(interval);
            left += Math.max(widthBetween(interval.getIntervalStartDate(), date), 0);
            timelineLeft = left;
        }

        return timelineLeft;
    }

    /**
     * Returns the offset for a given interval, enabled truncations considered
     *
     * @param interval the interval for which we look for an offset
     * @return the found offset
     */
    private float offsetForInterval(CalendarInterval interval) {
        // Add up sizes of previous intervals
        float left = 0;
        // Sums the widths of the intervals that come before it, plus one truncation width for
        // each.
        for (int i = 0; i < intervals.size(); ++i) {
            CalendarInterval testInterval = intervals.get(i);
            if (testInterval.equals(interval)) {
                break;
            } else {
                left += widthBetween(testInterval.getIntervalStartDate(), testInterval.getIntervalEndDate());
                left += truncationWidth;
            }
        }
        return left;
    }

    private float widthBetween(Date startDate, Date endDate) {
        float width = 0;

        if (startDate != null && endDate != null) {
            long durationInMillis = endDate.getTime() - startDate.getTime();
            // toMinutes drops seconds; 90 minutes give 18 chunks. A null date yields 0, and an end
            // before the start yields a negative width.
            float fiveMinChunks = TimeUnit.MILLISECONDS.toMinutes(durationInMillis) / 5f;
            width = fiveMinChunks * pixelsPerFiveMinutes;
        }

        return width;
    }

    /**
     * Prefers the containing interval, then the first interval starting later, so a time inside a
     * gap snaps to the start of the next interval; otherwise it falls back to the first.
     */
    private CalendarInterval intervalForDate(Date date) {
        for (int i = 0; i < intervals.size(); ++i) {
            CalendarInterval interval = intervals.get(i);
            if (interval.containsDate(date)) {
                return interval;
            }
        }

        for (int i = 0; i < intervals.size(); ++i) {
            CalendarInterval interval = intervals.get(i);
            if (interval.getIntervalStartDate().getTime() > date.getTime()) {
                return interval;
            }
        }

        if (intervals.isEmpty()) {
            return null;
        } else {
            return intervals.get(0);
        }
    }

    // Moves the rect down to the first free row of the venue and returns its top
    private float placeRectInRow(Rect rect, int row) {
        // Starts in the venue's first row, just under its title.
        rect.top = (int) (rowOffset(row) + venueTitleHeight);
        rect.bottom = (int) (rect.top + cellHeight);
        Boolean foundOverlapping = false;
        int movedRowCount = 1;
        do {
            foundOverlapping = false;
            for (int i = 0; i < occupiedRects.get(row).size(); ++i) {
                Rect testRect = occupiedRects.get(row).get(i);
                if (rect.intersect(testRect)) {
                    foundOverlapping = true;
                    break;
                }
            }

            // Each overlap moves the rect down one cell and rechecks it against every rect.
            // Example: three shows all at 19:00–21:00 land in rows 1, 2 and 3, making the row
            // count 3.
            if (foundOverlapping) {
                rect.top = (int) (rect.top + cellHeight);
                rect.bottom = (int) (rect.top + cellHeight);
                ++movedRowCount;
            }
        } while (foundOverlapping);

        // rowCounts keeps the largest row count that any show of the venue needed.
        if (movedRowCount > rowCounts.get(row).intValue()) {
            rowCounts.put(row, movedRowCount);
        }

        return rect.top;
    }

    private float rowOffset(int row) {
        // Example: header 40, title 30, cell 60 and venue 0 with two rows put venue 1 at 40 + 2·60
        // + 30 = 190.
        float offset = hourHeaderHeight;
        for (int i = 0 ; i < row ; ++i) {
            offset += rowCounts.get(i).intValue() * cellHeight + venueTitleHeight;
        }
        return offset;
    }

    // Notified of item clicks and of the end of the first timeline load
    public interface TimelineClickListener {
        void onItemClickListener(GODatabaseHashMap hashMap);
        void timelineFinishedFirstLoad();
    }

    /*****************************************************************************
     *                            Date management
     ****************************************************************************/


    public void updateTimelineViewDateDisplay() {
        // Only forwards to the listener's timelineFinishedFirstLoad.
        if (clickListener != null) {
            clickListener.timelineFinishedFirstLoad();
        }
    }

    /**
     * Days without a show repeat the previous offset, or 0 before the first one, so the offsets
     * stay aligned with the given list; dateIndices records only the days that have a show.
     */
    public void refreshOffSetsForDates(List<DateInfo> dates, int itemWidth) {
        ArrayList<Float> offsets = new ArrayList<>();
        dateIndices = new ArrayList<>();
        for (int i = 0 ; i < dates.size() ; ++i) {
            DateInfo dateInfo = dates.get(i);
            Date referenceShowDate = findReferenceShowDate(dateInfo.date);
            if (referenceShowDate != null) {
                // itemWidth / 2 is integer division; clamping to 0 keeps early days from producing
                // a negative scroll.
                float dateOffset = Math.max(0, offsetForDate(referenceShowDate) - itemWidth / 2);
                offsets.add(dateOffset);
                dateIndices.add(i);
            } else if (offsets.size() > 0) {
                // There is no offset to add because no shows start during this day
                // Just put the previous value again
                offsets.add(offsets.get(offsets.size() - 1));
            } else {
                offsets.add(0f);
            }
        }
        dateOffsets = offsets;
    }

    /**
     * Uses the first show, in start order, whose RefDate falls on that day, rounded down to the
     * hour so the scroll lands on an hour block's edge. Returns null before setData or when no
     * show matches.
     */
    private Date findReferenceShowDate(Date startDate) {
        if (sortedItems != null) {
            for (GODatabaseHashMap item : sortedItems) {
                Date refDate = item.getDate("RefDate");
                if (refDate != null && GCDateUtils.isSameDay(refDate, startDate)) {
                    return roundDownToHour(item.getDatetime("ShowDateTimeStart"));
                }
            }
        }
        return null;
    }

    public int getOffsetForDateIndex(int dateIndex) {
        // An index out of range, or no offsets yet, gives 0.
        if (dateOffsets != null && dateOffsets.size() > dateIndex) {
            return (int) (float) dateOffsets.get(dateIndex);
        } else {
            return 0;
        }
    }

    /**
     * Returns the day before the first day whose offset exceeds currentOffset. Example: offsets 0,
     * 500 and 1200 with currentOffset 700 give the second day. If no offset is larger, the last
     * day is returned; with no data, 0.
     */
    public int getDateIndexForOffset(int currentOffset) {
        int dateIndex = 0;
        if (dateOffsets != null && dateOffsets.size() > 0 && dateIndices != null) {
            for (int i = 0; i < dateIndices.size(); ++i) {
                dateIndex = dateIndices.get(i);

                float dateOffset = dateOffsets.get(dateIndex);
                if (dateOffset > currentOffset) {
                    if (i == 0) {
                        dateIndex = dateIndices.get(i);
                    } else {
                        dateIndex = dateIndices.get(i - 1);
                    }
                    break;
                }
            }
        }
        return dateIndex;
    }

    // Builds the time intervals that will be shown by the timeline.
    // This is useful to group the items by continuous days, without including
    // the potentially long time between days where there is no event.
    private void buildIntervals(ArrayList<T> items) {
        intervals.clear();
        if (items == null || items.size() == 0) {
            return;
        }

        // Sorts a copy, so the caller's venue-grouped order stays intact for groupByVenue.
        ArrayList<T> sortedItems = new ArrayList<>(items);
        Collections.sort(sortedItems, new Comparator<GODatabaseHashMap>() {
            @Override
            public int compare(GODatabaseHashMap item1, GODatabaseHashMap item2) {
                Date s1 = item1.getDatetime("ShowDateTimeStart");
                Date s2 = item2.getDatetime("ShowDateTimeStart");
                // Items with a missing start time compare as equal.
                if (s1 != null && s2 != null) {
                    return s1.compareTo(s2);
                }
                return 0;
            }
        });
        this.sortedItems = sortedItems;


        intervals.clear();

        int index = 0;
        Date lastEndDate;
        boolean hasMore = false;
        do {
            // The interval starts with the first item not covered by the previous interval
            GODatabaseHashMap startingItem = sortedItems.get(index);
            Date intervalStartDate = startingItem.getDatetime("ShowDateTimeStart");

            lastEndDate = sortedItems.get(index).getDatetime("ShowDateTimeEnd");
            // A show without an end ends at its start, as its cell is laid out.
            if (lastEndDate == null) {
                lastEndDate = intervalStartDate;
            }

            // Keep extending the interval until a show starts long enough after the last end date
            Boolean continueShifting = true;
            do {
                // The pre-increment skips the item already counted; after an extend-and-break, the
                // next pass resumes right after the extending item.
                for (++index; index < sortedItems.size(); ++index) {
                    GODatabaseHashMap item = sortedItems.get(index);
                    Date itemStartDate = item.getDatetime("ShowDateTimeStart");
                    Date itemEndDate = item.getDatetime("ShowDateTimeEnd");
                    if (itemEndDate == null) {
                        itemEndDate = itemStartDate;
                    }
                    // toHours truncates, so a gap of 4h59 keeps the interval open while exactly 5h
                    // splits it. The gap is measured from the latest end so far, not from the
                    // previous item's end.
                    long gap = TimeUnit.MILLISECONDS.toHours(itemStartDate.getTime() - lastEndDate.getTime());
                    if (gap >= minIntervalGapHours) {
                        continueShifting = false;
                        hasMore = true;
                        break;
                    }
                    // An item that ends no later than lastEndDate is absorbed without change.
                    if (itemEndDate.getTime() > lastEndDate.getTime()) {
                        lastEndDate = itemEndDate;
                        continueShifting = true;
                        break;
                    }
                }

                if (index >= sortedItems.size()) {
                    continueShifting = false;
                    hasMore = false;
                }

            } while (continueShifting);

            // This interval is always full hours. It may overlap with other intervals
            CalendarInterval interval = new CalendarInterval(roundDownToHour(intervalStartDate), roundUpToHour(lastEndDate));
            intervals.add(interval);

        } while (hasMore);
    }

    /**
     * Checks the current time against each interval's containsDate.
     */
    public Boolean isWhatsOnInsideAShownInterval() {
        Boolean found = false;
        Date now = new Date();
        for (CalendarInterval interval : intervals) {
            if (interval.containsDate(now)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Reuses the cached offset within the refresh window, so callers may poll it every frame.
     */
    public float horizontalOffsetForWhatsOn() {
        Date now = new Date();
        long millis = now.getTime() - lastWhatsOnUpdate.getTime();
        if (TimeUnit.MILLISECONDS.toSeconds(millis) > WHATS_ON_REFRESH_INTERVAL) {
            Date refreshDate = new Date();
            if (isWhatsOnInsideAShownInterval()) {
                // Subtracting half the marker width centres it on the current time.
                whatsOnOffset = offsetForDate(refreshDate) - whatsOnWidth / 2;
            } else {
                whatsOnOffset = -1000;
            }
            lastWhatsOnUpdate = refreshDate;
        }
        return whatsOnOffset;
    }

    /**
     * Uses the calendar's default time zone and truncates minutes, seconds and milliseconds.
     */
    private Date roundDownToHour(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        // The result is captured before setToNow, so the reset does not affect it.
        Date rounded = cal.getTime();
        setToNow(cal);
        return rounded;
    }

    private Date roundUpToHour(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int millis = cal.get(Calendar.MILLISECOND);
        int seconds = cal.get(Calendar.SECOND);
        int minutes = cal.get(Calendar.MINUTE);
        // HOUR is the 12-hour field, and the lenient calendar rolls it over: 22:15 gives 10 → 11,
        // so 23:00, and 23:30 gives 12 PM, which becomes 00:00 next day. A time already on the
        // hour is unchanged.
        int hours = cal.get(Calendar.HOUR);
        if (millis != 0 || seconds != 0 || minutes != 0) {
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR, hours + 1);
        }
        Date rounded = cal.getTime();
        setToNow(cal);
        return rounded;
    }

    private void setToNow(Calendar cal) {
        // Points the local calendar at the current time after the result has been read.
        cal.setTime(new Date());
    }
}
