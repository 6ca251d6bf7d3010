// Stand-in for Google Play services' security provider installer (Play services is a program on the
// device that this host lacks): see README.md, "Stand-ins". It answers as a device without Play
// services does; the platform's own TLS provider stays in use.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class ProviderInstaller {

	/** Play services' code for "service missing". */
	private static final int SERVICE_MISSING = 1;

	/**
	 * The context is never read, and nothing is installed on any call.
	 */
	public static void installIfNeeded(Context context)
		throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
		throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
	}
}
