package com.allevan.android.goevent.goframework.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines the URIs and MIME types of the RSS/Twitter feed content provider.
 */
public class FeedContract {

    // The "Content authority" is a name for the entire content provider, similar to the
    // relationship between a domain name and its website.
    public static final String CONTENT_AUTHORITY = "com.allevan.kandotrip20.feed";

    // Base URI.
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Tweets
     */
    public static class Tweets implements BaseColumns {

        /** MIME type for the list of tweets. */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.goevent.twitter";

        /** Fully qualified URI for "tweets" resources. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("tweets").build();

        /**
         * Build Uris to access a specific tweet.
         */
        public static Uri buildTweetUri(long id) {
            // A negative id gives null instead of a URI.
            return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * RSS feeds
     */
    public static class Rss implements BaseColumns {

        /** MIME types for items in this table. */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.goevent.rss";
        /**
         * MIME type for a single rss item, the kind of URI buildRssUri returns.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/rss";

        /** Fully qualified URI for "rss" resources. */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("rss").build();

        /**
         * Build Uris to access a specific rss item.
         */
        public static Uri buildRssUri(long id) {
            return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Build Uris to access a list of rss resources from a given rss type.
         */
        public static Uri buildRssUriForType(int type) {
            return CONTENT_URI.buildUpon().appendPath("rss_type").appendPath(Integer.toString(type)).build();
        }
    }
}
