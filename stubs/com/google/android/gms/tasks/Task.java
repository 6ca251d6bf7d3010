// Stand-in for Google Play services' Task (Play services is a program on the device that this host
// lacks): see README.md, "Stand-ins". A task that is already complete, with a result or a failure;
// each listener is called as it is added.
package com.google.android.gms.tasks;

public final class Task<TResult> {

	private final TResult result;
	private final Exception exception;

	public Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		// Runs at once on this thread; Play services posts listeners to the main thread.
		listener.onComplete(this);
		return this;
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		if (exception == null) {
			listener.onSuccess(result);
		}
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		if (exception != null) {
			listener.onFailure(exception);
		}
		return this;
	}
}
