// Plain stand-in for Facebook sign-in, which is not rebuilt (see README.md, "Stand-ins"): the user is
// never signed in, and a task that needs a session is told that the session is closed.
package com.allevan.android.goevent.goframework.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class GOFacebook {

	public interface FacebookUserListener {
		void onUserConnected(Context context);

		void onUserDisconnected(Context context);

		void onUserNotConnected(Context context);
	}

	public abstract static class FacebookSessionTask {

		/**
		 * The facebook argument is not kept.
		 */
		public FacebookSessionTask(GOFacebook facebook) {
		}

		public abstract void sessionClosed(Context context);

		public abstract void permissionsEnsured(Context context);

		public abstract void permissionsDenied(Context context);

		public abstract void sessionOpened(Context context);
	}

	private static GOFacebook instance;

	/**
	 * The context is ignored, and a single instance, created on the first call, serves the whole
	 * process.
	 */
	public static GOFacebook from(Context context) {
		if (instance == null) {
			instance = new GOFacebook();
		}
		return instance;
	}

	/**
	 * Accepts any activity result and does nothing with it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean isConnected() {
		return false;
	}

	public void registerUserListener(Context context, FacebookUserListener listener) {
		// The callback runs at once, on the caller's thread, before this method returns. The
		// listener is not stored, so it gets no later callbacks.
		listener.onUserNotConnected(context);
	}

	public void execute(Activity activity, FacebookSessionTask task) {
		// Runs synchronously with the activity as the context. permissionsEnsured,
		// permissionsDenied and sessionOpened are never reached from here.
		task.sessionClosed(activity);
	}
}
