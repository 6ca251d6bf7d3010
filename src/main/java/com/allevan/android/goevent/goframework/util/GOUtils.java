/*
 * Supplies fixed string keys, most of them ending in the same suffix, plus three plain name
 * constants. It also provides a two-way lookup between integer base-type codes and lowercase type
 * names. The key methods hold no state and return the same string for the same input. The lookup
 * rests on a SparseArray filled once in a static initializer from the BaseType and Name constants:
 * getTypeForName searches it by value and getNameForType reads it by key.
 */
package com.allevan.android.goevent.goframework.util;

import android.util.SparseArray;

import com.allevan.android.goevent.goframework.manager.GOTutorialManager;

public class GOUtils {
	/**
	 * Plain constants without the suffix that the method-returned keys below carry.
	 */
	public static final String SHARED_PREFS = "goevent";
	public static final String NOTIFICATION_PREFS = "notifications";
	public static final String BEACON_PREFS = "beacons";
	
	public static String getGCMPrefs() {
		return "gcm_kandotrip20-2018";
	}
	
	/**
	 * Unlike most keys here, this one and getLocationNeverAskAgain carry no suffix.
	 */
	public static String getGcUserIdKey() {
		return "gc_user_id";
	}

	public static String getLocationNeverAskAgain() {return "location_never_ask_again"; }

	public static String getApplicationVersionKey() {
		return "application_version_kandotrip20-2018";
	}
	
	public static String getFavoriteKey() {
		return "favorites_kandotrip20-2018";
	}
	
	public static String getTermOfUseKey() {
		return "termsofuse_kandotrip20-2018";
	}
	
	public static String getAlertTimeKey() {
		return "alert_time_before_kandotrip20-2018";
	}
	
	public static String getStartingStateKey() {
		return "state_kandotrip20-2018";
	}
	
	public static String getTeaserKey() {
		return "teaser_displayed_kandotrip20-2018";
	}
	
	public static String getFbPlacesOnMapKey() {
		return "fb_places_first_time_kandotrip20-2018";
	}

    /**
     * Builds one key per tutorial type from type.toString(), so a type printing as X gives
     * tutorial_displayed_X_kandotrip20-2018; a null type throws NullPointerException, and two
     * types printing the same string share one key.
     */
    public static String getTutorialKey(GOTutorialManager.Type type) {
        return "tutorial_displayed_" + type.toString() + "_kandotrip20-2018";
    }

	public static String getDeviceId() {
		return "device_id_kandotrip20-2018";
	}
	
	public static String getAudioQuizBestScore() {
		return "audio_quiz_best_score_kandotrip20-2018";
	}
	
	/**
	 * Unlike the other keys, the suffix comes before the argument, giving one key per artistId;
	 * string concatenation turns a null artistId into the literal text null instead of failing.
	 */
	public static String getTaquin(String artistId) {
		return "taquin_kandotrip20-2018_" + artistId;
	}
	
	public static String getDeezer() {
		return "deezer_kandotrip20-2018";
	}
	
	public static String getLanguage() {
		return "language_kandotrip20-2018";
	}

	public static String getNotification() {
		return "notification_kandotrip20-2018";
	}
	
	public static String getNotificationSound() {
		return "notification_sound_kandotrip20-2018";
	}
	
	public static String getNotificationVibration() {
		return "notification_vibration_kandotrip20-2018";
	}
	
	public static String getSound() {
		return "sound_kandotrip20-2018";
	}

    public static String getGcUser() {
        return "gc_user_kandotrip20-2018";
    }
	
	public static String getMusicRecommenderHasBeenUsed() {
		return "music_recommender_has_been_used_kandotrip20-2018";
	}

    public static String getMusicRecommenderHasResults() {
        return "music_recommender_has_results_kandotrip20-2018";
    }

    public static String getFirstFavoriteAnimationPerformed() {
        return "favorite_reminder_animation_performed_kandotrip20-2018";
    }

	public static String getFacebookPrefId() {
		return "facebook_kandotrip20-2018";
	}

	// keys for storing rdio tokens in shared prefs
	public static String getRdioAccessToken() {
		return "rdio_access_token_kandotrip20-2018";
	}

	public static String getRdioAccessTokenSecret() {
		return "rdio_access_token_secret_kandotrip20-2018";
	}

	public static String getMetricsKey() {
		return "metrics_kandotrip20-2018";
	}
	
	public static String getMetricsFacebookIdKey() {
		return "metrics_facebook_id_kandotrip20-2018";
	}
	
	public static String getMetricsFacebookIdentityTimeKey() {
		return "metrics_facebook_identity_time_kandotrip20-2018";
	}

	public static String getSpotifyAccessToken() {
		return "spotifyAccessToken_kandotrip20-2018";
	}
	
	public static String getSpotifyTokenExpiration() {
		return "spotifyTokenExpiration_kandotrip20-2018";
	}

	public static String getSpotifyClientAccessToken() {
		return "spotifyClientAccessToken_kandotrip20-2018";
	}
	
	public static String getSpotifyClientTokenExpiration() {
		return "spotifyClientTokenExpiration_kandotrip20-2018";
	}
	
