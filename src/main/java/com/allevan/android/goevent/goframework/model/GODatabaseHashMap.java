package com.allevan.android.goevent.goframework.model;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * 
 * Representation of the HashMap for a native element
 * 
 */
public class GODatabaseHashMap extends HashMap<String, String> implements GOUtils.BaseType {

	private int baseType;
	private String header;
	private int tagColor;

	/**
	 * Parsed datetimes are cached per column for the life of the object. A later put on the same
	 * column does not refresh the cached value.
	 */
	private HashMap<String, Date> datetimeCache;

	/**
	 * Constructor
	 * @param base
	 */
	public GODatabaseHashMap(int base) {
		baseType = base;
		// The base type is fixed at construction, and this class has no setter for it.
		datetimeCache = new HashMap<String, Date>();
	}

	/**
	 * Return base type
	 * @return int
	 */
	@Override
	public int getBaseType() {
		return baseType;
	}
	
	/**
	 * Set the header
	 * @param header
	 */
	public void setHeader(String header) {
		this.header = header;
	}
	
	/**
	 * Set the tag color
	 * @param tagColor
	 */
	public void setTagColor(int tagColor) {
		this.tagColor = tagColor;
	}
	
	/**
	 * Return the header
	 * @return String
	 */
	public String getHeader() {
		return this.header;
	}
	
	/**
	 * Return the tag color
	 * @return int
	 */
	public int getTagColor() {
		return this.tagColor;
	}

	/**
	 * Return the string stored under the specified column name.
	 * @param columnName
	 * @return String The value
	 */
	public String getString (String columnName) {
		return this.get(columnName);
	}

	/**
	 * Return the date stored under the specified column name.
	 * @param columnName
	 * @return Date The Date value
	 */
	public Date getDate (String columnName) {
		return GCSQLiteUtils.dateFromSQLiteDate(this.get(columnName));
	}
	
	/**
	 * Return the time stored under the specified column name.
	 * @param columnName
	 * @return Date The time value
	 */
	public Date getTime (String columnName) {
		return GCSQLiteUtils.timeFromSQLiteDate(this.get(columnName));
	}

	/**
	 * Return the datetime stored under the specified column name.
	 * @param columnName
	 * @return Date The value
	 */
	public Date getDatetime (String columnName) {
		// containsKey is used instead of a null check so that a null parse result is also cached
		// and not parsed again.
		if (!datetimeCache.containsKey(columnName)) {
			datetimeCache.put(columnName, GCSQLiteUtils.datetimeFromSQLiteDate(this.get(columnName)));
		}
		return datetimeCache.get(columnName);
	}

	/**
	 * Return the integer stored under the specified column name.
	 * @param columnName
	 * @return int The value
	 */
	public int getInt (String columnName) {
		// A missing column or non-integer text gives 0. For example, "3.5", "12a" and null all
		// return 0.
		int value = 0;
		try {
			value = Integer.valueOf(this.get(columnName));
		}
		catch (NumberFormatException | NullPointerException e) {

		}
		return value;
	}
	
	/**
	 * Return the double stored under the specified column name
	 * @param columnName
	 * @return double
	 */
	public double getDouble(String columnName) {
		double value = 0.0;
		try {
			value = Double.valueOf(this.get(columnName));
		}
		catch (NumberFormatException | NullPointerException e) {

		}
		return value;
	}

	/**
	 * Return the float stored under the specified column name
	 * @param columnName
	 * @return float
	 */
	public float getFloat (String columnName) {
		float value = 0;
		try {
			value = Float.valueOf(this.get(columnName));
		}
		catch (NumberFormatException | NullPointerException e) {

		}
		return value;
	}

	/**
	 * Return the long stored under the specified column name
	 * @param columnName
	 * @return long
	 */
	public long getLong (String columnName) {
		long value = 0;
		try {
			value = Long.valueOf(this.get(columnName));
		}
		catch (NumberFormatException | NullPointerException e) {

		}
		return value;
	}

	/**
	 * Return the short stored under the specified column name
	 * @param columnName
	 * @return short
	 */
	public short getShort (String columnName) {
		short value = 0;
		try {
			// Text outside the short range, such as "40000", throws NumberFormatException and so
			// returns 0.
			value = Short.valueOf(this.get(columnName));
		}
		catch (NumberFormatException | NullPointerException e) {

		}
		return value;
	}

	/**
	 * Return the boolean stored under the specified column name.
	 * @param columnName
	 * @return boolean
	 */
	public boolean getBoolean (String columnName) {
		// Only "true", in any letter case, gives true. "1", "yes" and a missing column all give
		// false.
		return Boolean.valueOf(this.get(columnName));
	}

	/**
	 * Return  true if the value is null
	 * @param column
	 * @return boolean
	 */
	public boolean isNull(String column) {
		// This is also true for a column that was never put in the map.
		return this.get(column) == null;
	}
}
