/*
 * Detects whether the VOD service list changed by encoding it to JSON before and after fetching it
 * again. A change sets mTopPicksVodServiceListConfUpdated on the shared TopPicksContent. Like the
 * country configuration task, it returns a new empty result holder. getData reads the flag only
 * once every submitted task has been collected.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.csx.metafrontclient.util.JSON;
import com.draratro.sel.espresso.io.service.csx.TopPicksVodServiceList;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.txp.csx.dradatec.Response;

import java.util.concurrent.Callable;

class TopPicksContent$TopPicksVodServiceConfigTask implements Callable<TopPicksEpgUtils.ResultHolder> {

    final TopPicksContent mContent;
    private final Context mContext;

    public TopPicksContent$TopPicksVodServiceConfigTask(TopPicksContent content, Context context) {

        mContent = content;
        mContext = context;
    }

    @Override
    public TopPicksEpgUtils.ResultHolder call() {
        String origServiceList = null;
        //Existing
        ResultArray<Service> originalServiceList = TopPicksVodServiceList.getInstance().getServiceList();
        if (null != originalServiceList) {
            origServiceList = JSON.encode(originalServiceList);
        }


        //NEW
        Response resp = new Response();
        // Unlike the lookup above, this call passes a response object and true.
        ResultArray<Service> updatedServiceList = TopPicksVodServiceList.getInstance().getServiceList(resp, true);

        // No list before the fetch counts as a change even when the fetch also returns null; with
        // a list before, a null list after leaves the flag unchanged.
        if (null == origServiceList) {
            mContent.mTopPicksVodServiceListConfUpdated = true;
        } else {
            String newServiceList = null;
            if (null != updatedServiceList) {
                //NEW
                newServiceList = JSON.encode(updatedServiceList);
            }

            if (null != newServiceList) {
                if (!origServiceList.equals(newServiceList)) {
                    mContent.mTopPicksVodServiceListConfUpdated = true;
                }
            }
        }

        if (mContent.mTopPicksVodServiceListConfUpdated) {
            MiscUtils.checkStopWatch("topPicks Vod Service List has changed.");
        } else {
            MiscUtils.checkStopWatch("topPicks Vod Service List has not changed.");
        }
        return new TopPicksEpgUtils.ResultHolder();
    }
}
