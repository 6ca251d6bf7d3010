/*
 * Declares what the handler and the screens ask of a host activity: a screen name for the metrics
 * and a way to swap its content fragment.
 */
package com.allevan.android.goevent.goframework;

import android.app.Fragment;
import android.os.Bundle;

/**
 * An activity that shows GOFragments: it names its screen for the metrics and replaces its
 * content fragment.
 */
public interface GOBaseActivity {

	String getMetricsViewName();

	Fragment replaceFragment(Class<? extends GOFragment> clazz, Bundle args);
}
