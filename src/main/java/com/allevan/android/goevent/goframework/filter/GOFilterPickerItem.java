/*
 * A serializable choice that is identified by an int id and shown by its text.
 */
package com.allevan.android.goevent.goframework.filter;

import java.io.Serializable;

/**
 * A choice of a filter list: a tag, a venue...
 */
public interface GOFilterPickerItem extends Serializable {

	int getId();

	String getText();
}
