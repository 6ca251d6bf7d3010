/*
 * Runs the OTA updater tasks in order on the IntentService worker thread and tells the rest of the
 * application what came of each one. onHandleIntent walks the array built by getTasks, the
 * schedule task before the images task. A result of 1 flushes the application managers, sends a
 * local OTA broadcast carrying the task's OTA type and forces a map update. A result of -2 reports
 * an error to GOUpdateManager and stops. The static helpers read and write the same
 * SharedPreferences keys that getTasks passes to the tasks as their version keys.
 */
package com.allevan.android.goevent.goframework.ota;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * This service runs the OTA update tasks
 */
public class GOUpdateService extends IntentService {

    /** Worker thread name */
    private static final String SERVICE_NAME = GOUpdateService.class.getSimpleName();

    /** Constants */
    public static int SCHEDULE_VERSION_NOT_SET= -1;

    public GOUpdateService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Lowers the worker thread's priority so downloading and unzipping give CPU time to the
        // foreground threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);


        // Each task result decides whether the application is notified of new data or the update stops with an error
        for (GOAbstractUpdaterTask task : getTasks()) {
            // Only 1 and -2 are handled; any other result matches no case, so the loop simply
            // moves on to the next task.
            switch (task.run()) {
                case 1:
                    // Flushing application cursors and caches.
                    ((GoeventApplication) getApplicationContext()).flushManagers();

                    // Notify the application locally that new OTA data is available
                    Intent initiateReload = new Intent("com.allevan.android.goevent.gcframework.action.OTA");
                    // Receivers use this extra to tell which task produced the new data; the
                    // images task reports type 1.
                    initiateReload.putExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", task.getOTAType());
                    LocalBroadcastManager.getInstance(GOUpdateService.this).sendBroadcast(initiateReload);

                    // The map is refreshed with update(true) after each task that returned 1, and
                    // once more with update() after all tasks have run.
                    GOMapManager mapManager = GOMapManager.from(getApplicationContext());
                    if (mapManager != null) {
                        mapManager.update(true);
                    }
                    break;
                case -2:
                    // Report the error to the update manager
                    GOUpdateManager.from(this).error();
                    // Returning here skips both finish() and the final map update below, so a
                    // failed update never reaches them.
                    return;
            }
        }

        // Finishing the update manager.
        GOUpdateManager.from(this).finish();


        GOMapManager mapManager = GOMapManager.from(getApplicationContext());
        if (mapManager != null) {
            mapManager.update();
        }

    }

    /**
     * The order of this array is the order the tasks run in. The version keys given here must stay
     * identical to the literal keys used by the static helpers below.
     */
    protected GOAbstractUpdaterTask[] getTasks() {
        return new GOAbstractUpdaterTask[] {
                new GOScheduleUpdaterTask(this, GOWebServiceUtils.OTA_PATH_FILE_VERSION, GOWebServiceUtils.OTA_PATH_FILE_SCHEDULE_ZIP, "current_database_version_kandotrip20-2018"),
                new GOImagesUpdaterTask(this, GOWebServiceUtils.OTA_PATH_FILE_VERSION, GOWebServiceUtils.OTA_PATH_FILE_DATA_ZIP_FORMAT, "current_image_version_kandotrip20-2018")
        };
    }

    /**
     * Returns SCHEDULE_VERSION_NOT_SET (-1) when no version has ever been stored.
     */
    public static int getCurrentDatabaseVersion(Context context) {
        return context.getSharedPreferences(GOUtils.SHARED_PREFS, android.content.Context.MODE_PRIVATE).getInt("current_database_version_kandotrip20-2018", SCHEDULE_VERSION_NOT_SET);
    }

    /**
     * Stores the same -1 that the getters return for a missing key, so a reset version and a
     * never-set version read the same.
     */
    public static void resetCurrentDatabaseVersion(Context context) {
        SharedPreferences p = context.getSharedPreferences(GOUtils.SHARED_PREFS, android.content.Context.MODE_PRIVATE);
        p.edit().putInt("current_database_version_kandotrip20-2018", SCHEDULE_VERSION_NOT_SET).commit();
    }

    /**
     * commit() writes synchronously, so the bundle version is stored before this method returns.
     */
    public static void initialiseDatabaseVersionToBundleVersion(Context context) {
        SharedPreferences p = context.getSharedPreferences(GOUtils.SHARED_PREFS, android.content.Context.MODE_PRIVATE);
        p.edit().putInt("current_database_version_kandotrip20-2018", GOUpdateManager.BUNDLE_VERSION).commit();
    }

    public static void initialiseImagesVersionToBundleVersion(Context context) {
        SharedPreferences p = context.getSharedPreferences(GOUtils.SHARED_PREFS, android.content.Context.MODE_PRIVATE);
        p.edit().putInt("current_image_version_kandotrip20-2018", GOUpdateManager.BUNDLE_VERSION).commit();
    }

    public static int getCurrentImagesVersion(Context context) {
        return context.getSharedPreferences(GOUtils.SHARED_PREFS, android.content.Context.MODE_PRIVATE).getInt("current_image_version_kandotrip20-2018", SCHEDULE_VERSION_NOT_SET);
    }

}
