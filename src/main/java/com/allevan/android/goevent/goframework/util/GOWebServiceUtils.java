/*
 * Holds the web addresses the app calls, as string constants. Each host is chosen between
 * production and preproduction once, when the class loads, from Build.isServerProductionMode().
 * Bases are joined into narrower prefixes, so editing a base moves every path built from it. Most
 * public constants are String.format patterns: %d takes an integer and %s a string, and arguments
 * must follow the order of the placeholders. The class performs no requests and holds only values.
 */
package com.allevan.android.goevent.goframework.util;

public class GOWebServiceUtils {

    //region Paths

    // S3
    private static final String s3Base = Build.isServerProductionMode() ? "https://files.example/" : "https://preprod-files.example/";
    /**
     * Shared prefix for the OTA, teaser and map files; because it derives from s3Base it follows
     * the same mode switch.
     */
    private static final String kandoTripBase =  s3Base + "event20/2018/";

    // OTA and schedule zip
    public static final String OTA_HOST = kandoTripBase + "latest/";
    public static final String OTA_PATH_FILE_VERSION = OTA_HOST + "version";
    public static final String OTA_PATH_FILE_SCHEDULE_ZIP = OTA_HOST + "schedule.zip";
    /**
     * The integer goes after data-v, so format with 3 ends in data-v3.zip.
     */
    public static final String OTA_PATH_FILE_DATA_ZIP_FORMAT = OTA_HOST + "data-v%d.zip";
    /**
     * A local file name, not a URL: format with 5 gives schedule_5.sqlite.
     */
    public static final String OTA_FILE_SCHEDULE_SQLIT_FORMAT = "schedule_%d.sqlite";
    /**
     * A regular expression, not a format: the Java string holds \d+, so it matches names the
     * pattern above produces, such as schedule_5.sqlite or schedule_12.sqlite.
     */
    public static final String OTA_FILE_SCHEDULE_SQLITE = "schedule_\\d+.sqlite";

    // Teaser
    public static final String TEASER_HOST = kandoTripBase;

    // Maps
    public static final String MAP_HOST = kandoTripBase + "maps/";
    public static final String MAP_PATH_FILE_DATA_ZIP_FORMAT = MAP_HOST + "map-%d.zip";

    // PUSH
    public static final String PUSH_BASE_ROOT = Build.isServerProductionMode() ? "https://api2.eventservice.example/" : "https://preprod-api2.eventservice.example/";
    public static final String PUSH_API_BASE_PATH = PUSH_BASE_ROOT + "alerts/android/";
    public static final String PUSH_API_REGISTER_PATH = PUSH_API_BASE_PATH + "register.php";
    public static final String PUSH_API_UNREGISTER_PATH = PUSH_API_BASE_PATH + "unregister.php";

    // API 1
    private static final String api1Base = Build.isServerProductionMode() ? "https://api1.eventservice.example/" : "https://preprod-api1.eventservice.example/";

    // Photos
    private static final String photosBase = api1Base + "photos/event20-2018/";

    /**
     * Arguments go integer then string: format with 2 and x fills lang-2, then x.
     */
    public static final String PICTURE_PATH_GET_ALBUMS = photosBase + "list/lang-%d/%s/";
    /**
     * Arguments go string, integer, string, unlike the album list; an int reaching %s would still
     * print, but a String reaching %d makes String.format throw IllegalFormatConversionException.
     */
    public static final String PICTURE_PATH_GET_ALBUM_PICTURES = photosBase + "album-%s/pictures/list/lang-%d/%s/";
    public static final String PICTURE_PATH_POST_ALBUM_PICTURE = photosBase + "album-%s/pictures/add/%s/";

    /**
     * These limits only sit beside the upload path; nothing in this class enforces them.
     */
    public static final int PICTURE_TITLE_MAX_LENGTH = 200;
    public static final int PICTURE_AUTHOR_MAX_LENGTH = 50;

    // Videos
    private static final String videosBase = api1Base + "videos/event20-2018/";

    public static final String VIDEOS_PATH_GET_VIDEOS = videosBase + "list/lang-%d/%s/";

