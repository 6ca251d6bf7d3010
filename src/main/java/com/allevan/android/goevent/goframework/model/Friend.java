package com.allevan.android.goevent.goframework.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 
 * Friend item
 * 
 */
public class Friend implements Serializable {
	/** Json keys */
	public static String JSON_KEY_NAME = "name";
	public static String JSON_KEY_LATITUDE = "latitude";
	public static String JSON_KEY_LONGITUDE = "longitude";
	public static String JSON_KEY_PICTURE = "picture";
	public static String JSON_KEY_LAST_LOC_UPDATE = "last_location_update";

	/** Date format */
	public static String LAST_LOC_UPDATE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Gson reads and writes these keys. position has no key, and as a transient field Gson skips
	 * it.
	 */
	@SerializedName("name") public String name;
	@SerializedName("upid") public String upid;
	@SerializedName("picture") public String picture;
	@SerializedName("markerId")private String markerId;
	@SerializedName("favorites")
	public List<Favorite> favorites;

	@SerializedName("lastLocationUpdateDate")
	private Date lastLocationUpdateDate;
	/**
	 * The transient position is written by hand in writeObject as two doubles.
	 */
	private transient LatLng position;

	/**
	 * Constructor
	 */
	public Friend() {

	}

	/**
	 * Constructor
	 * @param upid
	 * @param name
	 * @param picture
	 */
	public Friend(String upid, String name, String picture) {
		this.upid = upid;
		this.name = name;
		this.picture = picture;
	}

	/**
	 * Constructor
	 * @param upid
	 * @param name
	 * @param position
	 * @param picture
	 * @param lastLocationUpdateDate
	 */
	public Friend(String upid, String name, LatLng position, String picture, Date lastLocationUpdateDate) {
		this.upid = upid;
		this.name = name;
		this.position = position;
		this.picture = picture;
		this.lastLocationUpdateDate = lastLocationUpdateDate;
	}

	/**
	 * Return the upid of a friend
	 * @return String
	 */
	public String getUpid() {
		return this.upid;
	}

	/**
	 * Return the name pf a friend
	 * @return String
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Return the position of a friend
	 * @return LatLng
	 */
	public LatLng getPosition() {
		return this.position;
	}
	
	/**
	 * Return the picture of a friend
	 * @return String
	 */
	public String getPicture() {
		return this.picture;
	}

	/**
	 * Return the last location update date of a friend
	 * @return Date
	 */
	public Date getLastLocationUpdateDate() {
		return this.lastLocationUpdateDate;
	}

	/**
	 * Return the markerId
	 * @return String
	 */
	public String getMarkerId() {
		return markerId;
	}

	/**
	 * Set the markerId
	 * @param markerId
	 */
	public void setMarkerId(String markerId) {
		this.markerId = markerId;
	}

	/**
	 * Set the name of a friend
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set the position of a friend
	 * @param position
	 */
	public void setPosition(LatLng position) {
		this.position = position;
	}

	/**
	 * set the picture of a friend
	 * @param picture
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * Set the last location update date of a friend
	 * @param lastLocationUpdateDate
	 */
	public void setLastLocationUpdateDate(Date lastLocationUpdateDate) {
		this.lastLocationUpdateDate = lastLocationUpdateDate;
	}

	/** Serializable */

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

		// The coordinates are written only when a position is set. readObject detects that they
		// are absent through the IOException.
		if (this.position != null) {
			out.writeDouble(this.position.latitude);
			out.writeDouble(this.position.longitude);
		}
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		try {
			// Java evaluates arguments left to right, so latitude is read before longitude,
			// matching the write order.
			this.position = new LatLng(in.readDouble(), in.readDouble());
		}
		catch (IOException e) {
			// Running out of data means no position was written, so it stays null.
			this.position = null;
		}
	}
}
