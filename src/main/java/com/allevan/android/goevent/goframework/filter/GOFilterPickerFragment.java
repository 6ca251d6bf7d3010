/*
 * Shows a filter's choices in a single-choice list with a no-filter row at position 0, so list row
 * n holds item n-1. The GOFilterList is read from the arguments and its current choice is checked.
 * A click updates that list, returns it through setResult and finishes the host activity. Tags
 * show a colour swatch unless ARGS_NO_COLOR_VIEW is set.
 */
package com.allevan.android.goevent.goframework.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOTagManager;

/**
 * The choices of a filter list (ARGS_FILTER_LIST), the current one checked; the first row is no
 * filter. A choice ends the activity with the list, its new current item set, as the result.
 */
public class GOFilterPickerFragment extends GOFragment implements AdapterView.OnItemClickListener {

	public static final String ARGS_FILTER_LIST = "com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST";
	public static final String ARGS_NO_COLOR_VIEW = "com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW";

	private GOFilterList filterList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		filterList = (GOFilterList) getArguments().getSerializable(ARGS_FILTER_LIST);
		final boolean noColorView = getArguments().getBoolean(ARGS_NO_COLOR_VIEW);
		ListView listView = new ListView(inflater.getContext());
		listView.setId(android.R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<Object>(inflater.getContext(), android.R.layout.simple_list_item_single_choice) {
			{
				// The title goes first, so the no-filter row shows the list's title. The adapter
				// holds Objects because row 0 is a String.
				add(filterList.getTitle());
				addAll(filterList.getItems());
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
				Object item = getItem(position);
				// Choices show getText rather than toString, and the title row falls back to
				// String.valueOf.
				view.setText(item instanceof GOFilterPickerItem ? ((GOFilterPickerItem) item).getText() : String.valueOf(item));
				ColorDrawable color = null;
				if (!noColorView && item instanceof GOTagManager.Tag) {
					color = new ColorDrawable(((GOTagManager.Tag) item).color);
					// The swatch is 24 by 24 pixels. setCompoundDrawables needs the bounds set,
					// unlike the intrinsic-bounds variant.
					color.setBounds(0, 0, 24, 24);
				}
				// The drawable is always set, even to null, because a recycled view may still
				// carry another row's swatch.
				view.setCompoundDrawables(color, null, null, null);
				view.setCompoundDrawablePadding(16);
				return view;
			}
		});
		GOFilterPickerItem current = filterList.getCurrentItem();
		// The +1 skips the title row, so a current item at index 2 checks row 3. The current item
		// is one of the list's own objects, and Java serialization keeps shared references within
		// one object graph, so indexOf still finds it after the round trip.
		listView.setItemChecked(current == null ? 0 : filterList.getItems().indexOf(current) + 1, true);
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 clears the filter, and row 3 selects item 2.
		filterList.setCurrentItem(position == 0 ? null : filterList.getItems().get(position - 1));
		Activity activity = getActivity();
		// The updated list goes back under the same ARGS_FILTER_LIST key that carried it in.
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra(ARGS_FILTER_LIST, filterList));
		activity.finish();
	}
}
