/*
 * Presents one service as a sub-content. The category id is the service id, and downloadData
 * fetches that service's season tab content. After the parent's publish handling finishes, the
 * reminder flags are updated and a broadcast is sent.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;

import com.draratro.csx.meta.entity.service.response.Service;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.SubContent;

import java.util.List;

public class RecordingReminderCategory extends SubContent {
    private static final String TAG = "RecordingReminderCategory";
    /**
     * May be null; downloadData then returns null instead of a list.
     */
    private final Service mService;

    public RecordingReminderCategory(Content parentContent,
            Service service) {
        super(parentContent);
        mService = service;
    }

    @Override
    public List<Processor.tempTrendsItem> downloadData(Context context, int minIdx, int maxIdx) {
        List<Processor.tempTrendsItem> tempTrendsItems = null;
        if (mService != null) {
            tempTrendsItems = TopPicksEpgUtils.instance().getSeasonTabContent(context, mService.id, getContentHandlerId());
        }
        return tempTrendsItems;
    }

    @Override
    public String getCategoryId() {
        return mService.id;
    }

    @Override
    public FeatureConfiguration.Service.Provider getFeatureConfigID() {
        return FeatureConfiguration.Service.Provider.RECORDING_REMINDER;
    }

    @Override
    public boolean isEpgRelated() {
        return true;
    }

    @Override
    public void onPublishTrendsTableFinished(Context context) {
        super.onPublishTrendsTableFinished(context);
        // Runs only after the parent's own handling has finished.
        TopPicksEpgUtils.updateReminderFlagsAndSendBroadcast(context, false);
    }
}
