/*
 * Builds a detail screen as one flat list of greendroid items shown in a ListView. loadItems runs
 * the object's request, keeps the first row's columns in generalValues by column name, then
 * appends the header, createGlobalInfos, and the items getComponentItems returns for each
 * component in order. Subclasses handle their own components and leave the rest to this class.
 * refreshAtferOTA runs loadItems again and sets a new adapter. Item tags decide both clicks and
 * enabled state, and while its view exists the fragment listens to favourite changes to refresh
 * the header view.
 */
package com.allevan.android.goevent.modules.base.schedule;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.itemview.ItemViewPositionable;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.filtered.DetailViewFilteredFormatter;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.goframework.widget.detail.item.GOButtonItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GODescriptionItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GODetailHeaderItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOGlobalInfosItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOPaddingItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTagItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTitleItem;
import com.allevan.android.goevent.goframework.widget.detail.itemview.GODetailHeaderItemView;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The base of the detail screens: reads the object (getGlobalRequest, for the id of the arguments'
 * GOEVENT_ID) from the schedule database, then lists its header, createGlobalInfos and the items of
 * each of getComponents. Tapping an item opens the intent of its tag (or of its LinkHolder tag).
 */
public abstract class DetailFragment extends GOFragment implements AdapterView.OnItemClickListener, GOFavoriteManager.FavoriteListener {

	/**
	 * Object type passed to the header and the tag formatter, and given to every query as %2$d.
	 */
	protected final int objectType;
	/** Whether the screen lists the friends who favourited the object; none are known without sign-in. */
	protected final boolean showFavoritedByFriends;

	/**
	 * Column name to value of the first row of the global request. It is empty when the object is
	 * not found, which leaves the list empty too.
	 */
	private final HashMap<String, String> generalValues = new HashMap<>();
	/**
	 * Every row of the list in display order; loadItems rebuilds it in place, and the adapter and
	 * onItemClick read it by position.
	 */
	private final ArrayList<Item> items = new ArrayList<>();
	private ListView listView;

