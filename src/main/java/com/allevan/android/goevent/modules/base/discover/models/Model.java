/*
 * Base of every discover row; each subclass reports one fixed view type.
 */
package com.allevan.android.goevent.modules.base.discover.models;

/**
 * A row of the discover grid: its view type (a DiscoverAdapter type) and its stable id.
 */
public abstract class Model {

	public int internalId;

	public abstract int getModelType();
}
