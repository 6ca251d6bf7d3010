/*
 * Shows a schedule of shows one day at a time, with a date picker header and a horizontal timeline
 * that can replace the list. onCreate registers for favorite changes and builds the timeline
 * adapter and provider, and onCreateView inflates and wires the timeline. initViewsAndLoadDates
 * either reuses known dates or starts a background dates loader, whose onDatesLoaded picks a date
 * and runs the list provider. List results arrive through onDataLoaded into updateList, timeline
 * results through TimelineDataListener. mDates, mSelectedDate, mTimelineVisible and initialScroll
 * are shared by these paths, and the picker and timeline scroll keep each other in sync.
 */
package com.allevan.android.goevent.modules.base.schedule.show;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.format.HashMapWashingDateFormatter;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.DateTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.DateFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.DateRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GODatePickerView;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.goframework.widget.adapter.GOAdSimpleArrayAdapter;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListProvider;
import com.allevan.android.goevent.modules.timeline.TimelineAdapter;
import com.allevan.android.goevent.modules.timeline.TimelineLayoutManager;
import com.allevan.android.goevent.modules.timeline.TimelineProvider;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.allevan.android.goevent.goframework.GODetailsIntent;

/**
 * This class is an extension of the GOScheduleListFragment that will
 * display a list of shows and a header with a date picker and has the possibility of toggling a timeline
 */
