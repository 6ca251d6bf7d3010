/*
 * Shows venues and user-placed markers on a Google map, with a footer list below. onCreateView
 * wires up the footer and requests the map asynchronously. onMapReady then picks the map from the
 * arguments, builds every marker into the shared markers list, sorts the list with SEARCH_ORDER
 * and selects the focused marker. The footer adapter reads that same list by position, so after
 * any change the list is re-sorted and select tells the adapter to redraw. Tapping a footer row
 * selects its marker and opens the screen that its detail type calls for.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenueInterface;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.sqlite.SQLiteColumns;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The map: a marker for each venue of the map (ARGS_MAP_ID; the first map without any argument)
 * that has coordinates, or for the venue of ARGS_VENUE_INFOS, and the map's personal markers, which
 * a long press on the map adds. The footer lists them in the search order; tapping one selects its
 * marker and opens the venue as its detail type says. The venue of ARGS_FOCUSED_VENUE_ID (or of
 * ARGS_VENUE_INFOS) is selected first.
 */
public class GoogleMapFragment extends GOFragment implements OnMapReadyCallback {

    public static final String ARGS_MAP_ID = "com.allevan.android.goevent.fragment.ARGS_MAP_ID";
    public static final String ARGS_FOCUSED_VENUE_ID = "com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID";
    public static final String ARGS_VENUE_INFOS = "com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS";

    /** Sort order, then venues before personal markers, then title. */
    static final Comparator<SearchableVenueInterface> SEARCH_ORDER = new Comparator<SearchableVenueInterface>() {
        @Override
        public int compare(SearchableVenueInterface a, SearchableVenueInterface b) {
            // Example: sort orders 2 and 5 put the 2 first. When they tie, the lower searchable
            // type comes first. When both tie, titles are compared ignoring case, so "bar" and
            // "Bar" compare equal (0).
            int result = Integer.compare(a.getSearchableSortOrder(), b.getSearchableSortOrder());
            if (result == 0) {
                result = Integer.compare(a.getSearchableType(), b.getSearchableType());
            }
            return result != 0 ? result : a.getSearchableTitle().compareToIgnoreCase(b.getSearchableTitle());
        }
    };

