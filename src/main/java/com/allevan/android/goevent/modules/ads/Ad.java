/*
 * Describes an ad as read by Gson. The SerializedName annotations map JSON keys onto fields, and
 * map numeric strings onto the type and state enums. getImage builds an image key the first time
 * it is needed and caches it. The key is made from the type value, id, image suffix and current
 * language code, and is then used to ask the image manager for the drawable. getBaseType tags
 * every instance as AD.
 */
package com.allevan.android.goevent.modules.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Date;
import java.util.Locale;

public class Ad implements GOUtils.BaseType {
	@SuppressWarnings("unused")
	public enum AdType {
		@SerializedName("1")
		Banner(1),
        @SerializedName("2")
		Interstitial(2);
		
		private int value;
		
		private AdType(int v) {
			this.value = v;
		}
		
		public int getValue() {
			return this.value;
		}
		
		/**
		 * Values other than 1 and 2 return null rather than throwing.
		 */
		public static AdType fromValue(int v) {
			switch (v) {
				case 1:
					return Banner;
				case 2:
					return Interstitial;
				default:	
					return null;
			}
		}
	}
	
	public enum AdState {
		@SerializedName("0")
        Inactive(0),
        @SerializedName("1")
        Active(1),
        @SerializedName("2")
        Scheduled(2)
		;
		
		private int value;
		
		private AdState(int v) {
			this.value = v;
		}
		
		public int getValue() {
			return this.value;
		}
		
		/**
		 * Values outside 0 to 2 return null rather than throwing.
		 */
		public static AdState fromValue(int v) {
			switch (v) {
				case 0:
					return Inactive;
				case 1:
					return Active;
				case 2:
					return Scheduled;
				default:	
					return null;
			}
		}
	}

    /**
     * Public, static and not final, so a change made anywhere is seen by every reader.
     */
    public static int AD_ROW_INDEX = 2;
    public static int AD_DISCOVER_ROW_INDEX = 1;
	
	@SerializedName("id")
	private int adId;

	@SerializedName("ad_type")
	private AdType adType;
	
	@SerializedName("state")
	private AdState adState;
	
	@SerializedName("start_datetime")
	private Date startDateTime;
	
	@SerializedName("end_datetime")
	private Date endDateTime;
	
	@SerializedName("weight")
	private int weight;
	
	@SerializedName("image_suffix")
	private String imageSuffix;
	
	@SerializedName("link")
	private String link;
	
	/**
	 * Being transient, Gson neither reads nor writes this field, so it is null after
	 * deserialization until getImage fills it.
	 */
	private transient String imageKey;
	private static String imageKeyFormat = "ad_%d_%d_%s_%s";
	
	public Ad(int id, AdType adType, AdState adState, Date startDateTime, Date endDateTime, int weight,
              String imageSuffix, String link) {
		this.adId = id;
		this.adType = adType;
		this.adState = adState;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
		this.weight = weight;
		this.imageKey = null;
		this.imageSuffix = imageSuffix;
		this.link = link;
	}
	
	public int getId() {
		return this.adId;
	}
	
	public int getWeight() {
		return this.weight;
	}
	
	public Drawable getImage(Context context) {
		// The key is built once, and the language code in effect then stays in it. Type 1, id 42,
		// suffix "png" and language "en" give "ad_1_42_png_en". Locale.US keeps the %d digits in
		// ASCII.
		if (this.imageSuffix != null && this.imageKey == null) {
			this.imageKey = String.format(Locale.US, imageKeyFormat, this.adType.getValue(), this.adId, this.imageSuffix, GOLocaleManager.from(context).getLanguageStringCode());			
		}
	
		// With a null imageSuffix the key is never built, so null is passed to getImageDrawable.
		return GOImageManager.from(context).getImageDrawable(this.imageKey);
	}
	
	public AdType getAdType() {
		return this.adType;
	}
	
	public AdState getAdState() {
		return this.adState;
	}

	public Date getStartDateTime() { return this.startDateTime; }

	public Date getEndDateTime() { return this.endDateTime; }
	
	public String getLink() {
		return this.link;
	}

	@Override
	public int getBaseType() {
		return AD;
	}
	
}
