/*
 * Builds, for one media item, a map from resolution key ids to the index of the item resource that
 * serves each resolution. It also saves and restores the last chosen resolution per source kind in
 * shared preferences. The factory methods run mapBasic or mapExtended, which read each resource's
 * profile name, classify it under a key and then prune the keys the flags rule out. getCode turns
 * a ResolutionType into a resource index. Saved choices are stored as int codes under one of four
 * preference keys chosen by keyFor.
 */
package app.player;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import upnp.didl.DidlItem;
import upnp.didl.DlnaAdditionalInfo;
import upnp.didl.ItemResource;

public class ResolutionPreference {
    public static ResolutionPreference instance;

    /**
     * Int codes saved per ResolutionType. loadResolution and saveResolution must map them
     * identically, for example res_1080i_avc to 1081 and res_480p_low to 482.
     */
    public static final int RES_480 = 480;
    public static final int RES_720 = 720;
    public static final int RES_360 = 360;
    public static final int RES_180 = 180;
    public static final int RES_1080I_MPEG2 = 1080;
    public static final int RES_1080I_AVC = 1081;
    public static final int RES_480P_HIGH = 481;
    public static final int RES_480P_LOW = 482;
    public static final int RES_MP4 = 999;
    public static final String tag = "j";
    public static final String prefsName = "resolution";
    /**
     * Keys are R.id resolution ids and values are positions in the item's resource list. When two
     * resources fall under one key, the later index overwrites the earlier.
     */
    public final Map<Integer, Integer> resolutionMap;

    public static final String keyBdrRemote = "key_name_last_resolution_bdr_remote";
    public static final String keyBdrLocal = "key_name_last_resolution_bdr_local";
    public static final String keyNasneRemote = "key_name_last_resolution_nasne_remote";
    public static final String keyNasneLocal = "key_name_last_resolution_nasne_local";

    /**
     * Each call builds a fresh instance with its own map, separate from the shared getInstance
     * one.
     */
    public static ResolutionPreference createFromTracks(DidlItem item, boolean isUrl,
                                      boolean isNasne, boolean isAppA, boolean isTablet) {
        ResolutionPreference selections = new ResolutionPreference();
        selections.mapBasic(item, isUrl, isNasne, isAppA, isTablet);
        return selections;
    }

    /**
     * Same as createFromTracks but uses mapExtended, which has stricter rules and an MP4 key.
     */
    public static ResolutionPreference createFromTracksExtended(DidlItem item, boolean isUrl,
                                                        boolean isNasne, boolean isAppA, boolean isTablet) {
        ResolutionPreference selections = new ResolutionPreference();
        selections.mapExtended(item, isUrl, isNasne, isAppA, isTablet);
        return selections;
    }

    /**
     * The shared instance starts with an empty map.
     */
    public synchronized static ResolutionPreference getInstance() {
        if (instance == null) {
            instance = new ResolutionPreference();
        }
        return instance;
    }

    /**
     * Picks one of four keys. Example: isNetwork true and isNasne false gives keyBdrRemote. The
     * four branches cover every flag pair, so null is never returned.
     */
    public static String keyFor(boolean isNetwork, boolean isNasne) {
        String key = null;
        if (isNasne && isNetwork) {
            key = keyNasneRemote;
        } else if (isNasne && !isNetwork) {
            key = keyNasneLocal;
        } else if (!isNasne && isNetwork) {
            key = keyBdrRemote;
        } else if (!isNasne && !isNetwork) {
            key = keyBdrLocal;
        }
        return key;
    }

    public ResolutionPreference() {
        resolutionMap = new ConcurrentHashMap<>();
    }

