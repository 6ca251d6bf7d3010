// Stand-in for Google Play services' task listener: see README.md, "Stand-ins".
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
	void onSuccess(TResult result);
}
