/*
 * Wraps one parsed DIDL item and sorts its resources by profile name into a per-resolution map
 * plus a primary and a secondary stream. Both constructors reset the flags and indices and then
 * call buildResolutionMap. That method walks the resources in list order, sets hasResolution,
 * hasStreams, hasMpeg2, hasAvc and hasMp4, and uses hasCopyControlOne to choose the primary and
 * secondary resources. The getters then read those results or pass straight through to the
 * DidlItem. Parcelling carries only parentId and rawMetadata, and the receiving side re-parses the
 * raw metadata and rebuilds all derived state.
 */
package com.draratro.tvsideview.dtcpplayer.util;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draratro.tvsideview.dtcpplayer.ResolutionType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import upnp.didl.DidlItem;
import upnp.didl.DidlParser;
import upnp.didl.DlnaAdditionalInfo;
import upnp.didl.ItemResource;

public class BrowseMetadataInfo implements Parcelable {

    public final String parentId;

    public boolean hasResolution;

    public boolean hasStreams;

    public boolean hasMpeg2;

    public boolean hasAvc;

    public boolean hasMp4;

    /**
     * Caches the parsed COG count, where -1 means not yet read. getCount fills it on first use,
     * and buildResolutionMap may force it to 1.
     */
    public int cachedCount;

    public ItemResource primaryStream;

    public ItemResource secondaryStream;

    /**
     * primaryIndex and secondaryIndex stay -1 until buildResolutionMap assigns a resource.
     * hasPrimaryStream and hasSecondaryStream treat -1 as absent.
     */
    public int primaryIndex;

    public int secondaryIndex;

    public DidlItem info;

    public final String rawMetadata;

    /**
     * A later resource with the same resolution type replaces the earlier entry, so the last
     * matching resource in list order wins.
     */
    public final Map<ResolutionType, ResolutionEntry> resolutionMap = new ConcurrentHashMap<ResolutionType, BrowseMetadataInfo.ResolutionEntry>();

    /**
     * Pairs a resource with its position in the item's resource list, so callers can reach it by
     * index as well as by object.
     */
    public class ResolutionEntry {
        public int index;
        public ItemResource stream;

        public ResolutionEntry(int index, ItemResource stream) {
            this.index = index;
            this.stream = stream;
        }

        public ItemResource getStream() {
            return stream;
        }

        public int getIndex() {
            return index;
        }
    };

    public static final String KEY_CHAPTER_INFO = "av:chapterInfo";

	public static final String KEY_COG_COUNT = "av:COGCount";
	
	public static final String ODEKAKE_PATH_MARKER = "ODEKAKE";

    public static final String CODE_SD_LOW = "141000";

    public static final String CODE_SD_LEGACY = "80000";

    public final static String TAG = "BrowseMetadataInfo";

    public static final long SECONDS_TO_TICKS = 157920;

    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("H:mm:ss", Locale.getDefault());

    /**
     * buildResolutionMap runs last because it reads info and writes the flags, indices and streams
     * initialised above.
     */
    public BrowseMetadataInfo(String parentId, String rawMetadata, DidlItem info) {
        this.parentId = parentId;
        this.rawMetadata = rawMetadata;
        this.info = info;
        primaryIndex = -1;
        secondaryIndex = -1;

        hasResolution = false;
        hasStreams = false;
        hasMpeg2 = false;
        hasAvc = false;
        hasMp4 = false;

        cachedCount = -1;

        buildResolutionMap();
    }

    /**
     * Reads the strings in the same order writeToParcel writes them, parentId then rawMetadata;
     * changing one side without the other swaps the two values. The item is re-parsed here, so
     * flags and streams are recomputed rather than carried over.
     */
    public BrowseMetadataInfo(Parcel in) {
        parentId = in.readString();
        rawMetadata = in.readString();
        info = DidlParser.parseItem(rawMetadata);
        primaryIndex = -1;
        secondaryIndex = -1;

        hasResolution = false;
        hasStreams = false;
        hasMpeg2 = false;
        hasAvc = false;
        hasMp4 = false;

        cachedCount = -1;

        buildResolutionMap();
    }

    public static final Parcelable.Creator<BrowseMetadataInfo> CREATOR = new Parcelable.Creator<BrowseMetadataInfo>() {
        @Override
        public BrowseMetadataInfo createFromParcel(Parcel in) {
            return new BrowseMetadataInfo(in);
        }

        @Override
        public BrowseMetadataInfo[] newArray(int size) {
            return new BrowseMetadataInfo[size];
        }
    };

