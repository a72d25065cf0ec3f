/*
 * Manages the channel list for one process-wide instance, moving it between a ChannelCsxDao cache,
 * channel loaders and stored EPG preferences. init must run first to set the DAO, the context and
 * a main-looper handler; release clears them, and after that no callbacks are delivered. Most
 * operations fetch a list through the DAO and save it with saveChannels. saveChannels first
 * computes and stores the channel hash from the favorites, and writes the cache only if that
 * succeeded. After a successful save, follow-up steps store region, provider or network-type
 * preferences and send a local EPG_CHANGE broadcast; notifyCallback returns results to callers on
 * the main thread.
 */
package app.channel.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.channel.EpgHelper;
import app.channel.loader.ChannelListUtils;
import app.channel.loader.ChannelLoaderFactory;
import app.epg.EpgPreferences;
import app.support.EpgPrefs;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.tv.Channel;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.common.util.DeviceMemConfig;
import com.draratro.txp.csx.dradatec.MetaGetServiceProvider;
import com.draratro.txp.data.EpgResponse;
import com.draratro.txp.data.NetworkType;
import com.draratro.txp.data.channel.ChannelCsxDao;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.channel.OnChannelListListner;
import com.draratro.txp.data.channel.loader.ChannelMapper;
import com.draratro.txp.data.channel.loader.ILoadChannelTask;
import com.draratro.txp.data.epg.EpgNetworkManager;
import com.draratro.txp.data.epg.GnCountryInfo;

public class ChannelManager {
    public static final String TAG = "c";
    public static ChannelManager instance;
    public Context context;
    public ChannelCsxDao dao;
    /**
     * Built on the context's main looper in init, so notifyCallback delivers results on the main
     * thread.
     */
    public Handler handler;

    public static interface ChannelResultCallback {
        void onResult(EpgResponse response);
    }

    public static interface ChannelListCallback {
        void onSuccess(EpgChannelList list);

        void onError();
    }

    // Looks up a service by id first, then by name, filling in the other field when given
    @Nullable
    public static MetaGetServiceProvider.DradaTecServiceProvider findServiceProvider(MetaGetServiceProvider provider, String id, String name) {
        // A match by id wins over a match by name. The matched entry in provider.services is
        // updated in place with the other argument when that argument is non-empty. Example: id
        // "7" and name "N" that match service 7 rename it to "N", and that service is returned.
        if (!TextUtils.isEmpty(id)) {
            for (MetaGetServiceProvider.DradaTecServiceProvider service : provider.services) {
                if (id.equals(service.id)) {
                    if (!TextUtils.isEmpty(name)) {
                        service.name = name;
                    }
                    return service;
                }
            }
        }
        if (!TextUtils.isEmpty(name)) {
            for (MetaGetServiceProvider.DradaTecServiceProvider service : provider.services) {
                if (name.equals(service.name)) {
                    if (!TextUtils.isEmpty(id)) {
                        service.id = id;
                    }
                    return service;
                }
            }
        }
        // Null when both arguments are empty or when neither one matches.
        return null;
    }

    public void updateChannel2(final EpgChannel ch, final ChannelResultCallback callback) {
        // Runs on the DAO's queue, so it is ordered with other enqueued work; the EPG change
        // broadcast is sent even when the update response is an error.
        dao.enqueueRunnable(new Runnable() {
            @Override
            public void run() {
                notifyCallback(callback, dao.updateChannel(ch));
                notifyEpgChange();
            }
        });
    }

    public static ChannelManager getInstance() {
        synchronized (ChannelManager.class) {
            if (instance == null) {
                instance = new ChannelManager();
            }
        }
        return instance;
    }

    /**
     * Only Success and SuccessButNoContents count as non-error; every other code is treated as an
     * error.
     */
    public static boolean isError(EpgResponse response) {
        return !(response.getResponseCode() == EpgResponse.EpgResponseCode.Success
                || response.getResponseCode() == EpgResponse.EpgResponseCode.SuccessButNoContents);
    }

