/*
 * Base list screen for schedule data that subclasses fill with a formatter, sort orders and items.
 * onCreate restores the filters, sort order and chosen tag from saved state. onViewCreated then
 * gets a tag formatter from the subclass factory, or reuses a retained one.
 * tagFormatterInitialized turns its tag list into a single GOFilterList, which is shown as a
 * picker button in the menu bar. Subclasses call initViews to set up the sort bar, search header
 * and adapter, and call setItems to show rows or the empty state. A pick in the modal picker
 * returns through onActivityResult with request code 99, updates the formatter and selectedTag,
 * and calls onSelectTagFilter.
 */
package com.allevan.android.goevent.goframework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class GOScheduleListFragment extends GOFragment
        implements AdapterView.OnItemClickListener, GOFragmentWrapper, GOSortOrderView.SortOrderChangeListener {

    /**
     * Argument keys published for callers; nothing in this class reads them.
     */
    public static final String ARGS_EXCLUDE_TAG_IDS = "com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS";
    public static final String ARGS_FILTER_TAG_IDS = "com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS";
    public static final String ARGS_RESTRICTED_TAG_IDS = "com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS";

    protected ListView mListView;
    protected GOSortOrderView mSortOrderView;
    protected StatefulView mStateFullView;

    /**
     * Saved and restored through the instance state bundle; initViews falls back to the first sort
     * item while it is null.
     */
    private GOSortOrderView.GOSortOrderItem selectedSortOrder = null;
    /**
     * Set from saved state or from a picker result, and pushed into a newly created formatter by
     * init.
     */
    protected GOTagManager.Tag selectedTag = null;

    protected GOFilterPickerButton filterPickerTextView;
    private boolean hasSearchListHeader;
    /**
     * True only when onCreate received saved state; tagFormatterInitialized then keeps the
     * restored filters instead of rebuilding them.
     */
    protected Boolean restoredState = false;

    /**
     * Built with at most one entry here; changeMenubar shows the picker only when it holds exactly
     * one.
     */
    protected List<GOFilterList> filters;
    private AbstractScheduleTagFormatter tagFormatter;
    protected DataProvider provider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so tagFormatter and provider keep their
        // values and init can reuse the formatter.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            filters = (List<GOFilterList>) savedInstanceState
                    .getSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTERS");
            selectedSortOrder = (GOSortOrderView.GOSortOrderItem) savedInstanceState
                    .getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_SORT_ORDER");
            selectedTag = (GOTagManager.Tag) savedInstanceState
                    .getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_TAG");
            restoredState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by an override must still contain android.R.id.list, stateful_view and
        // sort_view, plus top_bar_view for displayListViewWithState, or the casts and calls below
        // fail on null.
        final View mainView = inflater.inflate(getLayoutToInflate(), container, false);
        mListView = (ListView) mainView.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
        mStateFullView = (StatefulView) mainView.findViewById(R.id.stateful_view);
        GOColorManager
                .from(mainView.getContext())
                .removeDefaultListSeparatorColor(mListView);
        // Created for every new view, but it reaches the menu bar only through addFilterToMenuBar.
        filterPickerTextView = new GOFilterPickerButton(getContext(), "menubar_global");
        mSortOrderView = (GOSortOrderView) mainView.findViewById(R.id.sort_view);
        return mainView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The anonymous listener captures the view so that tagFormatterInitialized can work on it
        // once the formatter is ready.
        init(getContext(), new AbstractScheduleTagFormatter.OnTagFormatterListener() {

            @Override
            public void onTagFormatterInitialized(ListTagFormatter listTagFormatter) {
                tagFormatterInitialized(listTagFormatter, view);
            }

        });
    }

    protected abstract AbstractScheduleTagFormatter createListTagFormatterInstance
            (Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener);

    protected abstract GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context);

    protected abstract void onSelectTagFilter();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTERS",
                (Serializable) this.filters);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_SORT_ORDER",
                selectedSortOrder);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_TAG",
                selectedTag);
    }

    @Override
    public void onFragmentActive() {
        super.onFragmentActive();
        changeMenubar();
    }

    /**
     * With no formatter yet, the subclass factory gets the listener. The listener is called here
     * only if the factory returns null. A retained formatter is handed to the listener at once.
     */
    protected void init(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener) {
        if (tagFormatter == null) {
            tagFormatter = createListTagFormatterInstance(context, listener);
            // Reapplies a tag restored from saved state, so a rebuilt formatter starts on the same
            // selection.
            if (selectedTag != null && tagFormatter != null) {
                tagFormatter.setCurrentTag(selectedTag);
            }
            if (tagFormatter == null) {
                listener.onTagFormatterInitialized(null);
            }
        } else {
            listener.onTagFormatterInitialized(tagFormatter);
        }
    }

    protected void tagFormatterInitialized(ListTagFormatter listTagFormatter, View view) {

        // Filters are rebuilt only on a fresh start. A picker list is made only for more than two
        // tags. With two or fewer, or no formatter, filters stays empty and changeMenubar shows no
        // picker.
        if (!restoredState) {
            filters = new ArrayList<>();
            final List tags = listTagFormatter != null ? listTagFormatter.getTagList() : null;
            if (tags != null && tags.size() > 2) {
                // The title comes from the formatter's selector text; the second argument is a
                // text looked up by numeric ID.
                GOFilterList filterList = new GOFilterList(listTagFormatter.getMainSelectorText(getContext()),
                        GOTextManager.from(getContext()).getString(51302), tags);
                if (selectedTag != null) {
                    filterList.setCurrentItem(selectedTag);
                }
                filters.add(filterList);
            }
        }


        // provider is set by subclasses and may still be null here; it then gets no formatter.
        if (provider != null) {
            provider.setTagFormatter(listTagFormatter);
        }
    }

    /**
     * The formatter from init wins; the argument is used only when none exists yet.
     */
    protected void initViews(final View view, AbstractScheduleTagFormatter listTagFormatter, ListAdapter adapter,
                             boolean hasSearchListHeader) {

        if (tagFormatter == null) {
            tagFormatter = listTagFormatter;
        }

        GOSortOrderView.GOSortOrderItem[] sortOrderItems = getSortOrders(getContext());

        this.hasSearchListHeader = hasSearchListHeader;

        // Example: with three sort items and nothing restored, item 0 is selected, shown in the
        // bar, and the provider reruns with it.
        if (sortOrderItems != null && sortOrderItems.length > 1) {
            mSortOrderView.setVisibility(View.VISIBLE);
            mSortOrderView.init(sortOrderItems);
            mSortOrderView.setSortOrderChangeListener(this);
            if (selectedSortOrder == null) {
                selectedSortOrder = sortOrderItems[0];
            }
            if (provider != null) {
                provider.setSortOrder(selectedSortOrder);
                // Reruns the provider so its data follows the selected order.
                provider.run();
            }

            mSortOrderView.setSelectedSortOrder(selectedSortOrder);
        } else {
            mSortOrderView.setVisibility(View.GONE);

            // With one item, it is selected through onSelectSortOrder unless it is already the
            // same object. A deserialized restored item is a different object, so it is selected
            // again.
            if (sortOrderItems != null && sortOrderItems.length > 0 &&
                    (selectedSortOrder == null || selectedSortOrder != sortOrderItems[0])) {
                onSelectSortOrder(sortOrderItems[0]);
            } else if (provider != null && provider.getSortOrder() == null) {
                provider.setSortOrder(selectedSortOrder);
            }
        }

        // The header is selectable, so the positions that onItemClick receives count it as row 0.
        if (this.hasSearchListHeader) {
            LayoutInflater inflater = (LayoutInflater) view.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View header = inflater.inflate(R.layout.go_search_list_header, mListView, false);
            TextView textView = (TextView) header.findViewById(R.id.search_container_text);

            GCViewUtils.setBackground(textView, GOColorManager.from(view.getContext())
                    .getButtonRoundedBackgroundDrawable("searchcontainer_background",
                            "searchcontainer_background_pressed", "searchcontainer_background_pressed",
                            "searchcontainer_background_pressed", 0));
            textView.setTextColor(GOColorManager.from(view.getContext()).getColor("searchcontainer_text"));
            textView.setText(GOTextManager.from(view.getContext()).getString(51100));
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    new AutoColorDrawable(view.getContext(), "gd_action_bar_search", "searchcontainer_text", "searchcontainer_text"),
                    null);

            mListView.addHeaderView(header, null, true);
        }

        // A null adapter leaves any adapter already on the list in place.
        if (adapter != null) {
            mListView.setAdapter(adapter);
        }

        mStateFullView.setEmptyTitle(GOTextManager.from(view.getContext()).getString(50700));
        mStateFullView.setErrorTitle(GOTextManager.from(view.getContext()).getString(112));
        mStateFullView.setImageResources("design_general_empty");
        changeMenubar();
    }

    protected void changeMenubar() {
        // The picker goes in only when a menu bar exists, this fragment is the one in
        // R.id.fragment, and there is exactly one filter.
        if (getMenuBar() != null && this.getFragmentManager().findFragmentById(R.id.fragment) == this &&
                filters != null && filters.size() == 1) {
            addFilterToMenuBar(filters.get(0));
        }
    }

    protected void addFilterToMenuBar(final GOFilterList filter) {
        // Shows the picked item's text, or the filter title while nothing is picked.
        filterPickerTextView.setText(filter.getCurrentItem() == null ? filter.getTitle() :
                filter.getCurrentItem().getText());
        filterPickerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GOScheduleListFragment.this.onFilterClick(filter);
            }
        });
        getMenuBar().setCenterView(filterPickerTextView);
        // The center view now holds the picker, so the default logo flag inherited from GOFragment
        // is turned off.
        displayDefaultLogoInMenubar = false;
    }

    /**
     * Sends the filter to a modal picker activity. Request code 99 is the one onTagFilterResult
     * matches. The color view is hidden when the filter does not display item colors.
     */
    protected void onFilterClick(GOFilterList filter) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(GOFilterPickerFragment.ARGS_FILTER_LIST, filter);
        bundle.putBoolean(GOFilterPickerFragment.ARGS_NO_COLOR_VIEW,
                !filter.getDisplayItemColor());
        Intent intent = FeatureHelper.createModalFragmentActivity(getContext(),
                GOFilterPickerFragment.class, bundle);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        startActivityForResult(intent, 99);
    }

    protected int getLayoutToInflate() {
        return R.layout.go_list_with_filter;
    }

    /**
     * Overload with no adapter and a full-screen empty state.
     */
    protected void setItems(View view, Object data, SmartIndexFinder<?> smartIndexFinder) {
        setItems(view, data, null, smartIndexFinder, true);
    }

    /**
     * Overload with no adapter and a caller-chosen empty-state style.
     */
    protected void setItems(View view, Object data, SmartIndexFinder<?> smartIndexFinder, boolean isFullScreenEmpty) {
        setItems(view, data, null, smartIndexFinder, isFullScreenEmpty);
    }

    /**
     * Overload with an adapter and a full-screen empty state.
     */
    protected void setItems(View view, Object data, ListAdapter adapter, SmartIndexFinder<?> smartIndexFinder) {
        setItems(view, data, adapter, smartIndexFinder, true);
    }

    /**
     * Overload with a fixed scroll position and a full-screen empty state.
     */
    protected void setItems(View view, final Object data, ListAdapter listAdapter, int smartIndexPosition) {
        setItems(view, data, listAdapter, smartIndexPosition, true);
    }

    /**
     * Turns the finder's preferred position into a scroll index. The values -1 and -2 mean no
     * preference and leave 0, and a preference counts only when an adapter is given. Example:
     * preferred 12 gives setSelection(12).
     */
    protected void setItems(View view, final Object data, ListAdapter listAdapter,
                            SmartIndexFinder<?> smartIndexFinder, boolean isFullScreenEmpty) {
        int smartIndexPosition = 0;
        if (listAdapter != null) {
            if ((smartIndexFinder != null) && (smartIndexFinder.getPreferredPosition() != -2)
                    && (smartIndexFinder.getPreferredPosition() != -1)) {
                smartIndexPosition = smartIndexFinder.getPreferredPosition();
            }
        }

        setItems(view, data, listAdapter, smartIndexPosition, isFullScreenEmpty);
    }

    /**
     * Main overload. A null view does nothing. Null data counts as a failed request: it is
     * reported to metrics and shows the empty state.
     */
    protected void setItems(View view, final Object data, ListAdapter listAdapter,
                            int smartIndexPosition, boolean isFullScreenEmpty) {
        if (view == null) {
            return;
        }

        if (listAdapter != null) {
            // onAdapterSet runs right after each new adapter, so subclasses can act on it.
            mListView.setAdapter(listAdapter);
            onAdapterSet();
        }

        final GOTextManager textManager = GOTextManager.from(view.getContext());
        // Default text
        mStateFullView.setEmptyTitle(textManager.getString(50700));

        if (data != null) {
            // When the empty state does not fill the screen, a different empty text replaces the
            // default one.
            if (!isFullScreenEmpty) {
                mStateFullView.setEmptyTitle(textManager.getString(50709));
            }
            if (listAdapter != null) {
                mListView.setSelection(smartIndexPosition);
            }
        } else {
            if (getActivity() != null) {
                GOMetricsManager.from(getActivity()).sendException("Request failed in " + this.toString(), false);
            }
            if (!isFullScreenEmpty) {
                mStateFullView.setEmptyTitle(textManager.getString(50704));
            }
        }

        // A Cursor counts as empty when moveToFirst fails, and the call also moves the cursor to
        // its first row. A List counts as empty at size 0, and any other non-null object never
        // does. Example: an empty ArrayList gives true.
        boolean empty = (data == null
                || ((data instanceof Cursor) && !((Cursor) data).moveToFirst())
                || ((data instanceof List) && ((List) data).size() == 0));

        displayListViewWithState(view, empty, isFullScreenEmpty);
    }

    protected void displayListViewWithState(View view, boolean empty, boolean isFullScreenEmpty) {
        if (empty) {
            mStateFullView.setState(StatefulView.STATE_EMPTY);
            mStateFullView.setVisibility(View.VISIBLE);
            // A full-screen empty state also hides the top bar, so the empty view covers the whole
            // screen.
            view.findViewById(R.id.top_bar_view).setVisibility(isFullScreenEmpty ? View.GONE : View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mStateFullView.setVisibility(View.GONE);
            view.findViewById(R.id.top_bar_view).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook that runs after setItems installs an adapter; empty by default.
     */
    protected void onAdapterSet() {
    }

    protected AbstractScheduleTagFormatter getTagFormatter() {
        return tagFormatter;
    }

    protected GOSortOrderView.GOSortOrderItem getSelectedSortOrder() {
        return selectedSortOrder;
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrderItem) {
        selectedSortOrder = sortOrderItem;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        onTagFilterResult(requestCode, resultCode, data);
    }

    /**
     * Reacts only to request code 99 with result data. It replaces the first filter with the
     * picker's returned copy, syncs the formatter and selectedTag, runs the subclass hook, and
     * then relabels the button.
     */
    public void onTagFilterResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 99) && (data != null)) {
            filters.set(0, (GOFilterList) data.getSerializableExtra(GOFilterPickerFragment.ARGS_FILTER_LIST));
            final GOTagManager.Tag tag = (GOTagManager.Tag) filters.get(0).getCurrentItem();
            tagFormatter.setCurrentTag(tag);
            selectedTag = tag;
            onSelectTagFilter();
            if (filterPickerTextView != null) {
                filterPickerTextView.setText(tag != null ? tag.getText() : filters.get(0).getTitle());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The menu bar got a custom center view, so it is reset when this view goes away.
        if (getActivity() instanceof MenuBarOwner) {
            ((MenuBarOwner) getActivity()).resetMenuBar();
        }
    }
}
