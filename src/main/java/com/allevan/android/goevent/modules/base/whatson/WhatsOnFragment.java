/*
 * Fills a scrolling list of text rows from two raw SQL queries. refreshWhatsOn clears the rows,
 * takes the current time and first asks for the shows running at that moment. Only when none match
 * does it ask for the upcoming shows, with the next-show limit. It runs when the view is created,
 * after an over-the-air update and whenever the popup calls it. Before the view exists, or once
 * the activity is gone, it does nothing.
 */
package com.allevan.android.goevent.modules.base.whatson;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The shows on now and in the next three hours, or else the next show, with their times and
 * venues. Shown in the what's-on popup, or as a screen of its own.
 */
public class WhatsOnFragment extends GOFragment {

	private WhatsOnPopup popup;
	private LinearLayout list;

	public void setPopup(WhatsOnPopup popup) {
		this.popup = popup;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getActivity());
		list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(list);
		refreshWhatsOn();
		return scrollView;
	}

	@Override
	public void refreshAtferOTA() {
		refreshWhatsOn();
	}

	public void refreshWhatsOn() {
		if (list == null || getActivity() == null) {
			return;
		}
		list.removeAllViews();
		// The timestamp uses the device's default time zone and Locale.US, so the digits stay
		// ASCII in the WHERE clause.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		// addShows returns the row count, so a count of 0 from the first query triggers the second
		// one. The first query passes an empty limit.
		if (addShows(String.format(Requests.WHATSON_WHERE_DURING, now), "") == 0) {
			addShows(String.format(Requests.WHATSON_WHERE_NEXT, now), Requests.WHATSON_LIMIT_NEXT);
		}
	}

	private int addShows(String where, String limit) {
		// The tag filter placeholder is removed, so no tag restriction applies. The where and
		// limit strings then fill the request's two format slots.
		String sql = String.format(Requests.WHATSON.replace("##TAG_FILTER##", ""), where, limit);
		Cursor cursor = GOSQLiteProvider.getInstance(getActivity()).getDatabase().rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				TextView item = new TextView(getActivity());
				item.setId(R.id.whatson_item);
				// Each row reads as the formatted start and end time, then "Title, VenueTitle".
				// Every row gets the same id, whatson_item.
				item.setText(GCDateUtils.formatWith(getActivity(), null, GCCursor.getTime(cursor, "ShowTimeStart"), null, GCCursor.getTime(cursor, "ShowTimeEnd")) + " "
						+ cursor.getString(cursor.getColumnIndex("Title")) + ", "
						+ cursor.getString(cursor.getColumnIndex("VenueTitle")));
				list.addView(item);
			}
			// The count is read inside the try, before the finally block closes the cursor.
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
