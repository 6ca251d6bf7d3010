/*
 * Shows the list of videos stored in the content provider and opens one in an external viewer when
 * it is tapped. onShowLoading, onShowData and onShowError react to sync states from the base
 * class, and getSyncingIntent builds an intent for VideosService. Once data is reported, a cursor
 * loader queries the videos table. onLoadFinished then switches the stateful view between empty
 * and list and hands the cursor to the adapter. dataLoaded is shared across these callbacks so
 * that a later reload does not hide a list that is already showing. The view fields are null
 * between onDestroyView and the next onCreateView, and the state callbacks check for this.
 */
package com.allevan.android.goevent.modules.videos;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOSyncingFragment;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.Date;
import java.util.Locale;

public class VideosListFragment
        extends GOSyncingFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener
{
    private ListView listView;
    private StatefulView statefulView;
    /**
     * Set once a sync reports data and cleared on error; while it is true, a new loading state
     * leaves the list visible.
     */
    private boolean dataLoaded = false;
    private VideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final GOTextManager textManager = GOTextManager.from(getContext());
        View result = inflate(inflater, R.layout.go_list_with_refresh, container);

        // The adapter starts with no cursor and gets one only in onLoadFinished.
        adapter = new VideoAdapter(getActivity());

        listView = (ListView) result.findViewById(android.R.id.list);
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        statefulView = (StatefulView) result.findViewById(R.id.stateful_view);
        statefulView.setLoadingText(textManager.getString(110));
        statefulView.setErrorTitle(textManager.getString(112));
        statefulView.setErrorSubtitle(textManager.getString(50702));
        statefulView.setEmptyTitle(textManager.getString(105800));
        statefulView.setImageResources("design_general_empty");
        // The view opens in the loading state until a sync or loader callback changes it.
        statefulView.setState(StatefulView.STATE_LOADING);

        return result;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The views are dropped here while the adapter is kept. Callbacks that arrive before the
        // next onCreateView see null views and skip their UI changes.
        listView = null;
        statefulView = null;
    }

    @Override protected void onShowLoading(boolean show, Bundle data)
    {
        super.onShowLoading(show, data);

        // The loading state is shown only before any data has arrived, only when asked to show,
        // and only while the views exist.
        if(!dataLoaded && show && statefulView != null && listView != null)
        {
            statefulView.setState(StatefulView.STATE_LOADING);
            listView.setVisibility(View.GONE);
        }
    }

    @Override protected void onShowData(boolean show, Bundle data)
    {
        super.onShowData(show, data);

        if(show && getActivity() != null)
        {
            dataLoaded = true;

            // restartLoader reruns the query after every successful sync, so rows written by the
            // sync show up. Id 260 is passed through, but onCreateLoader ignores it.
            getActivity().getLoaderManager().restartLoader(260, Bundle.EMPTY, this);
        }
    }

    @Override protected void onShowError(boolean show, Bundle data)
    {
        super.onShowError(show, data);

        if(show && statefulView != null && listView != null)
        {
            // Clearing dataLoaded lets the next loading state show again.
            dataLoaded = false;

            statefulView.setState(StatefulView.STATE_ERROR);
            listView.setVisibility(View.GONE);
        }
    }

    @Override protected boolean isOutdated()
    {
        // Returns true unconditionally, whatever happened before.
        return true;
    }

    @Override protected boolean isFragmentRetained()
    {
        return true;
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Selects every video row with no filter, ordered by sort_order ascending; the column
        // order must match the indexes in VideoQuery.
        return new CursorLoader(
                getActivity(),
                MultimediaContract.Videos.CONTENT_URI,
                VideoQuery.PROJECTION,
                null,
                null,
                "sort_order ASC"
        );
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        if(statefulView != null && listView != null)
        {
            // A null cursor is treated the same as an empty result.
            if (cursor == null || cursor.getCount() == 0)
            {
                statefulView.setState(StatefulView.STATE_EMPTY);
                listView.setVisibility(View.GONE);
            }
            else
            {
                statefulView.setState(StatefulView.STATE_NONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        // swapCursor returns the old cursor without closing it, which leaves closing to the loader
        // that owns it.
        if (adapter != null)
            adapter.swapCursor(cursor);
    }

    @Override public void onLoaderReset(Loader<Cursor> loader)
    {
        // Dropping the cursor on reset keeps the adapter from reading a cursor the loader is about
        // to release.
        if (adapter != null)
            adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        final Cursor cursor = adapter.getCursor();
        // The clicked position is used directly as the cursor row.
        cursor.moveToPosition(position);

        // Any playing audio is stopped before leaving for the video.
        GOAudioManager.from(getContext()).stop();

        // The metrics path carries the goevent_id column, for example /media/video/42 for id 42;
        // Locale.US keeps the digits ASCII whatever the device locale.
        GOMetricsManager.from(getContext()).sendView(String.format(Locale.US, "/media/video/%d",
                cursor.getInt(VideoQuery.PROVIDER_ID)));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The video_url value is opened with ACTION_VIEW, which leaves the choice of app to the
        // system.
        intent.setData(Uri.parse(cursor.getString(VideoQuery.URL)));
        startActivity(intent);
    }

    @Override
    protected Intent getSyncingIntent()
    {
        return new Intent(getContext(), VideosService.class);
    }

    @Override public String getMetricsViewName()
    {
        return "/media/videos";
    }

    private class VideoAdapter extends CursorAdapter
    {
        public VideoAdapter(Context context)
        {
            // No initial cursor and autoRequery false, so data arrives only through swapCursor.
            super(context, null, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            GOListViewCell cell = (GOListViewCell) view;

            cell.setTitle(cursor.getString(VideoQuery.TITLE));
            cell.setSubtitle(cursor.getString(VideoQuery.COPYRIGHT));

            // When the stored datetime gives no Date, the second subtitle is set to null;
            // otherwise the date is formatted with the dMMMMyyyy pattern.
            Date date = GCSQLiteUtils.dateFromSQLiteDate(cursor.getString(VideoQuery.DATE));
            cell.setSubtitle2(date == null ? null : GCDateUtils.formatDate(
                    VideosListFragment.this.getContext(),
                    GCDateUtils.DateFormat.dMMMMyyyy,
                    date));
            // The overlay is set on every bind, null included, so each bind replaces the value
            // left by the previous row.
            cell.setImageViewOverlayName(getOverlayName(cursor.getInt(VideoQuery.HOSTED_BY)));
            GOImageManager.from(VideosListFragment.this.getContext()).setImage(
                    cursor.getString(VideoQuery.THUMBNAIL_URL),
                    cell.getImageView()
            );
        }

        private String getOverlayName(int hostedBy)
        {
            String overlayName = null;
            // Only hosted_by 1 maps to an overlay; every other value returns null.
            switch (hostedBy)
            {
                case 1:
                    overlayName = "alw_video_overlay";
                    break;
            }
            return overlayName;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            GOListViewCell cell = new GOListViewCell(context);
            // Thumbnails fill the image view and are cropped rather than letterboxed.
            cell.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

            return cell;
        }
    }

    private interface VideoQuery
    {
        /**
         * Column 0 is _id, which CursorAdapter requires. The int constants below are positions in
         * this array, so adding or reordering a column means updating them.
         */
        String[] PROJECTION = new String[]
        {
                "_id",
                "goevent_id",
                "title",
                "copyright",
                "video_url",
                "datetime",
                "thumbnail_url",
                "hosted_by"
        };

        int PROVIDER_ID = 1;
        int TITLE = 2;
        int COPYRIGHT = 3;
        int URL = 4;
        int DATE = 5;
        int THUMBNAIL_URL = 6;
        int HOSTED_BY = 7;
    }
}
