/*
 * Maps a service ID string to the ScreenID recorded in the activity log, by exact, case-sensitive
 * comparison against a fixed set of IDs.
 */
package com.draratro.tvsideview.util;

import com.draratro.tvsideview.common.activitylog.ScreenID;

public class ScreenIdResolver {

    public static ScreenID resolveScreenId(String serviceId) {

        // The constants sit on the left of equals, so a null serviceId matches nothing and falls
        // through to UNKNOWN.
        if ("service:sony.com:tvsideview:css".equals(serviceId)) {
            return ScreenID.FEATURE_CSS;
        } else if ("service:sony.com:tvsideview:improvedepg".equals(serviceId)) {
            return ScreenID.FEATURE_PROGRAMGUIDE;
        } else if ("service:sony.com:tvsideview:keyword".equals(serviceId)) {
            return ScreenID.FEATURE_KEYWORD;
        } else if ("service:sony.com:tvsideview:toppicks".equals(serviceId)) {
            return ScreenID.FEATURE_TOPPICKS;
        } else if ("service:sony.com:tvsideview:reclist".equals(serviceId)) {
            return ScreenID.FEATURE_RECORDINGLIST;
        } else if ("service:sony.com:tvsideview:rectimer".equals(serviceId)) {
            return ScreenID.FEATURE_RECORDINGTIMER;
        } else if ("service:sony.com:tvsideview:remote".equals(serviceId)) {
            return ScreenID.FEATURE_LAUNCHING_REMOTE;
        } else if ("service:sony.com:tvsideview:settings".equals(serviceId)) {
            return ScreenID.FEATURE_SETTINGS;
        } else if ("service:sony.com:tvsideview:apps".equals(serviceId)) {
            return ScreenID.REMOTE_APPS;
        } else if ("service:sony.com:tvsideview:epg".equals(serviceId)) {
            return ScreenID.FEATURE_PROGRAMGUIDE;
        } else if ("service:sony.com:tvsideview:login".equals(serviceId)) {
            return ScreenID.FEATURE_LOGIN;
        } else if ("service:sony.com:tvsideview:friendlist".equals(serviceId)) {
            return ScreenID.FEATURE_FRIENDLIST;
        } else if ("service:sony.com:tvsideview:lorratro".equals(serviceId)) {
            return ScreenID.FEATURE_LORRATRO;
        } else if ("service:sony.com:tvsideview:information".equals(serviceId)) {
            return ScreenID.FEATURE_INFORMATION;
        } else if ("service:sony.com:tvsideview:wirelesstransferlist".equals(serviceId)) {
            return ScreenID.FEATURE_TELVALIN_LIST;
        } else {
            return ScreenID.UNKNOWN;
        }
    }
}
