/*
 * A single-line, centred, clickable text view whose text colour comes from GOColorManager under
 * the given key. Long choice names are cut with an ellipsis at the end.
 */
package com.allevan.android.goevent.goframework.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * The menu bar's button that shows the current choice of a filter and opens its picker.
 */
public class GOFilterPickerButton extends TextView {

	public GOFilterPickerButton(Context context, String colorKey) {
		super(context);
		setTextColor(GOColorManager.from(context).getColor(colorKey));
		// The 17sp size still scales with the user's font-size setting.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		setClickable(true);
	}
}
