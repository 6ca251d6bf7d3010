/*
 * A horizontal bar of equal-width text buttons, one for each sort order passed to init. Clicking a
 * button first marks it selected and then tells the listener, if one is set. Selection is matched
 * by SQL expression rather than by object identity. init must run before setSelectedSortOrder,
 * because that method finds each button by the item's position.
 */
package com.allevan.android.goevent.goframework.widget.sort;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

import java.io.Serializable;

/**
 * The sort bar of a list: one button per sort order, the selected one marked.
 */
public class GOSortOrderView extends LinearLayout {

	public interface SortOrderChangeListener {
		void onSelectSortOrder(GOSortOrderItem sortOrderItem);
	}

	/**
	 * A sort order: its title, the SQL expression that replaces ##SORT_ORDER## (ending with a comma,
	 * the request's own order follows), and for a cursor sorted so, its section headers and its
	 * preferred row.
	 */
	public static class GOSortOrderItem implements Serializable {
		public String mTitle;
		public String mSqlSortExpression;

		public GOSortOrderItem(String title, String sqlSortExpression) {
			mTitle = title;
			mSqlSortExpression = sqlSortExpression;
		}

		/**
		 * Null unless a subclass overrides it; callers must handle the null.
		 */
		public HeaderChecker getHeaderChecker(Cursor cursor) {
			return null;
		}

		/**
		 * Null unless a subclass overrides it, like getHeaderChecker.
		 */
		public SmartIndexFinder getSmartIndexFinder(Cursor cursor) {
			return null;
		}
	}

	/**
	 * Starts empty, so a setSelectedSortOrder before init loops zero times instead of failing.
	 */
	private GOSortOrderItem[] items = new GOSortOrderItem[0];
	private SortOrderChangeListener listener;

	public GOSortOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void init(GOSortOrderItem[] sortOrderItems) {
		items = sortOrderItems;
		// Earlier buttons are dropped, so a second call to init rebuilds the bar instead of
		// appending to it.
		removeAllViews();
		for (final GOSortOrderItem item : items) {
			TextView button = new TextView(getContext());
			button.setText(item.mTitle);
			button.setGravity(Gravity.CENTER);
			// Raw pixels, so the 24 above and below are not scaled for screen density.
			button.setPadding(0, 24, 0, 24);
			button.setTextColor(GOColorManager.from(getContext()).getColor("button_text"));
			button.setBackground(GOColorManager.from(getContext()).getStateListColorDrawable("button_background",
					"button_background_selected", "button_background_selected"));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bar is marked before the listener runs, so the listener sees the new
					// selection already shown.
					setSelectedSortOrder(item);
					if (listener != null) {
						listener.onSelectSortOrder(item);
					}
				}
			});
			// Zero width with weight 1 splits the bar equally: three orders get a third of the
			// width each.
			addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setSortOrderChangeListener(SortOrderChangeListener listener) {
		this.listener = listener;
	}

	/** Marks the button of the order with the same SQL expression (an order may come back from saved state). */
	public void setSelectedSortOrder(GOSortOrderItem selected) {
		for (int i = 0; i < items.length; i++) {
			// Child i must be item i's button. A null selection unselects every button, and
			// TextUtils.equals also matches two null expressions.
			getChildAt(i).setSelected(selected != null && TextUtils.equals(items[i].mSqlSortExpression, selected.mSqlSortExpression));
		}
	}
}
