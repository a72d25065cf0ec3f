/*
 * Downloads a channel list for one area and wraps it in an EpgChannelList, reporting failure
 * through the passed EpgResponse instead of throwing. The area comes from the constructor or, when
 * that is null, from the overridable getArea(Context) hook, and is cached on first use.
 * downloadChannelList checks the area, asks EpgNetworkManager for the channels, maps an empty
 * result to SuccessButNoContents, and only on a non-empty result calls the didDownloadChannelList
 * hook before returning the list.
 */
package com.draratro.txp.data.channel.loader;

import android.content.Context;

import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.EpgNetworkManager;

import java.util.List;

/**
 * Area Channel Loader to download channel list should implement this class,
 * when channel list is depending on the area.
 */
public class AreaChannelLoader implements ILoadChannelTask {
    private final Context mContext;
    private String mArea;
    /**
     * Subclass hook used when no area id was given to the constructor; this base version yields
     * null, which makes downloadChannelList fail with InvalidParameter.
     */
    public String getArea(Context context) {
        return null;
    }
    public final String getArea() {
        // A null result from the hook is not cached, so the hook runs again on each call until it
        // returns a non-null area.
        if (mArea == null) {
            mArea = getArea(mContext);
        }
        return mArea;
    }

    public AreaChannelLoader(Context context, String areaId) {
        mContext = context;
        mArea = areaId;
    }
    /**
     * Empty hook; downloadChannelList calls it only after a non-empty download, with the same list
     * it then returns.
     */
    public void didDownloadChannelList(Context context, EpgChannelList channelList) {
    }

    @Override
    public final EpgChannelList downloadChannelList(EpgResponse response) {
        String areaId = getArea();
        // Returning here skips the network call entirely; the caller sees null and an
        // InvalidParameter code.
        if (areaId == null) {
            EpgResponse.setSafeResponseCode(response, EpgResponse.EpgResponseCode.InvalidParameter);
            return null;
        }
        List<EpgChannel> responseChannelList = EpgNetworkManager.getInstance()
                .getChannelListForJpArib(mContext, areaId,
                  response);
        // The network call is relied on to set the response code, so response must be non-null;
        // any non-Success code is left as the network layer set it.
        if (response.getResponseCode() != EpgResponse.EpgResponseCode.Success) {
            return null;
        }
        // A successful but empty or null list is reported as SuccessButNoContents, so callers can
        // tell "nothing found" apart from a failed request.
        if (responseChannelList == null || responseChannelList.size() == 0) {
            EpgResponse.setSafeResponseCode(response, EpgResponse.EpgResponseCode
                    .SuccessButNoContents);
            return null;
        }
        EpgChannelList channelList = new EpgChannelList(responseChannelList);
        didDownloadChannelList(mContext, channelList);

        return channelList;
    }


}