	public static String getSpotifyIsPremium() {
		return "spotifyIsPremium_kandotrip20-2018";
	}
	
	public static String getFriendsFinderOnboardingStageKey() {
		return "friends_finder_onboarding_stage_kandotrip20-2018";
	}
	
	public static String getFriendsFinderSharingActivated() {
		return "friends_finder_sharing_activated_kandotrip20-2018";
	}
	
	public static String getFriendsFinderMaxFiendsOnMapKey() {
		return "friends_finder_max_friends_on_map_kandotrip20-2018";
	}
	
	public static String getSpotifyRefreshToken() {
		return "spotifyRefreshToken_kandotrip20-2018";
	}

	public static String getColocatorDisable() {
		return "colocatorDisable_kandotrip20-2018";
	}

	public static String getOnBoardingIsFinishedKey() {
		return "onboarding_is_finished_kandotrip20-2018";
	}
	
	public static String getIsVipKando() {
		return "is_vip_kando_kandotrip20-2018";
	}

	public static String getFiendsFavoritePrefsKey() {
		return "friends_favorites_prefs_key_kandotrip20-2018";
	}
	
	public static String getShareFavoritesKey() {
		return "share_favorites_kandotrip20-2018";
	}
	
	public static String getMapPersonalMarkersKey() {
		return "map_personal_markers_kandotrip20-2018";
	}
	
	public static String getMapSearchResultTypeKey() {
		return "map_search_result_type_kandotrip20-2018";
	}
	
	public static String getMapSearchResultIdKey() {
		return "map_search_result_id_kandotrip20-2018";
	}

	public static String getNewBasicMetrics() {
		return "new_basic_metrics_kandotrip20-2018";
	}

	public static String getNewPushMetrics() {
		return "new_push_metrics_kandotrip20-2018";
	}

	public static String getLocationPermissionKey() {
		return "location_permission_kandotrip20-2018";
	}

	public static String getLocationIsSetKey() {
		return "location_permission_is_set_kandotrip20-2018";
	}

	public static String getNotificationPermissionKey() {
		return "notification_permission_kandotrip20-2018";
	}

	public static String getNotifcationIsSetKey() {
		return "notification_is_set_kandotrip20-2018";
	}

	public static String getCameraPermissionKey() {
		return "photo_permission_kandotrip20-2018";
	}

	public static String getCameraIsSetKey() {
		return "photo_permission_is_set_kandotrip20-2018";
	}

	public static String getBluetoothActivatedKey() {
		return "bluetooth_activated_kandotrip20-2018";
	}

	public static String getBluetoothIsSetKey() {
		return "bluetooth_is_set_kandotrip20-2018";
	}

	/**
	 * Holds names only for EVENT, SHOW, ARTIST, PERFORMANCE and VENUE, so UNDEFINED, AD, HTML and
	 * DATE have no entry. SparseArray keeps its keys sorted, so index order runs 0 to 4 whatever
	 * the put order below.
	 */
	private static SparseArray<String> typeNames = new SparseArray<>();

	static {
		typeNames.put(BaseType.ARTIST, Name.ARTIST);
		typeNames.put(BaseType.EVENT, Name.EVENT);
		typeNames.put(BaseType.VENUE, Name.VENUE);
		typeNames.put(BaseType.PERFORMANCE, Name.PERFORMANCE);
		typeNames.put(BaseType.SHOW, Name.SHOW);
	}

	/**
	 * Linear scan by value that returns the first code whose name equals the argument exactly. Any
	 * miss, including null, a different case or an unknown word, falls back to EVENT (0) rather
	 * than UNDEFINED: "venue" gives 4, while "Venue" gives 0.
	 */
	public static int getTypeForName(String name) {
		int baseType = BaseType.EVENT;

		for (int i = 0, n = typeNames.size(); i < n; ++i) {
			if (typeNames.valueAt(i).equals(name)) {
				baseType = typeNames.keyAt(i);
				break;
			}
		}

		return baseType;
	}

	/**
	 * Direct key lookup; codes without an entry, such as AD (8) or UNDEFINED (-1), give null, so
	 * callers must handle a null name.
	 */
	public static String getNameForType(int type) {
		return typeNames.get(type);
	}

	/**
	 * Integer codes, plus getBaseType() through which implementers report one. The codes are not
	 * declared in numeric order (SHOW is 1), and only five of them have names in typeNames.
	 */
	public interface BaseType {
		int UNDEFINED = -1;

		int EVENT = 0;
		int ARTIST = 2;
		int PERFORMANCE = 3;
		int VENUE = 4;
		int SHOW = 1;

		int AD = 8;
		int HTML = 7;
		int DATE = 6;

		int getBaseType();
	}

	/**
	 * Lowercase names paired with the BaseType codes in typeNames; getTypeForName compares against
	 * them case-sensitively.
	 */
	public interface Name {
		String EVENT = "event";
		String ARTIST = "artist";
		String PERFORMANCE = "performance";
		String VENUE = "venue";
		String SHOW = "show";
	}
}
