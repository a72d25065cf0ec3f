/*
 * Scans a TV device's channels through its scalar client in a chain of asynchronous calls, each
 * step started from the previous one's callback. startScan checks that the device offers a "tv"
 * scheme, fetchTuningTypes lists its tuning sources, and the queue loaders request each source's
 * content list one after another. Two lists fill along the way: channels holds up to limit "tv"
 * entries and goes to the listener once full, while allChannels gathers every entry of every
 * source without duplicate uris. publishChannels sends the final report after the last source. The
 * lists are never cleared, so a second startScan on the same instance starts from the first scan's
 * results.
 */
package epg.channel;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.callback.ChannelListListener;
import app.callback.ChannelSummaryListener;
import app.channel.EpgHelper;
import app.devices.DeviceRecordUtils;
import app.model.SchemeInfo;
import app.model.SourceRef;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.common.scalar.ContentClient;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.txp.constants.BroadcastingConstants;

import java.util.ArrayList;
import java.util.List;

public class ChannelScanner {

    private static final String TAG = "d";

    private final Context context;
    private DeviceRecord deviceRecord;
    /**
     * Entries with logoUrl "tv", deduplicated by uri and capped at limit; this is the batch sent
     * through onChannelsFound when the cap is hit.
     */
    private final List<ChannelInfo> channels = new ArrayList<>();
    /**
     * Every entry from every loaded source, deduplicated by uri but neither filtered by logoUrl
     * nor capped; filled only in each source's final callback.
     */
    private final List<ChannelInfo> allChannels = new ArrayList<>();
    private ScalarClient client;
    private SearchListener listener;
    /**
     * Cap on channels; with 0 or less, isLimitReached is true at once, so no entry is ever added
     * and the first flushCollected sends an empty list.
     */
    private int limit;
    /**
     * Copy of channels taken at flush time, used as the first argument of onChannelsUpdated in the
     * final report.
     */
    private final List<ChannelInfo> collectedChannels = new ArrayList<>();
    /**
     * Set once by flushCollected; it keeps the limit path from firing onChannelsFound twice and
     * picks the branch in publishChannels.
     */
    private boolean flushed = false;

    public ChannelScanner(Context context) {
        this.context = context;
    }

    /**
     * Reports a scan with nothing to show; both callbacks get null, so a listener must handle null
     * lists.
     */
    private void notifyEmpty() {
        listener.onChannelsFound(null);
        listener.onChannelsUpdated(null, null);
    }

    @Nullable
    private List<String> filterDvbTypes(@Nullable List<String> types) {
        if (types == null) {
            return null;
        }
        List<String> typesDvb = new ArrayList<>();
        String[] availableTypes = new String[]{
                "tv:dvbs",
                "tv:dvbc",
                "tv:dvbt"
        };
        String found;
        for (String availableType : availableTypes) {
            found = ChannelUtils.findMatching(availableType, types);
            if (found != null) {
                typesDvb.add(found);
            }
        }
        return typesDvb;
    }

    /**
     * Checks the cap before each entry; e.g. with limit 2 and a page of three "tv" entries, two
     * are added and the third is left out.
     */
    private void addTvChannels(@Nullable List<ChannelInfo> chlist) {
        if (chlist == null) {
            return;
        }
        if (isLimitReached()) {
            return;
        }

        for (ChannelInfo ch : chlist) {
            if (isLimitReached()) {
                return;
            }
            // Entries whose logoUrl is not "tv" are skipped; later entries on this page are still
            // considered.
            if (!ch.logoUrl.equals("tv")) {
                continue;
            }
            addChannelIfAbsent(channels, ch);
        }
    }

    /**
     * Linear search for an entry with the same uri (compareTo equal to 0); null entries and
     * entries with a null uri are dropped silently. The target list is a parameter, so the same
     * rule serves both channels and allChannels.
     */
    private void addChannelIfAbsent(List<ChannelInfo> channels, ChannelInfo channel) {
        if (channel == null) {
            return;
        }
        if (channel.uri == null) {
            return;
        }
        for (ChannelInfo scalarChannel : channels) {
            if (channel.uri.compareTo(scalarChannel.uri) == 0) {
                return;
            }
        }
        channels.add(channel);
    }