	/** Shares the object's title and subtitle. */
	protected final View.OnClickListener mShareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The shared text is the title, then the subtitle on its own line when there is one;
			// the subject carries the title alone.
			String text = getGeneralValue("Title");
			if (!TextUtils.isEmpty(getGeneralValue("Subtitle"))) {
				text += "\n" + getGeneralValue("Subtitle");
			}
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, getGeneralValue("Title"))
					.putExtra(Intent.EXTRA_TEXT, text);
			// Always goes through the chooser, so the user picks the app to share with.
			startActivity(Intent.createChooser(share, null));
		}
	};

	/**
	 * Subclasses fix the type and the friends flag in their no-argument constructors.
	 */
	public DetailFragment(int objectType, boolean showFavoritedByFriends) {
		this.objectType = objectType;
		this.showFavoritedByFriends = showFavoritedByFriends;
	}

	/** The request of the object, with %1$d for its id. */
	protected abstract String getGlobalRequest();

	/**
	 * The sections shown under the global infos, in order; loadItems asks getComponentItems for
	 * each one.
	 */
	protected abstract DetailViewConfiguration.DetailComponent[] getComponents();

	/** The items of a component, or null for none: here those that every detail screen has. */
	protected ArrayList<Item> getComponentItems(final DetailViewConfiguration.DetailComponent component) {

		final ArrayList<Item> items;
		// Subclasses switch on their own components first and call this method for the rest.
		switch (component) {
			case DESCRIPTION:
				items = createDescriptionItems();
				break;
			case LINKS:
				items = createLinksItems();
				break;
			case SHARE:
				items = createShareItems();
				break;
			// Components without a case yield null instead of an empty list.
			default:
				items = null;
		}

		return items;
	}

	/** The infos under the tags: the object's subtitle. */
	protected String getInfos() {
		return getGeneralValue("Subtitle");
	}

	/** The items under the header: the photo credit, the tags of the object's type and the infos. */
	protected ArrayList<Item> createGlobalInfos() {
		final ArrayList<Item> items = new ArrayList<Item>();

		// Add photo credit
		createPhotoCredit(items);
		// This is measured before tags are added, so it reflects only what createPhotoCredit
		// added.
		final boolean photoCreditFound = items.size() > 0;

		// Tags
		final DetailViewFilteredFormatter formatter = new DetailViewFilteredFormatter(objectType, null);
		// The formatter turns the object's Tags column into tag names and colours for this object
		// type; each tag becomes one tag item.
		final List<GOTagManager.Tag> tags = formatter.getTags(getActivity(), getGeneralValue("Tags"));
		for (final GOTagManager.Tag tag: tags) {
			items.add(new GOTagItem(tag.name, tag.color));
		}

		// Add infos
		final String infos = getInfos();
		// Example: a credit and two tags make three items, so a gap goes in before the infos. A
		// credit alone makes one item and gets no gap, and no credit with no tags gets no gap
		// either.
		if (!TextUtils.isEmpty(infos)) {
			// A gap goes before the subtitle only when other items already precede it. When a
			// credit is present, the first item is counted as the credit, so more than one item is
			// needed.
			if ((photoCreditFound && items.size() > 1) || (!photoCreditFound && items.size() > 0))
				items.add(new GOPaddingItem());

			items.add(new GOGlobalInfosItem(infos));
		}

		// Otherwise : top padding
		if (!photoCreditFound)
			addTopPadding(items);

		// With a credit, the list starts with the credit and gets no top gap; without one,
		// addTopPadding has put a gap at index 0, before any tag.
		return items;
	}

	/**
	 * Create the items for the description.
	 * </p>
	 * @return the items.
	 */
	private ArrayList<Item> createDescriptionItems() {
		final ArrayList<Item> items = new ArrayList<Item>();

		final String description = getGeneralValue("Description");
		if (!TextUtils.isEmpty(description)) {
			// Only the &amp; entity is unescaped. For example, "Rock &amp; Roll" becomes "Rock &
			// Roll", while other entities stay as written.
			final String formattedDescription = description.replaceAll("&amp;", "&");
			items.add(new GODescriptionItem(formattedDescription));
		}

		// The gap is added even without a description, so the section always holds at least one
		// item.
		addTopPadding(items);

		return items;
	}

	/**
	 * Create the items for the links.
	 * </p>
	 * @return the items.
	 */
	private ArrayList<Item> createLinksItems() {
		final ArrayList<Item> items = new ArrayList<Item>();

		// Links
		createLinkItems(items);

		// Separators
		addSeparators(items, true);

		// Top padding
		addTopPadding(items);

		// Separators go in before the gap at index 0, so no separator follows the gap. Example:
		// two links give gap, link, separator, link, separator.
		return items;
	}

	/**
	 * Create the items for the share.
	 * </p>
	 * @return the items.
	 */
	private ArrayList<Item> createShareItems() {
		final ArrayList<Item> items = new ArrayList<Item>();

		final GOTextManager textManager = GOTextManager.from(getActivity());
		// The label is text 114 of the text manager, and the button runs mShareClickListener.
		items.add(new GOButtonItem(textManager.getString(114), "detail_button_share_android", mShareClickListener));

		addTopPadding(items);

		return items;
	}

	protected int getGoEventId() {
		// Needs the fragment's arguments to be set; Bundle.getInt gives 0 when the key is absent.
		return getArguments().getInt(GODetailsIntent.EXTRA_GOEVENT_ID);
	}

	/** The value of a column of the object's request, null when it has none. */
	protected String getGeneralValue(String column) {
		return generalValues.get(column);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is built in code, and its id lets the framework restore its state when the
		// fragment is recreated.
		listView = new ListView(getActivity());
		listView.setId(R.id.detail_list);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		listView.setBackgroundColor(GOColorManager.from(getActivity()).getColor("application_general_background"));
		// Items are loaded before the adapter is set, so its first count is complete.
		loadItems();
		listView.setAdapter(new ItemAdapter());
		// Paired with the removal in onDestroyView, so the listener lives only as long as the
		// view.
		GOFavoriteManager.from(getActivity()).addFavoriteListener(this);
		return listView;
	}

	@Override
	public void onDestroyView() {
		GOFavoriteManager.from(getActivity()).removeFavoriteListener(this);
		super.onDestroyView();
	}

	@Override
	public void refreshAtferOTA() {
		// Before onCreateView there is no list to refresh; the items are built when the view is
		// made.
		if (listView != null) {
			loadItems();
			// A new adapter rather than a notify, so every row is rebound from the rebuilt items.
			listView.setAdapter(new ItemAdapter());
		}
	}

	private void loadItems() {
		// Both collections are cleared first, so a refresh never mixes old and new rows.
		generalValues.clear();
		items.clear();
		Cursor cursor = query(getGlobalRequest());
		if (cursor != null) {
			// Only the first row is read; any further rows are ignored.
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Keys are the request's column names, the same names getGeneralValue is
					// called with.
					generalValues.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}
			cursor.close();
		}
		// With no cursor or no row, the list stays empty, without even a header.
		if (generalValues.isEmpty()) {
			return;
		}
		items.add(new GODetailHeaderItem(getGeneralValue("Title"), objectType, getGoEventId(), getGeneralValue("PhotoSuffix")));
		items.addAll(createGlobalInfos());
		// Components appear in the order getComponents lists them; a null result adds nothing.
		for (DetailViewConfiguration.DetailComponent component : getComponents()) {
			ArrayList<Item> componentItems = getComponentItems(component);
			if (componentItems != null) {
				items.addAll(componentItems);
			}
		}
	}

	/** The rows of a request of the object: %1$d its id, %2$d its type. */
	private Cursor query(String request) {
		// Locale.US keeps the digits ASCII on any device locale. A request may use %1$d, %2$d,
		// both or neither, because String.format ignores extra arguments.
		return GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getActivity()).getDatabase(),
				String.format(Locale.US, request, getGoEventId(), objectType));
	}

	/**
	 * A section of the rows of the request under the title of text titleId: each row's titleColumn over
	 * its show's date and times (or its Subtitle when the request has no show), opening the detail of its
	 * Id as detailType (none for -1).
	 */
	protected ArrayList<Item> createRowItems(String request, int titleId, String titleColumn, int detailType) {
		ArrayList<Item> items = new ArrayList<>();
		Cursor cursor = query(request);
		if (cursor != null) {
			// moveToNext from before the first row walks every row once.
			while (cursor.moveToNext()) {
				String dates = GCDateUtils.formatWith(getActivity(), GCCursor.getDate(cursor, "ShowDateStart"), GCCursor.getTime(cursor, "ShowTimeStart"),
						GCCursor.getDate(cursor, "ShowDateEnd"), GCCursor.getTime(cursor, "ShowTimeEnd"));
				GOItem item = new GOItem();
				item.title = GCCursor.getString(cursor, titleColumn);
				// When the formatted dates and times are empty, the row's Subtitle column is shown
				// instead.
				item.setSubtitle(dates.isEmpty() ? GCCursor.getString(cursor, "Subtitle") : dates);
				item.objectType = detailType;
				item.objectId = GCCursor.getInt(cursor, "Id");
				item.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
				// A negative detail type, such as -1, hides the row's image.
				item.hideImage = detailType < 0;
				// The tag is the intent the row opens on tap, and a non-null tag also makes the
				// row enabled in the adapter.
				item.setTag(GODetailsIntent.createFragmentIntent(getActivity(), detailType, item.objectId));
				items.add(item);
			}
			cursor.close();
		}
		if (items.size() > 0) {
			// The title is inserted only when there are rows, so an empty section shows no title.
			items.add(0, new GOTitleItem(GOTextManager.from(getActivity()).getString(titleId)));
		}
		// Separators go after the title and every row, then a gap goes at the front. Example: two
		// rows give gap, title, separator, row, separator, row, separator; with no rows only the
		// gap remains.
		addSeparators(items, true);
		addTopPadding(items);
		return items;
	}

	/** Adds the photo credit, when the object has one. */
	protected void createPhotoCredit(ArrayList<Item> items) {
		String credit = getGeneralValue("PhotoCredit");
		if (!TextUtils.isEmpty(credit)) {
			items.add(new GOGlobalInfosItem(credit));
		}
	}

	/** Puts a gap before the items. */
	protected void addTopPadding(ArrayList<Item> items) {
		// It inserts at index 0, so it must run after the section's other items are in place.
		items.add(0, new GOPaddingItem());
	}

	/** Adds an item for each of the columns Link1 to Link6 that is a link; the first website is WEBSITE, later ones OTHER_WEBSITE. */
	protected void createLinkItems(ArrayList<Item> items) {
		GOLinkRecognizer recognizer = new GOLinkRecognizer();
		// All six columns are tried, and a null item from getItem is skipped.
		for (int i = 1; i <= 6; i++) {
			String link = getGeneralValue("Link" + i);
			GOLinkRecognizer.LinkType type = recognizer.getLinkType(link);
			// The icon name comes from the link type's name; for example, a type named WEBSITE
			// gives detail_link_website.
			Item item = GOLinkRecognizer.getItem(getActivity(), type, link, "detail_link_" + type.name().toLowerCase(Locale.US), link);
			if (item != null) {
				items.add(item);
			}
		}
	}

	/** Puts a separator between the items, and after the last one when withLast. */
	protected void addSeparators(ArrayList<Item> items, boolean withLast) {
		// Walks backwards so each insertion does not shift the indexes still to visit. Example:
		// with three items and withLast, i runs 2, 1, 0 and a separator follows each item. Without
		// withLast, i starts at 1 and the last item gets none, and an empty list inserts nothing.
		for (int i = items.size() - (withLast ? 1 : 2); i >= 0; i--) {
			items.add(i + 1, new SeparatorItem());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Looked up by position in items, which matches adapter positions because the list has no
		// header views.
		Object tag = items.get(position).getTag();
		// Link items carry a holder, and the holder's intent is what gets started.
		if (tag instanceof GOLinkRecognizer.LinkHolder) {
			tag = ((GOLinkRecognizer.LinkHolder) tag).intent;
		}
		// Rows with any other tag, or with none, do nothing on tap.
		if (tag instanceof Intent) {
			startActivity((Intent) tag);
		}
	}

	@Override
	public void onFavoriteChanged(boolean status) {
		// Only the child views currently on screen are walked; the listView null check covers a
		// call before the view exists.
		for (int i = 0; listView != null && i < listView.getChildCount(); i++) {
			if (listView.getChildAt(i) instanceof GODetailHeaderItemView) {
				((GODetailHeaderItemView) listView.getChildAt(i)).onFavoriteChanged();
			}
		}
	}

	/** A thin line between items. */
	static class SeparatorItem extends Item {
		@Override
		public ItemView newView(android.content.Context context, ViewGroup parent) {
			// One pixel tall and full width, coloured with the pressed-cell colour.
			SeparatorView view = new SeparatorView(context);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
			view.setBackgroundColor(GOColorManager.from(context).getColor("list_cell_pressed"));
			return view;
		}
	}

	/**
	 * Both ItemView methods are empty because a separator has nothing to bind.
	 */
	static class SeparatorView extends View implements ItemView {
		SeparatorView(android.content.Context context) {
			super(context);
		}

		@Override
		public void prepareItemView() {
		}

		@Override
		public void setObject(Item item) {
		}
	}

	/** Shows the items, each in the view it makes; a view is reused only for an item of the same class. */
	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Item getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id.
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows without a tag are disabled, so the list neither highlights nor clicks them.
			return items.get(position).getTag() != null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = items.get(position);
			View view = convertView;
			// Each view is tagged with the item class that made it. Any recycled view may come
			// back here, since there is no per-type recycling, so a view made for another class is
			// replaced by a new one.
			if (view == null || view.getTag(R.id.detail_item_class) != item.getClass()) {
				view = (View) item.newView(parent.getContext(), parent);
				view.setTag(R.id.detail_item_class, item.getClass());
			}
			((ItemView) view).setObject(item);
			// Views that draw differently by position get theirs after the item is set.
			if (view instanceof ItemViewPositionable) {
				((ItemViewPositionable) view).setPosition(position);
			}
			return view;
		}
	}
}
