/*
 * Maps each search service type to the string code sent in action logs, for example REC_TITLE to
 * "10". getCssServiceType looks up the code for a given search type.
 */
package com.draratro.tvsideview.common.activitylog;

import com.draratro.tvsideview.common.search.CssServiceType;

/*package*/ enum ServiceType {
    INVALID(CssServiceType.INVALID, "0"),
    TV_PROGRAM(CssServiceType.TV_PROGRAM, "1"),
    YOUTUBE(CssServiceType.YOUTUBE, "3"),
    VIDEO_UNLIMITED(CssServiceType.VIDEO_UNLIMITED, "7"),
    MUSIC_UNLIMITED(CssServiceType.MUSIC_UNLIMITED, "8"),
    REC_TITLE(CssServiceType.REC_TITLE, "10"),
    CRACKLE(CssServiceType.CRACKLE, "17");

    final CssServiceType mServiceType;
    final String mId;

    private ServiceType(final CssServiceType serviceType, final String id) {
        mServiceType = serviceType;
        mId = id;
    }

    /**
     * Builds a new array on each call, in declaration order, so callers may change it freely.
     */
    public static ServiceType[] getSupportedServiceTypes() {
        return new ServiceType[] {
            INVALID,
            TV_PROGRAM,
            YOUTUBE,
            VIDEO_UNLIMITED,
            MUSIC_UNLIMITED,
            REC_TITLE,
            CRACKLE
        };
    }

    /**
     * Scans all constants in order; a null argument or a search type with no entry throws
     * IllegalArgumentException rather than returning INVALID.
     */
    public static ServiceType getCssServiceType(final CssServiceType cssServiceType) {
        for (ServiceType serviceType : ServiceType.values()) {
            if (serviceType.mServiceType == cssServiceType) {
                return serviceType;
            }
        }
        throw new IllegalArgumentException("Not defined corresponding service");
    }
}
