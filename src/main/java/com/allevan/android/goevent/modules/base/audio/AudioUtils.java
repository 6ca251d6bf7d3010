package com.allevan.android.goevent.modules.base.audio;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * Audio helpers of the modules.
 */
public class AudioUtils {

	/** The logo of a streaming service: the design image streaming_logo_<service>, or null. */
	public static Drawable getStreamingServiceImageId(Context context, GOAudioConstants.AudioType type) {
		return GOImageManager.from(context).getDesignDrawable("streaming_logo_" + type.name().substring("AudioType".length()).toLowerCase());
	}
}
