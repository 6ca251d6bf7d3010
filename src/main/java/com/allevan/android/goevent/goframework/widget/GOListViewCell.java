/*
 * Builds a row view in code, in a fixed order: header, a one-pixel divider, then a horizontal row.
 * The row holds the tag bar, thumbnail and texts, and subclasses append their views to mRow after
 * the texts. Each setter changes only one child, so a recycled cell keeps what an earlier row set
 * until it is set again. The thumbnail's size and visibility come from size and imageHidden
 * together, and every change to either goes through updateImageViewVisibilityAndSize.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * A row of a list: an optional section header and divider above, then a tag bar, a thumbnail, a
 * title and two subtitles.
 */
public class GOListViewCell extends LinearLayout {

	/** The size of the cell's thumbnail, in dp. */
	public enum CellSize {
		Large(64), MapFooter(48);

		/**
		 * Converted with dp at each update, so Large is 128 px on a screen of density 2.0.
		 */
		final int imageDp;

		CellSize(int imageDp) {
			this.imageDp = imageDp;
		}
	}

	protected final LinearLayout mRow;
	protected final ImageView mImageView;
	private final TextView header;
	private final View divider;
	private final View tagBar;
	private final TextView title;
	private final TextView subtitle;
	private final TextView subtitle2;
	/**
	 * Field initialisers run before the constructor body, so the first size update sees Large.
	 */
	private CellSize size = CellSize.Large;
	private boolean imageHidden;

	public GOListViewCell(Context context) {
		super(context);
		setOrientation(VERTICAL);
		GOColorManager colors = GOColorManager.from(context);
		header = new TextView(context);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setPadding(dp(12), dp(6), dp(12), dp(6));
		header.setBackgroundColor(colors.getColor("discover_sectionHeader_background"));
		header.setTextColor(colors.getColor("discover_sectionHeader_text"));
		divider = new View(context);
		divider.setBackgroundColor(colors.getColor("list_cell_pressed"));
		addView(header);
		// A height of 1 is in pixels, not dp.
		addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

		mRow = new LinearLayout(context);
		mRow.setBackground(colors.getStateListColorDrawable("transparent", "list_cell_pressed"));
		tagBar = new View(context);
		// 4 dp wide and as tall as the row.
		mRow.addView(tagBar, new LayoutParams(dp(4), LayoutParams.MATCH_PARENT));
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mRow.addView(mImageView);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(dp(12), dp(8), dp(12), dp(8));
		title = text(texts, colors.getColor("text"));
		title.setTypeface(Typeface.DEFAULT_BOLD);
		subtitle = text(texts, colors.getColor("timeline_content_text"));
		subtitle2 = text(texts, colors.getColor("timeline_content_text"));
		// Weight 1 over zero width lets the texts take the space the other children leave; their
		// single lines end in an ellipsis.
		mRow.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mRow);
		// The cell starts with its header hidden.
		setHeader(null);
		updateImageViewVisibilityAndSize();
	}

	private TextView text(LinearLayout parent, int color) {
		TextView view = new TextView(getContext());
		view.setTextColor(color);
		view.setSingleLine(true);
		view.setEllipsize(TextUtils.TruncateAt.END);
		parent.addView(view);
		return view;
	}

	protected int dp(int value) {
		// The result is rounded: 4 dp at density 2.625 is 10.5, which becomes 11 px.
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	public void setSize(CellSize size) {
		this.size = size;
		updateImageViewVisibilityAndSize();
	}

	protected void updateImageViewVisibilityAndSize() {
		// New params each time, replacing any the caller set on the image view.
		mImageView.setLayoutParams(new LayoutParams(dp(size.imageDp), dp(size.imageDp)));
		mImageView.setVisibility(imageHidden ? GONE : VISIBLE);
	}

	public void needsRightPadding(boolean needsRightPadding) {
		// Replaces all of mRow's padding; only the right side can be non-zero.
		mRow.setPadding(0, 0, needsRightPadding ? dp(40) : 0, 0);
	}

	public void setSubtitleLineCount(int lines) {
		// A count of zero or less gives one line.
		subtitle.setSingleLine(lines <= 1);
		subtitle.setMaxLines(Math.max(lines, 1));
	}

	public void setSubtitle2LineCount(int lines) {
		subtitle2.setSingleLine(lines <= 1);
		subtitle2.setMaxLines(Math.max(lines, 1));
	}

	public void setDividerVisible(boolean visible) {
		divider.setVisibility(visible ? VISIBLE : GONE);
	}

	/** A section header above the row, or none for null. */
	public void setHeader(String text) {
		header.setText(text);
		// Only null hides the header; an empty string shows an empty header bar.
		header.setVisibility(text == null ? GONE : VISIBLE);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setSubtitle(String text) {
		subtitle.setText(text);
		// Null or empty hides the subtitle, so the lines below move up.
		subtitle.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	public void setSubtitle2(String text) {
		subtitle2.setText(text);
		subtitle2.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	public void setTagBarEnabled(boolean enabled) {
		// INVISIBLE keeps the 4 dp space, so the texts line up whether or not a row has a tag.
		tagBar.setVisibility(enabled ? VISIBLE : INVISIBLE);
	}

	public void setTagBarColor(int color) {
		tagBar.setBackgroundColor(color);
	}

	/** The thumbnail, shown again: a recycled cell may have hidden it for a row without one. */
	public ImageView getImageView() {
		imageHidden = false;
		updateImageViewVisibilityAndSize();
		return mImageView;
	}

	/** A design image drawn over the thumbnail, or none for null. */
	public void setImageViewOverlayName(String name) {
		mImageView.setForeground(name == null ? null : GOImageManager.from(getContext()).getDesignDrawable(name));
	}

	public void hideImageView() {
		imageHidden = true;
		updateImageViewVisibilityAndSize();
	}
}
