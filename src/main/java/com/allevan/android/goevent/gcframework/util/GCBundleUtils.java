/*
 * Compares Bundle contents deeply.
 */
package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;

import java.util.Arrays;

/**
 * Bundle helpers.
 */
public class GCBundleUtils {

	/**
	 * Whether both bundles hold the same keys with equal values; nested bundles and arrays are
	 * compared by content. Two null bundles are equal.
	 */
	public static boolean areBundlesEqual(Bundle a, Bundle b) {
		if (a == null || b == null) {
			return a == b;
		}
		// Keys are compared first, so a key that exists in only one bundle makes them differ even
		// when its value is null.
		if (!a.keySet().equals(b.keySet())) {
			return false;
		}
		for (String key : a.keySet()) {
			Object valueA = a.get(key);
			Object valueB = b.get(key);
			if (valueA instanceof Bundle && valueB instanceof Bundle) {
				if (!areBundlesEqual((Bundle) valueA, (Bundle) valueB)) {
					return false;
				}
			} else if (!Arrays.deepEquals(new Object[] { valueA }, new Object[] { valueB })) {
				return false;
			}
		}
		return true;
	}
}