    public void fetchChannelHashIfMissing() {
        String savedChannelHash = EpgPrefs.getChannelsHashId(context);
        // Nothing happens when a hash is already saved; a null or empty fetched list also leaves
        // the hash unset.
        if(savedChannelHash != null){
            return;
        }

        dao.fetchChannelList(new OnChannelListListner() {
            @Override
            public void onFetched(EpgResponse response, EpgChannelList channels) {
                if ((channels == null) || (channels.size() == 0)) {
                    return;
                }

                // The response built here is not passed on, so the outcome of the hash lookup is
                // not reported.
                persistChannelHash(channels, new EpgResponse(), false);
            }
        });
    }

    public void loadChannelList(final ChannelResultCallback callback, final String filter1) {
        final ILoadChannelTask task = ChannelLoaderFactory.createForCurrentCountry(context, true, filter1);
        dao.fetchChannelList(task, new OnChannelListListner() {
            @Override
            public void onFetched(EpgResponse response, EpgChannelList channels) {
                // A failed fetch is forwarded with the loader's own response, and nothing is
                // saved.
                if (isError(response)) {
                    notifyCallback(callback, response);
                    return;
                }
                EpgResponse epgResponse = new EpgResponse();
                // A fresh response collects the save result. applyCountryAndSettings then runs its
                // steps only if the save succeeded, and the caller receives that save response.
                saveChannels(epgResponse, channels, false);
                applyCountryAndSettings(epgResponse);
                notifyCallback(callback, epgResponse);
            }
        });
    }

    public void mapChannels(final EpgChannelList regionList, final String networkId, final String serviceId, final ChannelResultCallback callback) {
        // A ChannelMapper built from the region list and networkId serves as the load task for
        // this fetch.
        ChannelMapper mapper = new ChannelMapper(context, regionList, networkId);
        dao.fetchChannelList(mapper, new OnChannelListListner() {
            @Override
            public void onFetched(EpgResponse response, EpgChannelList channels) {
                if (isError(response)) {
                    notifyCallback(callback, response);
                    return;
                }
                EpgResponse epgResponse = new EpgResponse();
                saveChannels(epgResponse, channels, false);
                applyMappedChannels(epgResponse, serviceId);
                notifyCallback(callback, epgResponse);
            }
        });
    }

    public void applyMappedChannels(EpgResponse response, String serviceId) {
        if (isError(response)) {
            return;
        }
        // The serviceId is stored through setSource, which replaces any region string written by
        // saveRegionInfo; it is also passed to EpgHelper as the EPG state.
        saveHash(serviceId);
        saveServiceId(serviceId);
        saveNetworkType();
        notifyEpgChange();
    }

    public void applyCountryAndSettings(EpgResponse response) {
        if (isError(response)) {
            return;
        }
        // saveSupportFlag must come before saveNetworkType, which reads the Japan flag that
        // saveSupportFlag stores.
        saveRegionInfo();
        saveSupportFlag();
        saveNetworkType();
        notifyEpgChange();
    }

    public void appendChannels(final EpgChannelList listToAppend, final ChannelResultCallback callback) {
        dao.fetchChannelList(new OnChannelListListner() {
            @Override
            public void onFetched(EpgResponse response, EpgChannelList channels) {
                if (isError(response)) {
                    notifyCallback(callback, response);
                    return;
                }
                // The given channels are appended after the fetched ones, and the combined list is
                // then hashed and cached.
                channels.addAll(listToAppend);
                EpgResponse epgResponse = new EpgResponse();
                saveChannels(epgResponse, channels, false);
                if (!isError(epgResponse)) {
                    notifyEpgChange();
                }
                notifyCallback(callback, epgResponse);
            }
        });
    }

