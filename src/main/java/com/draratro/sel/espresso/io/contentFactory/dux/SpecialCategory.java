/*
 * Builds the item list for the special category. downloadData delegates to
 * getSpecialCategoryContent, which fetches Message results through
 * SpecialCategoryContentUtils.getContentsFast, logs them, and fills in each one's channel name and
 * signal from the EPG channel cache. It then converts them into tempTrendsItem entries and passes
 * them through TopPicksContentFilter. Finally it stores the earliest end time of what remains in
 * the "dux" shared preferences under SHARED_PREFERENCE_SPECIAL_CONTENTS_VALIDITY.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.io.service.MessageTools;
import com.draratro.tvsideview.common.util.DebugLog;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.ArrayList;
import java.util.List;

public class SpecialCategory extends SubContent {

    /* Logging tag */
    private static final String TAG = SpecialCategory.class.getSimpleName();

    /** Shared preference key to store the validity of the special contents */
    public static final String SHARED_PREFERENCE_SPECIAL_CONTENTS_VALIDITY = "special_contents_validity";

    private static final long DEFAULT_SPECIAL_CONTENTS_VALIDITY = -100;

    /**
     * Constructor
     * @param item the content instance
     */
    public SpecialCategory(Content item) {
        super(item);
    }

    /**
     * Get special category ID.
     * @return the {@link String} with the category ID.
     */
    @Override
    public String getCategoryId() {
        return "special";
    }

    @Override
    public FeatureConfiguration.Service.Provider getFeatureConfigID() {
        return FeatureConfiguration.Service.Provider.SPECIAL;
    }

    @Override
    public boolean isEpgRelated() {
        // Reports this category as tied to EPG data, matching the EPG channel lookup done in
        // setChannelInfo.
        return true;
    }

    /**
     * @see com.draratro.sel.espresso.io.contentFactory.SubContent#downloadData(android.content.Context, int, int)
     */
    @Override
    public List<Processor.tempTrendsItem> downloadData(Context ctx, int counter, int limit) {
        return getSpecialCategoryContent(ctx, counter, limit);
    }

    /**
     * counter and limit are accepted but not used here; the result size is bounded by the
     * utility's own cap.
     */
    protected List<Processor.tempTrendsItem> getSpecialCategoryContent(final Context ctx, int counter, int limit) {

        DebugLog.debug(TAG, "getSpecialCategoryContent()");

        final ArrayList<Processor.tempTrendsItem> contents = new ArrayList<Processor.tempTrendsItem>();

        List<Message> msgs = SpecialCategoryContentUtils.getContentsFast(ctx, null);

        // On a null or empty result, contents stays empty, yet the filter and validity steps below
        // still run on the empty list.
        if (msgs != null && msgs.size() > 0) {
            DebugLog.debug(TAG, "Results are obtained for SpecialCategory");
            printQueryResults(msgs);

            // set channel info inside Message object
            setChannelInfo(msgs, ctx);

            // Runs after setChannelInfo, so every Message already carries its channel name and
            // signal when converted; converted items are appended to contents.
            new MessageTools.Conv2TempTrend(getContentHandlerId(), "csx", "special").add(msgs, contents, null);
        }

        // apply the top picks filter
        TopPicksContentFilter filter = new TopPicksContentFilter();
        // The filter's return value is not used, so only the changes it makes to contents itself
        // take effect.
        filter.filter(contents);

        // Computed after filtering, so the stored validity reflects only items that are actually
        // returned.
        updateSpecialContentValidity(ctx, contents);

        return contents;
    }

    /**
     * For each message with a channel ID, scans the cached channel list for the first channel with
     * an equal ID. Messages with a null ID, or with no matching channel, are left unchanged. Cost
     * grows as messages times channels.
     */
    private void setChannelInfo(List<Message> msgs, Context ctx) {
        List<EpgChannel> epgChannelList = new EpgChannelCache(ctx).getEpgChannelList();

        for (Message msg : msgs) {
            String channelId = msg.getChannelId();
            if (channelId != null) {
                for (EpgChannel epgChannel : epgChannelList) {
                    if (channelId.equals(epgChannel.getChannelId())) {
                        msg.setChannelName(epgChannel.getDisplayName());
                        msg.setSignal(epgChannel.getSignal());
                        break;
                    }
                }
            }
        }
    }

    private void printQueryResults(List<Message> msgs) {
        for (Message msg : msgs) {
            DebugLog.info(TAG, getContentHandlerId() + " - " + msg.getGroup()
                    + "; " + msg.getProvider()
                    + "; " + msg.getId()
                    + "; " + msg.getTitle()
                    + "; " + msg.getThumbnail()
                    + "; " + msg.getChannelId());
        }
    }

    /**
     * Example: end times 300, 120, 200 → the first item sets 300, 120 is lower and replaces it,
     * 200 is not lower, so 120 is saved. An empty list leaves soonestEndTime null, nothing is
     * written, and any earlier stored value remains.
     */
    private void updateSpecialContentValidity(Context ctx, final List<Processor.tempTrendsItem> contents) {
        // save the soonest end time of the contents in shared preference
        if (contents != null) {
            // null means no item seen yet; the first item seeds the minimum.
            Long soonestEndTime = null;
            for (Processor.tempTrendsItem item : contents) {
                if (soonestEndTime == null) {
                    soonestEndTime = item.trends_endtime;
                }
                if (Long.valueOf(item.trends_endtime) < soonestEndTime) {
                    soonestEndTime = item.trends_endtime;
                }
            }
            if (soonestEndTime != null) {
                SharedPreferences.Editor editor = ctx.getApplicationContext()
                        .getSharedPreferences("dux", Context.MODE_PRIVATE).edit();
                editor.putLong(SHARED_PREFERENCE_SPECIAL_CONTENTS_VALIDITY, soonestEndTime);
                // apply commits the edit without waiting for the disk write.
                editor.apply();
            }
        }
    }

}
