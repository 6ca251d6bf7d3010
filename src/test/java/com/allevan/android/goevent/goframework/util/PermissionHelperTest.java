/*
 * Checks how PermissionHelper handles permission requests for an activity. checkPermission answers
 * at once when the permission is held, asks the activity when it is not, and calls
 * moreExplanationsNeeded when a rationale is due. onRequestPermissionsResult hands each result to
 * the listener stored for that permission and request code. Every listener writes to the shared
 * calls buffer, so the asserted string is the calls in order.
 */
package com.allevan.android.goevent.goframework.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

	/**
	 * Shared by all listeners of a test; each call appends one entry ending in ';'.
	 */
	private final StringBuilder calls = new StringBuilder();

	/**
	 * The unnamed listener; its entries carry no prefix.
	 */
	private final PermissionHelper.RequestPermissionListener listener = listener("");

	/** A listener that writes its calls, after its name, to calls. */
	private PermissionHelper.RequestPermissionListener listener(final String name) {
		return new PermissionHelper.RequestPermissionListener() {
			@Override
			public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantedResults) {
				calls.append(name).append("granted ").append(requestCode).append(';');
			}

			@Override
			public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] refusedResults) {
				calls.append(name).append("refused ").append(requestCode).append(';');
			}

			@Override
			public void moreExplanationsNeeded(String permission, int requestCode) {
				calls.append(name).append("explain;");
			}
		};
	}

	@Test
	public void asksForThePermissionAndHandsTheResultToItsListener() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		PermissionHelper helper = PermissionHelper.with(activity);
		// The permission is not held, so the helper asks the activity with code 7 and keeps the
		// listener until the result comes.
		helper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 7, listener, true, false);

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(7, request.requestCode);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		// A denied result under code 7 reaches the listener as refused.
		helper.onRequestPermissionsResult(7, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("refused 7;", calls.toString());

		// Once the permission is held, the same check answers granted at once and asks the
		// activity nothing.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		helper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 7, listener, true, false);
		assertEquals("refused 7;granted 7;", calls.toString());
	}

	@Test
	public void eachResultGoesToTheListenerOfItsPermission() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		PermissionHelper helper = PermissionHelper.with(activity);
		// A listener kept for later and the camera's, both on the default code 0
		helper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, listener, true, false);
		// Refused under code 0; the helper still keeps this listener, as the cancelled result
		// below shows.
		helper.onRequestPermissionsResult(0, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_DENIED });
		// The camera request shares code 0, yet its grant reaches only the camera listener,
		// matched by the permission's name.
		helper.checkPermission(Manifest.permission.CAMERA, listener("camera "), false, false);
		helper.onRequestPermissionsResult(0, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("refused 0;camera granted 0;", calls.toString());

		// Refused before: the explanation is due
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		// With a rationale due, the helper asks for an explanation instead of requesting, and the
		// listener hears nothing more.
		helper.checkPermission(Manifest.permission.RECORD_AUDIO, listener("audio "), false, false);
		assertEquals("refused 0;camera granted 0;audio explain;", calls.toString());
		// A cancelled request has empty arrays: the first listener with the code is refused
		helper.onRequestPermissionsResult(0, new String[0], new int[0]);
		assertEquals("refused 0;camera granted 0;audio explain;refused 0;", calls.toString());

		// The activity made again while a popup is open: its helper has asked nothing yet
		PermissionHelper.with(Robolectric.setupActivity(Activity.class))
				.onRequestPermissionsResult(0, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
	}
}
