/*
 * Gson fills both fields from the JSON keys type and id; an absent key leaves 0.
 */
package com.allevan.android.goevent.goframework.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An object that a friend has favourited: its type and id.
 */
public class Favorite implements Serializable {
	@SerializedName("type") public int type;
	@SerializedName("id") public int id;
}
