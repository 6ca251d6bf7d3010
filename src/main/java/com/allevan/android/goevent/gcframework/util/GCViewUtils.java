/*
 * Small helpers for view backgrounds and cell widths.
 */
package com.allevan.android.goevent.gcframework.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers.
 */
public class GCViewUtils {

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}

	/**
	 * Width of each cell of a horizontally scrolling row of count cells. When they all fit they keep
	 * their natural width (cellContent + spacing), or share the whole width when fillWhenFits is set.
	 * Otherwise the width is stretched so that the last visible cell is cut in its middle, which shows
	 * that the row scrolls.
	 */
	public static int computeFixedCellWidthForScrollingView(int count, int viewWidth, int cellContent,
			int spacing, boolean fillWhenFits) {
		int cellWidth = cellContent + spacing;
		// Zero or negative input returns the natural width unchanged, which also avoids dividing
		// by zero below.
		if (count <= 0 || cellWidth <= 0) {
			return cellWidth;
		}
		if (count * cellWidth <= viewWidth) {
			// For example, 3 cells of 200 in a 900-wide view give 300 each when filling, and 200
			// otherwise.
			return fillWhenFits ? viewWidth / count : cellWidth;
		}
		// With viewWidth 1000 and cellWidth 300: (1000-150)/300 = 2 full cells, and 1000/2.5 =
		// 400. Two cells and half of a third then show. At least one full cell is always kept.
		int fullCells = Math.max(1, (viewWidth - cellWidth / 2) / cellWidth);
		return (int) (viewWidth / (fullCells + 0.5f));
	}
}
