/*
 * Sorts link strings into LinkType values by testing them against regular expressions in a fixed
 * order. It then turns a sorted link into a LinkHolder whose Intent either opens an in-app audio
 * player modal for streaming services or hands off to the system for mail, dialing or web viewing.
 * getLinkType keeps per-instance state: the first link that matches no pattern becomes WEBSITE and
 * later ones become OTHER_WEBSITE until reset() is called, so an instance needs reset() before
 * each new group of links. getItem wraps getIntentHolder to attach the holder to a list item as
 * its tag.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.item.LinkItem;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;

import greendroid.widget.item.Item;

import java.util.regex.Pattern;
import com.allevan.android.goevent.goframework.GOSyncingFragment;

public class GOLinkRecognizer {

    /**
     * Plain substrings that getFastAudioLinkType tests with String.contains, which is
     * case-sensitive.
     */
    public static final String SPOTIFY_LINK = "spotify";
    public static final String SOUNDCLOUC_LINK = "soundcloud";
    public static final String DEEZER_LINK = "deezer";
    public static final String QOBUZ_LINK = "qobuz";
    // Social Network
    private static Pattern twitterPattern = Pattern.compile(".*twitter.*");
    private static Pattern facebookPattern = Pattern.compile(".*facebook.*");
    private static Pattern instagramPattern = Pattern.compile(".*instagram.*");
    private static Pattern mySpacePattern = Pattern.compile(".*myspace.*");

    // Video
    private static Pattern dailymotionPattern = Pattern.compile(".*dailymotion.*");
    private static Pattern vimeoPattern = Pattern.compile(".*vimeo.*");
    /**
     * These patterns are used with matches(), which must cover the whole string, hence the leading
     * and trailing .*; matching is case-sensitive, so a link written with capitals such as YouTube
     * is not recognized by this pattern.
     */
    private static Pattern youtubePattern = Pattern.compile(".*(youtube|youtu\\.be).*");

    // Streaming
    private static Pattern soundcloudPattern = Pattern.compile(".*soundcloud.*");
    private static Pattern deezerPattern = Pattern.compile(".*deezer.*");
    /**
     * Accepts the URI form, such as spotify:track:ID or spotify:user:NAME:playlist:ID, or a
     * spotify.com path starting with track, artist, album or playlist; at least one character must
     * follow the type.
     */
    private static Pattern spotifyContentPattern = Pattern
            .compile("(spotify:(track|artist|album|(user:.+:)?playlist):.+)|(.*spotify\\.com/(track|artist|album|(user/.+/)?playlist)/.+)");
    /**
     * Broad pattern: any link containing spotify stops at this branch in getLinkType, even when
     * the content pattern then rejects it.
     */
    private static Pattern spotifyPattern = Pattern.compile("(spotify:.+)|(.*spotify.*)");
    private static Pattern qobuzPattern = Pattern.compile(".*qobuz.*");

    // Webstreaming
    private static Pattern arteTvPattern = Pattern.compile(".*arte\\.tv.*");

    /**
     * Also matches a /manifestation/ path segment on any host.
     */
    private static Pattern fnacSpectaclesPattern = Pattern.compile(".*(fnacspectacles\\.com|/manifestation/).*");

    // Others
    private static Pattern telPattern = Pattern.compile("\\+?[\\d\\.\\-\\s]*");
    /**
     * The top-level domain must be two to four letters: a domain ending in .info matches, one
     * ending in .museum does not and falls through to the website branch.
     */
    private static Pattern mailPattern = Pattern.compile("[A-Z0-9a-z\\._%\\+\\-]+@[A-Za-z0-9\\.\\-]+\\.[A-Za-z]{2,4}");
    private static Pattern itunesPattern = Pattern.compile(".*itunes\\.apple\\.com.*");

    // Other streaming
    private static Pattern bandcampPattern = Pattern.compile(".*bandcamp.*");
    private static Pattern bandpagePattern = Pattern.compile(".*bandpage.*");
    private static Pattern beatportPattern = Pattern.compile(".*beatport.*");
    private static Pattern cultureboxPattern = Pattern.compile(".*culturebox.francetvinfo.fr.*");
    private static Pattern lastFmPattern = Pattern.compile(".*last.fm.*");
    private static Pattern mixcloudPattern = Pattern.compile(".*mixcloud.*");
    private static Pattern musicbrainzPattern = Pattern.compile(".*musicbrainz.*");
    private static Pattern napsterPattern = Pattern.compile(".*napster.*");
    private static Pattern openauraPattern = Pattern.compile(".*openaura.*");
    private static Pattern pandoraPattern = Pattern.compile(".*pandora.*");
    private static Pattern redBullMusicAcademyPattern = Pattern.compile(".*redbullmusicacademy.*");
    private static Pattern residentAdvisorPattern = Pattern.compile(".*residentadvisor.*");
    private static Pattern vevoPattern = Pattern.compile(".*vevo.*");
    private static Pattern wikipediaPattern = Pattern.compile(".*wikipedia.*");

    /**
     * Set by the first unmatched link in getLinkType and cleared only by reset(), so
     * classification depends on call order.
     */
    private boolean websiteFound;

    /**
     * Produced by getLinkType and getFastAudioLinkType, and switched on in getIntentHolder to pick
     * the normalization and the Intent.
     */
    public enum LinkType {
        UNKNOWN,
        TWITTER,
        FACEBOOK,
        INSTAGRAM,
        MY_SPACE,
        DAILYMOTION,
        VIMEO,
        YOUTUBE,
        WEBSITE,
        OTHER_WEBSITE,
        SOUNDCLOUD,
        DEEZER,
        SPOTIFY,
        QOBUZ,
        ARTE_LIVE_WEB,
        TEL,
        MAIL,
        BANDCAMP,
        BANDPAGE,
        BEATPORT,
        CULTUREBOX,
        LASTFM,
        MIXCLOUD,
        MUSICBRAINZ,
        NAPSTER,
        OPENAURA,
        PANDORA,
        REDBULLMUSICACADEMY,
        RESIDENTADVISOR,
        VEVO,
        WIKIPEDIA,
        RDIO,
        ITUNES
    }

    /**
     * Result of getIntentHolder: link holds the caller's raw link, not the normalized form that
     * went into intent.
     */
    public static class LinkHolder {
        public String link;
        public LinkType type;
        public Intent intent;
    }

    /**
     * Returns the first pattern that matches, so branch order decides overlaps: a link containing
     * both facebook and youtube is YOUTUBE, and a mail address whose domain contains facebook is
     * FACEBOOK, not MAIL. A null or empty link gives UNKNOWN and leaves websiteFound untouched.
     */
    public LinkType getLinkType(CharSequence link) {
        LinkType type;

        if (TextUtils.isEmpty(link)) {
            type = LinkType.UNKNOWN;
        } else if (youtubePattern.matcher(link).matches()) {
            type = LinkType.YOUTUBE;
        } else if (vimeoPattern.matcher(link).matches()) {
            type = LinkType.VIMEO;
        } else if (dailymotionPattern.matcher(link).matches()) {
            type = LinkType.DAILYMOTION;
        } else if (twitterPattern.matcher(link).matches()) {
            type = LinkType.TWITTER;
        } else if (facebookPattern.matcher(link).matches()) {
            type = LinkType.FACEBOOK;
        } else if (instagramPattern.matcher(link).matches()) {
            type = LinkType.INSTAGRAM;
        } else if (mySpacePattern.matcher(link).matches()) {
            type = LinkType.MY_SPACE;
        } else if (soundcloudPattern.matcher(link).matches()) {
            type = LinkType.SOUNDCLOUD;
        } else if (deezerPattern.matcher(link).matches()) {
            type = LinkType.DEEZER;
        } else if (spotifyPattern.matcher(link).matches()) {
            // A spotify link that is not a track, artist, album or playlist reference gives
            // UNKNOWN rather than a website: spotify:album:x gives SPOTIFY, while a spotify.com
            // path starting with about gives UNKNOWN.
            type = spotifyContentPattern.matcher(link).matches() ? LinkType.SPOTIFY : LinkType.UNKNOWN;
        } else if (qobuzPattern.matcher(link).matches()) {
            type = LinkType.QOBUZ;
        } else if (arteTvPattern.matcher(link).matches()) {
            type = LinkType.ARTE_LIVE_WEB;
        } else if (telPattern.matcher(link).matches()) {
            type = LinkType.TEL;
        } else if (mailPattern.matcher(link).matches()) {
            type = LinkType.MAIL;
        } else if (itunesPattern.matcher(link).matches()) {
            type = LinkType.ITUNES;
        } else if (bandcampPattern.matcher(link).matches()) {
            type = LinkType.BANDCAMP;
        } else if (bandpagePattern.matcher(link).matches()) {
            type = LinkType.BANDPAGE;
        } else if (beatportPattern.matcher(link).matches()) {
            type = LinkType.BEATPORT;
        } else if (cultureboxPattern.matcher(link).matches()) {
            type = LinkType.CULTUREBOX;
        } else if (lastFmPattern.matcher(link).matches()) {
            type = LinkType.LASTFM;
        } else if (mixcloudPattern.matcher(link).matches()) {
            type = LinkType.MIXCLOUD;
        } else if (musicbrainzPattern.matcher(link).matches()) {
            type = LinkType.MUSICBRAINZ;
        } else if (napsterPattern.matcher(link).matches()) {
            type = LinkType.NAPSTER;
        } else if (openauraPattern.matcher(link).matches()) {
            type = LinkType.OPENAURA;
        } else if (pandoraPattern.matcher(link).matches()) {
            type = LinkType.PANDORA;
        } else if (redBullMusicAcademyPattern.matcher(link).matches()) {
            type = LinkType.REDBULLMUSICACADEMY;
        } else if (residentAdvisorPattern.matcher(link).matches()) {
            type = LinkType.RESIDENTADVISOR;
        } else if (vevoPattern.matcher(link).matches()) {
            type = LinkType.VEVO;
        } else if (wikipediaPattern.matcher(link).matches()) {
            type = LinkType.WIKIPEDIA;
        } else {
            // The first fallback link since the last reset() is WEBSITE and every later one is
            // OTHER_WEBSITE: after reset(), two unrecognized host names in a row give WEBSITE,
            // then OTHER_WEBSITE.
            if (!websiteFound) {
                websiteFound = true;
                type = LinkType.WEBSITE;
            } else {
                type = LinkType.OTHER_WEBSITE;
            }
        }

        return type;
    }

    /**
     * Cheaper check with plain substring tests, no regexes and no websiteFound, tried in the order
     * deezer, soundcloud, spotify, qobuz, so a soundcloud link whose path contains deezer is
     * DEEZER. Unlike getLinkType, any link containing spotify counts as SPOTIFY, whatever its
     * content.
     */
    public LinkType getFastAudioLinkType(String link) {
        return TextUtils.isEmpty(link) ? LinkType.UNKNOWN :
                ((!TextUtils.isEmpty("YOUR_DEEZER_APP_ID") && link.contains(DEEZER_LINK)) ? LinkType.DEEZER :
                        ((!TextUtils.isEmpty("YOUR_SOUNDCLOUD_CLIENT_ID") && link.contains(SOUNDCLOUC_LINK)) ? LinkType.SOUNDCLOUD :
                                (link.contains(SPOTIFY_LINK) ? LinkType.SPOTIFY :
                                        (link.contains(QOBUZ_LINK) ? LinkType.QOBUZ : LinkType.UNKNOWN))));
    }

    /**
     * The link must be non-null, since Pattern.matcher dereferences it; the method is static and
     * keeps no state.
     */
    public static boolean isFnacSpectaclesUrl(CharSequence link) {
        return fnacSpectaclesPattern.matcher(link).matches();
    }

    /**
     * Call before classifying a new group of links so that its first unmatched link is WEBSITE
     * again.
     */
    public void reset() {
        websiteFound = false;
    }

    /**
     * Returns null unless link and term are non-empty and drawableKey is non-null; those
     * conditions also make getIntentHolder succeed, so a returned item always carries a non-null
     * LinkHolder as its tag.
     */
    public static Item getItem(Context c, LinkType type, String link, String drawableKey, String term) {
        LinkItem item = null;

        if (!TextUtils.isEmpty(link) && drawableKey != null && !TextUtils.isEmpty(term)) {
            item = new LinkItem(term, drawableKey);
            item.setTag(getIntentHolder(c, type, link, term));
        }

        return item;
    }

    /**
     * Normalizes the link for its type, builds the matching Intent and wraps both with the raw
     * link, or returns null when link or term is empty. type must be non-null, because switching
     * on a null enum throws NullPointerException; term is only checked, never stored.
     */
    public static LinkHolder getIntentHolder(Context c, LinkType type, String link, String term) {
        LinkHolder holder = null;

        if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(term)) {
            String cleanedLink;

            switch (type) {
                case SPOTIFY:
                case MAIL:
                    cleanedLink = link;
                    break;
                case TEL:
                    // Trace: " 01.23-45 67 " trims to "01.23-45 67", loses its dots to give
                    // "0123-45 67", then its dashes to give "tel:012345 67"; inner spaces are
                    // kept.
                    cleanedLink = "tel:" + link.trim().replaceAll("\\.", "").replaceAll("-", "");
                    break;
                default:
                    cleanedLink = link.startsWith("http://") || link.startsWith("https://") ? link : "http://" + link;
                    break;
            }

            Intent intent;
            // Each audio service opens AudioPlayerFullFragment in a blurred modal activity with
            // PLAYING false and analytics turned off; the four audio branches differ only in
            // AUDIO_TYPE and in how it is chosen.
            if (type == LinkType.SOUNDCLOUD && !TextUtils.isEmpty("YOUR_SOUNDCLOUD_CLIENT_ID")) {
                Bundle args = new Bundle();
                args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
                args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeSoundcloud);
                args.putString("com.allevan.android.goevent.args.AUDIO_URL", cleanedLink);
                args.putBoolean(GOSyncingFragment.ARGS_NO_ANALYTICS, true);
                intent = FeatureHelper.createModalFragmentActivity(c, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            } else if (type == LinkType.DEEZER && !TextUtils.isEmpty("YOUR_DEEZER_APP_ID")) {
                Bundle args = new Bundle();
                args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);

                // The audio type is chosen from the raw link, not cleanedLink: radio is checked
                // before artist radio, and anything else is treated as a playlist.
                if (DeezerUtils.isRadioUrl(link)) {
                    args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeDeezerLive);
                } else if (DeezerUtils.isRadioArtistUrl(link)) {
                    args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeDeezerArtistLive);
                } else {
                    args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeDeezerPlaylist);
                }

                args.putString("com.allevan.android.goevent.args.AUDIO_URL", cleanedLink);
                args.putBoolean(GOSyncingFragment.ARGS_NO_ANALYTICS, true);
                intent = FeatureHelper.createModalFragmentActivity(c, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            } else if (type == LinkType.SPOTIFY) {
                Bundle args = new Bundle();
                args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
                args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeSpotify);
                args.putString("com.allevan.android.goevent.args.AUDIO_URL", cleanedLink);
                args.putBoolean(GOSyncingFragment.ARGS_NO_ANALYTICS, true);
                intent = FeatureHelper.createModalFragmentActivity(c, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            } else if (type == LinkType.QOBUZ) {
                Bundle args = new Bundle();
                args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
                args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeQobuz);
                args.putString("com.allevan.android.goevent.args.AUDIO_URL", cleanedLink);
                args.putBoolean(GOSyncingFragment.ARGS_NO_ANALYTICS, true);
                intent = FeatureHelper.createModalFragmentActivity(c, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            } else if (type == LinkType.MAIL) {
                // EXTRA_EMAIL takes a String array, here holding the one address taken unchanged
                // from the link.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { cleanedLink });
            } else if (type == LinkType.TEL) {
                // ACTION_DIAL fills in the dialer without placing the call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(cleanedLink));
            } else {
                // Every other type, including WEBSITE, OTHER_WEBSITE and UNKNOWN, opens the
                // normalized URL with ACTION_VIEW.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cleanedLink));
            }

            holder = new LinkHolder();
            holder.intent = intent;
            holder.link = link;
            holder.type = type;
        }

        return holder;
    }

}
