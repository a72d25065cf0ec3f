/*
 * Refreshes the stored EPG channel list off the main thread: doInBackground runs
 * refreshChannelList, which calls refreshChannels with a result callback that resets the top-picks
 * tabs on success. refreshChannels does a full refresh when the source's country prefix equals the
 * preferred country, downloading that country's channel list and merging it with the channels read
 * from the database. Otherwise it delegates to refreshBs4kChannels, which merges only the BS4K
 * subset back into the full stored list. Both paths hand the result to
 * ChannelManager.storeChannelsAsync. mergeChannelLists modifies its first argument and decides
 * favorites, capping automatic favorites at DeviceMemConfig.getMediumLimit().
 */
package com.draratro.tvsideview.functions.backgroundtasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.channel.impl.ChannelManager;
import app.channel.loader.ChannelLoaderFactory;
import app.epg.EpgPreferences;
import app.support.EpgPrefs;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.util.DeviceMemConfig;
import com.draratro.tvsideview.util.ActivityPresenterUtil;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.GnCountryInfo;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.lang.ref.WeakReference;

public class ChannelListUpdateTask extends AsyncTask<Void, Void, Void> {

    public static final String TAG = "c";

    /**
     * Held weakly so a pending task does not keep the context alive; doInBackground skips the
     * refresh if the context has been collected.
     */
    public final WeakReference<Context> contextRef;

    public final OnTaskFinishedListener listener;

    public interface OnTaskFinishedListener {
        void onFinished();
    }

    public ChannelListUpdateTask(Context applicationContext, OnTaskFinishedListener listener) {
        contextRef = new WeakReference<>(applicationContext);
        this.listener = listener;
    }

    @Override
    public Void doInBackground(Void... voids) {
        Context applicationContext = contextRef.get();
        if (applicationContext != null) {
            refreshChannelList(applicationContext);
        }
        return null;
    }

