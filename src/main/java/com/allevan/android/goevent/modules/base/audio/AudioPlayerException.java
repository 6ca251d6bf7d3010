/*
 * Carries a message, a numeric code and two text ids; the player reads the ids back through the
 * getters to show a title and a message.
 */
package com.allevan.android.goevent.modules.base.audio;

/**
 * Why a stream cannot be played, with the texts (GOTextManager ids) that the player shows.
 */
public class AudioPlayerException extends Exception {

	private final int code;
	private final int titleTextId;
	private final int messageTextId;

	public AudioPlayerException(String message, int code, int titleTextId, int messageTextId) {
		super(message);
		this.code = code;
		this.titleTextId = titleTextId;
		this.messageTextId = messageTextId;
	}

	public int getTitleTextId() {
		return titleTextId;
	}

	public int getMessageTextId() {
		return messageTextId;
	}
}
