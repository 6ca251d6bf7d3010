package com.allevan.android.goevent.goframework.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * PermissionHelper help Activity to manager RequestPermissionListener (to keep only one per permission/permissionCode).
 * Please note this is a singleton.
 *
 */
public class PermissionHelper {

    private static PermissionHelper sharedInstance;
    private WeakReference<Activity> activityRef;
    private List<RequestPermissionListener> listeners;

    /**
     * Please use `with(activity: Activity)` to get the sharedInstance
     */
    private PermissionHelper(Activity activity) {
        // Held weakly so the singleton does not keep a finished activity alive. Every
        // activityRef.get() below assumes the activity is still reachable.
        activityRef = new WeakReference<>(activity);
    }

    /***
     *
     * Get the sharedInstance of PermissionHelper
     *
     * @param activity - The activity who will ask permissions (needed for the RequestPermissionsCallback)
     *
     * @return PermissionHelper instance
     */
    public static PermissionHelper with(Activity activity) {
        // A new instance replaces the old one when another activity is passed or the old one has
        // been collected, so listeners registered on the previous instance no longer receive
        // results.
        if (sharedInstance == null || sharedInstance.activityRef.get() != activity)
            sharedInstance = new PermissionHelper(activity);
        return sharedInstance;
    }

    //region CheckPermission

    /***
     *
     * Ask permission
     *
     * @param permission The permission to ask
     * @param permissionCode A local code to specify the permission
     *                       (usefull to get two listeners for the same permission)
     * @param requestPermissionListener You will be called in onRequestPermissionsGranted,
     *                                  onRequestPermissionsRefused and in moreExplanationsNeeded
     * @param retainListener Set this to `false` if you don't want to keep your listener with PermissionHelper,
     *                       set this to `true` if you want to ask permission again for another action (ex: location)
     * @param forceAskPermission Set this flag to `true` to ask permission even if it has been refused earlier
     */
    public void checkPermission(@NonNull String permission, int permissionCode, @NonNull RequestPermissionListener requestPermissionListener, Boolean retainListener, Boolean forceAskPermission) {
        if (listeners == null)
            listeners = new ArrayList<>();

        // Overwritten on every call, so reusing one listener object for another permission
        // retargets it.
        requestPermissionListener.retainListener = retainListener;
        requestPermissionListener.permission = permission;
        requestPermissionListener.permissionCode = permissionCode;

        // The same listener object is registered only once, however often it is passed in.
        if (!listeners.contains(requestPermissionListener))
            listeners.add(requestPermissionListener);

        if (ContextCompat.checkSelfPermission(activityRef.get(), permission) != PackageManager.PERMISSION_GRANTED) {
            // In this branch the listener stays registered even when retainListener is false.
            // Removal only happens after a grant or a result.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(), permission) && !forceAskPermission) {
                requestPermissionListener.moreExplanationsNeeded(permission, requestPermissionListener.permissionCode);
            } else if (!isSamePermissionPopupIsAlreadyDisplayed(requestPermissionListener)) {
                requestPermissionListener.popupDisplayed = true;
                // The result comes back through onRequestPermissionsResult and is matched by this
                // code and the permission, so listeners of other permissions that share a code (the
                // default is 0) are told apart there.
                ActivityCompat.requestPermissions(activityRef.get(), new String[]{permission}, requestPermissionListener.permissionCode);
            }
        } else {
            // Granted with no popup, so the callback runs synchronously with a built-in result
            // array.
            requestPermissionListener.onRequestPermissionsGranted(requestPermissionListener.permissionCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
            if (!retainListener)
                removeRequestPermissionListener(requestPermissionListener);
        }
    }

    /***
     *
     * Ask permission
     *
     * @param permission The permission to ask
     * @param requestPermissionListener You will be called in onRequestPermissionsGranted,
     *                                  onRequestPermissionsRefused and in moreExplanationsNeeded
     */
    public void checkPermission(@NonNull String permission, @NonNull RequestPermissionListener requestPermissionListener) {
        checkPermission(permission, 0, requestPermissionListener, false, false);
    }

    /***
     *
     * Ask permission
     *
     * @param permission The permission to ask
     * @param requestPermissionListener You will be called in onRequestPermissionsGranted,
     *                                  onRequestPermissionsRefused and in moreExplanationsNeeded
     * @param retainListener Set this to `false` if you don't want to keep your listener with PermissionHelper,
     *                       set this to `true` if you want to ask permission again for another action (ex: location)
     * @param forceAskPermission Set this flag to `true` to ask permission even if it has been refused earlier
     */
    public void checkPermission(@NonNull String permission, @NonNull RequestPermissionListener requestPermissionListener, Boolean retainListener, Boolean forceAskPermission) {
        checkPermission(permission, 0, requestPermissionListener, retainListener, forceAskPermission);
    }

    /***
     *
     * Search if the popup to ask for permission is already displayed (for the same permission than requestPermissionListener)
     *
     * @param currentListener The listener you want to compare
     *
     * @return `true` if another RequestPermissionListener will be called for the same permission
     */
    public Boolean isSamePermissionPopupIsAlreadyDisplayed(RequestPermissionListener currentListener) {
        if (listeners != null)
            for (RequestPermissionListener listener : listeners) {
                // Compares permission strings only. The current listener counts too if its own
                // popup is still open, so calling again does not request a second time.
                if (currentListener.permission.equals(listener.permission) && listener.popupDisplayed)
                    return true;
            }

        return false;
    }

