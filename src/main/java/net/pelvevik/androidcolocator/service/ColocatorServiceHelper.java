/*
 * Bundles a service, its context, a name, flags and a mutable status string. It answers whether a
 * service with one hard-coded class name is in the foreground by scanning the ActivityManager's
 * list of running services.
 */
package net.pelvevik.androidcolocator.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;

import java.util.Iterator;

public final class ColocatorServiceHelper
{
    public final Service service;
    public final int flags;
    public final String name;
    public String status;

    public final Context context;

    public ColocatorServiceHelper(final Service service, final Context context, final String name, final int flags, final String status) {
        this.service = service;
        this.context = context;
        this.name = name;
        this.flags = flags;
        this.status = status;
    }

    // Returns whether CoLocatorService is running in the foreground; false if it is not running at all
    public final boolean isServiceRunning() {
        // "activity" is the value of Context.ACTIVITY_SERVICE; a null result skips the scan and
        // returns false.
        final ActivityManager systemService = (ActivityManager) this.context.getSystemService("activity");
        if (systemService != null) {
            // Integer.MAX_VALUE removes the cap on the list size; since Android 8.0 this call
            // reports only the caller's own services.
            final Iterator<ActivityManager.RunningServiceInfo> iterator = systemService.getRunningServices(Integer.MAX_VALUE).iterator();
            while (iterator.hasNext()) {
                final ActivityManager.RunningServiceInfo info = iterator.next();
                // Matches on the exact fully qualified class name, so renaming or moving that
                // class stops it from matching.
                if ("net.pelvevik.androidcolocator.service.CoLocatorService".equals(info.service.getClassName())) {
                    final boolean foreground = info.foreground;
                    return foreground;
                }
            }
        }
        final boolean b = false;
        return b;
    }
}
