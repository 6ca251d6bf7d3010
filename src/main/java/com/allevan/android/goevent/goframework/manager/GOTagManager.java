/*
 * Holds the schedule's tag types. Tag carries an id, a name and a colour, and gives its name and
 * id to the filter picker. VenueTag differs from it only by its type.
 */
package com.allevan.android.goevent.goframework.manager;

import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;

import java.io.Serializable;

/**
 * Tags of the schedule (tables Tags and VenueTags).
 */
public class GOTagManager {

	public static class Tag implements Serializable, GOFilterPickerItem {
		public int id;
		public String name;
		public int color;

		public Tag(int id, String name, int color) {
			this.id = id;
			this.name = name;
			this.color = color;
		}

		public String getText() {
			return name;
		}

		public int getId() {
			return id;
		}
	}

	/** A tag of venues (table VenueTags). */
	public static class VenueTag extends Tag {

		public VenueTag(int id, String name, int color) {
			super(id, name, color);
		}
	}
}
