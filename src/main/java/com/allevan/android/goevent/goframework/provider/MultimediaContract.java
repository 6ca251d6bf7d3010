/*
 * Names the content provider's authority and base URI, and the videos table's MIME type and URI,
 * which MultimediaProvider matches.
 */
package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines the URIs and MIME types of the multimedia content provider (MultimediaProvider).
 */
public class MultimediaContract {

    /**
     * All URIs here are built on this authority; MultimediaProvider accepts only the exact videos
     * URI, so a URI with an id appended is rejected.
     */
    public static final String CONTENT_AUTHORITY = "com.allevan.kandotrip20.multimedia";

    // Base URI.
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Videos: goevent_id, title, copyright, video_url, datetime, thumbnail_url, hosted_by and
     * sort_order, as the videos API gives them.
     */
    public static class Videos implements BaseColumns {

        /** MIME type for the list of videos. */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.goevent.videos";

        /** Fully qualified URI for "videos" resources. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("videos").build();
    }
}
