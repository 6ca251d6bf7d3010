/*
 * Adds one text view at the end of the row, after the texts, holding a mark drawn at 24 and
 * centred across the row's height.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A list row with a disclosure mark on its right: the row opens something.
 */
public class GOListViewCellAccessorized extends GOListViewCell {

	public GOListViewCellAccessorized(Context context) {
		super(context);
		TextView accessory = new TextView(context);
		accessory.setText("\u203A");
		// With one argument, setTextSize takes the size in sp.
		accessory.setTextSize(24);
		accessory.setGravity(Gravity.CENTER);
		accessory.setPadding(dp(12), 0, dp(12), 0);
		mRow.addView(accessory, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}
}
