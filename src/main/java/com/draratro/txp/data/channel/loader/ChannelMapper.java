/*
 * Builds a new channel list by asking EpgNetworkManager to download channels for an existing
 * EpgChannelList and an area, all fixed at construction. The result follows the same rules as the
 * other loaders: null with a non-Success code on failure, null with SuccessButNoContents on an
 * empty download, otherwise a new EpgChannelList of the downloaded channels.
 */
package com.draratro.txp.data.channel.loader;

import android.content.Context;

import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.EpgNetworkManager;

import java.util.List;

/**
 * Downloads the channels of the given channel list for its area by channel mapping.
 */
public class ChannelMapper implements ILoadChannelTask {
    private final Context mContext;
    private final EpgChannelList mChannelList;
    private final String mArea;

    /**
     * Empty hook called only after a non-empty download.
     */
    public void didDownloadChannelList(Context context, EpgChannelList channelList) {
    }

    public ChannelMapper(Context context, EpgChannelList channelList, String area) {
        mContext = context;
        mChannelList = channelList;
        mArea = area;
    }

    @Override
    public EpgChannelList downloadChannelList(EpgResponse response) {
        // Unlike the loaders, no null check is made on mArea or mChannelList here; they are passed
        // straight to the network call.
        List<EpgChannel> responseChannelList = EpgNetworkManager.getInstance()
                .downloadChannelsByChannelUrl(mContext, mChannelList, mArea, response);
        if (response.getResponseCode() != EpgResponse.EpgResponseCode.Success) {
            return null;
        }
        if (responseChannelList == null || responseChannelList.size() == 0) {
            EpgResponse.setSafeResponseCode(response, EpgResponse.EpgResponseCode
                    .SuccessButNoContents);
            return null;
        }
        // The hook receives the input list mChannelList, not the newly downloaded channels, and
        // runs before the returned list is built.
        didDownloadChannelList(mContext, mChannelList);
        return new EpgChannelList(responseChannelList);
    }
}