    /**
     * Shared by onMapReady, the long-press handler, the footer adapter and the row click handler.
     * Footer positions are indexes into this list.
     */
    private final List<GOMarker> markers = new ArrayList<GOMarker>();
    /**
     * The marker currently shown as selected, or null. select keeps at most one marker selected.
     */
    private GOMarker selectedMarker;
    private BaseAdapter footerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.google_map, container, false);
        // The adapter is created before the map is requested, because select, which onMapReady
        // calls, uses it.
        footerAdapter = new FooterAdapter();
        ListView footer = (ListView) view.findViewById(R.id.map_footer);
        footer.setAdapter(footerAdapter);
        footer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes markers directly. This holds because the adapter serves the
                // same list in the same order.
                select(markers.get(position));
                open(markers.get(position));
            }
        });
        MapFragment mapFragment = MapFragment.newInstance();
        // The map is added as a child fragment, and onMapReady on this fragment runs once the
        // GoogleMap is available.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        final Context ctx = getActivity();
        // An empty Bundle is used when there are no arguments, so the lookups below fall back to
        // their defaults.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        GOMarker.VenueInfos venueInfos = (GOMarker.VenueInfos) args.getSerializable(ARGS_VENUE_INFOS);
        GOMapManager mapManager = GOMapManager.from(ctx);
        final Map map;
        // An explicit map id wins. Without one, the first map is used only when no single venue
        // was passed, so a call with only ARGS_VENUE_INFOS shows just that venue's marker.
        if (args.containsKey(ARGS_MAP_ID)) {
            map = mapManager.getMap(args.getInt(ARGS_MAP_ID));
        } else {
            map = venueInfos == null && !mapManager.getMaps().isEmpty() ? mapManager.getMaps().get(0) : null;
        }

        // Emptied first so that markers from an earlier call are not kept next to the new ones.
        markers.clear();
        if (venueInfos != null) {
            markers.add(GOMarker.create(googleMap, venueInfos));
        }
        if (map != null) {
            addVenueMarkers(googleMap, map);
            // The markers that the user put on this map come back on the new map
            ArrayList<GOPersonalMarker> personalMarkers = map.getPersonalMarkers();
            for (int i = 0; i < personalMarkers.size(); i++) {
                // Each stored personal marker is recreated on this GoogleMap at its saved position
                // and replaces the old object in the map's list. The map's list and markers
                // therefore hold the same instance.
                personalMarkers.set(i, GOPersonalMarker.create(googleMap, personalMarkers.get(i).getSearchableLatLng(), map.getId()));
                markers.add(personalMarkers.get(i));
            }
            googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng point) {
                    // The new marker goes into the map's personal list, which the loop above
                    // reads, and into markers. The list is re-sorted before select refreshes the
                    // footer.
                    GOPersonalMarker marker = GOPersonalMarker.create(googleMap, point, map.getId());
                    map.getPersonalMarkers().add(marker);
                    markers.add(marker);
                    Collections.sort(markers, SEARCH_ORDER);
                    select(marker);
                }
            });
        }
        // Sorted once every marker exists, so the footer starts in search order.
        Collections.sort(markers, SEARCH_ORDER);

        // An explicit focus id wins, then the passed venue's id, then -1.
        int focusedVenueId = args.getInt(ARGS_FOCUSED_VENUE_ID, venueInfos != null ? venueInfos.getVenueId() : -1);
        GOMarker focused = null;
        for (GOMarker marker : markers) {
            // Every marker is first shown unselected. If several markers match the id, the last
            // one in sorted order is focused. With no match, select(null) only clears the
            // selection and refreshes the footer.
            marker.setSelected(ctx, false);
            if (marker.getVenueId() == focusedVenueId) {
                focused = marker;
            }
        }
        select(focused);
    }

    /** A marker for each venue of the map that has coordinates, with its pin colour and first venue tag. */
    private void addVenueMarkers(GoogleMap googleMap, Map map) {
        // First pass: a lookup from the tag id in column 0 to a VenueTag built from columns 2 and
        // 3. An empty column 3 gives colour 0, and parseColor is skipped.
        SparseArray<GOTagManager.VenueTag> venueTags = new SparseArray<GOTagManager.VenueTag>();
        Cursor cursor = GOSQLiteProvider.getInstance(getActivity()).getDatabase().rawQuery(Requests.VENUE_TAG_REQUEST, null);
        while (cursor.moveToNext()) {
            int color = TextUtils.isEmpty(cursor.getString(3)) ? 0 : Color.parseColor(cursor.getString(3));
            venueTags.put(cursor.getInt(0), new GOTagManager.VenueTag(cursor.getInt(0), cursor.getString(2), color));
        }
        cursor.close();

        // The map's venue ids are the keys of its venue locations, joined with commas into the
        // query; for example, keys 3 and 8 give "3,8". The two empty arguments fill the request's
        // other slots.
        List<String> venueIds = new ArrayList<String>();
        for (int i = 0; i < map.getVenueLocations().size(); i++) {
            venueIds.add(String.valueOf(map.getVenueLocations().keyAt(i)));
        }
        String sql = String.format(Locale.US, Requests.MAPS_LIST_VENUES, "", "", TextUtils.join(",", venueIds));
        cursor = GOSQLiteProvider.getInstance(getActivity()).getDatabase().rawQuery(GCSQLiteUtils.sqliteRequestsFormat(sql, null, null), null);
        while (cursor.moveToNext()) {
            // A venue missing either coordinate gets no marker, so it is also absent from the
            // footer.
            if (cursor.isNull(cursor.getColumnIndex("Latitude")) || cursor.isNull(cursor.getColumnIndex("Longitude"))) {
                continue;
            }
            GOMarker marker = GOMarker.create(googleMap, new GOMarker.VenueInfos(
                    cursor.getDouble(cursor.getColumnIndex("Latitude")), cursor.getDouble(cursor.getColumnIndex("Longitude")),
                    cursor.getInt(cursor.getColumnIndex("Id")), cursor.getString(cursor.getColumnIndex("Title")),
                    cursor.getString(cursor.getColumnIndex("Subtitle")), cursor.getString(cursor.getColumnIndex("PhotoSuffix")),
                    cursor.getString(cursor.getColumnIndex("PinImage")), cursor.getString(cursor.getColumnIndex("PinColor"))));
            marker.setVenueDetailType(cursor.getInt(cursor.getColumnIndex("DetailViewType")));
            // When SortOrder is null, setVenueSortOrder is not called.
            if (!cursor.isNull(cursor.getColumnIndex("SortOrder"))) {
                marker.setVenueSortOrder(cursor.getInt(cursor.getColumnIndex("SortOrder")));
            }
            String tags = cursor.getString(cursor.getColumnIndex("Tags"));
            if (!TextUtils.isEmpty(tags)) {
                // Only the first id of the comma-separated Tags value is used; for example, " 12,
                // 5" gives 12. An id with no entry in venueTags gives a null tag, because
                // SparseArray.get returns null for a missing key.
                marker.setTag(venueTags.get(Integer.parseInt(tags.split(",")[0].trim())));
            }
            markers.add(marker);
        }
        cursor.close();
    }

    /** Selects the marker, unselecting the one selected before, and shows it in the footer. */
    private void select(GOMarker marker) {
        // The marker being selected is not first unselected.
        if (selectedMarker != null && selectedMarker != marker) {
            selectedMarker.setSelected(getActivity(), false);
        }
        selectedMarker = marker;
        if (marker != null) {
            marker.setSelected(getActivity(), true);
        }
        // Runs even for null, so the footer is always redrawn from markers, which the long-press
        // handler may just have re-sorted.
        footerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the marker's venue as its detail type says: its detail, without "locate on map", or its
     * shows on every day; nothing for any other type (a personal marker's too).
     */
    private void open(GOMarker marker) {
        if (marker.getVenueDetailType() == SQLiteColumns.Venue.DetailType.VENUE_DETAILS.getType()) {
            Bundle args = GODetailsIntent.createArgs(4, marker.getVenueId());
            args.putBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", true);
            startFragment(this, VenueDetailFragment.class, args);
        } else if (marker.getVenueDetailType() == SQLiteColumns.Venue.DetailType.SHOW_LIST.getType()) {
            // The venue's id and title are wrapped in a Tag, which ShowsFullListFragment casts to
            // GOFilterPickerItem.
            Bundle args = new Bundle();
            // The venue as a choice of a filter list
            args.putSerializable(ShowsFullListFragment.ARGS_VENUE_FILTER, new GOTagManager.Tag(marker.getVenueId(), marker.getSearchableTitle(), 0));
            startFragment(this, ShowsFullListFragment.class, args);
        }
    }

    /** The markers' places: a photo, else the tag's image in a frame. */
    private class FooterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return markers.size();
        }

        @Override
        public Object getItem(int position) {
            return markers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is already a footer cell; otherwise a new
            // cell is created.
            GoogleMapFooterCell cell = convertView instanceof GoogleMapFooterCell ? (GoogleMapFooterCell) convertView : new GoogleMapFooterCell(parent.getContext());
            SearchableVenueInterface place = markers.get(position);
            cell.setTitle(place.getSearchableTitle());
            cell.setSubtitle(place.getSearchableSubtitle());
            Drawable photo = place.getSearchableImage(parent.getContext());
            // The tag image is looked up only when there is no photo. The image mode follows
            // whichever drawable is used, and with neither the image view is hidden.
            Drawable tag = photo == null ? place.getSearchableTagImage(parent.getContext()) : null;
            if (photo != null || tag != null) {
                cell.setImageMode(photo != null ? GoogleMapFooterCell.ImageMode.Photo : GoogleMapFooterCell.ImageMode.Tag);
                cell.getImageView().setImageDrawable(photo != null ? photo : tag);
            } else {
                cell.hideImageView();
            }
            return cell;
        }
    }
}
