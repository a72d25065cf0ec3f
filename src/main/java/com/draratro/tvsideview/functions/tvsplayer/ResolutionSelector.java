/*
 * Picks a stream resolution from the codes held by a ResolutionPreference. The constructor reads
 * one code per ResolutionType and keeps it. A null code marks that type as unavailable, and later
 * changes to source are not seen. getBestResolution walks a fixed priority list.
 * getResolutionOrFallback first tries the requested type, letting the two 1080i types stand in for
 * each other, and then falls back to that list.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import com.draratro.tvsideview.dtcpplayer.ResolutionType;

import java.util.Objects;

import app.player.ResolutionPreference;

/**
 * Selection rules for ResolutionPreference.
 */
public class ResolutionSelector {
    public static final String TAG = "f";
    public ResolutionPreference source;

    public final Integer res1080iMpeg2;
    public final Integer res1080iAvc;
    public final Integer res720p;
    public final Integer res480p;
    public final Integer res480pHigh;
    public final Integer res480pLow;
    public final Integer res360p;
    public final Integer res180p;
    public final Integer resMp4;

    /**
     * Each code is read once here; the selection methods use only these cached fields.
     */
    public ResolutionSelector(ResolutionPreference prefs) {
        this.source = prefs;

        res1080iMpeg2 = source.getCode(ResolutionType.res_1080i_mpeg2);
        res1080iAvc = source.getCode(ResolutionType.res_1080i_avc);
        res720p = source.getCode(ResolutionType.res_720p);
        res480p = source.getCode(ResolutionType.res_480p);
        res480pHigh = source.getCode(ResolutionType.res_480p_high);
        res480pLow = source.getCode(ResolutionType.res_480p_low);
        res360p = source.getCode(ResolutionType.res_360p);
        res180p = source.getCode(ResolutionType.res_180p);
        resMp4 = source.getCode(ResolutionType.res_mp4);
    }

    /**
     * Fixed priority: res_mp4, res_360p, res_720p, res_180p, res_480p, res_480p_high,
     * res_480p_low, res_1080i_mpeg2, res_1080i_avc. Returns null when every code is null, so
     * callers must handle the case of no resolution.
     */
    public ResolutionType getBestResolution() {
        if (resMp4 != null) {
            return ResolutionType.res_mp4;
        }
        if (res360p != null) {
            return ResolutionType.res_360p;
        }
        if (res720p != null) {
            return ResolutionType.res_720p;
        }
        if (res180p != null) {
            return ResolutionType.res_180p;
        }
        if (res480p != null) {
            return ResolutionType.res_480p;
        }
        if (res480pHigh != null) {
            return ResolutionType.res_480p_high;
        }
        if (res480pLow != null) {
            return ResolutionType.res_480p_low;
        }
        if (res1080iMpeg2 != null) {
            return ResolutionType.res_1080i_mpeg2;
        }
        if (res1080iAvc != null) {
            return ResolutionType.res_1080i_avc;
        }
        return null;
    }

    public ResolutionType getResolutionOrFallback(ResolutionType desired) {
        Objects.toString(desired);
        if (desired != null) {
            switch (desired) {
                // The two 1080i types fall back to each other before the priority list is used.
                // Example: desired res_1080i_avc with only res1080iMpeg2 set returns
                // res_1080i_mpeg2.
                case res_1080i_mpeg2:
                    if (res1080iMpeg2 != null) {
                        return ResolutionType.res_1080i_mpeg2;
                    }
                    if (res1080iAvc != null) {
                        return ResolutionType.res_1080i_avc;
                    }
                    break;
                case res_1080i_avc:
                    if (res1080iAvc != null) {
                        return ResolutionType.res_1080i_avc;
                    }
                    if (res1080iMpeg2 != null) {
                        return ResolutionType.res_1080i_mpeg2;
                    }
                    break;
                // The other types have no sibling, so a missing code breaks out to the priority
                // list. Example: desired res_720p with only res360p and resMp4 set returns
                // res_mp4.
                case res_720p:
                    if (res720p != null) {
                        return ResolutionType.res_720p;
                    }
                    break;
                case res_480p:
                    if (res480p != null) {
                        return ResolutionType.res_480p;
                    }
                    break;
                case res_480p_high:
                    if (res480pHigh != null) {
                        return ResolutionType.res_480p_high;
                    }
                    break;
                case res_480p_low:
                    if (res480pLow != null) {
                        return ResolutionType.res_480p_low;
                    }
                    break;
                case res_360p:
                    if (res360p != null) {
                        return ResolutionType.res_360p;
                    }
                    break;
                case res_180p:
                    if (res180p != null) {
                        return ResolutionType.res_180p;
                    }
                    break;
                case res_mp4:
                    if (resMp4 != null) {
                        return ResolutionType.res_mp4;
                    }
                    break;
                default:
                    break;
            }
        }
        // Also reached when desired is null, so a null request yields the best available type.
        return getBestResolution();
    }
}
