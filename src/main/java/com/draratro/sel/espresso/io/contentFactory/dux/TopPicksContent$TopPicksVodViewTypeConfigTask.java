/*
 * Refreshes the VOD view-type configuration from a worker thread by building a VodViewTypeConfig
 * and calling update. It returns an empty result holder and sets no flag, so its outcome never
 * triggers a second download in getData.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;

import com.draratro.tvsideview.common.config.VodViewTypeConfig;

import java.util.concurrent.Callable;

class TopPicksContent$TopPicksVodViewTypeConfigTask implements Callable<TopPicksEpgUtils.ResultHolder> {

    final TopPicksContent mContent;
    private final Context mContext;

    public TopPicksContent$TopPicksVodViewTypeConfigTask(TopPicksContent content, Context context) {

        mContent = content;
        mContext = context;
    }

    @Override
    public TopPicksEpgUtils.ResultHolder call() {

        VodViewTypeConfig topss = new VodViewTypeConfig(mContext);
        topss.update();
        return new TopPicksEpgUtils.ResultHolder();
    }
}