    public void syncAllChannels(final EpgChannelList csxChannels, final ChannelResultCallback callback) {
        dao.fetchChannelList(new OnChannelListListner() {
            @Override
            public void onFetched(EpgResponse response, EpgChannelList combined) {
                if (isError(response)) {
                    notifyCallback(callback, response);
                    return;
                }
                // Unlike saveChannels, this caches the combined list directly without recomputing
                // the channel hash. It always reports Success once the fetch itself has succeeded.
                combined.addAll(csxChannels);
                dao.createCache(combined);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.draratro.local.broadcast.action.ALL_CHANNELS_SYNCED"));
                notifyCallback(callback, new EpgResponse(EpgResponse.EpgResponseCode.Success));
            }
        });
    }

    public EpgChannelList downloadChannelList2(String networkId, EpgResponse response) {
        // Runs synchronously on the calling thread; the download outcome is written into the
        // supplied response.
        ILoadChannelTask task = ChannelLoaderFactory.createForCurrentCountry(context, false, networkId);
        return task.downloadChannelList(response);
    }

    public void refreshChannels(final AppPreferences prefs) {
        // Runs only when the DAO is set and the preferences ask for a refresh.
        if((dao == null) || (prefs.isChannelRefreshRequired()==false)){
            return;
        }
        dao.fetchChannelList(new OnChannelListListner() {
            @Override
            public void onFetched(EpgResponse epgResponse, EpgChannelList channels) {
                if(channels != null && channels.size() > 0){
                    channels.excludeByCSKAndSKPBroadcastType();
                    saveChannels(new EpgResponse(), channels, false);
                }
                // The refresh flag is cleared after every fetch, even when the list was empty and
                // nothing was saved.
                prefs.setChannelRefreshRequired(false);
            }
        });
    }

    public void storeChannelsAsync(final EpgChannelList epgChannelList, final boolean reset, final ChannelResultCallback callback) {
        dao.enqueueRunnable(new Runnable() {
            @Override
            public void run() {
                EpgResponse response = new EpgResponse();
                // reset becomes the refresh flag of saveChannels, which passes its negation on to
                // the hash lookup.
                saveChannels(response, epgChannelList, reset);
                if (!isError(response)) {
                    notifyEpgChange();
                }
                notifyCallback(callback, response);
            }
        });
    }

    public void release() {
        // After this, notifyCallback drops results because the handler is null; init must run
        // again before the manager is used further.
        context = null;
        handler = null;
        dao = null;
    }

    public void fetchChannels(final ChannelListCallback callback, String ntwVersion, final String countryId, final boolean includeAll) {
        // Unlike the other fetches, this one invokes the callback directly from the listener
        // instead of posting it to the handler, and passes the list without saving it.
        ILoadChannelTask strategy = ChannelLoaderFactory.create(context, ntwVersion, countryId, includeAll);
        dao.fetchChannelList(strategy, new OnChannelListListner() {
            @Override
            public void onFetched(EpgResponse response, EpgChannelList channels) {
                if (isError(response)) {
                    callback.onError();
                    return;
                }
                callback.onSuccess(channels);
            }
        });
    }

    public void init(Context context) {
        // The provider creates a ChannelCsxDao, which matches this cast.
        this.dao = (ChannelCsxDao) ChannelDaoProvider.getInstance(context).getDefaultDao();
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
    }

    public boolean mergeChannels(EpgChannelList regionList, ResultArray<Channel> userChannels, boolean overwrite) {
        EpgResponse response = new EpgResponse();
        // Reads the database synchronously on the calling thread. Returns true only when the
        // merged list was hashed and cached, and in that case the country settings have also been
        // applied.
        EpgChannelList dbChannels = dao.fetchChannelListFromDB();
        EpgChannelList merged = mergeChannelLists(dbChannels, regionList, userChannels, overwrite);
        getInstance().saveChannels(response, merged, false);
        if (!isError(response)) {
            applyCountryAndSettings(response);
        }
        return !isError(response);
    }