    public final void mapBasic(DidlItem item, boolean isUrl, boolean isNasne,
                              boolean isAppA, boolean isTablet) {
        List<ItemResource> resources = item.getResources();
        String protocol;
        for (int index = 0; index < resources.size(); index++) {
            ItemResource resource = resources.get(index);
            DlnaAdditionalInfo info = resource.getProtocolInfo().getAdditionalInfo();
            // The profile name comes from the standard field first, then from two extras in that
            // order. A resource with none of them matches no branch and adds nothing.
            protocol = info.getProfileName();
            if (protocol == null) {
                protocol = info.getExtra("SONY.COM_PN");
                if (protocol == null) {
                    protocol = info.getExtra("ARIB.OR.JP_PN");
                }
            }

            // Most resolutions accept both the DTCP_-prefixed and the plain profile name. The 480p
            // variants accept only prefixed names.
            if ("DTCP_AVC_TS_BP_720p_30_AAC_T".equals(protocol) ||
                    "AVC_TS_BP_720p_30_AAC_T".equals(protocol)) {

                resolutionMap.put(R.id.KEY_720P, index);
            } else if ("DTCP_AVC_TS_BP_360p_30_AAC_T".equals(protocol) ||
                    "DTCP_AVC_TS_BP_VGA_30_AAC_T".equals(protocol) ||
                    "AVC_TS_BP_360p_30_AAC_T".equals(protocol)) {

                resolutionMap.put(R.id.KEY_360P, index);
            } else if ("DTCP_AVC_TS_BP_180p_30_AAC_T".equals(protocol) ||
                    "DTCP_AVC_TS_BP_QVGA_30_AAC_T".equals(protocol) ||
                    "AVC_TS_BP_180p_30_AAC_T".equals(protocol)) {

                resolutionMap.put(R.id.KEY_180P, index);
            } else if ("DTCP_AVC_TS_SD_30_JP_AAC_T".equals(protocol)) {
                resolutionMap.put(R.id.KEY_480P, index);
            } else if ("DTCP_MPEG_TS_JP_T".equals(protocol) || "MPEG_TS_JP_T".equals(protocol)) {
                resolutionMap.put(R.id.KEY_1080I_MPEG2, index);
            } else if ("DTCP_AVC_TS_JP_AAC_T".equals(protocol) || "AVC_TS_JP_AAC_T".equals(protocol)) {
                resolutionMap.put(R.id.KEY_1080I_AVC, index);
            } else if ("DTCP_AVC_TS_MP_SD_AAC_LTP_T".equals(protocol)) {
                // The same profile becomes 480P_HIGH only for a non-isAppA caller whose resource
                // is not legacy SD. It becomes 480P_LOW only for an isAppA caller with a legacy SD
                // resource. The other two combinations add no key.
                if (!isAppA && !BrowseMetadataInfo.isLegacySd(resource)) {
                    resolutionMap.put(R.id.KEY_480P_HIGH, index);
                } else if (isAppA && BrowseMetadataInfo.isLegacySd(resource)) {
                    resolutionMap.put(R.id.KEY_480P_LOW, index);
                }
            }
        }
        // Pruning runs after the whole list is read, so the both-1080i check sees every key found.
        pruneEntries(isUrl, isNasne, isAppA, isTablet);
    }

