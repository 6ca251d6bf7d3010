// Stand-in for Google Play services' task listener: see README.md, "Stand-ins".
package com.google.android.gms.tasks;

public interface OnFailureListener {
	void onFailure(Exception e);
}
