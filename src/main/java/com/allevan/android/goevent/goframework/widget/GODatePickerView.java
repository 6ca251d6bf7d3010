/*
 * Draws one tappable cell per day in a horizontal scroller beside a button. The days are kept in
 * dates and the selected index in selected, and cells and dates share the same positions.
 * initDatePicker rebuilds both and sets the listener. A tap on a day marks it and reports it,
 * while the button reports the current day for the timeline. selectDateCell and scrollToPosition
 * change the view without calling the listener.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The days of the schedule in a row, the selected one marked, with a left button that switches
 * between the list and the timeline.
 */
public class GODatePickerView extends LinearLayout {

	public interface DatePickerSelectionListener {
		void onDateSelected(Date date, int datePosition);

		void onMonthDateSelected(Date date, int datePosition);

		void onTimelineSelected(Date selectedWhatsOn);
	}

	private final ImageButton leftButton;
	private final HorizontalScrollView scroller;
	private final LinearLayout cells;
	private final List<Date> dates = new ArrayList<>();
	private DatePickerSelectionListener listener;
	/**
	 * -1 means no day is selected.
	 */
	private int selected = -1;

	public GODatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundColor(GOColorManager.from(context).getColor("timeline_hour_header_background"));
		leftButton = new ImageButton(context);
		leftButton.setBackground(null);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Passes null when no day is selected, as after an empty list.
					listener.onTimelineSelected(getSelectedDate());
				}
			}
		});
		addView(leftButton);
		setLeftButtonDrawable("scheduledatecontainer_timeline", false);
		scroller = new HorizontalScrollView(context);
		scroller.setHorizontalScrollBarEnabled(false);
		cells = new LinearLayout(context);
		scroller.addView(cells);
		// Zero width with weight 1 gives the scroller whatever width the button leaves.
		addView(scroller, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	/** Shows the days, selected the one of the same day as selectedDate, else the first. */
	public void initDatePicker(List<DateInfo> dateInfos, DatePickerSelectionListener listener, Date selectedDate) {
		this.listener = listener;
		dates.clear();
		cells.removeAllViews();
		// Falls back to the first day when selectedDate is null or matches no day.
		int selection = 0;
		for (DateInfo info : dateInfos) {
			// Read before the add, so it is the index the day gets in dates and its cell gets in
			// cells.
			final int position = dates.size();
			// Compares days only, so a selectedDate of Tuesday 18:00 selects the Tuesday cell; if
			// two days are equal, the later one wins.
			if (selectedDate != null && GCDateUtils.isSameDay(info.date, selectedDate)) {
				selection = position;
			}
			dates.add(info.date);
			TextView cell = new TextView(getContext());
			cell.setText(GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEdMMMM, info.date));
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(32, 24, 32, 24);
			cell.setTextColor(GOColorManager.from(getContext()).getColor("timeline_hour_header_text"));
			cell.setBackground(GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "autocolor_pressed", "timeline_venue_header_background"));
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDateCell(position);
					if (GODatePickerView.this.listener != null) {
						GODatePickerView.this.listener.onDateSelected(dates.get(position), position);
					}
				}
			});
			cells.addView(cell);
		}
		// An empty list passes -1, which clears the selection.
		selectDateCell(dates.isEmpty() ? -1 : selection);
	}

	/** Marks the day at position as selected, without telling the listener. */
	public void selectDateCell(int position) {
		// Only indices past the end are ignored. -1 unmarks every cell, and getSelectedDate then
		// returns null.
		if (position >= dates.size()) {
			return;
		}
		selected = position;
		for (int i = 0; i < cells.getChildCount(); i++) {
			cells.getChildAt(i).setSelected(i == position);
		}
	}

	public Date getSelectedDate() {
		return selected >= 0 ? dates.get(selected) : null;
	}

	public int getSelectedDatePosition() {
		return selected;
	}

	public void scrollToPosition(int position) {
		if (position >= 0 && position < cells.getChildCount()) {
			// Scrolls so the cell's left edge meets the scroller's left edge; positions out of
			// range do nothing.
			scroller.smoothScrollTo(cells.getChildAt(position).getLeft(), 0);
		}
	}

	public void enableLeftButton(boolean enabled) {
		leftButton.setEnabled(enabled);
	}

	/** The design image of the left button (the callers' flag changes nothing here). */
	public void setLeftButtonDrawable(String designName, boolean flag) {
		leftButton.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable(designName));
	}
}
