/*
 * Supplies YouTube items for the parent content from one mClient fetch, converted into temporary
 * trend items; downloadData hands off to getYoutubeContent, which returns whatever that single
 * fetch yields.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.sel.espresso.io.service.WorkTools;
import com.draratro.tvsideview.common.g.c.a.b;
import com.draratro.tvsideview.common.g.c.i;
import com.draratro.tvsideview.common.util.DevLog;

import java.util.ArrayList;
import java.util.List;

public class YoutubeCategory extends SubContent {
    private static final String TAG = YoutubeCategory.class.getSimpleName();

    /**
     * Each instance holds its own client, created along with the category.
     */
    b mClient = new b();

    public YoutubeCategory(Content parent) {
        super(parent);
    }

    @Override
    public String getCategoryId() {
        return "youtube";
    }

    @Override
    public FeatureConfiguration.Service.Provider getFeatureConfigID() {
        return FeatureConfiguration.Service.Provider.YOUTUBE;
    }

    @Override
    public boolean isEpgRelated() {
        return false;
    }

    @Override
    public List<Processor.tempTrendsItem> downloadData(Context ctx, int timezone, int limit) {
        return getYoutubeContent(timezone, limit);
    }

    private List<Processor.tempTrendsItem> getYoutubeContent(int timezone, int limit){
        DevLog.d(TAG,"getYoutubeContent()");
        int compId;
        List<Processor.tempTrendsItem> listMovie;

        ResultArray<Work> rsArray = null;
        listMovie = new ArrayList();
        compId = 0;
        try{
            // An i failure is only logged; rsArray stays null and the conversion step below is
            // skipped.
            rsArray = mClient.d(compId, LimitType.FIFTY);
        }catch (i e){
            DevLog.stackTrace(e);
        }
        // A null result and an empty result both leave listMovie empty, so the method returns an
        // empty list, never null.
        if (rsArray != null && rsArray.size() > 0) {
            WorkTools.Conv2TempTrend cvt = new WorkTools.Conv2TempTrend(getContentHandlerId(), "youtube","youtube");
            cvt.limit(limit);
            // Unlike CrackleCategory, this passes a one-element label array holding an empty
            // string, and there is no second fetch.
            cvt.add(rsArray, listMovie, new String[]{""});

        }
        DevLog.i(TAG, "Youtube Movies done  " + listMovie.size());
        DevLog.w(TAG, "Youtube size "+listMovie.size());
        return listMovie;
    }
}