public abstract class BaseShowsListFragment extends GOScheduleListFragment implements AdapterView.OnItemClickListener,
		GODateManager.BackgroundDatesLoader.DateLoaderListener,
		GOFavoriteManager.FavoriteListener,
		DataProvider.DataProviderListener,
        GODatePickerView.DatePickerSelectionListener,
		TimelineAdapter.TimelineClickListener,
		TimelineLayoutManager.ScrollListenerHorizontally {
	/**
	 * Argument key read in onCreateView; when true, the timeline replaces the list as soon as the
	 * view is created.
	 */
	public static final String ARGS_SHOW_TIMELINE = "com.allevan.android.goevent.goframework.args.SHOW_TIMELINE";

	/**
	 * Created lazily by updateList on the first data load; onSelectTagFilter sets it back to null
	 * so the next load builds a fresh adapter with a new smart index.
	 */
	protected GOAdSimpleArrayAdapter mAdapter;

	protected GODatePickerView mDatePicker;
	/**
	 * Dates offered by the picker; null means they are not known yet, which makes
	 * initViewsAndLoadDates start the background loader. The list is saved to and restored from
	 * the instance state bundle.
	 */
	protected List<DateInfo> mDates;
	/**
	 * Set from the picker, from timeline scrolling and from restored state; it names the metrics
	 * view and is handed to a ShowsDailyListProvider.
	 */
	protected Date mSelectedDate;
	/**
	 * Kept so that initViewsAndLoadDates does not start a second load while one is pending or
	 * running, and so that timelineFinishedFirstLoad can attach a listener to a load still in
	 * progress.
	 */
	private GODateManager.BackgroundDatesLoader datesLoader;
	/**
	 * Both handlers are created when the fragment is constructed, so they post to that thread's
	 * Looper.
	 */
	private Handler favoriteHandler = new Handler();
	private Handler adapterHandler = new Handler();

	private TimelineAdapter timelineAdapter;
	private TimelineDataListener timelineDataListener;
    private TimelineProvider timelineProvider;
	private TimelineLayoutManager timelineLayoutManager;
	private RecyclerView timelineView;
	/**
	 * True until the first scrollToSelectedDate that has its views ready; only that first pass may
	 * center the timeline on the current show instead of on the selected date.
	 */
	private boolean initialScroll = true;
	/**
	 * True when the timeline, not the list, is the visible content; it decides which branch the
	 * display and favorite refresh methods take.
	 */
	protected boolean mTimelineVisible;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps these fields, adapters and providers across configuration
		// changes, so known dates need not be reloaded.
		setRetainInstance(true);

		// Paired with the removal in onDestroy so the manager does not keep calling a destroyed
		// fragment.
		GOFavoriteManager.from(getContext()).addFavoriteListener(this);

		timelineAdapter = new TimelineAdapter<>(getContext(), this);
		timelineDataListener = new TimelineDataListener();
        timelineProvider = new TimelineProvider(getActivity(), timelineDataListener);

		// Default list mode; onCreateView may switch to the timeline from the fragment arguments.
		mTimelineVisible = false;

		restoreState(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Repeated here because restoreState only hands the date to the provider when one exists,
		// and a provider may have been created after onCreate.
		restoreState(savedInstanceState);
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The keys must match those written in onSaveInstanceState; the casts are unchecked.
			mDates = (List<DateInfo>) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_DATES");
			mSelectedDate = (Date) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_DATE");

			// The instanceof test alone already rejects null, so only a ShowsDailyListProvider
			// receives the restored date.
			if (provider != null && provider instanceof ShowsDailyListProvider) {
				((ShowsDailyListProvider) provider).setSelectedDate(mSelectedDate);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If mDates is not null, it must be a Serializable list at runtime, or this cast throws
		// ClassCastException.
		outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_DATES", (Serializable) mDates);
		outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_DATE", mSelectedDate);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GOFavoriteManager.from(getContext()).removeFavoriteListener(this);
	}

	@Override
	protected void tagFormatterInitialized(ListTagFormatter formatter, View header) {
		super.tagFormatterInitialized(formatter, header);
        // Runs the timeline load with the same formatter as the list, so both views show the same
        // tag selection.
        if (timelineProvider != null) {
            timelineProvider.setTagFormatter(formatter);
            timelineProvider.run();
        }
	}

	@Override
	protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener onTagFormatterListener) {
        Bundle args = getArguments();
		// Restricted tag IDs take precedence; exclude IDs come next and are passed together with
		// the filter IDs; otherwise only the filter IDs are used, or null when there are no
		// arguments.
		if (args != null && args.containsKey(GOScheduleListFragment.ARGS_RESTRICTED_TAG_IDS)) {
			return new DateRestrictedTagFormatter(context, onTagFormatterListener, args.getIntArray(GOScheduleListFragment.ARGS_RESTRICTED_TAG_IDS), 1, 51301);
		} else if (args != null && args.containsKey(GOScheduleListFragment.ARGS_EXCLUDE_TAG_IDS)){
            return new DateFilteredTagFormatter(context, onTagFormatterListener, args.getIntArray(GOScheduleListFragment.ARGS_FILTER_TAG_IDS), args.getIntArray(GOScheduleListFragment.ARGS_EXCLUDE_TAG_IDS), 1, 51301);
        }
		return new DateFilteredTagFormatter(context, onTagFormatterListener, args != null ? args.getIntArray(GOScheduleListFragment.ARGS_FILTER_TAG_IDS) : null, 1, 51301);
	}

	@Override
	protected int getLayoutToInflate() {
		return R.layout.schedule;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

	    if (v != null) {
			mDatePicker = (GODatePickerView) v.findViewById(R.id.date_picker);

		    // A ViewStub can be inflated only once, which is why the stub is found again in each
		    // newly created view.
		    ViewStub timelineStub = (ViewStub) v.findViewById(R.id.timeline);
		    timelineView = (RecyclerView) timelineStub.inflate();

		    timelineLayoutManager = new TimelineLayoutManager(timelineAdapter);
		    timelineLayoutManager.setOnScrollListenerHorizontally(this);

		    timelineView.setLayoutManager(timelineLayoutManager);
		    timelineView.setAdapter(timelineAdapter);
		    // The timeline stays invisible until displayTimelineWithState or
		    // displayListViewWithState decides what to show.
		    timelineView.setItemViewCacheSize(10);
		    timelineView.setHasFixedSize(true);
		    timelineView.setVisibility(View.INVISIBLE);

		    Bundle args = getArguments();
		    if (args != null) {
			    // Overrides the false set in onCreate whenever arguments exist, so the start mode
			    // follows the arguments on each view creation.
			    mTimelineVisible = args.getBoolean(ARGS_SHOW_TIMELINE, false);

			    if (mTimelineVisible) {
				    displayTimelineWithState();
			    }
		    }
	    }

	    return v;
    }

	/**
	 * Initializes the list views and loads the dates if they are not known yet.
	 * @param v The view that was created
	 * @param formatter The TagFormatter to use
	 */
	protected void initViewsAndLoadDates(View v, AbstractScheduleTagFormatter formatter) {
		// The list is initialized with whatever mAdapter holds now, which is null before the first
		// data load.
		initViews(v, formatter, mAdapter, true);

		// When dates are already known, from restored state or a retained instance, the picker and
		// timeline offsets are rebuilt for the current width and the list loads at once without a
		// new date query.
		if (mDates != null) {
			mDatePicker.initDatePicker(mDates, this, mSelectedDate);

			if (timelineAdapter != null && timelineView != null) {
				timelineAdapter.refreshOffSetsForDates(mDates, timelineView.getWidth());
				scrollToSelectedDate();
			}

			provider.run();
		} else if (datesLoader == null || datesLoader.getStatus() == AsyncTask.Status.FINISHED) {
			datesLoader = new GODateManager.BackgroundDatesLoader(v.getContext(), (DateTagFormatter) getTagFormatter(), this);
			datesLoader.execute();
		}
	}

	@Override
	public void onDateSelected(Date date, int datePosition) {
		// Only the field and the timeline scroll change here; the metrics name then reflects the
		// new date.
		setDateSelectedAndScroll(date);

		if (getActivity() != null) {
			metricsComponent.sendViewMetric();
		}
	}

	@Override
	public void onMonthDateSelected(Date date, int datePosition) {
		// Behaves exactly like onDateSelected.
		setDateSelectedAndScroll(date);

		if (getActivity() != null) {
			metricsComponent.sendViewMetric();
		}
	}

	protected void setDateSelectedAndScroll(Date date) {
		mSelectedDate = date;
		scrollToSelectedDate();
	}

	@Override
	public void onRecyclerViewScrollHorizontally(int scrollX) {
		if (timelineAdapter != null && mDatePicker != null) {
            // scrollX is the timeline's horizontal offset. It is mapped to a date index so the
            // picker follows the scroll, and mSelectedDate is then read back from the picker.
            int dateIndex = timelineAdapter.getDateIndexForOffset(scrollX);
            mDatePicker.selectDateCell(dateIndex);
			mSelectedDate = mDatePicker.getSelectedDate();
			// The picker is read back after selectDateCell so that mSelectedDate holds the date
			// the picker actually selected for that index.
			mDatePicker.scrollToPosition(dateIndex);
		}
	}

	@Override
	public void onDatesLoaded(List<DateInfo> result) {
		if (getActivity() != null) {
			// With no dates the list is cleared and the picker's left button, whose drawable
			// switches between list and timeline icons, is disabled.
			if (result == null || result.isEmpty()) {
				setItems(getView(), null, null, true);
				mDatePicker.enableLeftButton(false);
			} else {
				mDates = result;
				if (timelineAdapter != null && timelineView != null) {
					timelineAdapter.refreshOffSetsForDates(mDates, timelineView.getWidth());
				}

				// GODateManager chooses which loaded date lies nearest to now; that date becomes
				// the picker's initial selection.
				Date closestDate = GODateManager.from(getActivity().getApplicationContext()).getClosestDate(new Date(), result);
				mDatePicker.initDatePicker(result, this, closestDate);
				// Read back from the picker rather than taken from closestDate, so the field
				// matches what the picker shows.
				mSelectedDate = mDatePicker.getSelectedDate();

				if (getActivity() != null) {
					metricsComponent.sendViewMetric();
				}

				// The date must reach the provider before run, so the first query loads that day.
				if (provider instanceof ShowsDailyListProvider) {
					((ShowsDailyListProvider) provider).setSelectedDate(mSelectedDate);
				}

				if (provider != null) {
					provider.run();
				}
			}
		}
	}

	private void startDetailForItem(GODatabaseHashMap item) {
		Bundle extras = new Bundle();
		// The ObjectType column selects the detail screen class, and the ObjectId column
		// identifies the row to show there.
		int type = item.getInt("ObjectType");
		extras.putInt(GODetailsIntent.EXTRA_GOEVENT_ID, item.getInt("ObjectId"));
		extras.putInt(GODetailsIntent.EXTRA_GOEVENT_TYPE, type);
		startFragment(this, DetailViewConfiguration.getDetailClassForType(type), extras);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is a header row that opens search, so list rows are shifted by one: position
		// 3 maps to adapter item 2. Disabled rows ignore clicks.
		if (mAdapter != null && (position == 0 || mAdapter.isEnabled(position - 1))) {
			if (position == 0) {
				onSearchRequested();
			} else {
				startDetailForItem((GODatabaseHashMap) mAdapter.getItem(position - 1));
			}
		}
	}

	@Override
	public void onItemClickListener(GODatabaseHashMap item) {
		if (item != null) {
			startDetailForItem(item);
		}
	}

	@Override
	public boolean onSearchRequested() {
		Bundle extras = new Bundle();
		// Extras sent with the search request carry a search type value.
		extras.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1282);
		getActivity().startSearch(null, false, extras, false);
		return true;
	}

	@Override
	public String getMetricsViewName() {
		// For example, a selected date gives "/schedule/shows/" followed by the SQLite date string
		// of that date; with no date the fixed "NO_ANALYTICS" name is used.
		return mSelectedDate != null ? String.format(Locale.US, "/schedule/shows/%s", GCSQLiteUtils.sqliteDateString(mSelectedDate)) : "NO_ANALYTICS";
	}

	@Override
	public void onTimelineSelected(Date selectedWhatsOn) {
		// The date argument is not used; each call toggles between the timeline and the list.
		switchBetweenListViewAndTimeline(!mTimelineVisible);
	}

	protected void switchBetweenListViewAndTimeline(boolean showTimeline) {
		mTimelineVisible = showTimeline;

		if (mTimelineVisible) {
			displayTimelineWithState();
		} else {
			displayListViewWithState(getView(), isListEmpty(), isEmptyFullScreen());
		}

		// The icon shows the mode the button switches to: the list icon while the timeline is
		// shown, and the timeline icon otherwise.
		mDatePicker.setLeftButtonDrawable(mTimelineVisible ? "scheduledatecontainer_list" : "scheduledatecontainer_timeline", true);
	}

	@Override
	public void onSelectTagFilter() {
		// Dropping the adapter makes the next updateList build a new one; both the list and the
		// timeline reload with the new filter.
		mAdapter = null;
		provider.run();
        timelineProvider.run();
	}

	@Override
	public void onFavoriteChanged(boolean status) {
		// The refresh is posted to the fragment's handler and runs later on its thread. Setting
		// the same adapter on the RecyclerView again makes it rebind every visible timeline cell.
		favoriteHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mTimelineVisible && timelineView != null && timelineAdapter != null) {
					timelineView.setAdapter(timelineAdapter);
				} else if (getActivity() != null && mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
    protected void displayListViewWithState(View v, boolean empty, boolean fullScreenEmpty) {
		// In list mode the superclass lays out the list, the sort view copies the list's
		// visibility and the timeline is removed. In timeline mode, only a full-screen empty state
		// hides the timeline.
		if (!mTimelineVisible) {
			super.displayListViewWithState(v, empty, fullScreenEmpty);
			mSortOrderView.setVisibility(mListView.getVisibility());

			timelineView.setVisibility(View.GONE);
		} else if (empty && fullScreenEmpty) {
			timelineView.setVisibility(View.GONE);
		}
    }

	protected void displayTimelineWithState() {
		// The list and sort views are always hidden; the empty state view replaces the timeline
		// only when it has no items.
		mSortOrderView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);

		if (isTimelineEmpty()) {
			mStateFullView.setState(StatefulView.STATE_EMPTY);
			mStateFullView.setVisibility(View.VISIBLE);
			timelineView.setVisibility(View.GONE);
		} else {
			mStateFullView.setVisibility(View.GONE);
			timelineView.setVisibility(View.VISIBLE);
		}
	}

	@Override
    public void onDataLoaded(ArrayList<GOUtils.BaseType> data) {
        updateList(data);
    }

    @Override
    public void onDataLoadedWithError() {
        updateList(null);
    }

    private void updateList(ArrayList<GOUtils.BaseType> data) {
        // Full-screen empty is computed once, before the adapter state changes, and is passed to
        // both setItems calls.
        boolean isEmptyFullScreen = isEmptyFullScreen();

	    // The first load creates the adapter and passes the provider's smart index. Later loads
	    // replace the contents of the existing adapter, and a null result, such as from a load
	    // error, leaves it empty.
	    if (mAdapter == null) {
            mAdapter = new ShowsListAdapter(getActivity(), data, adapterHandler);
            setItems(getView(), data, mAdapter, provider.getSmartIndex(), isEmptyFullScreen);
		} else {
            mAdapter.clear();

            if (data != null) {
	            mAdapter.addAll(data);
            }

            mAdapter.notifyDataSetChanged();
            setItems(getView(), data, null, isEmptyFullScreen);
		}
    }

	protected boolean isEmptyFullScreen() {
		// No formatter or no current tag counts as full-screen empty.
		return getTagFormatter() == null || getTagFormatter().getCurrentTag() == null;
	}

	private boolean isListEmpty() {
		return mAdapter == null || mAdapter.isEmpty();
	}

	private boolean isTimelineEmpty() {
		return timelineAdapter == null || timelineAdapter.getItemCount() == 0;
	}

    private void scrollToSelectedDate() {
        // Nothing happens until the picker, layout manager and adapter all exist, and then
        // initialScroll also stays true.
        if (mDatePicker != null && timelineLayoutManager != null && timelineAdapter != null) {
            boolean isScrolling = false;
            // On the first pass, if the current show falls inside a shown interval, its offset is
            // centered: an offset of 1200 in a 800-wide view scrolls to 1200 - 400 = 800.
            if (initialScroll && timelineAdapter.isWhatsOnInsideAShownInterval()) {
                isScrolling = true;
                float whatsOnOffset = timelineAdapter.horizontalOffsetForWhatsOn();
                float horizontalCenter = timelineView.getWidth() / 2.0F;

                timelineLayoutManager.scrollHorizontallyTo(Math.round(whatsOnOffset - horizontalCenter));
            }

            if (!isScrolling) {
                // Otherwise the timeline moves to the offset of the date the picker has selected.
                int selectedDatePosition = mDatePicker.getSelectedDatePosition();
                int selectedDatePositionOffset = timelineAdapter.getOffsetForDateIndex(selectedDatePosition);

                timelineLayoutManager.scrollHorizontallyTo(selectedDatePositionOffset);
            }

            initialScroll = false;
        }
    }

	@Override
	public void timelineFinishedFirstLoad() {
		// If the timeline finishes before the dates arrive, the offset refresh waits for the
		// loader through an extra listener; otherwise it runs now, and with no dates it only
		// scrolls.
		if (mDates == null && datesLoader != null) {
			datesLoader.addDateLoaderListener(new GODateManager.BackgroundDatesLoader.DateLoaderListener() {
				@Override
				public void onDatesLoaded(List<DateInfo> dates) {
					refreshTimelineOffsets();
				}
			});
		} else {
			refreshTimelineOffsets();
		}
	}

	private void refreshTimelineOffsets() {
		if (mDates != null) {
			timelineAdapter.refreshOffSetsForDates(mDates, timelineView.getWidth());
		}

		scrollToSelectedDate();
	}

	/**
	 * Receives the timeline provider's results; an error is treated as an empty list so the
	 * adapter is cleared and the empty state can show.
	 */
	private class TimelineDataListener implements DataProvider.DataProviderListener {
		@Override
		public void onDataLoaded(ArrayList<GOUtils.BaseType> list) {
			setTimelineData(list);
		}

		@Override
		public void onDataLoadedWithError() {
			setTimelineData(new ArrayList<GOUtils.BaseType>());
		}

		private void setTimelineData(ArrayList<GOUtils.BaseType> list) {
			timelineAdapter.setData(list);
			// Setting the adapter again forces the RecyclerView to rebind all cells with the new
			// data.
			timelineView.setAdapter(timelineAdapter);

			if (mTimelineVisible) {
				displayTimelineWithState();
			}
		}
	}

	/**
	 * List adapter whose cells offer a favorite toggle unless favorites are disabled in the
	 * configuration.
	 */
	private class ShowsListAdapter extends GOAdSimpleArrayAdapter implements GOListViewCellFavorite.FavoriteCellListener {
        public ShowsListAdapter(Context context, ArrayList data, Handler handler) {
            super(context, data, handler);
        }

        @Override
        protected GOListViewCell instanciateView(Context context, int itemViewType) {
            // Any favorite mode other than Disabled builds favorite cells that report back to this
            // adapter.
            return (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) ? new GOListViewCellFavorite(context, this) : new GOListViewCell(context);
        }

        @Override
        public @NonNull
		View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            if (v instanceof GOListViewCell) {
                GOListViewCell cell = (GOListViewCell) v;

                if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) {
                    // The cast relies on instanciateView having built favorite cells under the
                    // same mode check.
                    GOListViewCellFavorite favoriteCell = (GOListViewCellFavorite) cell;
                    GODatabaseHashMap object = (GODatabaseHashMap) getItem(position);

                    if (object != null) {
                        // In Show mode the favorite is keyed by the row's Id with type 1; in other
                        // modes it is keyed by ObjectId and ObjectType.
                        if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
                            favoriteCell.setObjectInfo(object.getString("Title"), object.getInt("Id"), 1);
                        } else {
                            favoriteCell.setObjectInfo(object.getString("Title"), object.getInt("ObjectId"), object.getInt("ObjectType"));
                        }
                    }
                }
            }

            return v;
        }

        @Override
        protected String getCellSubtitle(GODatabaseHashMap item) {
            // The formatter receives the column names in this order: start date with start time,
            // start date with end time, then start date again, and builds the subtitle from that
            // row's values.
            return new HashMapWashingDateFormatter(new String[]{
                            "ShowDateStart", "ShowTimeStart",
                            "ShowDateStart", "ShowTimeEnd",
                            "ShowDateStart"
                    }
            ).append(getContext(), new StringBuilder(), item).toString();
        }

        @Override
        protected String getCellSubtitle2(GODatabaseHashMap item) {
            return item.getString("VenueTitle");
        }

		@Override
		public void onFavoriteAdded() {
			// Only a MainMobileActivity is told that a favorite was added; other hosts get no
			// notice.
			if (BaseShowsListFragment.this.getActivity() != null && BaseShowsListFragment.this.getActivity() instanceof MainMobileActivity) {
				MainMobileActivity activity = (MainMobileActivity) BaseShowsListFragment.this.getActivity();
				activity.onFavoriteToggledOn();
			}
		}
    }
}