    // Newsletter
    private static final String newslettersBase = api1Base + "newsletters/event20-2018/";

    public static final String NEWSLETTER_PATH_ADD_EMAIL = newslettersBase + "add/%s/";

    // News
    public static final String NEWS_BASE = api1Base + "news/event20-2018/rss/lang-%d/%s/";

    // Forms
    private static final String formsBase = api1Base + "forms/event20-2018/";

    public static final String FORM_PATH_GET = formsBase + "form-0/lang-%d/%s/";

    // Twitter
    private static final String twitterBase = api1Base + "twitter/event20-2018/list/";

    /**
     * The result count is fixed at 30 in the path; only the two %s segments vary.
     */
    public static final String TWITTER_USER_TIMELINE = twitterBase + "userId-%s/limit-30/%s/";
    public static final String TWITTER_SEARCH = twitterBase + "search-%s/limit-30/%s/";

    // API 3
    private static final String api3Base = Build.isServerProductionMode() ? "https://api3.eventservice.example/" : "https://preprod-api3.eventservice.example/";

    // Account
    private static final String accountBase = api3Base + "account/event20-2018";

    /**
     * accountBase has no trailing slash, so every suffix in this group starts with one.
     */
    public static final String GC_ACCOUNT_LOGIN_BASE = accountBase + "/user/";
    public static final String GC_ACCOUNT_FAVORITES_LIST = accountBase +  "/user-%s/favorites/list/";
    public static final String GC_ACCOUNT_FAVORITES_UPDATE = accountBase +  "/user-%s/favorites/update/";
    public static final String GC_ACCOUNT_FRIENDS_FAVORITES = accountBase +  "/user-%s/favorites/friends/";

    // Music recommender
    public static final String MR_BASE_URL = api3Base + "musicrecommender/event20-2018";

    /**
     * The user segment is %d here, so it needs an integral value, while the account and
     * friend-finder paths take theirs as %s.
     */
    public static final String MR_FB_LIKES = MR_BASE_URL + "/user-%d/likes/";
    public static final String MR_USER_RECOMMENDATIONS = MR_BASE_URL + "/user-%d/recommendations/";
    public static final String MR_RECOMMENDATIONS = MR_BASE_URL + "/recommendations/";

    // Friend finder
    public static final String FF_BASE_URL = api3Base + "friendfinder/event20-2018/user/%s/";

    /**
     * FF_BASE_URL already holds a %s, so both of these constants still need that one argument.
     */
    public static final String FF_FRIENDS_LIST = FF_BASE_URL + "friends/";
    public static final String FF_UPDATE_LOCATION = FF_BASE_URL + "location/";

    // Spotify
    private static final String spotifyBase = api3Base + "spotify/";

    /**
     * Unlike most paths here, nothing follows the %s, so there is no trailing slash.
     */
    public static final String SPOTIFY_TOKEN_SWAP_FORMAT = spotifyBase + "swap/%s";
    public static final String SPOTIFY_TOKEN_REFRESH_FORMAT = spotifyBase + "refresh/%s";

    // S3 Images
    public static final String S3_IMAGES_BASE = Build.isServerProductionMode() ? "https://images.example/" : "https://preprod-images.example/";
    public static final String S3_IMAGES = S3_IMAGES_BASE + "event20-2018/c5b28c9a/";
    /**
     * One %s for the image name, and .jpg is appended to it.
     */
    public static final String S3_IMAGE_SCHEDULE = S3_IMAGES + "mobile/%s.jpg";

    // cdn-API 1
    private static final String cdnApi1Base = Build.isServerProductionMode() ? "https://cdn-api1.eventservice.example/" : "https://preprod-api1.eventservice.example/";

    // Alerts
    private static final String alertsBase = cdnApi1Base + "alerts/event20-2018/";

    public static final String ALERT_PATH_GET_LIST = alertsBase + "list/lang-%d/%s/";
    /**
     * Arguments go string, integer, string: the alert id, then the language, then the last
     * segment.
     */
    public static final String ALERT_PATH_GET_ITEM = alertsBase + "alert-%s/lang-%d/%s/";

    //endregion
}
