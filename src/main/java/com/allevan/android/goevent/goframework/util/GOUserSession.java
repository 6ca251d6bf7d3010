/*
 * Lazily creates one shared session, holding a GODeezer built from the application context, and
 * returns it on every later call; clear() drops it so that the next from() builds a fresh one.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;

public class GOUserSession {
	private static GOUserSession instance;
	
	private GODeezer deezer;

	private GOUserSession(Context c) {
		if (!TextUtils.isEmpty("YOUR_DEEZER_APP_ID")) {
            deezer = new GODeezer(c);
        }
	}
	
	public static GOUserSession from(Context c) {
		if (instance == null) {
			instance = new GOUserSession(c.getApplicationContext());
		}
		
		return instance;
	}
	
	public static void clear() {
		instance = null;
	}
	
	public GODeezer getGCDeezer() {
		return deezer;
	}
}
