/*
 * Supplies a new channel list id when the client library asks to replace an old one. It accepts a
 * single old id and checks it against the hash id stored in EpgPrefs. When they match, it
 * registers the favourite channels read from the local EPG cache and saves the returned id back to
 * EpgPrefs, so the next request must present that new id. Repository failures are rethrown as
 * DradaTecHttpClientInternalException, whose HttpResponse later sets the error code.
 */
package com.draratro.tvsideview.common.csx.dradatec2;

import android.content.Context;

import com.draratro.csx.meta.Identifier;
import com.draratro.csx.metafrontclient.ChannelListIdUpdater;
import com.draratro.csx.metafrontclient.DradaTecClientException;
import com.draratro.txp.csx.CsxConfig;
import com.draratro.txp.csx.dradatec.Response.ResultCode;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.txp.http.HttpResponse;

import app.dradatec.channel.ChannelRepository;
import app.support.EpgPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChannelListUpdater implements ChannelListIdUpdater {

    @Override
    public String getChannelListId(List<String> oldChannelIds) {
        Objects.toString(oldChannelIds);
        // Exactly one old id is accepted; a null, empty or multi-element list throws before the
        // cache or preferences are read.
        if (oldChannelIds == null || oldChannelIds.size() != 1) {
            throw new IllegalArgumentException("unexpected case in TVS");
        }

        Context context = CsxConfig.getAppContext();
        EpgChannelCache cache = new EpgChannelCache(context.getApplicationContext());
        EpgChannelList epgChannelList = cache.getFavoriteEpgChannelListFromDb();
        String channelsHashId = EpgPrefs.getChannelsHashId(context);
        // A mismatch means the caller holds an id other than the one last stored, so nothing is
        // registered.
        if (channelsHashId.equals(oldChannelIds.get(0))) {
            return registerChannelIds(context, epgChannelList);
        } else {
            throw new DradaTecClientException("requested channelListId is invalid");
        }
    }

    /**
     * Collects each channel's id in list order and registers them through ChannelRepository. The
     * returned id overwrites the stored hash id only after createChannelList succeeds.
     */
    public final String registerChannelIds(Context context, EpgChannelList epgChannelList) {
        List<String> oldChannelIds = new ArrayList<String>();
        for (EpgChannel epgChannel : epgChannelList) {
            oldChannelIds.add(epgChannel.getChannelId());
        }
        Identifier channelListIdColl;
        ChannelRepository repository = new ChannelRepository();
        try {
            channelListIdColl = repository.createChannelList(oldChannelIds);
            EpgPrefs.setChannelsHashId(context, channelListIdColl.id);
        } catch (DradaTecException e) {
            // Network failures stay NetworkError and every other code becomes
            // ApplicationException, so DradaTecException later derives a matching ResultCode.
            if (e.getErrorCode() == ResultCode.NetworkError) {
                throw new DradaTecHttpClientInternalException(e, HttpResponse.NetworkError);
            } else {
                throw new DradaTecHttpClientInternalException(e, HttpResponse.ApplicationException);
            }
        }
        return channelListIdColl.id;
    }

    public static final String TAG = "a";
}
