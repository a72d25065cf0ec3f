/*
 * Static helpers for the channel search and update code: they classify tuning source names and
 * channel uris by scheme, reorder source lists, keep only "tv" content entries, and turn
 * ChannelInfo entries into EpgChannel objects, filling broadcast type and triplet for ISDB
 * schemes. registerNewChannels ends that path, converting the entries missing from a sent list and
 * syncing them through ChannelManager. Scheme checks on uris take the part before the first '?'.
 */
package epg.channel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.channel.impl.ChannelManager;

import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.AreaCode;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.common.scalar.ContentClient;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.tuning.TuningUriUtils;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class ChannelUtils {

    /**
     * Marks each input channel as favorite in place and returns a new list of the same objects, so
     * the caller's elements change too; null input gives null.
     */
    public static List<EpgChannel> setAllFavorite(List<EpgChannel> input) {
        if (input == null) {
            return null;
        }
        List<EpgChannel> output = new ArrayList<>();
        for (EpgChannel ch : input) {
            ch.setFavorite(true);
            output.add(ch);
        }
        return output;
    }

    @NonNull
    public static List<EpgChannel> toEpgChannels(@Nullable List<ChannelInfo> channels) {
        List<EpgChannel> epgChannelsList = new ArrayList<>();
        if (channels == null) {
            return epgChannelsList;
        }

        for (ChannelInfo channelInfo : channels) {
            EpgChannel epgChannel = new EpgChannel(null, null, null, null);
            epgChannel.setChannelNum(channelInfo.description);
            epgChannel.setDisplayName(channelInfo.code);
            String uriS = TuningUriUtils.getScalarChannelUri(channelInfo);
            if (uriS == null) {
                continue;
            }
            epgChannel.setSignal(uriS);
            epgChannel.setUri(channelInfo.uri);
            epgChannel.setDirectRemoteNum(channelInfo.startTime);

            if (isUnsupportedChannel(channelInfo)) {
                continue;
            }

            setBroadcastInfo(channelInfo, epgChannel);
            epgChannelsList.add(epgChannel);
        }

        return epgChannelsList;
    }

    /**
     * Returns the first channel in all whose signal string equals the given channel's; null
     * entries and null signals are skipped, and null comes back when nothing matches or either
     * argument is null.
     */
    public static EpgChannel findBySignal(EpgChannel channel, @Nullable List<EpgChannel> all) {
        if (channel == null || all == null) {
            return null;
        }

        final String url = channel.getSignal();
        if (url == null) {
            return null;
        }

        for (EpgChannel epgChannel : all) {
            if (epgChannel == null) {
                continue;
            }
            String epgUrl = epgChannel.getSignal();
            if (epgUrl == null) {
                continue;
            }
            if (url.equals(epgUrl)) {
                return epgChannel;
            }
        }

        return null;
    }

    @Nullable
    public static ScalarClient getClient(@NonNull RemoteClientManager mgr, String uuid) {
        try {
            return mgr.getScalarClient(uuid);
        } catch (RemoteClientManager.ClientTypeException | IllegalArgumentException e) {
            return null;
        }
    }

    @NonNull
    public static String getAreaCode(DeviceRecord rec) {
        if (rec == null) {
            return "";
        }
        AreaCode area = rec.getArea();
        if (area == null) {
            return "";
        }
        return Strings.toLowerCaseEngCheck(area.toString());
    }

    @Nullable
    public static String findMatching(String needle, @Nullable List<String> haystack) {
        if (needle == null) {
            return null;
        }
        if (haystack == null) {
            return null;
        }
        for (String s : haystack) {
            if (!s.equals(needle)) {
                continue;
            }
            return s;
        }
        return null;
    }

    /**
     * True only when the scheme before the first '?' is one of the three listed; e.g.
     * "tv:dvbsj?x=1" gives "tv:dvbsj" and true, while a null uri or one with no '?' gives false.
     */
    public static boolean isUnsupportedChannel(ChannelInfo channelInfo) {
        String uri = channelInfo.uri;
        if (uri == null)
            return false;
        int pos = uri.indexOf("?");
        if (pos < 0) {
            return false;
        }
        String scheme = uri.substring(0, pos);
        switch (scheme) {
            case "tv:isdbcs4k8k":
            case "tv:isdbs3cs":
            case "tv:dvbsj":
                return true;
            default:
                return false;
        }
    }

    /**
     * Judges the whole list by its first element; e.g. ["tv:isdbt","tv:dvbs"] is false and
     * ["tv:dvbs","tv:isdbt"] is true. Null or empty gives false.
     */
    public static boolean isDvbList(@Nullable List<String> types) {
        if (types == null || types.isEmpty()) {
            return false;
        }
        String type0 = types.get(0);
        switch (type0) {
            case "tv:dvbc":
            case "tv:dvbs":
            case "tv:dvbt":
                return true;
            default:
                return false;
        }
    }

    /**
     * Same first-element rule as isDvbList; "tv:dvbsj" counts here.
     */
    public static boolean isIsdbList(@Nullable List<String> types) {
        if (types == null || types.isEmpty()) {
            return false;
        }
        String type0 = types.get(0);
        switch (type0) {
            case "tv:isdbbs4k8k":
            case "tv:isdbcs4k8k":
            case "tv:isdbs3bs":
            case "tv:isdbs3cs":
            case "tv:isdbbs":
            case "tv:isdbcs":
            case "tv:dvbsj":
            case "tv:isdbt":
                return true;
            default:
                return false;
        }
    }

    /**
     * Substring test on the first element, looser than isDvbList: "tv:dvbsj" also gives true. The
     * list must be non-empty, or get(0) throws.
     */
    public static boolean isDvbFirst(@NonNull List<String> types) {
        String type0 = types.get(0);
        if (type0.contains("dvb")) {
            return true;
        }
        return false;
    }

    /**
     * Runs only for schemes ChannelTypeMapper.isIsdbUri accepts: sets the broadcasting type, then
     * the triplet. A non-null channelName is the only triplet source tried, even when it does not
     * split into three parts; e.g. "4.5.6" gives (4, 5, 6). Parts must be integers, or
     * Integer.parseInt throws NumberFormatException.
     */
    public static void setBroadcastInfo(ChannelInfo ch, EpgChannel epgCh) {
        String uri = ch.uri;
        if (uri == null) {
            return;
        }
        int pos = uri.indexOf("?");
        if (pos < 0) {
            return;
        }
        String scheme = uri.substring(0, pos);
        if (!ChannelTypeMapper.isIsdbUri(scheme)) {
            return;
        }
        String bt = ChannelTypeMapper.uriToTypeName(scheme);
        epgCh.setBroadcastingType(bt);

        String name = ch.channelName;
        if (name != null) {
            String[] sp = name.split("\\.");
            if (sp != null && 3 == sp.length) {
                epgCh.setTripletStr(
                    Integer.parseInt(sp[0]),
                    Integer.parseInt(sp[1]),
                    Integer.parseInt(sp[2])
                );
            }
            return;
        }

        if (ch.uri == null) {
            return;
        }

        // no triplet field: take the rest of the uri after the marker
        pos = ch.uri.indexOf("=");
        // When the marker is absent, pos is -1, so the whole uri is parsed. The triplet ends at
        // the next '&', e.g. "tv:isdbt?trip=1.2.3&srvName=X" gives "1.2.3".
        int end = ch.uri.indexOf('&', pos + 1);
        String uri2 = ch.uri.substring(pos + 1, end < 0 ? ch.uri.length() : end);
        setTripletFromString(uri2, epgCh);
    }

    /**
     * Keeps entries whose logoUrl is exactly "tv", in input order; null logoUrl entries are
     * skipped and null input gives an empty list.
     */
    public static List<ChannelInfo> filterTvChannels(List<ChannelInfo> all) {
        List<ChannelInfo> tvChannels = new ArrayList<>();
        if (all == null) {
            return tvChannels;
        }
        for (ChannelInfo ch : all) {
            if (ch.logoUrl == null) {
                continue;
            }
            if (!ch.logoUrl.equals("tv")) {
                continue;
            }
            tvChannels.add(ch);
        }
        return tvChannels;
    }

    /**
     * Only for "tv:dvbs": folder 0 selects "preferred", 1 selects "general", and any other value
     * leaves folderId as it was. tuning must not be null, since isDvbsType calls equals on it.
     */
    public static void applyOrderOption(ContentClient.ContentRequest request, int folder, String tuning) {
        if (!isDvbsType(tuning)) {
            return;
        }

        if (folder == 0) {
            request.folderId = "preferred";
            return;
        }

        if (folder == 1) {
            request.folderId = "general";
        }

    }

    public static boolean isDvbsType(String tuning) {
        if (tuning.equals("tv:dvbs")) {
            return true;
        }
        return false;
    }

    /**
     * Sets the triplet only when the string splits on '.' into exactly three parts; e.g. "1.2.3"
     * gives (1, 2, 3) while "1.2" is ignored. Non-numeric parts make Integer.parseInt throw.
     */
    public static void setTripletFromString(String uri2, EpgChannel epgCh) {
        if (uri2 == null) {
            return;
        }
        String[] a = uri2.split("\\.");
        if (a == null) {
            return;
        }
        if (3 != a.length) {
            return;
        }
        epgCh.setTripletStr(
            Integer.parseInt(a[0]),
            Integer.parseInt(a[1]),
            Integer.parseInt(a[2])
        );
    }

    /**
     * Returns the DVB types present in types, each at most once, in the fixed order dvbs, dvbc,
     * dvbt whatever the input order; null gives null.
     */
    public static List<String> filterDvbTypes(@Nullable List<String> types) {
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

    @Nullable
    public static List<String> filterIsdbTypes(List<String> types) {
        if (types == null) {
            return null;
        }
        List<String> typesDvb = new ArrayList<>();
        String[] availableTypes = new String[]{
            "tv:isdbt",
            "tv:isdbbs",
            "tv:isdbcs",
            "tv:dvbsj",
            "tv:isdbbs4k8k",
            "tv:isdbcs4k8k",
            "tv:isdbs3bs",
            "tv:isdbs3cs",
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
     * Syncs the entries of all whose uri matches none in toSend; e.g. all with uris a, b, c and
     * toSend with a gives b and c. They pass through toEpgChannels, so unsupported or signal-less
     * ones drop out, and unlike uploadChannels in EpgUpdater nothing is marked favorite. Every
     * pair is compared, so cost grows with the product of the two sizes.
     */
    public static void registerNewChannels(@Nullable List<ChannelInfo> toSend,@Nullable List<ChannelInfo> all) {
        if (all == null) {
            return;
        }
        if (toSend == null) {
            return;
        }
        List<ChannelInfo> deltaScan = new ArrayList<>();
        for (ChannelInfo ch : all) {
            boolean isNew = true;
            for (ChannelInfo chi : toSend) {
                if (chi.uri.equals(ch.uri)) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                deltaScan.add(ch);
            }
        }
        List<EpgChannel> epgChannels = toEpgChannels(deltaScan);
        EpgChannelList regChannels = new EpgChannelList(epgChannels);
        ChannelManager.getInstance().syncAllChannels(regChannels, null);
    }
}
