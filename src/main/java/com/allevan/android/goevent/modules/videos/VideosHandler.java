/*
 * Turns the videos JSON into ContentValues rows and replaces the rows of the videos content table
 * with them. The whole array is parsed into memory first, and only then are the existing rows
 * deleted and the new ones bulk-inserted.
 */
package com.allevan.android.goevent.modules.videos;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the answer of the videos API, {"videos": [{"id", "title", "copyright", "video_url",
 * "datetime", "thumbnail_url", "hosted_by"}, ...]} in the order to show, and replaces the rows of
 * MultimediaContract.Videos with its videos.
 */
public class VideosHandler
{
    public void parseAndApply(InputStream in, ContentResolver resolver)
    {
        JsonArray videos = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("videos");

        ContentValues[] rows = new ContentValues[videos.size()];
        for (int i = 0; i < rows.length; i++)
        {
            JsonObject video = videos.get(i).getAsJsonObject();
            rows[i] = new ContentValues();
            // "id" must be present and numeric. Gson's get returns null for a missing key, so the
            // call throws before anything is deleted.
            rows[i].put("goevent_id", video.get("id").getAsInt());
            for (String column : new String[] { "title", "copyright", "video_url", "datetime", "thumbnail_url", "hosted_by" })
            {
                JsonElement value = video.get(column);
                // A missing key or a JSON null stores NULL. Any other value is stored through
                // getAsString, so a JSON number is stored as its text.
                rows[i].put(column, value == null || value.isJsonNull() ? null : value.getAsString());
            }
            // The array index becomes sort_order, so the third video gets 2 and the feed's order
            // is kept.
            rows[i].put("sort_order", i);
        }

        // Parsing finishes before this delete, so input that fails to parse leaves the old rows in
        // place.
        resolver.delete(MultimediaContract.Videos.CONTENT_URI, null, null);
        resolver.bulkInsert(MultimediaContract.Videos.CONTENT_URI, rows);
    }
}
