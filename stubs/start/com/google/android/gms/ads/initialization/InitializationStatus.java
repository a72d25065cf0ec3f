package com.google.android.gms.ads.initialization;

import java.util.Map;

/**
 * Stand-in for the Mobile Ads SDK's initialization status (see MobileAds): the state of each ad
 * adapter by class name, always empty here.
 */
public class InitializationStatus {

    private final Map<String, Object> adapterStatusMap;

    public InitializationStatus(Map<String, Object> adapterStatusMap) {
        this.adapterStatusMap = adapterStatusMap;
    }

    public Map<String, Object> getAdapterStatusMap() {
        return adapterStatusMap;
    }
}