    //endregion

    //region ActivityCallback

    /***
     *
     * Callback for the android permission to get the result
     *
     * @param requestCode The request code which was sent previously
     * @param permissions The permissions which are asked
     * @param grantResults The permissions which are granted or refused
     *
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // listeners is only created by checkPermission: an instance that asked nothing has no
        // listener to tell.
        if (listeners == null)
            return;
        RequestPermissionListener listener = null;
        for (RequestPermissionListener currentListener : listeners) {
            // The first listener with the code and the result's permission, so a listener of another
            // permission that shares the code is not taken for it. A cancelled request has empty
            // arrays and goes to the first listener with the code.
            if (currentListener.permissionCode == requestCode && (permissions.length == 0 || currentListener.permission.equals(permissions[0]))) {
                listener = currentListener;
                break;
            }
        }

        if (listener != null) {
            // Cleared before the callbacks run, so a callback can request the same permission
            // again.
            listener.popupDisplayed = false;

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                listener.onRequestPermissionsGranted(requestCode, permissions, grantResults);
            else
                listener.onRequestPermissionsRefused(requestCode, permissions, grantResults);

            if (!listener.retainListener)
                removeRequestPermissionListener(listener);
        }
    }

    public void removeRequestPermissionListener(RequestPermissionListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    //endregion

    //region Helpers

    public void checkCameraPermission(SimpleRequestPermissionListener listener) {
        checkCameraPermission(listener, false);
    }

    public void checkCameraPermission(SimpleRequestPermissionListener listener, Boolean closeIfNotGranted) {
        // Built up front and shown only on refusal or when a rationale is due. Its button finishes
        // the activity when closeIfNotGranted is set.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityRef.get())
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(GOTextManager.from(activityRef.get()).getString(112))
                .setMessage(GOTextManager.from(activityRef.get()).getString(147))
                .setPositiveButton(GOTextManager.from(activityRef.get()).getString(100), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (closeIfNotGranted) activityRef.get().finish();
                    }
                });

        // Uses code 0 and does not retain or force. With a rationale due, only the dialog appears
        // and no system prompt is shown.
        checkPermission(Manifest.permission.CAMERA, new RequestPermissionListener() {
            @Override
            public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantedResults) {
                // Update preferences
                activityRef.get().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getCameraIsSetKey(), true).apply();
                // The "is set" key becomes true on both outcomes. This key records whether camera
                // access was granted.
                activityRef.get().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getCameraPermissionKey(), true).apply();

                listener.onRequestPermissionsGranted(requestCode, permissions, grantedResults);
            }

            @Override
            public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] refusedResults) {
                // Update preferences
                activityRef.get().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getCameraIsSetKey(), true).apply();
                activityRef.get().getSharedPreferences(GOUtils.SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getCameraPermissionKey(), false).apply();

                // On refusal the caller's listener is not notified, and only the dialog is shown.
                dialogBuilder.show();
            }

            @Override
            public void moreExplanationsNeeded(String permission, int requestCode) {
                dialogBuilder.show();
            }
        });
    }

    //endregion

    //region Helpers public methods

    public Boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(activityRef.get(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Boolean shouldShowMoreExplanations(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(), permission);
    }

    //endregion

    //region Listeners

    public static abstract class SimpleRequestPermissionListener extends RequestPermissionListener {
        /**
         * One callback covers all three outcomes. Use isPermissionGranted to tell them apart.
         */
        public abstract void onRequestPermissions();

        @Override
        public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantedResults) {
            onRequestPermissions();
        }

        @Override
        public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] refusedResults) {
            onRequestPermissions();
        }

        @Override
        public void moreExplanationsNeeded(String permission, int requestCode) {
            onRequestPermissions();
        }
    }

    public static abstract class RequestPermissionListener {
        /**
         * Called when Android asks for permission with success
         *
         * @param requestCode    The request code
         * @param permissions    The permissions which are granted
         * @param grantedResults The permissions which are granted or refused
         */
        public abstract void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantedResults);

        /**
         * Called when Android asks for permission but permission is denied
         *
         * @param requestCode    The request code
         * @param permissions    The permissions which are denied
         * @param refusedResults The permissions which are granted or refused
         */
        public abstract void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] refusedResults);

        /**
         * Called instead of asking for the permission when Android says a rationale should be shown
         * (the permission was refused before) and forceAskPermission is not set.
         *
         * @param permission  The denied permission
         * @param requestCode The code you has defined when previously called checkPermission
         */
        public abstract void moreExplanationsNeeded(String permission, int requestCode);

        private String permission;
        /**
         * True from requestPermissions until the matching result arrives.
         */
        private Boolean popupDisplayed = false;
        private Boolean retainListener;
        /**
         * Set by checkPermission before each request and used as the Android request code.
         */
        protected int permissionCode = 0;
    }

    //endregion
}
