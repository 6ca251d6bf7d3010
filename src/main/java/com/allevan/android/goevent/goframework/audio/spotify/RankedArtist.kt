/*
 * Holds an artist name with its one-based position in a top list, and reports both as a
 * "top_artist" user event through the metrics manager.
 */
package com.allevan.android.goevent.goframework.audio.spotify

import android.content.Context
import android.os.Bundle

import com.allevan.android.goevent.goframework.manager.GOMetricsManager

data class RankedArtist(val name: String, val rank: Int) {

    fun sendAsMetric(context: Context) {
        val bundle = Bundle()
        bundle.putString("event_artist", name)
        bundle.putInt("event_rank", rank)
        GOMetricsManager.from(context).sendUserEvent("top_artist", bundle)
    }

}