    /**
     * If the cap was never hit, no batch has been sent yet, so allChannels goes out as both the
     * found list and the update; otherwise only the update is sent, pairing the batch already sent
     * with everything found. The unflushed path passes entries of any logoUrl, not only "tv" ones.
     */
    private void publishChannels() {
        if (!flushed) {
            listener.onChannelsFound(allChannels);
            listener.onChannelsUpdated(allChannels, allChannels);
        } else {
            listener.onChannelsUpdated(collectedChannels, allChannels);
        }
    }

    /**
     * tail is a subList view, so the rest of the queue is walked without copying; a null or empty
     * queue ends the scan as empty.
     */
    private void loadTypeQueue(@Nullable List<String> queue) {
        if (queue == null || queue.size() < 1) {
            notifyEmpty();
            return;
        }
        String first = queue.get(0);
        List<String> tail = queue.subList(1, queue.size());

        loadTuningType(first, tail, false);
    }

    /**
     * Each failed lookup (no application, no device record for uuid, no scalar client) ends with
     * notifyEmpty; a null listener returns with no callback, as there is nothing to report to.
     */
    public void startScan(String uuid, int limit, SearchListener listener) {
        TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();

        if (listener == null) {
            return;
        }

        this.listener = listener;

        if (app == null) {
            notifyEmpty();
            return;
        }
        RemoteClientManager remoteClientManager = app.getRemoteClientManager();
        deviceRecord = DeviceRecordUtils.findRecordByUuid(context, uuid);

        if (deviceRecord == null) {
            notifyEmpty();
            return;
        }

        client = ChannelUtils.getClient(remoteClientManager, uuid);

        if (client == null) {
            notifyEmpty();
            return;
        }

        this.limit = limit;
        client.getAvContentService().requestSchemeList(new ChannelSummaryListener() {
            @Override
            public void onSchemesReceived(SchemeInfo[] schemes) {
                if (schemes == null) {
                    notifyEmpty();
                    return;
                }

                // Only a scheme named exactly "tv" leads on to the source listing; any other set
                // of schemes ends the scan as empty.
                for (SchemeInfo scheme : schemes) {
                    if (!TextUtils.isEmpty(scheme.scheme) && scheme.scheme.equals("tv")) {
                        fetchTuningTypes();
                        return;
                    }
                }
                notifyEmpty();
            }

            @Override
            public void handleStatus(int i, String s) {
                listener.onFailure(i);
            }
        });
    }

    /**
     * Pages feed the capped batch as they arrive; the final callback also fills allChannels and
     * then moves to the next queued type, through the DVB path when fromSingleDvbs is set so a
     * later "tv:dvbs" is still split by folder. For a device where EpgHelper.isJapanScalar is
     * true, this method adds nothing to the batch and never flushes it.
     */
    private void loadTuningType(String type, List<String> typeTail, boolean fromSingleDvbs) {
        ContentClient.ContentRequest req = new ContentClient.ContentRequest();
        req.contentId = type;
        client.getAvContentService().loadContentList(req, new ContentClient.ContentListCallback() {
            @Override
            public void onContentPage(List<ChannelInfo> list) {
                if (list == null) {
                    return;
                }
                if (!EpgHelper.isJapanScalar(deviceRecord)) {
                    addTvChannels(list);
                    flushCollected();
                }
            }

            @Override
            public void onAllContentLoaded(List<ChannelInfo> list) {
                if (list != null) {
                    if (!EpgHelper.isJapanScalar(deviceRecord)) {
                        addTvChannels(list);
                        flushCollected();
                    }
                    for (ChannelInfo channel : list) {
                        addChannelIfAbsent(allChannels, channel);
                    }
                }
                // The tail is never empty when passed on, so the queue loaders' empty case is
                // reached only from fetchTuningTypes.
                if (typeTail.size() > 0) {
                    if (fromSingleDvbs) {
                        loadTypeQueueDvbs(typeTail);
                    } else {
                        loadTypeQueue(typeTail);
                    }
                } else {
                    publishChannels();
                }
            }

            @Override
            public void onError(int i) {
                listener.onFailure(i);
            }
        });
    }