    /**
     * Uses the mapBasic classification with extra conditions. 360p and 180p are skipped for
     * copy-control-one resources and become MP4 for isOdekakeStream ones. 1080i needs seek or
     * range support, 1080i AVC is skipped for isAppA, and MP4 profiles need a moov start offset.
     */
    public final void mapExtended(DidlItem item, boolean isUrl, boolean isNasne,
                                 boolean isAppA, boolean isTablet) {
        List<ItemResource> resources = item.getResources();
        String protocol;

        for (int index = 0; index < resources.size(); index++) {
            ItemResource resource = resources.get(index);
            DlnaAdditionalInfo info = resource.getProtocolInfo().getAdditionalInfo();
            protocol = info.getProfileName();
            if (protocol == null) {
                protocol = info.getExtra("SONY.COM_PN");
                if (protocol == null) {
                    protocol = info.getExtra("ARIB.OR.JP_PN");
                }
            }

            if ("DTCP_AVC_TS_BP_720p_30_AAC_T".equals(protocol) ||
                    "AVC_TS_BP_720p_30_AAC_T".equals(protocol)) {

                resolutionMap.put(R.id.KEY_720P, index);
            } else if ("DTCP_AVC_TS_BP_360p_30_AAC_T".equals(protocol) ||
                    "DTCP_AVC_TS_BP_VGA_30_AAC_T".equals(protocol) ||
                    "AVC_TS_BP_360p_30_AAC_T".equals(protocol)) {

                // A copy-control-one resource adds no key. Otherwise the stream kind chooses
                // between MP4 and 360p.
                if (!BrowseMetadataInfo.hasCopyControlOne(resource)) {
                    if (BrowseMetadataInfo.isOdekakeStream(resource)) {
                        resolutionMap.put(R.id.KEY_MP4, index);
                    } else {
                        resolutionMap.put(R.id.KEY_360P, index);
                    }
                }
            } else if ("DTCP_AVC_TS_BP_180p_30_AAC_T".equals(protocol) ||
                    "DTCP_AVC_TS_BP_QVGA_30_AAC_T".equals(protocol) ||
                    "AVC_TS_BP_180p_30_AAC_T".equals(protocol)) {

                if (!BrowseMetadataInfo.hasCopyControlOne(resource)) {
                    if (BrowseMetadataInfo.isOdekakeStream(resource)) {
                        resolutionMap.put(R.id.KEY_MP4, index);
                    } else {
                        resolutionMap.put(R.id.KEY_180P, index);
                    }
                }
            } else if ("DTCP_AVC_TS_SD_30_JP_AAC_T".equals(protocol)) {
                resolutionMap.put(R.id.KEY_480P, index);
            } else if ("DTCP_MPEG_TS_JP_T".equals(protocol) || "MPEG_TS_JP_T".equals(protocol)) {
                // Without seek or range support the 1080i MPEG-2 resource is left out of the map.
                if (info.isSeekSupported() || info.isRangeSupported()) {
                    resolutionMap.put(R.id.KEY_1080I_MPEG2, index);
                }
            } else if ("DTCP_AVC_TS_JP_AAC_T".equals(protocol) || "AVC_TS_JP_AAC_T".equals(protocol)) {
                if ((info.isSeekSupported() || info.isRangeSupported())) {
                    // Both seek-or-range support and a non-isAppA caller are needed for this key.
                    if (!isAppA) {
                        resolutionMap.put(R.id.KEY_1080I_AVC, index);
                    }
                }
            } else if ("DTCP_AVC_TS_MP_SD_AAC_LTP_T".equals(protocol)) {
                if (!isAppA && !BrowseMetadataInfo.isLegacySd(resource)) {
                    resolutionMap.put(R.id.KEY_480P_HIGH, index);
                } else if (isAppA && BrowseMetadataInfo.isLegacySd(resource)) {
                    resolutionMap.put(R.id.KEY_480P_LOW, index);
                }
            } else if ("DTCP_AVC_MP4_BP_VGA_30_AAC".equals(protocol) ||
                    "AVC_MP4_BP_VGA_30_AAC".equals(protocol)) {

                // Only an MP4 resource with a known moov start offset is offered.
                if (resource.getMoovStartOffset() != null) {
                    resolutionMap.put(R.id.KEY_MP4, index);
                }
            }
        }
        pruneEntries(isUrl, isNasne, isAppA, isTablet);
    }

    public void clear() {
        // Empties this instance's map so it can be filled again by a map method.
        resolutionMap.clear();
    }

