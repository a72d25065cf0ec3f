/*
 * Queries the Espresso trends provider for rows whose content handler equals mKey, highest ranking
 * first. It rebuilds mTrends from them and reports the result to a LoaderListener. mValue plays no
 * part in the query and is only passed back with mKey, so the listener can tell loads apart.
 */
package com.draratro.sel.espresso.ui.data;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import com.draratro.sel.espresso.util.MiscUtils;

/**
 * Loads the trends of a single content handler from the Espresso provider.
 */
public class TrendsRequest2_2 extends BaseTrendsRequest  {
    private static final String TAG = TrendsRequest2_2.class.getSimpleName();
    private String mKey;
    private String mValue;
    private LoaderListener mLoaderListener;

    public TrendsRequest2_2(int loaderID, LoaderListener callback, Context context, String key, String value) {
        super(loaderID, context);
        mLoaderListener = callback;
        mKey = key;
        mValue = value;
    }

    public void clear() {
        mLoaderListener = null;
        super.clear();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        MiscUtils.checkStopWatch("onCreateLoader");
        // Only mKey is bound to the selection.
        String[] queryStrParams = new String[] { mKey };
        CursorLoader loader = new CursorLoader(mContext, EspressoProviderContract.Trends.CONTENT_URI,
                null, "trends_content_handler=?",
                queryStrParams, "trends_asset_ranking DESC");
        // Content changes are redelivered at most once every 1500 ms.
        loader.setUpdateThrottle(1500);
        return loader;
    }

    /**
     * Synchronized so that one delivery's clear and refill of mTrends does not interleave with
     * another on this object. It returns early after clear.
     */
    @Override
    public synchronized void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        MiscUtils.checkStopWatch("onLoadFinished (" + mKey +  ")");
        if (null !=  data) {
            data.getCount();
        }
        if (mTrends == null) {
            return;
        }

        // Cleared before refilling so that each delivery replaces the previous rows.
        mTrends.data().clear();

        commonOnLoadFinished(loader, data);
        MiscUtils.checkStopWatch("onLoadFinished : done (" + mKey + ")");
        mTrends.data().size();

        if (mLoaderListener != null) {
            // The listener gets the shared mTrends instance, so its contents change on the next
            // delivery.
            mLoaderListener.onLoadFinished(mLoaderID, mTrends, mKey, mValue);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    /**
     * Key and value are replaced before restarting because the new loader's query reads mKey.
     * Calling init instead would keep the old loader and its results.
     */
    public void restart(LoaderManager loaderManager, String key, String value) {
        mKey = key;
        mValue = value;
        super.restart(loaderManager);
    }
}
