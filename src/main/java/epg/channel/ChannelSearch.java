/*
 * Finds a device's TV channels in two passes and reports them through a SearchListener.
 * startSearch resolves the device record and client for a uuid and asks for the scheme list. Only
 * if a "tv" scheme exists does it fetch the "tv" data sources, whose names plus the stored tuning
 * ids drive searchByTuning: one favorite list is loaded per id, and each page is fed into
 * tvChannels until maxCount is reached. After the last id, reportCompletion fires; if any TV
 * channel was kept, searchFromList walks the source names through searchChannels, collecting
 * channels with a uri into channels before reportResults hands both lists over. Every step runs in
 * a server callback, and all steps share the listener, client, both lists and the finished flag.
 */
package epg.channel;

import android.content.Context;

import app.callback.ChannelListListener;
import app.callback.ChannelSummaryListener;
import app.devices.DeviceRecordUtils;
import app.model.SchemeInfo;
import app.model.SourceRef;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.common.scalar.ContentClient.ContentListCallback;
import com.draratro.tvsideview.common.scalar.ContentClient.ContentRequest;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.tuning.ChannelListLoader;
import com.draratro.txp.constants.BroadcastingConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelSearch {
    public static final String TAG = "b";
    public final Context context;
    /**
     * Every channel with a non-null uri from the source-name pass, with no type or duplicate
     * filter; only reportResults hands it out.
     */
    public final List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
    /**
     * TV channels from the tuning-id pass, unique by uri; its size is the one compared with
     * maxCount.
     */
    public final List<ChannelInfo> tvChannels = new ArrayList<ChannelInfo>();
    public SearchListener listener;
    public DeviceRecord device;
    public ScalarClient client;
    /**
     * Set once maxCount is reached; afterwards addTvChannel ignores input and reportCompletion
     * stays silent, so these two call onChannelsFound at most once between them. Nothing in this
     * class clears it or the lists, so a second startSearch on the same instance adds to earlier
     * results.
     */
    public boolean finished = false;
    public int maxCount;
    public ArrayList<Integer> tuningIds;

    public ChannelSearch(Context context) {
        this.context = context;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Skips null entries and entries without a uri.
     */
    public final void addIfValid(List<ChannelInfo> collection, ChannelInfo channelInfo) {
        if ((channelInfo != null) && (channelInfo.uri != null)) {
            collection.add(channelInfo);
        }
    }

    /**
     * Keeps only channels whose logoUrl equals "tv" (so logoUrl must not be null here) and whose
     * uri is not already stored. When the list reaches maxCount, it reports onChannelsFound and
     * sets finished; with maxCount 3 that is the third distinct channel, and with maxCount 0 or
     * less it is the first accepted one.
     */
    public final void addTvChannel(ChannelInfo channelInfo) {
        if ((finished) || (channelInfo == null)) {
            return;
        }
        if ((channelInfo == null) || (channelInfo.uri == null)) {
            return;
        }
        if (!channelInfo.logoUrl.equals("tv")) {
            return;
        }
        // Check for duplicate URI
        Iterator<ChannelInfo> itr = tvChannels.iterator();
        // The scan is linear over tvChannels, so a uri repeated across pages or favorite lists is
        // stored only once.
        while (itr.hasNext()) {
            if (itr.next().uri.equals(channelInfo.uri)) {
                return;
            }
        }

        tvChannels.add(channelInfo);

        if (tvChannels.size() >= maxCount) {
            listener.onChannelsFound(tvChannels);
            finished = true;
        }
    }

    /**
     * Final report of the tuning-id pass unless maxCount already triggered one: an empty list
     * gives onSearchComplete, otherwise onChannelsFound with what was collected.
     */
    public final void reportCompletion() {
        if (finished) {
            return;
        }

        tvChannels.size();
        if (tvChannels.isEmpty()) {
            listener.onSearchComplete();
        } else {
            listener.onChannelsFound(tvChannels);
        }
    }

    /**
     * Signals failure by passing null to both result callbacks; it calls the listener, so it can
     * run only after startSearch has stored the callback.
     */
    public final void reportFailure() {
        listener.onChannelsFound(null);
        listener.onChannelsUpdated(null, null);
    }

    /**
     * Passes the same list objects this class keeps adding to, not copies.
     */
    public final void reportResults() {
        listener.onChannelsUpdated(tvChannels, channels);
    }

    /**
     * Loads the favorite list for ids.get(0), so ids must be non-null and non-empty. Each page
     * goes through addTvChannel; when that list is done, the method recurses on the rest of ids,
     * one request at a time. For example, ids [5, 7] loads favorites for 5, then 7, then finishes.
     * An error ends the chain through onFailure with no further report.
     */
    public final void searchByTuning(final List<Integer> ids, final List<String> names) {
        final ContentRequest req = new ContentRequest();
        req.contentId = ChannelListLoader.buildFavoriteUri(ids.get(0));
        req.title = "all";

        client.getAvContentService().loadContentList(req, new ContentListCallback() {
            @Override
            public void onAllContentLoaded(List<ChannelInfo> tychannels) {
                getTag();

                if (ids.size() > 1) {
                    List<Integer> remainingIds = ids.subList(1, ids.size ());
                    searchByTuning(remainingIds, names);
                } else {
                    reportCompletion();
                    // Completion is reported first; the source-name pass starts only when at least
                    // one TV channel was kept, so an empty result ends with onSearchComplete
                    // alone.
                    if (tvChannels.isEmpty ()) {
                        return;
                    }
                    searchFromList(names);
                }
            }

            @Override
            public void onContentPage(List<ChannelInfo> tychannels) {
                if (tychannels != null) {
                    for (ChannelInfo info : tychannels)
                        addTvChannel(info);
                }
            }

            @Override
            public void onError(int error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Only the source names are checked: a null or empty list reports failure before any tuning
     * request is made.
     */
    public final void searchByTuningIdsList(List<Integer> ids, List<String> names) {
        if ((names == null) || (names.size() < 1)) {
            reportFailure();

            return;
        }
        searchByTuning(ids, names);
    }

    /**
     * Walks the source names one request at a time: dvbTypeToSearch is queried now and
     * dvbTypesNotSearchedYet holds the rest. For a DVBS type, order steps through applyOrderOption
     * values from 0 up to ordersNumberToSearch - 1 before the walk moves on. Page callbacks are
     * ignored; only the full list is used.
     */
    public final void searchChannels(final String dvbTypeToSearch, final List<String> dvbTypesNotSearchedYet, final List<String> entireDvbTypesToSearch, final int order, final int ordersNumberToSearch) {
        ContentRequest req = new ContentRequest();
        req.contentId = dvbTypeToSearch;
        req.title = "all";
        ChannelUtils.applyOrderOption(req, order, dvbTypeToSearch);

        client.getAvContentService().loadContentList(req, new ContentListCallback() {
            @Override
            public void onAllContentLoaded(List<ChannelInfo> channelInfos) {
                if (channelInfos != null) {
                    getTag();
                    channelInfos.size();
                    for (ChannelInfo info : channelInfos) {
                        addIfValid(channels, info);
                    }
                }
                // A DVBS type steps through its orders only while another type is still waiting.
                // For example, with 3 orders and one type left, orders 0, 1 and 2 are queried,
                // then the next type starts with a single order whatever its kind. A DVBS type
                // that is last in the list is queried at order 0 only, because this branch is
                // skipped.
                if (ChannelUtils.isDvbsType(dvbTypeToSearch) && dvbTypesNotSearchedYet.size() > 0) {
                    if (order == ordersNumberToSearch - 1) {
                        List<String> nextSearch = dvbTypesNotSearchedYet.subList(1, dvbTypesNotSearchedYet.size());
                        searchChannels(dvbTypesNotSearchedYet.get(0), nextSearch, entireDvbTypesToSearch, 0, 1);
                        return;
                    }
                    searchChannels(dvbTypeToSearch, dvbTypesNotSearchedYet, entireDvbTypesToSearch, order + 1, ordersNumberToSearch);
                    return;
                }
                // Other types move on to the head of the remaining list; a DVBS head gets the full
                // DVBS_ORDER.length orders, any other head gets one.
                if (dvbTypesNotSearchedYet.size() > 0) {
                    List<String> nextSearch = dvbTypesNotSearchedYet.subList(1, dvbTypesNotSearchedYet.size());

                    if (ChannelUtils.isDvbsType(dvbTypesNotSearchedYet.get(0))) {
                        searchChannels(dvbTypesNotSearchedYet.get(0), nextSearch, entireDvbTypesToSearch, 0, BroadcastingConstants.DVBS_ORDER.length);
                        return;
                    }
                    searchChannels(dvbTypesNotSearchedYet.get(0), nextSearch, entireDvbTypesToSearch, 0, 1);
                    return;
                }
                // End of the walk: both lists are reported only if tvChannels holds at least one
                // channel; otherwise nothing more is sent.
                if (!tvChannels.isEmpty()) {
                    reportResults();
                }
            }

            @Override
            public void onContentPage(List<ChannelInfo> contentList) {
            }

            @Override
            public void onError(int error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Starts the source-name walk; a null or empty list reports failure. When isDvbFirst holds,
     * only the types kept by filterDvbTypes are walked, and its first entry is read, so it must
     * not be empty; a DVBS first type starts with DVBS_ORDER.length orders. Otherwise every name
     * is walked in order with one order each.
     */
    public final void searchFromList(final List<String> names) {
        if ((names == null) || (names.size() < 1)) {
            reportFailure();
            return;
        }

        int orderNumber = 0;
        if (ChannelUtils.isDvbFirst(names)) {
            List<String> dvbTypes = ChannelUtils.filterDvbTypes(names);
            String firstDvbType = dvbTypes.get(0);

            List<String> remainingDvbTypes = dvbTypes.subList(1, dvbTypes.size());
            if (ChannelUtils.isDvbsType(firstDvbType)) {
                orderNumber = BroadcastingConstants.DVBS_ORDER.length;
                searchChannels(firstDvbType, remainingDvbTypes, dvbTypes, 0, orderNumber);
                return;
            }
            searchChannels(firstDvbType, remainingDvbTypes, dvbTypes, 0, 1);
            return;
        }
        searchChannels(names.get(0), names.subList(1, names.size()), names, 0, 1);
    }

    /**
     * A null callback returns at once with nothing reported. Each failed lookup (application,
     * device record by uuid, client) reports failure and stops; maxCount and tuningIds are stored
     * only after all of them succeed, and then the scheme list request starts the chain.
     */
    public void startSearch(final String uuid, final int maxCount, final ArrayList<Integer> tuningIds, SearchListener callback) {
        if (callback == null) {
            return;
        }

        // Stored before any check that can call reportFailure, since that method calls the
        // listener.
        this.listener = callback;

        TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();
        if (app == null) {
            reportFailure();
            return;
        }

        RemoteClientManager remoteClientManager = app.getRemoteClientManager();
        this.device = DeviceRecordUtils.findRecordByUuid(context, uuid);

        if (device == null) {
            reportFailure();
            return;
        }

        client = ChannelUtils.getClient(remoteClientManager, uuid);
        if (client == null) {
            reportFailure();
            return;
        }

        this.maxCount = maxCount;
        this.tuningIds = tuningIds;

        ChannelSummaryListener summaryListener = new ChannelSummaryListener() {
            @Override
            public void onSchemesReceived(SchemeInfo[] schemes) {
                if (schemes == null) {
                    reportFailure();
                    return;
                }

                // The first scheme equal to "tv" starts the data-source request; a null array or
                // no match reports failure.
                for (SchemeInfo info : schemes) {
                    getTag();
                    String scheme = info.scheme;

                    if ("tv".compareTo(info.scheme) == 0) {
                        fetchTuningList();

                        return;
                    }
                }

                reportFailure();
            }

            // Status errors reach onFailure by code only; the channel string is dropped.
            @Override
            public void handleStatus(int error, String channel) {
                listener.onFailure(error);
            }
        };

        client.getAvContentService().requestSchemeList(summaryListener);
    }

    /**
     * Requests the "tv" data sources and turns each SourceRef's source into a name, keeping server
     * order, for the tuning-id pass; it reads the tuningIds that startSearch stored.
     */
    public final void fetchTuningList() {
        if (client == null) {
            reportFailure();

            return;
        }

        ChannelListListener listListener = new ChannelListListener() {
            @Override
            public void onSourcesReceived(SourceRef[] sources) {
                if (sources == null) {
                    reportFailure();

                    return;
                }
                List<String> names = new ArrayList<String>();

                for (SourceRef source : sources) {
                    names.add(source.source);
                }

                searchByTuningIdsList(tuningIds, names);
            }

            @Override
            public void handleStatus(int error, String channel) {
                listener.onFailure(error);
            }
        };

        client.getAvContentService().requestDataSources("tv", listListener);
    }
}
