/*
 * Builds up to two beacon requests, one for impressions and one for clicks, from URLs in the ad
 * response's common parameters. Each request is then sent on demand. A beacon whose URL is missing
 * or empty stays null, and its send method then does nothing.
 */
package com.draratro.csx.ad.internal.sender;

import com.draratro.csx.ad.internal.common.StringUtil2;
import com.draratro.csx.ad.internal.param.CsxAdResponseParams;

/**
 * Ad Sender for impression / click.
 */

public class BeaconSender {

    public BeaconRequest impressionBeacon;
    public BeaconRequest clickBeacon;

    /**
     * Constructor.
     *
     * @param responseParam CsxAdResponseParams
     * @param cacheDownloadFailed boolean
     */
    public BeaconSender(CsxAdResponseParams responseParam, boolean cacheDownloadFailed) {
        String url = (String) responseParam.getCommonParams().get("impressionBeaconUrl");
        if (!StringUtil2.isEmpty(url)) {
            // Only the impression beacon gets the cache download failure flag; the click beacon
            // below is always built with false.
            this.impressionBeacon = new BeaconRequest(url, cacheDownloadFailed);
        }

        url = (String) responseParam.getCommonParams().get("clickBeaconUrl");
        if (!StringUtil2.isEmpty(url)) {
            this.clickBeacon = new BeaconRequest(url, false);
        }
    }

    /**
     * Send Click Beacon.
     */
    public void sendClickBeacon() {
        if (clickBeacon != null) {
            clickBeacon.send();
        }
    }

    /**
     * Send Impression Beacon.
     */
    public void sendImpressionBeacon() {
        if (impressionBeacon != null) {
            impressionBeacon.send();
        }
    }

}
