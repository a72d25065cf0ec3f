/*
 * Runs the two-pass channel search without tuning ids. After startSearch finds a "tv" scheme,
 * fetchTuningList reads the "tv" data source names, and searchFromNamesList walks them through
 * searchByNames, which sends every page entry to addTvChannel. When that walk ends,
 * reportCompletion reports the TV channels unless maxCount already did; then searchFromList walks
 * the same type list again through searchChannels, filling channels and finishing with
 * reportResults. Both walks run one request at a time from server callbacks and share the
 * listener, client, both lists, maxCount and the finished flag.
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
import com.draratro.txp.constants.BroadcastingConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class QuickChannelSearch {
    public static final String TAG = "c";
    public final Context context;
    public final List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
    /**
     * Channels whose logoUrl is "tv", in arrival order; duplicates are kept.
     */
    public final List<ChannelInfo> tvChannels = new ArrayList<ChannelInfo>();
    public SearchListener listener;
    public DeviceRecord device;
    public ScalarClient client;
    /**
     * Once addTvChannel sets it, later pages are ignored and reportCompletion stays silent;
     * nothing in this class clears it.
     */
    public boolean finished = false;
    public int maxCount;

    public QuickChannelSearch(Context context) {
        this.context = context;
    }

    public static String getTag() {
        return TAG;
    }

    public final void addIfValid(List<ChannelInfo> collection, ChannelInfo channelInfo) {
        if ((channelInfo != null) && (channelInfo.uri != null)) {
            collection.add(channelInfo);
        }
    }

    /**
     * Every non-null channel with a uri counts toward the maxCount check, even one that is not
     * added because its logoUrl is not "tv". For example, with maxCount 0, the first such entry
     * triggers onChannelsFound with an empty list. logoUrl must not be null here.
     */
    public final void addTvChannel(ChannelInfo channelInfo) {
        if ((finished) || (channelInfo == null)) {
            return;
        }
        if ((channelInfo == null) || (channelInfo.uri == null)) {
            return;
        }
        if (channelInfo.logoUrl.equals("tv")) {
            tvChannels.add(channelInfo);
        }
        if (tvChannels.size() >= maxCount) {
            listener.onChannelsFound(tvChannels);
            finished = true;
        }
    }

    /**
     * An empty tvChannels is still reported through onChannelsFound; this class never calls
     * onSearchComplete.
     */
    public final void reportCompletion() {
        if (finished) {
            return;
        }

        listener.onChannelsFound(tvChannels);
    }

    /**
     * Passes null to both result callbacks; it calls the listener, so startSearch stores the
     * callback before any check that can fail.
     */
    public final void reportFailure() {
        listener.onChannelsFound(null);
        listener.onChannelsUpdated(null, null);
    }

    public final void reportResults() {
        listener.onChannelsUpdated(tvChannels, channels);
    }

    /**
     * First walk: each type is requested with an empty title and every page entry is fed into
     * addTvChannel, while the full list passed to onAllContentLoaded is not stored.
     * entireDvbTypesToSearch is carried unchanged so that the second walk starts from the same
     * list.
     */
    public final void searchByNames(final String dvbTypeToSearch, final List<String> dvbTypesNotSearchedYet, final List<String> entireDvbTypesToSearch, final int orderNumberToStartSearching, final int ordersNumberToSearch) {
        final ContentRequest req = new ContentRequest();
        req.contentId = dvbTypeToSearch;
        req.title = "";
        ChannelUtils.applyOrderOption(req, orderNumberToStartSearching, dvbTypeToSearch);

        client.getAvContentService().loadContentList(req, new ContentListCallback() {
            @Override
            public void onAllContentLoaded(List<ChannelInfo> tychannels) {
                getTag();
                tychannels.size();
                getTag();

                // A DVBS type steps through its orders up to ordersNumberToSearch - 1 even when no
                // type is waiting. For example, with 3 orders and nothing left, orders 0, 1 and 2
                // are queried and then the walk ends. At the last order with a type waiting, the
                // next type starts with a single order.
                if (ChannelUtils.isDvbsType(dvbTypeToSearch) && (dvbTypesNotSearchedYet.size() > 0 || orderNumberToStartSearching < ordersNumberToSearch - 1)) {
                    if (orderNumberToStartSearching == ordersNumberToSearch - 1) {
                        List<String> nextSearch = dvbTypesNotSearchedYet.subList(1, dvbTypesNotSearchedYet.size());

                        searchByNames(dvbTypesNotSearchedYet.get(0), nextSearch, entireDvbTypesToSearch, 0, 1);
                        return;
                    }
                    searchByNames(dvbTypeToSearch, dvbTypesNotSearchedYet, entireDvbTypesToSearch, orderNumberToStartSearching + 1, ordersNumberToSearch);
                    return;
                }
                // After a non-DVBS type, the head of the rest gets the full DVBS_ORDER.length
                // orders if it is DVBS, otherwise one.
                if (dvbTypesNotSearchedYet.size() > 0) {
                    List<String> nextSearch = dvbTypesNotSearchedYet.subList(1, dvbTypesNotSearchedYet.size());

                    if (ChannelUtils.isDvbsType(dvbTypesNotSearchedYet.get(0))) {
                        searchByNames(dvbTypesNotSearchedYet.get(0), nextSearch, entireDvbTypesToSearch, 0, BroadcastingConstants.DVBS_ORDER.length);
                        return;
                    }
                    searchByNames(dvbTypesNotSearchedYet.get(0), nextSearch, entireDvbTypesToSearch, 0, 1);
                    return;
                }
                // End of the first walk: completion is reported before the second walk starts, and
                // the second walk runs even when no TV channel was found.
                reportCompletion();
                searchFromList(entireDvbTypesToSearch);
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
     * Second walk: the stepping rules match searchByNames, but the title is "all", pages are
     * ignored and each entry of the full list that has a uri goes into channels.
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

                if (ChannelUtils.isDvbsType(dvbTypeToSearch) && (dvbTypesNotSearchedYet.size() > 0 || order < ordersNumberToSearch - 1)) {
                    if (order == ordersNumberToSearch - 1) {
                        List<String> nextSearch = dvbTypesNotSearchedYet.subList(1, dvbTypesNotSearchedYet.size());

                        searchChannels(dvbTypesNotSearchedYet.get(0), nextSearch, entireDvbTypesToSearch, 0, 1);
                        return;
                    }
                    searchChannels(dvbTypeToSearch, dvbTypesNotSearchedYet, entireDvbTypesToSearch, order + 1, ordersNumberToSearch);
                    return;
                }
                if (dvbTypesNotSearchedYet.size() > 0) {
                    List<String> nextSearch = dvbTypesNotSearchedYet.subList(1, dvbTypesNotSearchedYet.size());

                    if (ChannelUtils.isDvbsType(dvbTypesNotSearchedYet.get(0))) {
                        searchChannels(dvbTypesNotSearchedYet.get(0), nextSearch, entireDvbTypesToSearch, 0, BroadcastingConstants.DVBS_ORDER.length);
                        return;
                    }
                    searchChannels(dvbTypesNotSearchedYet.get(0), nextSearch, entireDvbTypesToSearch, 0, 1);
                    return;
                }
                // Reports both lists unconditionally once the last type and order are done.
                reportResults();
            }

            @Override
            public void onContentPage(List<ChannelInfo> contentList) {
                // Do nothing
            }

            @Override
            public void onError(int error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Prepares the second walk from the list carried by the first. A list passing isDvbList is
     * narrowed by filterDvbTypes, whose first entry is read and so must exist; other lists,
     * including ISDB ones, are walked as given. A null or empty list reports failure.
     */
    public final void searchFromList(final List<String> names) {
        if ((names == null) || (names.size() < 1)) {
            reportFailure();

            return;
        }

        if (ChannelUtils.isDvbList(names)) {
            List<String> dvbTypes = ChannelUtils.filterDvbTypes(names);
            String firstDvbType = dvbTypes.get(0);

            List<String> remainingDvbTypes = dvbTypes.subList(1, dvbTypes.size());

            if (ChannelUtils.isDvbsType(firstDvbType)) {
                int orderNumber = BroadcastingConstants.DVBS_ORDER.length;
                searchChannels(firstDvbType, remainingDvbTypes, dvbTypes, 0, orderNumber);
                return;
            }
            searchChannels(firstDvbType, remainingDvbTypes, dvbTypes, 0, 1);
            return;
        }
        searchChannels(names.get(0), names.subList(1, names.size()), names, 0, 1);
    }

    /**
     * Prepares the first walk from the raw source names: DVB lists are narrowed by filterDvbTypes,
     * ISDB lists by filterIsdbTypes, and any other list is walked whole. At the start, a DVBS
     * first type gets DVBS_ORDER.length orders, while ISDB and plain lists start with one.
     */
    public final void searchFromNamesList(List<String> names) {
        if ((names == null) || (names.size() < 1)) {
            reportFailure();

            return;
        }

        if (ChannelUtils.isDvbList(names)) {
            List<String> dvbTypes = ChannelUtils.filterDvbTypes(names);
            String firstDvbType = dvbTypes.get(0);

            List<String> remainingDvbTypes = dvbTypes.subList(1, dvbTypes.size());

            if (ChannelUtils.isDvbsType(firstDvbType)) {
                int orderNumberToStartSearching = BroadcastingConstants.DVBS_ORDER.length;
                searchByNames(firstDvbType, remainingDvbTypes, dvbTypes, 0, orderNumberToStartSearching);
                return;
            }
            searchByNames(firstDvbType, remainingDvbTypes, dvbTypes, 0, 1);
            return;
        }

        // Reached only when the list did not pass isDvbList; the filtered ISDB list also becomes
        // the list the second walk starts from.
        if (ChannelUtils.isIsdbList(names)) {
            List<String> isdbTypes = ChannelUtils.filterIsdbTypes(names);
            String dvbTypeToSearch = isdbTypes.get(0);
            List<String> remainingDvbTypes = isdbTypes.subList(1, isdbTypes.size());

            Objects.toString(remainingDvbTypes);
            isdbTypes.toString();
            searchByNames(dvbTypeToSearch, remainingDvbTypes, isdbTypes, 0, 1);
            return;
        }

        searchByNames(names.get(0), names.subList(1, names.size()), names, 0, 1);
    }

    /**
     * A null callback returns silently. A missing application, device record or client reports
     * failure; only after all three are found is maxCount stored and the scheme list requested.
     */
    public void startSearch(String uuid, int maxCount, SearchListener callback) {
        if (callback == null) {
            return;
        }

        listener = callback;
        TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();
        if (app == null) {
            reportFailure();
            return;
        }

        RemoteClientManager remoteClientManager = app.getRemoteClientManager();
        device = DeviceRecordUtils.findRecordByUuid(context, uuid);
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

        ChannelSummaryListener summaryListener = new ChannelSummaryListener() {
            @Override
            public void onSchemesReceived(SchemeInfo[] schemes) {
                if (schemes == null) {
                    reportFailure();
                    return;
                }
                for (SchemeInfo info : schemes) {
                    getTag();
                    String scheme = info.scheme;

                    // Only a scheme equal to "tv" continues to the data-source request; a null
                    // array or no match reports failure.
                    if ("tv".equals(info.scheme)) {
                        fetchTuningList();
                        return;
                    }
                }
                reportFailure();
            }

            @Override
            public void handleStatus(int error, String channel) {
                listener.onFailure(error);
            }
        };

        client.getAvContentService().requestSchemeList(summaryListener);
    }

    /**
     * Requests the "tv" data sources and passes their source names, in server order, to the first
     * walk; a null array reports failure and status errors go to onFailure.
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

                for (SourceRef source : sources)
                    names.add(source.source);

                searchFromNamesList(names);
            }

            @Override
            public void handleStatus(int error, String channel) {
                listener.onFailure(error);
            }
        };

        client.getAvContentService().requestDataSources("tv", listListener);
    }
}
