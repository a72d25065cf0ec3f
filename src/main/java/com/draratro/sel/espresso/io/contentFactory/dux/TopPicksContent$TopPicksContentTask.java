/*
 * Downloads the items of one configured service's category on a worker thread. The constructor
 * resolves the SubContent through TopPicksContent.getCategory, so initCategories must already have
 * built categories for the same services. call asks that category for page zero, with a page size
 * that depends on whether the EPG is available. It returns the category's result holder unchanged,
 * for getTopPicksContent to collect.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import com.draratro.sel.espresso.common.FeatureConfiguration;
import android.content.Context;

import com.draratro.sel.espresso.common.FeatureConfiguration.Service;
import com.draratro.sel.espresso.common.FeatureConfiguration.Service.Provider;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.common.epg.EpgSettings;
import com.draratro.tvsideview.common.util.DevLog;

import java.util.concurrent.Callable;

public class TopPicksContent$TopPicksContentTask implements Callable<TopPicksEpgUtils.ResultHolder> {

    final TopPicksContent mContent;
    private final Context mContext;
    private final FeatureConfiguration.Service mService;
    private final SubContent mCategory;
    public TopPicksContent$TopPicksContentTask(TopPicksContent content, Context context, FeatureConfiguration.Service service) {
        mContent = content;
        mContext = context;
        mService = service;
        // Resolved once here, on the thread that builds the task, and not inside call.
        mCategory = content.getCategory(service);
    }
    public Context getContext() {
        return mContext;
    }
    public FeatureConfiguration.Service getService() {
        return mService;
    }
    public SubContent getSubContent() {
        return mCategory;
    }
    @Override
    public TopPicksEpgUtils.ResultHolder call() {
        DevLog.d(TopPicksContent.TAG, "call");
        DevLog.d(TopPicksContent.TAG, "mService" + mService + (mService.provider().isDynamicVod() ? ":" + mService.getCsxVodService().id : ""));
        // Every category asks for 50 items, except MOST_VIEWED when the EPG is available, which
        // asks for 300; MOST_VIEWED without an EPG still asks for 50.
        int defaultSize = 50;
        if (EpgSettings.isEpgAvailable(mContext)) {
            if(mCategory.getFeatureConfigID() == FeatureConfiguration.Service.Provider.MOST_VIEWED) {// default for MOST_VIEWED
                defaultSize = 300;
            }
        }
        TopPicksEpgUtils.ResultHolder results = mCategory.getData(mContext, 0/*defaultPage*/,defaultSize);
        MiscUtils.checkStopWatch("TopPicksContentTask " + mService.provider().toString() + (mService.provider().isDynamicVod() ? ":" + mService.getCsxVodService().id : ""));
        return results;
    }
}
