/*
 * Carries one schedule day as a public, mutable Date field that serialization keeps.
 */
package com.allevan.android.goevent.goframework.manager.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A day of the schedule.
 */
public class DateInfo implements Serializable {
	public Date date;
}
