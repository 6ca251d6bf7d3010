/*
 * Serves the single videos table of MultimediaContract from a SQLite database that the helper
 * creates on first open. Queries, inserts, updates and deletes go straight to SQLiteDatabase, and
 * each write notifies the observers of the URI.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The content provider of MultimediaContract: its tables in the database multimedia.db, which
 * the sync services fill.
 */
public class MultimediaProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // getReadableDatabase() or getWritableDatabase() opens or creates the file later, on the
        // first call that needs it.
        helper = new SQLiteOpenHelper(getContext(), "multimedia.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE videos (" + MultimediaContract.Videos._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " goevent_id INTEGER, title TEXT, copyright TEXT, video_url TEXT, datetime TEXT,"
                        + " thumbnail_url TEXT, hosted_by INTEGER, sort_order INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table of the URI. */
    private static String table(Uri uri) {
        // Only an exact match passes: the videos URI with /5 appended throws
        // IllegalArgumentException, so every operation works on the whole table through its
        // selection.
        if (!uri.equals(MultimediaContract.Videos.CONTENT_URI)) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return "videos";
    }

    @Override
    public String getType(Uri uri) {
        // Called only for its check, so an unknown URI throws here too.
        table(uri);
        return MultimediaContract.Videos.CONTENT_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the URI, so observers of this cursor hear the notifyChange() of later writes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        notifyChange(uri);
        // SQLiteDatabase.insert() returns -1 on failure; that value is appended as it is, after
        // the change has already been notified.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        // Observers are notified even when no row changed.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
