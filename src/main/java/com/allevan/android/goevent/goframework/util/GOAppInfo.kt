/*
 * Gathers app-level facts for the rest of the framework: the version code and name from the
 * package manager, fixed web and store links, a location-permission check, and version strings
 * from the update, map and text managers. The object holds no state except the cached permission
 * result, which is written at most once per process.
 */
package com.allevan.android.goevent.goframework.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.GOUpdateManager
import com.allevan.android.goevent.goframework.manager.map.GOMapManager

import kotlin.jvm.JvmOverloads

object GOAppInfo {
    val productVersionName = "6.28.1"

    private val baseUrl = "http://apps.example/app/"
    private val marketUrlPrefix = "market://details?id="

    /**
     * Returns defaultValue whenever the package lookup throws, for example when the package is not
     * found.
     */
    fun getApplicationVersionCode(context: Context, defaultValue: Int): Int {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun getProjectVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    @JvmOverloads
    fun getApplicationUrl(context: Context, space: Boolean = false): String {
        // The context parameter is not read; passing space as true appends one trailing space.
        return baseUrl + "eventapp20-2018" + if (space) " " else ""
    }

    fun getApplicationMarketAppUrl(context: Context): String {
        return marketUrlPrefix + context.packageName
    }

    // Cached once the permission state is known to be granted or denied
    private var locationPermissionState: Int = Integer.MIN_VALUE
    /**
     * Queries the fine-location permission only while nothing is cached. A null context or a null
     * result leaves the cache unset, so a later call tries again. With a null context the method
     * returns false even if a grant is already cached.
     */
    fun hasPermissionToLocation(context: Context?): Boolean {
        if (locationPermissionState == Integer.MIN_VALUE) {
            val packageManager = context?.packageManager
            val state = packageManager?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context!!.packageName)

            if (state == PackageManager.PERMISSION_GRANTED) {
                locationPermissionState = PackageManager.PERMISSION_GRANTED
            } else if (state == PackageManager.PERMISSION_DENIED) {
                locationPermissionState = PackageManager.PERMISSION_DENIED
            }
        }

        return context != null && locationPermissionState == PackageManager.PERMISSION_GRANTED
    }

    fun getDataVersion(context: Context): String {
        // Builds an HTML fragment such as "S:12 - I:5<br />M:...<br />", with the map credits on a
        // second line.
        var s = "S:${GOUpdateManager.from(context).getCurrentDatabaseVersion()} - I:${GOUpdateManager.from(context).getCurrentImagesVersion()}<br />"
        s += "M:${GOMapManager.from(context).getMapInfoForCredits()}<br />"
        return s
    }

    fun getScheduleVersion(context: Context): String {
        return GOUpdateManager.from(context).getCurrentDatabaseVersion().toString()
    }

    fun getImagesVersion(context: Context): String {
        return GOUpdateManager.from(context).getCurrentImagesVersion().toString()
    }

    fun getProjectName(context: Context): String {
        return GOTextManager.from(context).getString(GOTextManager.StringKey.project_name)
    }

    fun getMapVersion(context: Context): String {
        return GOMapManager.from(context).getMapInfoString()
    }
}
