/*
 * Holds the parameters of one ad request. The constructor stores the caller's location id, error
 * schedule ids, MRAID flag, header bidding params, label targeting, filler limit and
 * child-directed flag, and fixes the schedule count and SDK version itself. The four Optional
 * fields start empty and stay writable, so they can be filled after construction. toString prints
 * every field, one per line.
 */
package com.socdm.d.adgeneration;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.obnotia.sscore.type.Optional;

final class AdRequest {
    final String locationId;
    /**
     * The constructor keeps the caller's ArrayList itself rather than a copy, so later changes to
     * that list show here.
     */
    final List errorScheduleIds;
    final boolean isMraidEnabled;
    final HeaderBiddingParams headerBiddingParams;
    final LabelTargeting labelTargeting;
    final boolean isChildDirectedEnabled;
    final int scheduleCount;
    /**
     * Not final: the value is swapped for a filled Optional after the object is built.
     */
    Optional location = Optional.empty();
    final String sdkVersion;
    Optional device = Optional.empty();
    Optional appInfo = Optional.empty();
    Optional adId = Optional.empty();
    final int fillerLimit;

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        return "AdRequest {\nlocationId: " + this.locationId + ",\nerrorScheduleIds: " + this.errorScheduleIds + ",\nisMraidEnabled: " + this.isMraidEnabled + ",\nheaderBiddingParams: " + this.headerBiddingParams + ",\nlabelTargeting: " + this.labelTargeting + ",\nisChildDirectedEnabled: " + this.isChildDirectedEnabled + ",\nscheduleCount: " + this.scheduleCount + ",\nlocation: " + this.location + ",\nsdkVersion: " + this.sdkVersion + ",\ndevice: " + this.device + ",\nappInfo: " + this.appInfo + ",\nadId: " + this.adId + ",\nfillerLimit: " + this.fillerLimit + ",\n}";
    }

    public AdRequest(String locationId, ArrayList errorScheduleIds, boolean isMraidEnabled, HeaderBiddingParams headerBiddingParams, LabelTargeting labelTargeting, int fillerLimit, boolean isChildDirectedEnabled) {
        this.locationId = locationId;
        this.errorScheduleIds = errorScheduleIds;
        this.isMraidEnabled = isMraidEnabled;
        this.headerBiddingParams = headerBiddingParams;
        this.labelTargeting = labelTargeting;
        this.fillerLimit = fillerLimit;
        this.isChildDirectedEnabled = isChildDirectedEnabled;
        // Every request built through this constructor asks for exactly one schedule.
        this.scheduleCount = 1;
        this.sdkVersion = "2.33.0";
    }
}
