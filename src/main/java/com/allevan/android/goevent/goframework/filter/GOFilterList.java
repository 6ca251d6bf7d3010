/*
 * A serializable filter model that is passed between a screen and the picker. It holds a fixed
 * title and subtitle, a copied list of choices, and a current choice that is always one of those
 * list objects or null.
 */
package com.allevan.android.goevent.goframework.filter;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The choices of a filter, with the current one; no current item means no filter, shown by the
 * title (the main selector text).
 */
public class GOFilterList implements Serializable {

	private final String title;
	private final String subtitle;
	private final ArrayList<GOFilterPickerItem> items;
	private GOFilterPickerItem currentItem;

	public GOFilterList(String mainSelectorText, String subtitle, List items) {
		this.title = mainSelectorText;
		this.subtitle = subtitle;
		// Copies the raw list, so later changes to the caller's list do not reach the filter.
		// Every element must be a GOFilterPickerItem.
		this.items = new ArrayList<GOFilterPickerItem>(items);
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public List<GOFilterPickerItem> getItems() {
		return items;
	}

	public GOFilterPickerItem getCurrentItem() {
		return currentItem;
	}

	/** The item of the list with the same id, or null for none. */
	public void setCurrentItem(GOFilterPickerItem item) {
		// Matching is by id, not by identity, so an item from another list with id 7 selects this
		// list's object with id 7. If ids repeat, the last match wins. A null item or an unknown
		// id clears the choice.
		currentItem = null;
		for (GOFilterPickerItem candidate : items) {
			if (item != null && candidate.getId() == item.getId()) {
				currentItem = candidate;
			}
		}
	}

	/** Whether the choices have colours to show (tags with a colour). */
	public boolean getDisplayItemColor() {
		for (GOFilterPickerItem item : items) {
			// A colour of 0 counts as no colour, so a list of tags that all have 0 shows no
			// colours.
			if (item instanceof GOTagManager.Tag && ((GOTagManager.Tag) item).color != 0) {
				return true;
			}
		}
		return false;
	}
}
