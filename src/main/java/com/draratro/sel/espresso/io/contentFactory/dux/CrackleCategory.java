/*
 * Supplies Crackle items for the parent content by fetching two result sets through mClient,
 * movies first and then television. Each set is converted into temporary trend items that go into
 * one shared list. downloadData hands off to getCrackleContent, which keeps going when one fetch
 * fails, so the other set can still be returned.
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

public class CrackleCategory extends SubContent {
    private static final String TAG = CrackleCategory.class.getSimpleName();

    /**
     * Each instance holds its own client, created along with the category and reused for both
     * fetches.
     */
    b mClient = new b();

    public CrackleCategory(Content parent) {
        super(parent);
    }

    @Override
    public String getCategoryId() {
        return "crackle";
    }

    @Override
    public FeatureConfiguration.Service.Provider getFeatureConfigID() {
        return FeatureConfiguration.Service.Provider.CRACKLE;
    }

    @Override
    public boolean isEpgRelated() {
        return false;
    }

    @Override
    public List<Processor.tempTrendsItem> downloadData(Context ctx, int timezone, int limit) {
        return getCrackleContent(timezone, limit);
    }

    private List<Processor.tempTrendsItem> getCrackleContent(int timezone, int limit){
        DevLog.d(TAG,"getCrackleContent()");
        int compId;
        List<Processor.tempTrendsItem> listMovie;

        ResultArray<Work> rsArray = null;
        listMovie = new ArrayList();
        compId = 0;
        try{
            // On an i failure the trace is logged and rsArray stays null, so the movie step is
            // skipped instead of ending the method.
            rsArray = mClient.c(compId, LimitType.FIFTY);
        }catch (i e){
            DevLog.stackTrace(e);
        }
        // A null or empty result adds nothing, and listMovie is left as it was.
        if (rsArray != null && rsArray.size() > 0) {
            WorkTools.Conv2TempTrend cvt = new WorkTools.Conv2TempTrend(getContentHandlerId(), "crackle","crackle");
            cvt.limit(limit);
            cvt.add(rsArray, listMovie, new String[]{"movies"});

        }
        DevLog.i(TAG, "Crackle Movies done  " + listMovie.size());
        ResultArray rsArray1 = null;
        try{
            // The television fetch runs even when the movie fetch failed, with the same compId and
            // LimitType.FIFTY.
            rsArray1 = mClient.b(compId, LimitType.FIFTY);
        }catch (i e){
            DevLog.stackTrace(e);
        }
        if (rsArray1 != null && rsArray1.size() > 0) {
            DevLog.d(TAG,"getCrackleContent() size "+rsArray1.size());
            WorkTools.Conv2TempTrend cvt = new WorkTools.Conv2TempTrend(getContentHandlerId(), "crackle","crackle");
            cvt.limit(limit);
            // These items are appended after any movie items, so movies come first in the list;
            // each block gets its own converter with the same limit.
            cvt.add(rsArray1, listMovie, new String[]{"television"});

        }
        // The result is never null: if both fetches fail or come back empty, the caller gets an
        // empty list.
        return listMovie;
    }
}