    /**
     * Returns null only for null input, so an empty string still goes to the parser, while
     * fromParentAndMetadata rejects empty input as well. The result has a null parentId.
     */
    public static BrowseMetadataInfo fromRawMetadata(String rawMetadata) {
        if (rawMetadata == null) {
            return null;
        }

        DidlItem item = DidlParser.parseItem(rawMetadata);
        return new BrowseMetadataInfo(null, rawMetadata, item);
    }

    public static BrowseMetadataInfo fromParentAndMetadata(String parentId, String rawMetadata) {
        if (TextUtils.isEmpty(rawMetadata)) {
            return null;
        }

        DidlItem item = DidlParser.parseItem(rawMetadata);
        return new BrowseMetadataInfo(parentId, rawMetadata, item);
    }

    /**
     * True only when the chosen resource has the MP SD profile and a bitrate equal to CODE_SD_LOW.
     * The chosen stream must be non-null, because isLowSd dereferences it.
     */
    public boolean isSdStream(boolean primary) {
        ItemResource targetResource = primary ? primaryStream : secondaryStream;
        return isLowSd(targetResource);
    }

    /**
     * This getter and the ones after it read DidlItem fields directly, so they need info to be
     * non-null; the display name is the item's scheduled start time.
     */
    public String getDisplayName() {
        return info.getScheduledStartTime();
    }

    public String getDescription() {
        return info.getTitle();
    }

    public String getFormat() {
        return info.getObjectType();
    }

    public DidlItem getInfo() {
        return info;
    }

    public String getContentId() {
        return info.getChannelName();
    }

    /**
     * Parses the COG count once. For "3" it caches 3; for a null or non-numeric value parseInt
     * throws, 0 is cached, and later calls return 0 without parsing again.
     */
    public int getCount() {
        if (cachedCount != -1) {
            return cachedCount;
        }

        cachedCount = 0;
        try {
            cachedCount = Integer.parseInt(info.getCogCount());
        } catch (NumberFormatException e) {
            // return 0 in case of error
        }

        return cachedCount;
    }

    public int getPartCount() {
        return info.getChannelNr();
    }

    /**
     * Besides answering, it sets hasMpeg2 or hasAvc, so each call records the format on this
     * instance. MPEG-2 is tested first, and the two name lists do not overlap, so each call sets
     * at most one flag.
     */
    public final boolean applyFormat(String pn) {
        if (TextUtils.isEmpty(pn)) {
            return false;
        }

        if (isMpeg2JpPn(pn)) {
            hasMpeg2 = true;
            return true;
        }
        if (isAvcJpPn(pn)) {
            hasAvc = true;
            return true;
        }
        return false;
    }

    public boolean hasPrimaryOrSecondary() {
        if (hasPrimaryStream()) {
            return true;
        } else if (hasSecondaryStream()) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * Public interface
     */

    public String getUrlFor(ResolutionType type) {
        // Returns null when no resource was mapped for the type.
        ResolutionEntry entry = resolutionMap.get(type);

        return entry != null ? entry.getStream().getUri().toString() : null;
    }

    public String getPrimaryUrl() {
    	Uri uri = primaryStream != null ? primaryStream.getUri() : null;
    	return uri != null ? uri.toString() : null;
    }

    public String getSecondaryUrl() {
    	Uri uri = secondaryStream != null ? secondaryStream.getUri() : null;
    	return uri != null ? uri.toString() : null;
    }
    
    public int getPrimaryIndex() {
        return primaryIndex;
    }

    public int getSecondaryIndex() {
        return secondaryIndex;
    }

    /**
     * Dereferences primaryStream without a check, so call it only after hasPrimaryStream returns
     * true; the same holds for getSecondarySize and secondaryStream.
     */
    public long getPrimarySize() {
        return primaryStream.getSize();
    }

    public long getSecondarySize() {
        return secondaryStream.getSize();
    }

    public String getPath() {
        return info.getChapterInfo();
    }

    public String getMetaHeader() {
        return info.getId();
    }

    /**
     * A COG count of 0, including one that failed to parse, reports no stream even when
     * buildResolutionMap assigned one.
     */
    public boolean hasPrimaryStream() {
        if (getCount() == 0)
            return false;
        return primaryStream != null && primaryIndex != -1;
    }

    public boolean hasSecondaryStream() {
        if (getCount() == 0)
            return false;
        return secondaryStream != null && secondaryIndex != -1;
    }

    /**
     * The index is a position in the resource list, such as primaryIndex; an out-of-range index
     * makes List.get throw.
     */
    public String getStreamName(int index) {
        return info.getResources().get(index).getDurationText();
    }

    /**
     * The combined case is checked first. Both flags set gives MPEG2_AND_AVC, only hasAvc gives
     * AVC, and neither gives NONE.
     */
    public HDResourceInfo getHdResourceInfo() {
        if (hasMpeg2 && hasAvc) {
            return HDResourceInfo.MPEG2_AND_AVC;
        }

        if (hasMpeg2) {
            return HDResourceInfo.MPEG2;
        }

        if (hasAvc) {
            return HDResourceInfo.AVC;
        }

        return HDResourceInfo.NONE;
    }

    public String getMetadataTag() {
        return info.getScheduledEndTime();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only these two strings cross the parcel; everything else is rebuilt from rawMetadata by the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parentId);
        dest.writeString(rawMetadata);
    }

