/*
 * Finds a channel number on a recorder or media server for the broadcast wave of one EPG source.
 * The constructor resolves that wave once from EpgChannelCache, and both lookups fail with
 * ERR_UNKNOWN if it was not recognized. findChannelIndex reads the XSRS entry list chosen for the
 * wave and matches the requested number against its start values. findServiceChannel browses the
 * server's LiveTuner container for the wave and matches the number parsed from each item's svid.
 * Both finish through onChannelFound, with a null URI when nothing matched.
 */
package com.draratro.tvsideview.common.tuning;

import android.content.Context;

import app.didl.BrowseCallbacks;
import app.didl.ContentBrowser;
import app.recording5.TimeSlots;
import dornelix.BrowseFlagParam;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager.BroadcastingType;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.ArrayList;

public class ChannelTuner {

    public static final String TAG = "c";

    public interface ChannelCallback {
        public void onError(SoapStatus status);

        public void onChannelFound(String videoUri, int longIndex, String avMeta);
    }

    public final Context context;

    /**
     * May be null when the EPG source's type string is not recognized.
     */
    public final BroadcastingType mLookupBroadcastingType;

    public final ContentBrowser contentBrowser;

    public ChannelTuner(Context context, String sourceId) {
        // Must be assigned before lookupBroadcastingType runs on the next line, which builds its
        // EpgChannelCache from this field.
        this.context = context;
        mLookupBroadcastingType = lookupBroadcastingType(sourceId);
        contentBrowser =
                ((TvSideViewApplication) context.getApplicationContext()).getNotificationManager();
    }

    public static String getTag() {
        return TAG;
    }

    public BroadcastingType getBroadcastingType() {
        return mLookupBroadcastingType;
    }

    public BroadcastingType lookupBroadcastingType(String epgSourceId) {
        // Builds a fresh EpgChannelCache on each call and passes the cached type string to
        // getSignal, so either the UNR or the Scalar form is accepted; an unrecognized string
        // gives null.
        EpgChannelCache cache = new EpgChannelCache(context);
        String broadcastingType = cache.getEpgChannel(epgSourceId).getBroadcastingType();
        return BroadcastingType.getSignal(broadcastingType);
    }

    public void selectChannel(String dmrUdn, final XsrsCallbacks.EntryListener callback) {
        if (mLookupBroadcastingType == null) {
            callback.onStatus(SoapStatus.ERR_UNKNOWN);
            return;
        }
        // -1 stays only if a BroadcastingType is added without a case in the switch below.
        int select = -1;
        // Each type maps to a fixed entry-list selector. That selector is passed to getRecordedList
        // with a second argument of 0.
        switch (mLookupBroadcastingType) {
            case Digital:
                select = 2;
                break;
            case BS:
                select = 3;
                break;
            case CS:
                select = 4;
                break;
            case SKP:
                select = 5;
                break;
            case BS4K:
                select = 23;
                break;
            case CS4K:
                select = 24;
                break;
        }
        ((TvSideViewApplication) context.getApplicationContext())
                .getRemoteClientManager()
                .getXsrsClient(dmrUdn)
                .getRecordedList(select, 0, callback);
    }

    public void browseMetadata(String mediaDeviceUdn, String objectId, ServerAttribute mediaServerAttribute, BrowseCallbacks.MetadataCallback callback) {
        // Requests metadata for the single object given, using the BrowseMetadata flag, and hands
        // the caller's callback straight through.
        contentBrowser.browseDevice(mediaDeviceUdn, objectId, mediaServerAttribute, new BrowseFlagParam("BrowseMetadata"), callback);
    }

    public void findServiceChannel(String mediaDeviceUdn, ServerAttribute mediaServerAttribute, final String jP, final ChannelCallback callback) {
        if (mLookupBroadcastingType == null) {
            callback.onError(SoapStatus.ERR_UNKNOWN);
            return;
        }

        String objectId = null;
        // Digital, BS and CS map to their LiveTuner containers, and SKP reports ERR_NO_SUCH_OBJECT
        // without browsing. BS4K and CS4K match no case, so the browse is sent with a null
        // objectId.
        switch (mLookupBroadcastingType) {
            case Digital:
                objectId = "0/video/LiveTuner/DTTB";
                break;
            case BS:
                objectId = "0/video/LiveTuner/BS";
                break;
            case CS:
                objectId = "0/video/LiveTuner/CS";
                break;
            case SKP:
                callback.onError(SoapStatus.ERR_NO_SUCH_OBJECT);
                return;
        }

        contentBrowser.browseDevice(mediaDeviceUdn, objectId, mediaServerAttribute, new BrowseFlagParam("BrowseDirectChildren"), new BrowseCallbacks.MetadataCallback() {
            @Override
            public void onStatus(SoapStatus status) {
                callback.onError(status);
            }

            @Override
            public void onMetadata(BrowseMetadataInfo metadataInfo) {
            }

            @Override
            public void onMetadataList(ArrayList<BrowseMetadataInfo> list) {
                String finalVideoUri = null;
                String finalAvMeta = null;
                ChannelTuner.getTag();
                for (BrowseMetadataInfo info : list) {
                    if (info != null) {
                        String svid = info.getMetaHeader();
                        // Splitting on svid= gives exactly two parts only when the marker appears
                        // once with text after it. Everything after the marker is read as hex, so
                        // a header ending in svid=0400 yields 1024, which matches jP "1024". A
                        // tail that is not pure hex throws NumberFormatException and the item is
                        // skipped.
                        String[] params = svid.split("svid=");
                        if (params.length == 2) {
                            String htmlJP = params[1];
                            int jpnum;
                            try {
                                jpnum = Integer.parseInt(htmlJP, 16);
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            finalVideoUri = "" + jpnum;
                            ChannelTuner.getTag();
                            if (jP.equals(finalVideoUri)) {
                                finalAvMeta = info.getMetaHeader();
                                // On this path the index is always 2, and avMeta is the full
                                // header of the matching item.
                                callback.onChannelFound(finalVideoUri, 2, finalAvMeta);
                                return;
                            }
                        }
                    }
                }
                // Reached when no item matched or none parsed: reports a null URI, index 0 and no
                // metadata.
                callback.onChannelFound(null, 0, null);
            }
        });
    }

    public void findChannelIndex(final String dmrUdn, final String jP, final ChannelCallback callback) {
        selectChannel(dmrUdn, new XsrsCallbacks.EntryListener() {
            @Override
            public void onStatus(SoapStatus status) {
                callback.onError(status);
            }

            @Override
            public void onEntry(TimeSlots entryLists) {
                String finalVideoUri = null;
                int finalLongIndex = 0;
                // Compares jP with each start value as a decimal string and takes the end value at
                // the same position from the first match. For example, starts [101, 103], ends [5,
                // 7] and jP "103" give ("103", 7, null); with no match the result is (null, 0,
                // null).
                for (int j = 0; j < entryLists.getStarts().size(); j++) {
                    int startId = entryLists.getStartAt(j);
                    ChannelTuner.getTag();
                    if (!jP.equals("" + startId))
                        continue;
                    ChannelTuner.getTag();
                    entryLists.getEndAt(j);
                    finalLongIndex = entryLists.getEndAt(j);
                    finalVideoUri = "" + startId;
                    break;
                }
                callback.onChannelFound(finalVideoUri, finalLongIndex, null);
            }
        });
    }
}