    /**
     * Reads the saved int under key, using -1 when the context is null or the key is missing. Any
     * code outside the switch, -1 included, yields null, so callers must handle the case where no
     * choice was saved.
     */
    public ResolutionType loadResolution(Context context, String key) {
        int id = -1;
        if (context != null) {
            id = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, id);
        }
        ResolutionType type = null;
        switch(id) {
            case RES_1080I_MPEG2:
                type = ResolutionType.res_1080i_mpeg2;
                break;
            case RES_1080I_AVC:
                type = ResolutionType.res_1080i_avc;
                break;
            case RES_720:
                type = ResolutionType.res_720p;
                break;
            case RES_MP4:
                type = ResolutionType.res_mp4;
                break;
            case RES_480P_HIGH:
                type = ResolutionType.res_480p_high;
                break;
            case RES_480P_LOW:
                type = ResolutionType.res_480p_low;
                break;
            case RES_480:
                type = ResolutionType.res_480p;
                break;
            case RES_360:
                type = ResolutionType.res_360p;
                break;
            case RES_180:
                type = ResolutionType.res_180p;
                break;
        }
        return type;
    }

    public ResolutionType loadCurrent(Context context, boolean isUrl, boolean isNasne) {
        // isUrl is passed as keyFor's network flag.
        String key = keyFor(isUrl, isNasne);
        return loadResolution(context, key);
    }

    /**
     * Returns the resource index stored for the type's key, or null when this item offers no
     * resource for it. type must be non-null, since switching on a null enum throws.
     */
    public Integer getCode(ResolutionType type) {
        Integer result = null;
        switch (type) {
            case res_1080i_mpeg2:
                result = resolutionMap.get(R.id.KEY_1080I_MPEG2);
                break;
            case res_1080i_avc:
                result = resolutionMap.get(R.id.KEY_1080I_AVC);
                break;
            case res_720p:
                result = resolutionMap.get(R.id.KEY_720P);
                break;
            case res_mp4:
                result = resolutionMap.get(R.id.KEY_MP4);
                break;
            case res_480p_high:
                result = resolutionMap.get(R.id.KEY_480P_HIGH);
                break;
            case res_480p_low:
                result = resolutionMap.get(R.id.KEY_480P_LOW);
                break;
            case res_480p:
                result = resolutionMap.get(R.id.KEY_480P);
                break;
            case res_360p:
                result = resolutionMap.get(R.id.KEY_360P);
                break;
            case res_180p:
                result = resolutionMap.get(R.id.KEY_180P);
                break;
        }
        return result;
    }

    //Drops the resolutions that can't be used with the given flags.
    public final void pruneEntries(boolean isUrl, boolean isNasne, boolean isAppA, boolean isTablet) {
        // Both 1080i keys survive only for a URL source without isAppA.
        if (isAppA || !isUrl) {
            resolutionMap.remove(R.id.KEY_1080I_MPEG2);
            resolutionMap.remove(R.id.KEY_1080I_AVC);
        }

        // 1080i MPEG-2 also requires isNasne. Example: with isUrl true, isNasne false, isAppA
        // false and both 1080i keys found, MPEG-2 is removed here, so AVC survives and the
        // both-present step below does nothing.
        if (!isNasne) {
            resolutionMap.remove(R.id.KEY_1080I_MPEG2);
        }

        //Prefer the MPEG-2 stream when both 1080i streams are offered
        if (resolutionMap.containsKey(R.id.KEY_1080I_MPEG2)
                && resolutionMap.containsKey(R.id.KEY_1080I_AVC)) {
            resolutionMap.remove(R.id.KEY_1080I_AVC);
        }

        // Tablets lose plain 480p but keep the high and low 480p keys.
        if (isTablet) {
            resolutionMap.remove(R.id.KEY_480P);
        }
    }

    /**
     * Saves the int code for newRes under key. commit writes synchronously, so the value is on
     * disk when this returns. newRes must be non-null for the switch.
     */
    public void saveResolution(Context context, String key, ResolutionType newRes) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int code = -1;
        switch (newRes) {
            case res_1080i_mpeg2:
                code = RES_1080I_MPEG2;
                break;
            case res_1080i_avc:
                code = RES_1080I_AVC;
                break;
            case res_720p:
                code = RES_720;
                break;
            case res_mp4:
                code = RES_MP4;
                break;
            case res_480p_high:
                code = RES_480P_HIGH;
                break;
            case res_480p_low:
                code = RES_480P_LOW;
                break;
            case res_480p:
                code = RES_480;
                break;
            case res_360p:
                code = RES_360;
                break;
            case res_180p:
                code = RES_180;
                break;
        }

        editor.putInt(key, code);
        editor.commit();
    }
}