    public String getRawMetadata() {
        return rawMetadata;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Returns protocol-info strings in resource order, parallel to getAllUrls, so index i in both
     * lists refers to the same resource.
     */
    public List<String> getAllNames() {
        List<String> names = new ArrayList<String>();
        for (ItemResource resource : info.getResources()) {
            String protocolName = resource.getProtocolInfo().toString();
            names.add(resource.getProtocolInfo().toString());
        }
        return names;
    }

    public List<String> getAllUrls() {
        List<String> urls = new ArrayList<String>();
        for (ItemResource resource : info.getResources()) {
            String protocolName = resource.getUri().toString();
            urls.add(resource.getUri().toString());
        }
        return urls;
    }

    public boolean hasMp4Resource() {
        return hasMp4;
    }

    /**
     * hasStreams is set only for the MPEG-2 and AVC JP profiles, while hasResolution is also set
     * by the lower-resolution branches.
     */
    public boolean hasKnownResolution() {
        return hasStreams;
    }

    public boolean hasResolution() {
        return hasResolution;
    }

    public final boolean isAvcJpPn(String pn) {
        if (pn == null) {
            return false;
        }
        return ("DTCP_AVC_TS_JP_AAC_T".equals(pn) || "AVC_TS_JP_AAC_T".equals(pn));
    }

    public final boolean isMpeg2JpPn(String pn) {
        if (pn == null) {
            return false;
        }
        return ("DTCP_MPEG_TS_JP_T".equals(pn) || "MPEG_TS_JP_T".equals(pn));
    }

    /**
     * The profile name comes from getProfileName, falling back to two named extras in turn.
     * Copy-controlled resources become primary for the MPEG-2 and AVC JP profiles and secondary
     * for the other profiles, and are not put in the map. A later match overwrites an earlier one
     * everywhere except the SD branch. The map is cleared first, but flags, indices and streams
     * are not reset here.
     */
    public final void buildResolutionMap() {
        resolutionMap.clear();
        String pn;
        boolean sdSecondaryChosen = false;
        List<ItemResource> streams = info != null ? info.getResources() : null;
        if (streams != null) {
            for (int i = 0; i < streams.size(); i++) {
                ItemResource stream = streams.get(i);
                DlnaAdditionalInfo additionalInfo = stream.getProtocolInfo().getAdditionalInfo();
                pn = additionalInfo.getProfileName();
                if (pn == null) {
                    pn = additionalInfo.getExtra("SONY.COM_PN");
                    if (pn == null) {
                        pn = additionalInfo.getExtra("ARIB.OR.JP_PN");
                    }
                }
                // applyFormat both tests and records the format here, so hasMpeg2 or hasAvc is set
                // even for a resource that becomes the primary stream.
                if (applyFormat(pn)) {
                    hasResolution = true;
                    hasStreams = true;
                    if (hasCopyControlOne(stream)) {
                        streams.get(i).toString();
                        primaryStream = streams.get(i);
                        primaryIndex = i;
                    } else if (isMpeg2JpPn(pn)) {
                        resolutionMap.put(ResolutionType.res_1080i_mpeg2, new ResolutionEntry(i, stream));
                    } else {
                        resolutionMap.put(ResolutionType.res_1080i_avc, new ResolutionEntry(i, stream));
                    }
                } else if ("DTCP_AVC_MP4_BP_VGA_30_AAC".equals(pn)
                        || "AVC_MP4_BP_VGA_30_AAC".equals(pn)) {

                    // This profile never enters resolutionMap. Whether or not it is
                    // copy-controlled, a moov start offset marks hasMp4 and hasResolution.
                    if (hasCopyControlOne(stream)) {
                        streams.get(i).toString();
                        secondaryStream = streams.get(i);
                        secondaryIndex = i;
                    }
                    if (stream.getMoovStartOffset() != null) {
                        hasResolution = true;
                        hasMp4 = true;
                    }
                } else if ("DTCP_AVC_TS_SD_30_JP_AAC_T".equals(pn)) {
                    if (hasCopyControlOne(stream)) {
                        streams.get(i).toString();
                        // Only the first copy-controlled SD resource is used; later ones are skipped entirely
                        if (sdSecondaryChosen) {
                            continue;
                        }
                        sdSecondaryChosen = true;
                        secondaryStream = streams.get(i);
                        secondaryIndex = i;
                    }
                    hasResolution = true;
                    resolutionMap.put(ResolutionType.res_480p, new ResolutionEntry(i, stream));


                } else if ("DTCP_AVC_TS_BP_360p_30_AAC_T".equals(pn)
                        || "AVC_TS_BP_360p_30_AAC_T".equals(pn)
                        || "DTCP_AVC_TS_BP_VGA_30_AAC_T".equals(pn)) {
                    // Copy-controlled resources become the secondary stream and stay out of the
                    // map. The rest go under res_mp4 when the URI path contains
                    // ODEKAKE_PATH_MARKER, otherwise under res_360p.
                    if (hasCopyControlOne(stream)) {
                        streams.get(i).toString();
                        secondaryStream = streams.get(i);
                        secondaryIndex = i;
                    } else {
                        hasResolution = true;
                        if (isOdekakeStream(stream)) {
                            hasMp4 = true;
                            resolutionMap.put(ResolutionType.res_mp4, new ResolutionEntry(i, stream));
                        } else {
                            resolutionMap.put(ResolutionType.res_360p, new ResolutionEntry(i, stream));
                        }
                    }
                } else if ("DTCP_AVC_TS_BP_180p_30_AAC_T".equals(pn)
                        || "AVC_TS_BP_180p_30_AAC_T".equals(pn)
                        || "DTCP_AVC_TS_BP_QVGA_30_AAC_T".equals(pn)) {
                    // Same split as the 360p branch, with res_180p as the fallback key. res_mp4 is
                    // shared, so a later 180p marked resource replaces a 360p one.
                    if (hasCopyControlOne(stream)) {
                        streams.get(i).toString();
                        secondaryStream = streams.get(i);
                        secondaryIndex = i;
                    } else {
                        hasResolution = true;
                        if (isOdekakeStream(stream)) {
                            hasMp4 = true;
                            resolutionMap.put(ResolutionType.res_mp4, new ResolutionEntry(i, stream));
                        } else {
                            resolutionMap.put(ResolutionType.res_180p, new ResolutionEntry(i, stream));
                        }
                    }
                } else if ("DTCP_AVC_TS_BP_720p_30_AAC_T".equals(pn)
                        || "AVC_TS_BP_720p_30_AAC_T".equals(pn)) {
                    // 720p resources go into the map whatever their copy control, and never become
                    // primary or secondary.
                    hasResolution = true;
                    resolutionMap.put(ResolutionType.res_720p, new ResolutionEntry(i, stream));

                } else if ("DTCP_AVC_TS_MP_SD_AAC_LTP_T".equals(pn)) {
                    // Resources whose bitrate equals CODE_SD_LEGACY go to res_480p_low and are
                    // never chosen as secondary. The others go to res_480p_high and become
                    // secondary if they are copy-controlled.
                    if (isLegacySd(stream)) {
                        resolutionMap.put(ResolutionType.res_480p_low, new ResolutionEntry(i, stream));
                    } else {
                        resolutionMap.put(ResolutionType.res_480p_high, new ResolutionEntry(i, stream));

                        if (hasCopyControlOne(stream)) {
                            streams.get(i).toString();
                            secondaryStream = streams.get(i);
                            secondaryIndex = i;

                            // Raises a count of 0 to 1 so that hasSecondaryStream does not hide
                            // this stream; if the count was still -1, getCount parses it here
                            // first.
                            if (getCount() < 1) {
                                cachedCount = 1;
                            }
                        }
                    }
                    hasResolution = true;
                }
            }
        }
    }

    /**
     * A case-sensitive substring test on the URI path.
     */
    public static boolean isOdekakeStream(ItemResource stream) {
        Uri uri = stream.getUri();
        Objects.toString(uri);
        return uri.getPath().indexOf(ODEKAKE_PATH_MARKER) != -1;
    }

    @Deprecated
    public static boolean isLegacySd(ItemResource stream) {
        boolean isUnstable = false;
        DlnaAdditionalInfo additionalInfo = stream.getProtocolInfo().getAdditionalInfo();

        if ("DTCP_AVC_TS_MP_SD_AAC_LTP_T".equals(additionalInfo.getProfileName())) {
            isUnstable = CODE_SD_LEGACY.equals(stream.getBitrate());
        }

        return isUnstable;
    }

    public static boolean isLowSd(ItemResource stream) {
        // Works like isLegacySd but compares against CODE_SD_LOW, so a resource can match at most
        // one of the two tests.
        boolean isUnstable = false;

        DlnaAdditionalInfo additionalInfo = stream.getProtocolInfo().getAdditionalInfo();
        if ("DTCP_AVC_TS_MP_SD_AAC_LTP_T".equals(additionalInfo.getProfileName())) {
            isUnstable = CODE_SD_LOW.equals(stream.getBitrate());
        }

        return isUnstable;
    }

    // Converts an "H:mm:ss" duration into ticks; returns 0 if it cannot be parsed
    public static long parseDurationTicks(String duration) {
    	long durationSeconds = 0;
    	long durationTicks = 0;
        // TIME_FORMAT is a shared SimpleDateFormat, which is not thread-safe, so both parses run
        // under the class lock.
        synchronized (BrowseMetadataInfo.class) {
        	Date zero, ts;
        	try {
        		zero = TIME_FORMAT.parse("0:00:00");
        		ts = TIME_FORMAT.parse(duration);
        		// Subtracting the parsed "0:00:00" cancels the time-zone offset. "1:02:03" gives
        		// 3723 seconds, and multiplying by SECONDS_TO_TICKS gives 587936160; convert
        		// truncates any leftover milliseconds.
        		durationSeconds = TimeUnit.SECONDS.convert(ts.getTime() - zero.getTime(), TimeUnit.MILLISECONDS);
        	} catch (ParseException e) {
        		return 0;
        	}
		}
        durationTicks = durationSeconds * SECONDS_TO_TICKS;
        return durationTicks;
    }

    // Only the leading two bits of the COM flags are checked
    public static boolean hasCopyControlOne(ItemResource stream) {
        DlnaAdditionalInfo additionalInfo = stream.getProtocolInfo().getAdditionalInfo();

        additionalInfo.hasFlag(12);

        String ccFlagBitsHexString = additionalInfo.getExtra("DTCP.COM_FLAGS");

        if (ccFlagBitsHexString == null) {
            return false;
        }

        String ccFlagBits;
        try {
            // toBinaryString drops leading zeros, so they are padded back to the width of the hex
            // string and the first two bits are read from that fixed position. "C" gives "1100",
            // true; "3" gives "0011" and "1" gives "0001", both false. Values of 16 hex digits
            // starting 8 or above overflow parseLong and give false.
            ccFlagBits = Long.toBinaryString(Long.parseLong(ccFlagBitsHexString, 16));
            while (ccFlagBits.length() < ccFlagBitsHexString.length() * 4) {
                ccFlagBits = "0" + ccFlagBits;
            }
            if (ccFlagBits.length() < 2) {
                return false;
            }
            ccFlagBits = ccFlagBits.substring(0, 2);
        } catch (NumberFormatException e) {
            e.getMessage();
            return false;
        }

        // Both conditions must hold: hasFlag(12) must be true and the leading two COM bits must be
        // "11".
        return additionalInfo.hasFlag(12) && ((ccFlagBits.equals("11")));
    }

    /**
     * Summarises which HD formats applyFormat recorded, and getHdResourceInfo picks one value.
     * allTypes returns a new array on each call, in declaration order.
     */
    public enum HDResourceInfo {
        MPEG2_AND_AVC,
        MPEG2,
        AVC,
        NONE;

        public static HDResourceInfo[] allTypes() {
            return new HDResourceInfo[]{MPEG2_AND_AVC, MPEG2, AVC, NONE};
        }
    }

}
