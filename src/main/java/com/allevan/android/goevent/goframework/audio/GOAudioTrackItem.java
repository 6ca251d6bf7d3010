/*
 * An immutable value describing one track: all four fields are set once in the constructor and are
 * only read afterwards.
 */
package com.allevan.android.goevent.goframework.audio;

/**
 * A track that the audio player plays: its title and artist, the URL that plays it and the
 * stream URL (a streaming service's link) that it was found under.
 */
public class GOAudioTrackItem {

	private final String title;
	private final String artist;
	private final String trackUrl;
	private final String extraURL;

	/**
	 * No argument is checked. Passing a null trackUrl is how a track that cannot be played is
	 * expressed.
	 */
	public GOAudioTrackItem(String title, String artist, String trackUrl, String extraURL) {
		this.title = title;
		this.artist = artist;
		this.trackUrl = trackUrl;
		this.extraURL = extraURL;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	/** The URL that plays the track, or null when it cannot be played. */
	public String getTrackUrl() {
		return trackUrl;
	}

	/** The stream URL of the playlist that holds the track. */
	public String getExtraURL() {
		return extraURL;
	}
}
