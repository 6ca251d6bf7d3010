package com.allevan.android.goevent.root.mobile;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * The favourites, in two segments: those with a show in the schedule (0) and the others (1). In
 * show mode the favourites are shows.
 */
public class RightMenuFragment extends Fragment {

	private LinearLayout list;
	private final TextView[] segments = new TextView[2];
	private int activeSegment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(getActivity());
		root.addView(bar);
		int[] titles = { R.string.right_menu_segment_schedule, R.string.right_menu_segment_others };
		for (int i = 0; i < segments.length; i++) {
			final int segment = i;
			segments[i] = new TextView(getActivity());
			segments[i].setId(R.id.right_menu_segment);
			segments[i].setText(titles[i]);
			segments[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setActiveFragment(segment);
				}
			});
			bar.addView(segments[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		ScrollView scrollView = new ScrollView(getActivity());
		list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(list);
		root.addView(scrollView);
		refresh();
		return root;
	}

	public void setActiveFragment(int segment) {
		activeSegment = segment;
		refresh();
	}

	public void onFirstComplexFavoriteAdded() {
		refresh();
	}

	public void onOpen() {
		refresh();
	}

	public void onClosed() {
	}

	private boolean isShowMode() {
		return getArguments() != null && getArguments().getBoolean("com.allevan.android.goevent.extras.EXTRA_IS_SHOW_MODE", false);
	}

	private void refresh() {
		if (list == null) {
			return;
		}
		for (int i = 0; i < segments.length; i++) {
			segments[i].setSelected(i == activeSegment);
		}
		list.removeAllViews();
		GOFavoriteManager favorites = GOFavoriteManager.from(getActivity());
		String sql = isShowMode()
				? String.format(Requests.RIGHT_MENU_RETROCOMPATIBLE, favorites.getFavoriteIds(GOUtils.BaseType.SHOW))
				: String.format(Requests.RIGHT_MENU, GOUtils.BaseType.EVENT, GOUtils.BaseType.ARTIST,
						favorites.getFavoriteIds(GOUtils.BaseType.EVENT), favorites.getFavoriteIds(GOUtils.BaseType.ARTIST));
		Cursor cursor = GOSQLiteProvider.getInstance(getActivity()).getDatabase().rawQuery(sql, null);
		try {
			int isSchedule = cursor.getColumnIndex("IsSchedule");
			while (cursor.moveToNext()) {
				boolean scheduled = isSchedule < 0 || cursor.getInt(isSchedule) == 1;
				if (scheduled == (activeSegment == 0)) {
					TextView item = new TextView(getActivity());
					item.setId(R.id.right_menu_item);
					String date = cursor.getString(cursor.getColumnIndex("DateStart"));
					item.setText(cursor.getString(cursor.getColumnIndex("Title"))
							+ (date != null ? " " + date + " " + cursor.getString(cursor.getColumnIndex("TimeStart")) : ""));
					list.addView(item);
				}
			}
		} finally {
			cursor.close();
		}
	}
}
