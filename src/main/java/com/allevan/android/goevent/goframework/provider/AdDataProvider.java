/*
 * Data provider that adds one ad banner to the loaded rows. run fetches the banner from
 * GOAdManager before the base class restarts the loader. onDataReady, which the base class calls
 * before any listener sees the list, inserts the banner after the smart index. A null banner or an
 * empty list leaves the list unchanged.
 */
package com.allevan.android.goevent.goframework.provider;

import android.app.Activity;
import android.content.Loader;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.ads.Ad;

import java.util.ArrayList;

public abstract class AdDataProvider extends DataProvider {

    /** Data */
    private Ad ad;

    public AdDataProvider(Activity activity, DataProviderListener listener) {
        super(activity, listener);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public void onDataReady(ArrayList<GOUtils.BaseType> dataSetCopy) {
        super.onDataReady(dataSetCopy);
        if (dataSetCopy.size() > 0) {
            // The ad goes Ad.AD_ROW_INDEX rows after the smart index chosen by the sort order.
            int adIndex = getSmartIndex() + Ad.AD_ROW_INDEX;
            if (ad != null) {
                // ArrayList.add accepts an index equal to size(), hence >=. A shorter list gets
                // the ad at the end: with 4 rows and adIndex 6, it lands at index 4.
                if (dataSetCopy.size() >= adIndex) {
                    dataSetCopy.add(adIndex, ad);
                } else {
                    dataSetCopy.add(dataSetCopy.size(), ad);
                }
            }
        }
    }

    @Override
    public void run() {
        // The banner is read before super.run() starts the load, so onDataReady sees the banner
        // fetched for this run.
        ad = GOAdManager.from(activity).getAdBanner();
        super.run();
    }
}