    /**
     * Runs on the main thread after doInBackground returns. The listener therefore fires even when
     * the refresh was skipped or returned early, and separately from the result callback given to
     * storeChannelsAsync.
     */
    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            notifyListener(listener);
        }
    }

    public final void notifyListener(OnTaskFinishedListener listener) {
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Counts channels whose favorite flag is set; an empty list yields 0.
     */
    public static int countFavorites(EpgChannelList channels) {
        int favoritesCount = 0;
        for (EpgChannel channel : channels) {
            if (channel.getFavorite()) {
                ++favoritesCount;
            }
        }
        return favoritesCount;
    }

    /**
     * Builds a list from the first argument's channels, carrying over the favorite flag and any
     * non-empty channel number from matching entries of the second argument. The first argument is
     * modified: matched channels are removed from it, and the rest have their favorite flag
     * rewritten before being appended. Callers in this class pass the downloaded list first and
     * the stored list second.
     */
    public static EpgChannelList mergeChannelLists(EpgChannelList localChannelList, EpgChannelList newChannelList) {
        EpgChannelList mergedChannelList = new EpgChannelList();
        for (EpgChannel newChannel : newChannelList) {
            // Entries without a channel ID cannot be matched and are left out of the result.
            if(newChannel == null || newChannel.getChannelId() == null){
                continue;
            }
            // The first argument is searched by ID, signal or display name, as
            // getEpgChannelWithIdOrNameMatching decides.
            EpgChannel localChannel = findMatchingChannel(newChannel, localChannelList);
            if (localChannel != null) {
                // Cloning keeps every other field from the first argument's channel. The favorite
                // flag always comes from the second argument, and the channel number only when the
                // second argument's is non-empty.
                EpgChannel mergedChannel = localChannel.clone();
                mergedChannel.setFavorite(newChannel.getFavorite());
                if (!TextUtils.isEmpty(newChannel.getChannelNum())) {
                    mergedChannel.setChannelNum(newChannel.getChannelNum());
                }
                mergedChannelList.add(mergedChannel);
                // Removing the match means each base channel is merged at most once; a later
                // duplicate in the second list can only match a different base channel, or none.
                localChannelList.remove(localChannel);
            } else {
                // An unmatched channel from the second list survives only if it was added
                // manually; all others are dropped.
                if (newChannel.isManualAdd()) {
                    mergedChannelList.add(newChannel.clone());
                    continue;
                }
            }
        }
        // Leftover base channels become favorites only while the running count stays below the
        // medium limit, and only if they are terrestrial. For example, with a limit of 5 and 3
        // merged favorites, the first two terrestrial leftovers are marked favorite. Every later
        // leftover, and every BS, CS or BS4K one, is cleared.
        int favoritesCount = countFavorites(mergedChannelList);
        for (EpgChannel channel : localChannelList) {
            if (favoritesCount < DeviceMemConfig.getMediumLimit() && isTerrestrialType(channel.getBroadcastingType())) {
                channel.setFavorite(true);
                ++favoritesCount;
            } else {
                channel.setFavorite(false);
            }
        }
        // Unmatched base channels follow all merged ones, in their remaining order.
        mergedChannelList.addAll(localChannelList);
        return mergedChannelList;
    }

    public static EpgChannel findMatchingChannel(EpgChannel ref, EpgChannelList candidates) {
        return candidates.getEpgChannelWithIdOrNameMatching(ref.getChannelId(), ref.getSignal(), ref.getDisplayName());
    }

    /**
     * Null and the types BS, CS and BS4K give false; any other string, including an empty one,
     * gives true.
     */
    public static boolean isTerrestrialType(String broadcastType) {
        boolean isTerrestrial = true;
        if (broadcastType == null) {
            isTerrestrial = false;
        } else {
            switch (broadcastType) {
                case "BS":
                case "CS":
                case "BS4K":
                    isTerrestrial = false;
                    break;
            }
        }
        return isTerrestrial;
    }

    /**
     * Each early return skips storing entirely, so the callback is not invoked. This happens with
     * no context, no source, no preferred country, no country info, or an empty download.
     */
    public static void refreshChannels(Context applicationContext, ChannelManager.ChannelResultCallback callback) {
        if (applicationContext == null) {
            return;
        }
        //Full refresh only if there is a source and its country matches the one from EpgPreferences, otherwise only BS4K channels are refreshed
        String source = EpgPrefs.getSource(applicationContext);
        if (TextUtils.isEmpty(source)) {
            return;
        }
        String epgPreferencesCountry = EpgPreferences.getCountry();
        // The first two characters of the source are taken as its country code; a mismatch with
        // the preferred country limits the refresh to BS4K channels.
        String epgPrefsCountry = source.substring(0, 2);
        if (TextUtils.isEmpty(epgPreferencesCountry)) {
            return;
        }
        if (!epgPreferencesCountry.equals(epgPrefsCountry)) {
            refreshBs4kChannels(applicationContext, callback);
            return;
        }
        //Reads the stored channel list
        EpgChannelCache channelCache = new EpgChannelCache(applicationContext);
        EpgChannelList localChannelList = channelCache.getEpgChannelListFromDb();
        GnCountryInfo countryInfo = EpgPreferences.createCountryInfo(EpgPreferences.getCountry());

        if (countryInfo == null) {
            return;
        }
        //Downloads the current channel list
        EpgResponse response = new EpgResponse();
        // downloadChannelList returns the list directly, so it blocks the calling thread; here
        // that thread is the task's background thread.
        EpgChannelList newChannelList = ChannelLoaderFactory.createDefault((TvSideViewApplication) applicationContext.getApplicationContext(), countryInfo.country, true).downloadChannelList(response);
        if (newChannelList == null || newChannelList.size() == 0) {
            return;
        }
        //Merges the stored favorites and channel numbers into the downloaded channels
        EpgChannelList mergedList = mergeChannelLists(newChannelList, localChannelList);
        ChannelManager.getInstance().storeChannelsAsync(mergedList, false, callback);
    }

    /**
     * Updates only the BS4K part of the stored list. The downloaded BS4K channels are merged with
     * the stored BS4K ones, and the merged result replaces those stored ones. The whole list is
     * then stored again, with channels of other types unchanged.
     */
    public static void refreshBs4kChannels(Context applicationContext, ChannelManager.ChannelResultCallback callback) {
        if (applicationContext == null) {
            return;
        }
        EpgChannelCache channelCache = new EpgChannelCache(applicationContext);
        EpgChannelList localChannelList = channelCache.getEpgChannelListFromDb();
        localChannelList.size();

        EpgChannelList bs4kLocalChannels = localChannelList.filterByBroadcastType("BS4K");
        bs4kLocalChannels.size();

        // A single stored BS4K channel with a non-empty URI is enough to skip the whole refresh.
        boolean hasCustomUrl = false;
        for (EpgChannel channel : bs4kLocalChannels) {
            if (!TextUtils.isEmpty(channel.getUri())) {
                hasCustomUrl = true;
                break;
            }
        }
        // Stored BS4K channels with a URI are left untouched
        if (hasCustomUrl) {
            return;
        }
        GnCountryInfo countryInfo = EpgPreferences.createCountryInfo(EpgPreferences.getCountry());
        EpgResponse response = new EpgResponse();
        EpgChannelList newChannelList = ChannelLoaderFactory.createDefault((TvSideViewApplication) applicationContext.getApplicationContext(), countryInfo.country, true).downloadChannelList(response);
        if (newChannelList == null || newChannelList.size() == 0) {
            return;
        }
        // Filtering happens after the emptiness check. A download with no BS4K channels therefore
        // still proceeds, and the merge then keeps only the manually added stored BS4K channels.
        newChannelList = newChannelList.filterByBroadcastType("BS4K");

        EpgChannelList mergedList = mergeChannelLists(newChannelList, bs4kLocalChannels);
        mergedList.size();

        // Removing before adding swaps the stored BS4K entries for the merged ones, which end up
        // at the end of the list.
        localChannelList.removeAll(bs4kLocalChannels);
        localChannelList.addAll(mergedList);


        ChannelManager.getInstance().storeChannelsAsync(localChannelList, false, callback);
    }

    /**
     * A non-error response resets the top-picks tabs so they reflect the newly stored channels; an
     * error response leaves them as they are.
     */
    public static void refreshChannelList(final Context context) {
        refreshChannels(context, new ChannelManager.ChannelResultCallback() {
            @Override
            public void onResult(EpgResponse epgResponse) {
                if (!ChannelManager.isError(epgResponse)) {
                    epgResponse.getResponseCode().toString();

                    if (context != null) {
                        ActivityPresenterUtil.resetTopPicksTabs(context);
                    }
                } else {
                    epgResponse.getResponseCode().toString();
                }
            }
        });
    }
}
