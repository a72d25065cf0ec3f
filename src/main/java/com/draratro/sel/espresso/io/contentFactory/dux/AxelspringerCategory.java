/*
 * Supplies the "axelspringer" feed category. A download first updates the partner configuration,
 * then fetches one page of playlists through this instance's PlaylistClient. It turns those
 * playlists into Message objects with AxelspringerFeedParser, then into trend items through
 * MessageTools.Conv2TempTrend. A failed request, an empty response or an empty parse result ends
 * in an empty list rather than null.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import com.draratro.sel.espresso.io.service.MessageTools;
import com.draratro.sel.espresso.common.FeatureConfiguration;
import com.draratro.sel.espresso.io.Processor;
import android.content.Context;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.LimitType;
import com.draratro.csx.meta.entity.common.Playlist;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.sel.espresso.common.FeatureConfiguration.Service.Provider;
import com.draratro.sel.espresso.io.Processor.tempTrendsItem;
import com.draratro.sel.espresso.io.contentFactory.Content;
import com.draratro.sel.espresso.io.contentFactory.SubContent;
import com.draratro.sel.espresso.io.service.Message;
import com.draratro.sel.espresso.io.service.MessageTools.Conv2TempTrend;
import com.draratro.sel.espresso.io.service.axelspringer.AxelspringerDuxConfiguration;
import com.draratro.sel.espresso.io.service.axelspringer.AxelspringerFeedParser;
import com.draratro.tvsideview.common.webapi.meta.client.PlaylistClient;
import com.draratro.tvsideview.common.webapi.meta.MetaApiException;
import com.draratro.tvsideview.common.util.DevLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Partner playlist category object
 */
public class AxelspringerCategory extends SubContent {

    private static final String TAG = AxelspringerCategory.class.getSimpleName();
    PlaylistClient mClient;

    /**
     * Each category creates its own PlaylistClient here, and every later download on this instance
     * reuses it.
     */
    public AxelspringerCategory(final Content content) {
        super(content);
        mClient = new PlaylistClient();
    }

    @Override
    public String getCategoryId() {
        return "axelspringer";
    }

    @Override
    public FeatureConfiguration.Service.Provider getFeatureConfigID() {
        return FeatureConfiguration.Service.Provider.AXELSPRINGER;
    }

    @Override
    public List<Processor.tempTrendsItem> downloadData(final Context context, final int startNum, final int maxItem) {
        return getAxelspringerContent(context, startNum, maxItem);
    }

    @Override
    public boolean isEpgRelated() {
        return false;
    }

    private List<Processor.tempTrendsItem> getAxelspringerContent(final Context context, final int startNum, final int maxItem) {

        DevLog.d(TAG, "getAxelspringerContent()");

        AxelspringerDuxConfiguration config = AxelspringerDuxConfiguration.getInstance();
        // This runs before the playlist request, so any update it performs is finished before the
        // fetch starts.
        config.totallySynchronousUpdate(context, false);

        ResultArray<Playlist<Work>> resultArray = null;
        List<Processor.tempTrendsItem> list = new ArrayList<>();

        try {
            // The request always starts at offset 0 with the FIFTY limit, whatever startNum is;
            // maxItem only reaches the converter further down.
            resultArray = mClient.getPlaylists(0, LimitType.FIFTY);
        } catch (MetaApiException e) {
            DevLog.stackTrace(e);
        }

        if (resultArray == null || resultArray.size() <= 0) {
            return list;
        }

        List<Message> messageList = AxelspringerFeedParser.parse(resultArray);

        // A null or empty parse result skips conversion, so the empty list is returned.
        if (messageList != null && messageList.size() > 0) {
            MessageTools.Conv2TempTrend conv2TempTrend = new MessageTools.Conv2TempTrend(
                    getContentHandlerId(),
                    "axelspringer",
                    "axelspringer"
            );
            // The converter receives maxItem before add runs, and add appends the converted
            // messages into list.
            conv2TempTrend.limit(maxItem);
            conv2TempTrend.add(messageList, list, null);
        }

        DevLog.i(TAG, "partner feed done size  " + list.size());

        return list;
    }

}
