/*
 * Fetches the user's top items from the Spotify Web API on a background thread and turns them into
 * artists ranked by their order in the response. The constructor fixes the item type, count and
 * time range placed in the request URL. doInBackground gets an authenticated request from
 * GOSpotify, reads the "items" array, and returns an empty list on network or JSON errors.
 */
package com.allevan.android.goevent.goframework.audio.spotify

import android.content.Context
import android.os.AsyncTask

import com.squareup.okhttp.HttpUrl
import com.squareup.okhttp.OkHttpClient

import java.io.IOException
import java.lang.ref.WeakReference

import org.json.JSONException
import org.json.JSONObject

open class SpotifyTopTask(open val context: WeakReference<Context>,
                     val type: String,
                     val limit: Int,
                     val range: String)
    : AsyncTask<Void, Void, List<RankedArtist>>() {

    val client = OkHttpClient()

    override fun doInBackground(vararg params: Void?): List<RankedArtist> {

        val context = context.get()

        val url = HttpUrl.Builder()
                .scheme("https")
                .host("api.spotify.com")
                .addPathSegment("v1")
                .addPathSegment("me")
                .addPathSegment("top")
                .addPathSegment(type)
                .addQueryParameter("limit", limit.toString())
                .addQueryParameter("time_range", range)
                .build()

        try {
            val request = GOSpotify.getAuthenticatedRequest(url.toString(), context).build()
            val body = client.newCall(request).execute().body().string()
            val jsonObject = JSONObject(body)
            val items = jsonObject.getJSONArray("items")

            // Ranks start at 1, so index 2 gets rank 3; an empty array gives an empty list.
            return (0..(items.length() - 1)).map {
                RankedArtist(items.getJSONObject(it).getString("name"), it + 1)
            }
        } catch (e: Exception) {
            when (e) {
                is JSONException,
                is IOException -> return emptyList()
                else -> throw e
            }
        }

    }

}
