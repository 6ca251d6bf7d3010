/*
 * Downloads the video list for the current language and stores it through the content resolver. It
 * reports progress to an optional ResultReceiver passed in the intent. A status is sent before the
 * request. After that it sends either a success status once VideosHandler has applied the
 * response, or an error status with a description in a bundle.
 */
package com.allevan.android.goevent.modules.videos;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.Locale;

public class VideosService extends GCSyncService
{
    private static final String TAG = VideosService.class.getSimpleName();

    public VideosService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        ResultReceiver resultReceiver = (ResultReceiver) intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");

        // Every send is guarded because the receiver extra may be absent; the sync still runs
        // without it.
        if (resultReceiver != null)
            resultReceiver.send(48879, Bundle.EMPTY);

        final String api_key="YOUR_API_KEY";

        // The arguments fill the path format in order: the language first, then the key.
        String url = String.format(
                Locale.US,
                GOWebServiceUtils.VIDEOS_PATH_GET_VIDEOS,
                GOLocaleManager.from(this).getLanguage(),
                api_key);
        // The API key is masked so it never ends up in the log
        Log.i(TAG, "API URL : " + url.replace(api_key, "***"));

        Request request = new Request.Builder()
                .url(url)
                .build();

        try
        {
            Response response = getHttpClient().newCall(request).execute();
            if (!response.isSuccessful())
            {
                Bundle bundle = new Bundle();
                bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", "Http error " + response.code());
                // The body is closed before returning because it is not read on this path.
                response.body().close();
                if (resultReceiver != null)
                    resultReceiver.send(57005, bundle);
                return;
            }

            InputStream in = response.body().byteStream();
            // Parsing and writing both happen inside this call, so success is reported only after
            // it returns.
            new VideosHandler().parseAndApply(in, getContentResolver());

            if (resultReceiver != null)
                resultReceiver.send(51966, Bundle.EMPTY);
        }
        catch (Throwable e)
        {
            // Any Throwable from the network or from parsing ends up here. Logging and the error
            // report both happen only when a receiver exists.
            if (resultReceiver != null)
            {
                Log.e(TAG, "An error occured while retrieving videos", e);

                Bundle bundle = new Bundle();
                bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", e.toString());
                resultReceiver.send(57005, bundle);
            }
        }
    }
}
