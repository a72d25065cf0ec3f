/*
 * Named keys for the additional parameters map passed with a report. The sender looks up each
 * constant to fill one JSON field, for example PLACEMENT_ID fills adid and SDK_VERSION fills
 * sdk_v, while SSCoreAdReport itself sets CONFIG_VERSION and SDK_VERSION.
 */
package jp.obnotia.sscore.adreport;

import androidx.annotation.NonNull;

public final class SSCoreAdditionalParameterKey {

    @NonNull
    public static final SSCoreAdditionalParameterKey PLACEMENT_ID = new SSCoreAdditionalParameterKey("placementID");
    @NonNull
    public static final SSCoreAdditionalParameterKey ADOMAIN = new SSCoreAdditionalParameterKey("adomain");
    @NonNull
    public static final SSCoreAdditionalParameterKey MOVIE_URL = new SSCoreAdditionalParameterKey("movieURL");
    @NonNull
    public static final SSCoreAdditionalParameterKey ADNETWORK_NAME = new SSCoreAdditionalParameterKey("adNetworkName");
    @NonNull
    public static final SSCoreAdditionalParameterKey SDK_VERSION = new SSCoreAdditionalParameterKey("sdkVersion");
    @NonNull
    public static final SSCoreAdditionalParameterKey VAST = new SSCoreAdditionalParameterKey("vast");
    @NonNull
    public static final SSCoreAdditionalParameterKey CONFIG_VERSION = new SSCoreAdditionalParameterKey("configVersion");
    @NonNull
    public static final SSCoreAdditionalParameterKey CRID = new SSCoreAdditionalParameterKey("crid");
    @NonNull
    public static final SSCoreAdditionalParameterKey ADNETWORK_ID = new SSCoreAdditionalParameterKey("adnetworkID");
    @NonNull
    public static final SSCoreAdditionalParameterKey DSP_ID = new SSCoreAdditionalParameterKey("dspId");
    @NonNull
    public static final SSCoreAdditionalParameterKey SEAT = new SSCoreAdditionalParameterKey("seat");

    /**
     * The text toString returns; map lookups do not use it.
     */
    public final String value;

    /**
     * The constructor is public, so other keys can be made, but the sender only reads the shared
     * constants; with no equals override, map lookups match by instance, not by value string.
     */
    public SSCoreAdditionalParameterKey(String value) {
        this.value = value;
    }

    @Override
    @NonNull
    public String toString() {
        return this.value;
    }
}
