/*
 * After every layout, checks the last line of the text for a cut. It tells all listeners only when
 * the result differs from the one last reported.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view that tells its listeners whether its text is cut, each time that changes after a layout.
 */
public class EllipsizingTextView extends TextView {

	public interface EllipsizeListener {
		void ellipsizeStateChanged(boolean ellipsized);
	}

	private final List<EllipsizeListener> listeners = new ArrayList<>();
	/**
	 * Null means no state has been reported yet, so the next layout reports whatever it finds.
	 */
	private Boolean ellipsized;

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addEllipsizeListener(EllipsizeListener listener) {
		listeners.add(listener);
		// Clearing the state makes the next layout report to every listener, the new one included.
		ellipsized = null;
	}

	public void removeEllipsizeListener(EllipsizeListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Layout layout = getLayout();
		if (layout == null || layout.getLineCount() == 0) {
			return;
		}
		int last = layout.getLineCount() - 1;
		// Example: a 200-character text whose last shown line ends at 150 counts as cut even when
		// no ellipsis is drawn, as happens with maxLines.
		boolean cut = layout.getEllipsisCount(last) > 0 || layout.getLineEnd(last) < getText().length();
		if (ellipsized == null || ellipsized != cut) {
			ellipsized = cut;
			// A listener may remove itself.
			for (EllipsizeListener listener : new ArrayList<>(listeners)) {
				listener.ellipsizeStateChanged(cut);
			}
		}
	}
}
