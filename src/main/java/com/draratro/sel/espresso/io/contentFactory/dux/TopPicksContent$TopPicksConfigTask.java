/*
 * Compares this country's configuration entry before and after a synchronous refresh, and records
 * in the shared TopPicksContent whether the entry changed. The entry is turned into a string both
 * times, so the comparison is by text. The returned result holder is always new and empty. getData
 * reads mTopPicksConfUpdated only after every submitted task is collected, and uses it to decide
 * whether to rebuild categories and download again.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;

import com.draratro.sel.espresso.io.service.csx.TopPicksConfiguration;
import com.draratro.sel.espresso.util.JSONObjectExt;
import com.draratro.sel.espresso.util.MiscUtils;

import java.util.concurrent.Callable;

class TopPicksContent$TopPicksConfigTask implements Callable<TopPicksEpgUtils.ResultHolder> {

    final TopPicksContent mContent;
    private final Context mContext;

    public TopPicksContent$TopPicksConfigTask(TopPicksContent content, Context context) {

        mContent = content;
        mContext = context;
    }

    @Override
    public TopPicksEpgUtils.ResultHolder call() {
        // Stays null when no entry existed before the refresh, and that case counts as a change.
        String origCountry = null;
        {
            //Existing
            JSONObjectExt origCountryCode = TopPicksConfiguration.getInstance().getCountryObject(mContent.getCountryCode());

            if (null != origCountryCode) {
                origCountry = origCountryCode.toString();
            }
        }
        //NEW
        TopPicksConfiguration.getInstance().totallySynchronousUpdate(mContext);
        if (null == origCountry) {
            mContent.mTopPicksConfUpdated = true;
        } else {
            //NEW
            JSONObjectExt newCountryCode = TopPicksConfiguration.getInstance().getCountryObject(mContent.getCountryCode());
            String newCountry = null;
            if (null != newCountryCode) {
                newCountry = newCountryCode.toString();
            }

            // A null entry after the refresh leaves the flag as it was, so an entry that
            // disappears does not count as a change.
            if (null != newCountry) {
                if (!origCountry.equals(newCountry)) {
                    mContent.mTopPicksConfUpdated = true;
                }
            }
        }

        if (mContent.mTopPicksConfUpdated) {
            MiscUtils.checkStopWatch("topPicks configuration has changed.");

        } else {
            MiscUtils.checkStopWatch("topPicks configuration has not changed.");
        }
        return new TopPicksEpgUtils.ResultHolder();
    }
}
