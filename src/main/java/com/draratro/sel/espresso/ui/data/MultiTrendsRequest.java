/*
 * Loads trends whose content handler matches any key in a list, highest ranking first. It hands
 * the rebuilt Trends to an IMultiLoaderListener together with the keys used. The key list is read
 * when the loader is created, so restarting with a new list replaces the query. The same Trends
 * object is refilled on each delivery.
 */
package com.draratro.sel.espresso.ui.data;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import com.draratro.sel.espresso.util.MiscUtils;

import java.util.List;

public class MultiTrendsRequest extends BaseTrendsRequest {
    private static final String TAG = MultiTrendsRequest.class.getSimpleName();
    private IMultiLoaderListener mMultiLoaderListener;
    @NonNull
    private List<String> mOrSearchKeyList;

    public MultiTrendsRequest(int loaderID, IMultiLoaderListener callback, Context context, @NonNull List<String> orSearchKeyList) {
        super(loaderID, context);
        mMultiLoaderListener = callback;
        mOrSearchKeyList = orSearchKeyList;
    }

    public void clear() {
        mMultiLoaderListener = null;
        super.clear();
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        MiscUtils.checkStopWatch("onCreateLoader");

        StringBuffer sb = new StringBuffer();
        // An empty list adds no condition and passes an empty argument array.
        String[] queryStrParams = mOrSearchKeyList.toArray(new String[mOrSearchKeyList.size()]);

        // One "content handler = ?" condition per search key, joined with OR
        if (mOrSearchKeyList.size() > 0) {
            // For keys [a, b, c] this loop appends two "=? OR " terms and the line after adds the
            // last, so three placeholders match the three arguments in order.
            for (int i = 0; i < queryStrParams.length - 1; i++) {
                sb.append("trends_content_handler=? OR ");
            }
            sb.append("trends_content_handler=?");
        }

        CursorLoader loader = new CursorLoader(mContext, EspressoProviderContract.Trends.CONTENT_URI,
                null, sb.toString(),
                queryStrParams, "trends_asset_ranking DESC");
        // Later content changes are redelivered at most once every 1500 ms.
        loader.setUpdateThrottle(1500);
        return loader;
    }

    /**
     * Synchronized so that one delivery's clear and refill of mTrends finishes before another
     * starts on this object.
     */
    @Override
    public synchronized void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        MiscUtils.checkStopWatch("onLoadFinished");
        if (null !=  data) {
            data.getCount();
        }
        if (mTrends == null) {
            return;
        }

        // Clearing first makes each delivery replace the previous result instead of adding to it.
        mTrends.data().clear();

        commonOnLoadFinished(loader, data);
        MiscUtils.checkStopWatch("onLoadFinished : done");
        mTrends.data().size();

        if (mMultiLoaderListener != null) {
            // Passes the live mTrends, which the next delivery clears and refills.
            mMultiLoaderListener.onLoadFinished(mLoaderID, mTrends, mOrSearchKeyList);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    /**
     * The list is stored before restarting because the restart calls onCreateLoader, which builds
     * the query from it.
     */
    public void restart(LoaderManager loaderManager, @NonNull List<String> orSearchKeyList) {
        mOrSearchKeyList = orSearchKeyList;
        super.restart(loaderManager);
    }
}
