// Stand-in for Google Play services' exception (Play services is a program on the device that this
// host lacks): see README.md, "Stand-ins". Thrown when Play services needs an update the user can make.
package com.google.android.gms.common;

/**
 * Play services' class extends UserRecoverableException with a status code and an intent; this one
 * carries neither.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
