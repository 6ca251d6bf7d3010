// Stand-in for Google Play services' exception (Play services is a program on the device that this
// host lacks): see README.md, "Stand-ins". Thrown when Play services is missing.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}
}
