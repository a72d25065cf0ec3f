/*
 * Produces the channel hash id. It prefers the value saved in EpgPrefs; otherwise it derives the
 * id through EpgNetworkManager from the favorite channels cached in the database and saves any
 * non-empty result. fetchChannelHash runs that lookup on one background thread and passes the
 * outcome to a callback as a list.
 */
package app.channel.impl;

import android.content.Context;
import android.text.TextUtils;

import app.support.EpgPrefs;

import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.EpgNetworkManager;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelHashLoader {
    public static interface ChannelHashCallback{
        void onChannelHashes(List<String> hashes);
    };

    /**
     * A single thread, so queued fetches run one at a time in the order they were submitted.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static String loadChannelHash(final Context context){
        String channelHash = EpgPrefs.getChannelsHashId(context);
        if(channelHash != null){
            return channelHash;
        }


        // Reached only when no hash is saved; with no cached channels there is nothing to hash, so
        // the method returns null.
        EpgChannelList oldList = new EpgChannelCache(context).getEpgChannelListFromDb();
        if(oldList == null || oldList.size() == 0 ){
            return null;
        }

        String oldHashId = EpgPrefs.getChannelsHashId(context);
        EpgResponse epgResponse = new EpgResponse();
        EpgChannelList favoriteEpgChannelList = oldList.getFavoriteEpgChannelList();
        channelHash = EpgNetworkManager.getInstance().getChannelHash(favoriteEpgChannelList, oldHashId, epgResponse);
        // An empty or null hash is not saved, so the next call goes back to the database.
        if(!TextUtils.isEmpty(channelHash)){
            EpgPrefs.setChannelsHashId(context, channelHash);
        }
        return channelHash;
    }


    public static void fetchChannelHash(final Context context, final ChannelHashCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String channelHash = loadChannelHash(context);
                // The list holds one hash, or none when no hash could be produced; the callback
                // runs on the executor thread.
                List<String> hashes = new ArrayList<String>();
                if(!TextUtils.isEmpty(channelHash)){
                    hashes.add(channelHash);
                }
                callback.onChannelHashes(hashes);
            }
        });
    }
}