    public final void notifyCallback(final ChannelResultCallback c, final EpgResponse r) {
        // Results are dropped when there is no callback, or when release has cleared the handler.
        if ((c == null) || (handler == null)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                c.onResult(r);
            }
        });
    }

    public final void notifyEpgChange() {
        LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("com.draratro.local.broadcast.action.EPG_CHANGE");
        // Delivered only within the app through LocalBroadcastManager; the extra always carries
        // the value 1.
        intent.putExtra("com.draratro.local.broadcast.action.EPG_CHANGE_KEY", 1);
        localBroadcastMgr.sendBroadcast(intent);
    }

    public final void saveChannels(EpgResponse response, EpgChannelList epgChannelList, boolean refreshFlag) {
        // The hash is computed before caching, so a failed hash lookup leaves the cache untouched.
        persistChannelHash(epgChannelList, response, refreshFlag);
        if (isError(response)) {
            return;
        }
        dao.createCache(epgChannelList);
    }

    public final void persistChannelHash(EpgChannelList channelList, EpgResponse response, boolean deviceCountrySearch) {
        // A null list changes neither the saved hash nor the response.
        if (channelList != null) {
            EpgChannelList favoriteEpgChannelList = channelList.getFavoriteEpgChannelList();
            String oldHashId = EpgPrefs.getChannelsHashId(context);
            // Only favorite channels go into the hash; the previous id is passed along with the
            // inverted deviceCountrySearch flag.
            String newHashId = EpgNetworkManager.getInstance().getChannelHash(favoriteEpgChannelList, oldHashId, response, !deviceCountrySearch);

            // The new id is saved only if the lookup left the response without an error.
            if (!isError(response)) {
                EpgPrefs.setChannelsHashId(context, newHashId);
            }
        }
    }

    // Builds the stored list from the region list, marking channels found in the CSX result as playable and favorite
    public static EpgChannelList mergeChannelLists(EpgChannelList dbChannels, EpgChannelList regionList, ResultArray<Channel> csxChannels, boolean skipDbMerge) {
        // limit caps how many favorites the merge assigns to playable matches.
        EpgChannelList result = new EpgChannelList();
        int limit =  DeviceMemConfig.getSmallLimit();

        boolean dbEmpty = (dbChannels.size() <= 0);
        // First branch, used when the database has no channels or its state is skipped. Region
        // channels that appear in the CSX result move to the front, and the rest keep their region
        // order after them. Example with limit 2, region [A,B,C,D] and CSX holding B, C and D: the
        // result is B and C as playable favorites, D as playable but not favorite, then A.
        if (dbEmpty || skipDbMerge) {
            int count = 0;
            boolean changed = false;
            for (EpgChannel ch : regionList) {
                if (containsChannel(csxChannels, ch)) {
                    if (count < limit) {
                        ch.setFavorite(true);
                        count++;
                    }
                    ch.setPlayable(true);
                    result.add(ch);
                    changed = true;
                }
            }
            // When ChannelListUtils reports the list unchanged, markFavoritesWithCount is applied
            // to regionList, whose channel objects are shared with result.
            if (ChannelListUtils.isListUnchanged(regionList, changed, false)) {
                ChannelListUtils.markFavoritesWithCount(regionList, count);
            }
            for (EpgChannel ch : regionList) {
                // Region channels not found in the CSX result follow in region order.
                if (!result.contains(ch)) {
                    result.add(ch);
                }
            }
            return result;
        }
        // Second branch: for channels still in the region list, database order and per-channel
        // state take priority.
        int count = 0;
        boolean anyPlayable = false;
        for (EpgChannel ch : dbChannels) {
            EpgChannel match = regionList.getEpgChannelWithIdOrNameMatching(ch.getChannelId(), ch.getName());
            if (match != null) {
                // The channel number and favorite flag are copied from the database row;
                // playability is recomputed from the CSX result.
                match.setChannelNum(ch.getChannelNum());
                boolean wasFav = ch.getFavorite();
                match.setFavorite(ch.getFavorite());
                match.setPlayable(containsChannel(csxChannels, match));
                boolean favoriteSet = false;
                // A channel that has just become playable is made a favorite and is exempt from
                // the limit trim below.
                if (!ch.getPlayable() && match.getPlayable()) {
                    match.setFavorite(true);
                    favoriteSet = true;
                }
                if (match.getFavorite()) {
                    count++;
                }
                // Once over the limit, a favorite inherited from the database is dropped. Example
                // with limit 1 and database favorites X and Y, both already playable: X brings the
                // count to 1, Y brings it to 2 and is unset, leaving 1.
                if ((count > limit) && !favoriteSet && wasFav) {
                    match.setFavorite(false);
                    count--;
                }
                result.add(match);
                // Removing matches changes the caller's regionList, so the channels left
                // afterwards are region channels absent from the database.
                regionList.remove(match);
            }
        }
        // These new channels become favorites when playable, with no limit check, and are appended
        // after the database-ordered ones.
        for (EpgChannel ch : regionList) {
            ch.setPlayable(containsChannel(csxChannels, ch));
            if (ch.getPlayable()) {
                anyPlayable = true;
                ch.setFavorite(true);
            }
        }
        if (ChannelListUtils.isListUnchanged(regionList, anyPlayable, true)) {
            ChannelListUtils.markFavoritesWithCount(regionList, count);
        }
        result.addAll(regionList);
        return result;
    }

    public static boolean containsChannel(ResultArray<Channel> array, EpgChannel channel) {
        // A channel counts as present if its name or its id equals that of a CSX item. Example: a
        // CSX item with id "5" matches an EpgChannel whose channel id is "5", whatever the names
        // are.
        for (Channel c : array.items) {
            if (c.name.equals(channel.getName()) ||
                    c.id.equals(channel.getChannelId())) {
                return true;
            }
        }
        return false;
    }

    public final void saveRegionInfo() {
        EpgPreferences prefs = new EpgPreferences();
        String country = prefs.getCountry();
        GnCountryInfo info = EpgPreferences.createCountryInfo(country);
        if (info != null) {
            // Joins the non-null parts with "/"; for example, country C, zipcode Z and no provider
            // give "C/Z". Without country info, the raw country string is stored.
            StringBuffer buffer = new StringBuffer();
            buffer.append(info.country);
            if (info.zipcode != null) {
                buffer.append("/");
                buffer.append(info.zipcode);
            }
            if (info.serviceProvider != null) {
                buffer.append("/");
                buffer.append(info.serviceProvider);
            }
            country = buffer.toString();
        }
        EpgPrefs.setSource(context, country);
    }

    public final void saveHash(String hash) {
        // Writes the given value to the same source preference that saveRegionInfo uses.
        EpgPrefs.setSource(context, hash);
    }

    public final void saveSupportFlag() {
        EpgPreferences prefs = new EpgPreferences();
        boolean isJapan = prefs.isJapan();
        EpgPrefs.setSourceJp(context, isJapan);
    }

    public final void saveServiceId(String serviceId) {
        EpgHelper.updateEpgState(context, true, serviceId);
    }

    public final void saveNetworkType() {
        String libType = null;
        // For a Japanese source, Digital is stored only when no broadcasting type is set yet, so
        // an existing choice is kept; other sources are always set to All.
        if (EpgPrefs.isSourceJp(context.getApplicationContext())) {
            String channelType = EpgPrefs.getBroadcastingType(context);
            if ((channelType == null) || channelType.isEmpty()) {
                libType = ChannelTypeMapper.toChannelCode(NetworkType.Digital);
            }
        } else {
            libType = ChannelTypeMapper.toChannelCode(NetworkType.All);
        }


        if (libType != null) {
            EpgPrefs.setBroadcastingType(context, libType);
        }
    }
}
