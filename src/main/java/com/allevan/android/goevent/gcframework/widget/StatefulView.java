/*
 * Stacks an image, a spinner, a title and a subtitle, and shows a subset of them for the current
 * state. Each text setter stores its text and reapplies the current state, so texts and state may
 * be set in any order. STATE_NONE hides all four children.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * Shows the state of a screen's content in place of it: 666 none (the content shows), 667 empty,
 * 668 error, 669 loading, each with its image and texts.
 */
public class StatefulView extends LinearLayout {

	/**
	 * Any other value behaves like STATE_NONE, since setState tests only the other three.
	 */
	public static final int STATE_NONE = 666;
	public static final int STATE_EMPTY = 667;
	public static final int STATE_ERROR = 668;
	public static final int STATE_LOADING = 669;

	private final ImageView image;
	private final TextView title;
	private final TextView subtitle;
	private final ProgressBar progress;
	private String emptyTitle, errorTitle, errorSubtitle, loadingText;
	private int state = STATE_NONE;

	public StatefulView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		image = new ImageView(context);
		progress = new ProgressBar(context);
		title = new TextView(context);
		subtitle = new TextView(context);
		title.setGravity(Gravity.CENTER);
		subtitle.setGravity(Gravity.CENTER);
		addView(image);
		addView(progress);
		addView(title);
		addView(subtitle);
		// All children start hidden until a state with content is set.
		setState(STATE_NONE);
	}

	public void setEmptyTitle(String text) {
		emptyTitle = text;
		// Reapplying the stored state refreshes the visible text without changing the state.
		setState(state);
	}

	public void setErrorTitle(String text) {
		errorTitle = text;
		setState(state);
	}

	public void setErrorSubtitle(String text) {
		errorSubtitle = text;
		setState(state);
	}

	public void setLoadingText(String text) {
		loadingText = text;
		setState(state);
	}

	/** The design image shown with the empty and error states. */
	public void setImageResources(String designName) {
		// Takes effect at once, but the image shows only in the empty and error states.
		image.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable(designName));
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		// Loading shows the spinner and loadingText without the image. Error is the only state
		// with a subtitle.
		boolean withImage = state == STATE_EMPTY || state == STATE_ERROR;
		image.setVisibility(withImage ? VISIBLE : GONE);
		progress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		// A null text hides the title, so an empty state without an emptyTitle shows only the
		// image.
		show(title, state == STATE_EMPTY ? emptyTitle : state == STATE_ERROR ? errorTitle : state == STATE_LOADING ? loadingText : null);
		show(subtitle, state == STATE_ERROR ? errorSubtitle : null);
	}

	private static void show(TextView view, String text) {
		view.setText(text);
		// Only null hides the view; an empty string leaves it visible.
		view.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}
}
