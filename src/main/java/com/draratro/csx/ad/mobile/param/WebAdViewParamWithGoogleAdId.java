package com.draratro.csx.ad.mobile.param;

/**
 * Parameters of a web ad view that may send the Google advertising ID as its unique ID.
 */
public class WebAdViewParamWithGoogleAdId extends WebAdViewParam {

    private boolean googleAdIdTargeting;

    public boolean isGoogleAdIdTargeting() {
        return googleAdIdTargeting;
    }

    public void setGoogleAdIdTargeting(boolean googleAdIdTargeting) {
        this.googleAdIdTargeting = googleAdIdTargeting;
    }
}
