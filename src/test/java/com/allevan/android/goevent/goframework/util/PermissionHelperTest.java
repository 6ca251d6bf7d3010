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

	private final StringBuilder calls = new StringBuilder();

	private final PermissionHelper.RequestPermissionListener listener = new PermissionHelper.RequestPermissionListener() {
		@Override
		public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantedResults) {
			calls.append("granted ").append(requestCode).append(';');
		}

		@Override
		public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] refusedResults) {
			calls.append("refused ").append(requestCode).append(';');
		}

		@Override
		public void moreExplanationsNeeded(String permission, int requestCode) {
			calls.append("explain;");
		}
	};

	@Test
	public void asksForThePermissionAndHandsTheResultToItsListener() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		PermissionHelper helper = PermissionHelper.with(activity);
		helper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 7, listener, true, false);

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(7, request.requestCode);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		helper.onRequestPermissionsResult(7, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("refused 7;", calls.toString());

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		helper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 7, listener, true, false);
		assertEquals("refused 7;granted 7;", calls.toString());
	}
}