    private void loadAllDvbs(List<String> queue) {
        loadDvbsRange(queue, 0, BroadcastingConstants.DVBS_ORDER.length);
    }

    /**
     * Loads folder index from and recurses with from + 1 from the final callback, so folders load
     * strictly in turn; e.g. with three folders the calls run 0, 1, 2, and after folder 2 (from ==
     * to - 1) the queue or publishChannels follows. If from >= to on entry it returns with no
     * callback, so an empty DVBS_ORDER leaves the scan without a report.
     */
    private void loadDvbsRange(List<String> queue, int from, int to) {
        if (from >= to) {
            return;
        }
        ContentClient.ContentRequest req = new ContentClient.ContentRequest();
        req.contentId = "tv:dvbs";
        req.folderId = BroadcastingConstants.DVBS_ORDER[from];

        client.getAvContentService().loadContentList(req, new ContentClient.ContentListCallback() {
            @Override
            public void onContentPage(List<ChannelInfo> list) {
                if (list == null) {
                    return;
                }
                // Unlike the final callback, pages here feed the batch without the isJapanScalar
                // check.
                addTvChannels(list);
                flushCollected();
            }

            @Override
            public void onAllContentLoaded(List<ChannelInfo> list) {
                if (list != null) {
                    if (!EpgHelper.isJapanScalar(deviceRecord)) {
                        addTvChannels(list);
                        flushCollected();
                    }
                    for (ChannelInfo channel : list) {
                        addChannelIfAbsent(allChannels, channel);
                    }
                }
                if (from < to - 1) {
                    loadDvbsRange(queue, from + 1, to);
                } else if (queue.size() > 0) {
                    loadTypeQueueDvbs(queue);
                } else {
                    publishChannels();
                }
            }

            @Override
            public void onError(int i) {
                listener.onFailure(i);
            }
        });
    }

    /**
     * A "tv:dvbs" head is loaded per folder through loadAllDvbs; any other head goes through
     * loadTuningType with fromSingleDvbs set, so the rest of the queue stays on this path.
     */
    private void loadTypeQueueDvbs(@Nullable List<String> queue) {
        if (queue == null || queue.size() < 1) {
            notifyEmpty();
            return;
        }
        String first = queue.get(0);
        List<String> tail = queue.subList(1, queue.size());

        if ("tv:dvbs".compareTo(first) == 0) {
            loadAllDvbs(tail);
        } else {
            loadTuningType(first, tail, true);
        }
    }

    /**
     * If the first source is a DVB type, the list is cut to the DVB types in fixed order and
     * loaded on the DVB path; otherwise all sources load in the order received. E.g.
     * ["tv:dvbc","tv:dvbs"] becomes ["tv:dvbs","tv:dvbc"], with dvbs split by folder.
     */
    private void fetchTuningTypes() {
        if (client == null) {
            notifyEmpty();
            return;
        }
        client.getAvContentService().requestDataSources("tv", new ChannelListListener() {
            @Override
            public void onSourcesReceived(SourceRef[] sources) {
                if (sources == null) {
                    notifyEmpty();
                    return;
                }
                List<String> typesList = new ArrayList<>();
                for (SourceRef ref : sources) {
                    typesList.add(ref.source);
                }

                if (ChannelUtils.isDvbList(typesList)) {
                    List<String> typesDvb = filterDvbTypes(typesList);
                    loadTypeQueueDvbs(typesDvb);
                } else {
                    loadTypeQueue(typesList);
                }
            }

            @Override
            public void handleStatus(int i, String s) {
                listener.onFailure(i);
            }
        });
    }

    private boolean isLimitReached() {
        return channels.size() >= limit;
    }

    /**
     * Sends the batch the first time it is full, then copies it into collectedChannels for the
     * final report. addTvChannels adds nothing once the cap is hit, so channels does not change
     * after this.
     */
    private void flushCollected() {
        if (!flushed && isLimitReached()) {
            listener.onChannelsFound(channels);
            flushed = true;
            collectedChannels.addAll(channels);
        }
    }
}
