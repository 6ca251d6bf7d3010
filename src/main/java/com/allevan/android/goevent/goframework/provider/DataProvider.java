/*
 * Loads an SQL query through a cursor loader and turns each row into a GODatabaseHashMap for its
 * listeners. run restarts the loader through the activity's LoaderManager, and onCreateLoader
 * builds a GOSQLiteCursorLoader from getRequest, the tag formatter and the sort order.
 * onLoadFinished takes the smart index from the sort order and reads every row. It then passes the
 * list to onDataReady and to every listener, or reports an error when the cursor is null or
 * closed. A sort order must be set before run, because nothing loads while it is null. isRunning
 * is true between loader creation and load completion.
 */
package com.allevan.android.goevent.goframework.provider;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

import java.util.ArrayList;

public abstract class DataProvider implements LoaderManager.LoaderCallbacks<Cursor>, Runnable {

    /** Providers */
    protected ListTagFormatter tagFormatter;
    protected Activity activity;
    protected Context context;

    /** Data */
    private GOSortOrderView.GOSortOrderItem sortOrder;
    /**
     * Holds each listener at most once; setListener and removeListener keep it free of nulls and
     * duplicates.
     */
    private ArrayList<DataProviderListener> listeners;
    /**
     * Starts at 0 and keeps its last value when a load's finder gives no usable position.
     */
    private int smartIndex;

    /** State */
    protected  boolean isRunning = false;

    public interface DataProviderListener {
        void onDataLoaded(ArrayList<GOUtils.BaseType> dataSetCopy);
        void onDataLoadedWithError();
    }

    public DataProvider(Activity activity, DataProviderListener listener) {
        super();

        this.activity = activity;
        this.context = activity.getBaseContext();

        this.tagFormatter = null;
        this.listeners = new ArrayList<>();
        this.setListener(listener);

        smartIndex = 0;
    }

    /**
     * contains() compares with equals, so adding the same listener twice still notifies it only
     * once.
     */
    public void setListener(DataProviderListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(DataProviderListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void setSortOrder(GOSortOrderView.GOSortOrderItem sortOrder) {
        this.sortOrder = sortOrder;
    }

    public GOSortOrderView.GOSortOrderItem getSortOrder() {
        return sortOrder;
    }

    public void setTagFormatter(ListTagFormatter tagFormatter) {
        this.tagFormatter = tagFormatter;
    }

    public int getSmartIndex() {
        return smartIndex;
    }

    protected boolean getTagFormatterInWhereCondition() {
        // Whether the ListTagFormatter is passed to the loader as a WHERE condition.
        return false;
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Fetching the cursor
        GOSQLiteCursorLoader loader = createCursor();
        // Marks a load in flight so that run destroys this loader before restarting it.
        isRunning = true;
        return loader;
    }

    protected GOSQLiteCursorLoader createCursor() {

        // Dereferences sortOrder, so it must be non-null here; run only starts the loader when
        // loaderInfoIsValid confirms it.
        return new GOSQLiteCursorLoader(context, getRequest(), tagFormatter, getTagFormatterInWhereCondition(), sortOrder.mSqlSortExpression, null);
    }

    public abstract int getLoaderId();

    /**
     * Reads the current cursor row. When the default object type is negative, the data type is read from
     * the 'ObjectType' column if the cursor has one.
     * @param cursor Cursor to the row to read.
     * @return The row values as a GODatabaseHashMap.
     */
    private GODatabaseHashMap readRow(Cursor cursor) {
        // getColumnIndex returns -1 when the query has no ObjectType column.
        int objectTypeIndex = cursor.getColumnIndex("ObjectType");
        int defaultObjectType = getDefaultObjectType();
        // The column is only consulted for negative defaults. For example, a default of -1 with
        // ObjectType 5 types the map as 5, while a default of 2 ignores the column.
        if (defaultObjectType < 0 && objectTypeIndex >= 0) {
            defaultObjectType = cursor.getInt(objectTypeIndex);
        }

        GODatabaseHashMap map = new GODatabaseHashMap(defaultObjectType);
        for (int columnIndex = 0; columnIndex < cursor.getColumnCount(); ++columnIndex) {
            // Every column, whatever its SQL type, is stored as its string value under its column
            // name.
            map.put(cursor.getColumnName(columnIndex), cursor.getString(columnIndex));
        }

        if (tagFormatter != null) {
            int tagColor = tagFormatter.getTagColorForCurrentItem(context, cursor);
            map.setTagColor(tagColor);
        }
        // Note: Header
        if (sortOrder != null) {
            // The header checker is asked for the current row, so each row may or may not get a
            // header text.
            HeaderChecker headerChecker = sortOrder.getHeaderChecker(cursor);
            if (headerChecker != null && headerChecker.isHeaderNecessary()) {
                String headerText = headerChecker.computeHeader(context, cursor, new StringBuilder()).toString();
                map.setHeader(headerText);
            }
        }

        return map;
    }

    public abstract String getRequest();
    public abstract int getDefaultObjectType();

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        isRunning = false;
        if (cursor != null && !cursor.isClosed()) {
            // Rewinds before the first row so that the moveToNext loop below starts at row 0, even
            // if the cursor was already read.
            cursor.moveToPosition(-1);
            if (sortOrder != null) {
                SmartIndexFinder smartIndexFinder = sortOrder.getSmartIndexFinder(cursor);
                // A preferred position of -1 or -2 leaves smartIndex at its previous value.
                if (smartIndexFinder != null && smartIndexFinder.getPreferredPosition() != -2 && smartIndexFinder.getPreferredPosition() != -1) {
                    smartIndex = smartIndexFinder.getPreferredPosition();
                }
            }
            ArrayList<GOUtils.BaseType> dataSetCopy = new ArrayList<>();
            while(cursor.moveToNext()) {
                dataSetCopy.add(readRow(cursor));
            }
            // Subclass changes to the list, such as AdDataProvider's ad insertion, happen before
            // any listener receives it.
            onDataReady(dataSetCopy);
            // All listeners receive the same list instance, so a change one of them makes is
            // visible to the others.
            for (DataProviderListener listener : listeners) {
                listener.onDataLoaded(dataSetCopy);
            }
        } else {
            for (DataProviderListener listener : listeners) {
                listener.onDataLoadedWithError();
            }
        }
    }

    /**
     * Hook for subclasses to edit the list in place before listeners are notified.
     */
    public void onDataReady(ArrayList<GOUtils.BaseType> dataSetCopy) {
        // Optional implementation
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Do nothing
    }

    @Override
    public void run() {
        if (loaderInfoIsValid()) {
            if (isRunning) {
                // A load still in flight is destroyed first, then restarted with this provider as
                // callbacks and no arguments.
                activity.getLoaderManager().destroyLoader(getLoaderId());
            }
            activity.getLoaderManager().restartLoader(getLoaderId(), null, this);
        }
    }

    /**
     * Loading is skipped while there is no activity or no sort order, since createCursor needs the
     * sort expression.
     */
    protected boolean loaderInfoIsValid() {
        return this.activity != null && this.sortOrder != null;
    }
}
