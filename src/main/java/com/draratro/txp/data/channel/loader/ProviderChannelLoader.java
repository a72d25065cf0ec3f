/*
 * Downloads the channel list for one service provider id, picking one of three EpgNetworkManager
 * requests from that id. The id comes from the constructor or, if null there, from the overridable
 * getServiceProvider(Context) hook, cached once non-null. Two fixed ids select the ARIB request
 * with a "cs" or "bs" type argument; every other id uses the generic provider request. Results are
 * handled as in the other loaders: InvalidParameter when no id is available, null when the
 * response code is not Success, SuccessButNoContents on an empty list, and otherwise the
 * didDownloadChannelList hook followed by returning the new list.
 */
package com.draratro.txp.data.channel.loader;

import android.content.Context;

import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.EpgNetworkManager;

import java.util.List;

/**
 * Provider Channel Loader to download channel list should implement this class,
 * when channel list is depending on the ServiceProvider.
 */
public class ProviderChannelLoader implements ILoadChannelTask {
    private final Context mContext;
    private String mServiceProvider;
    /**
     * Leaves the provider null, so the id must come from the getServiceProvider(Context) hook at
     * download time.
     */
    public ProviderChannelLoader(Context context) {
        this(context, null);
    }

    /**
     * Subclass hook; this base version returns null, which makes downloadChannelList fail with
     * InvalidParameter.
     */
    public String getServiceProvider(Context context) {
        return null;
    }

    public ProviderChannelLoader(Context context, String serviceProvider)
    {
        mContext = context;
        mServiceProvider = serviceProvider;
    }

    public final String getServiceProvider() {
        // A null hook result is not stored, so the hook is retried on later calls.
        if (mServiceProvider == null) {
            mServiceProvider = getServiceProvider(mContext);
        }
        return mServiceProvider;
    }

    public void didDownloadChannelList(Context context, EpgChannelList channelList) {
    }

    @Override
    public final EpgChannelList downloadChannelList(EpgResponse response) {
        String serviceProviderId = getServiceProvider();
        if (serviceProviderId == null) {
            EpgResponse.setSafeResponseCode(response, EpgResponse.EpgResponseCode.InvalidParameter);
            return null;
        }
        // Only these two exact ids take the ARIB paths below; comparison is case-sensitive through
        // String.equals.
        String CSSpId = "a97e366b-b1ad-30d2-9eb2-76cb028ae122";
        String BSSpId = "d0484ea1-16a4-3497-9bec-761b01f2ce4f";
        List<EpgChannel> responseChannelList;
        if (serviceProviderId.equals(CSSpId)) {
            responseChannelList = EpgNetworkManager.getInstance()
                    .getChannelListAribByServiceProvider(
                            "cs",
                            serviceProviderId,
                            response);
        } else if (serviceProviderId.equals(BSSpId)) {
            responseChannelList = EpgNetworkManager.getInstance()
                    .getChannelListAribByServiceProvider(
                            "bs",
                            serviceProviderId,
                            response);
        } else {
            // Any id other than the two above goes here.
            responseChannelList = EpgNetworkManager.getInstance().getChannelListByServiceProvider
                    (serviceProviderId, response);
        }
        // The chosen network call is expected to set response; a non-Success code is returned to
        // the caller as set.
        if (response.getResponseCode() != EpgResponse.EpgResponseCode.Success) {
            return null;
        }
        if (responseChannelList == null || responseChannelList.size() == 0) {
            EpgResponse.setSafeResponseCode(response, EpgResponse.EpgResponseCode
                    .SuccessButNoContents);
            return null;
        }
        EpgChannelList channelList = new EpgChannelList(responseChannelList);
        // Hook runs only for a non-empty download and gets the same list object that is returned.
        didDownloadChannelList(mContext, channelList);
        return channelList;
    }
}
