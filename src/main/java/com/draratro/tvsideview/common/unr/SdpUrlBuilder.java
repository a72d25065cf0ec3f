/*
 * Builds launch URLs for an app page under the fixed SDP_BASE_URL, identified by an ssd id and an
 * optional search term. For real use, buildAppUrl first calls fetchReferrerId, which reads a
 * referrer id from device info XML under the instance's baseUrl. A non-empty result is cached in
 * referrerId, and then the static buildUrl assembles the URL. Demo URLs skip the network and use
 * DEMO_MODE_ID as the referrer. Each network step reports its outcome through the
 * NotificationStatus passed in.
 */
package com.draratro.tvsideview.common.unr;

import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.util.XMLTagItem;
import com.draratro.tvsideview.common.util.XmlTagParser;
import com.draratro.txp.http.HttpClient;
import com.draratro.txp.http.HttpException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SdpUrlBuilder {

    public static final String TAG = "e";

    public static final String SDP_BASE_URL = "https://internet.sony.tv/SDP/SDPdisplayApp/";
    public static final String LOCAL_DEMO_URL = "file:///android_asset/BivlDemo/index.html";
    public static final String DEVICE_INFO_PATH = "SSDgetDeviceInfo/";
    public static final String DEMO_MODE_ID = "demomode";

    /**
     * Passed as the last argument of the device info GET.
     */
    public static final int TIMEOUT_MS = 2000;

    /**
     * Used only to reach the device info endpoint; buildUrl always starts its result with
     * SDP_BASE_URL instead.
     */
    public String baseUrl;
    /**
     * Last known referrer id: the constructor seeds it, and only a non-empty fetch result
     * overwrites it.
     */
    public String referrerId;

    public SdpUrlBuilder(String baseUrl, String referrerId) {
        this.baseUrl = baseUrl;
        this.referrerId = referrerId;
    }

    /**
     * Same as buildAppUrl with an empty search term, which buildUrl treats as no search.
     */
    public String buildAppUrlFor(String ssdId, NotificationStatus status) {
        return buildAppUrl(ssdId, "", status);
    }

    public String buildAppUrl(String ssdId, String searchTerm, NotificationStatus status) {

        // Every call runs the network fetch, even when a referrer id is already cached.
        String referrerId = fetchReferrerId(status);
        if (!"".equals(referrerId)) {
            this.referrerId = referrerId;
        }

        // Falls back to the previously known referrer id when fetching fails
        String sdpUrl = "";
        // When no referrer id is known, the method returns the empty string and status keeps the
        // code the fetch set, such as ServerError or a mapped HTTP error.
        if (!"".equals(this.referrerId)) {
            sdpUrl = buildUrl(ssdId, this.referrerId, searchTerm);
            status.setStatusCode(StatusCode.OK);
        }

        return sdpUrl;
    }

    public String getLocalDemoUrl() {
        return LOCAL_DEMO_URL;
    }

    public static String buildDemoUrl(String ssdId) {
        String sdpUrl = buildDemoUrlWithSearch(ssdId, "");

        return sdpUrl;
    }

    public static String buildDemoUrlWithSearch(String ssdId, String searchTerm) {
        String sdpUrl = buildUrl(ssdId, DEMO_MODE_ID, searchTerm);

        return sdpUrl;
    }

    /**
     * Example: buildUrl("a b", "demomode", "") gives SDP_BASE_URL +
     * "?referrer_id=demomode&ui=1&ssd_id=a+b". ssdId and searchTerm are URL-encoded.
     */
    public static String buildUrl(String ssdId, String referrerId, String searchTerm) {
        String sdpUrl = "";
        sdpUrl += SDP_BASE_URL;
        sdpUrl += "?";
        sdpUrl += "referrer_id=" + referrerId;
        sdpUrl += "&";
        sdpUrl += "ui=1";
        sdpUrl += "&";
        try {
            sdpUrl += "ssd_id=" + URLEncoder.encode(ssdId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // unreachable
        }
        // A non-empty term appends three more parameters; for example, the term "a b" adds
        // "&action_type=search&search_term=a+b&search_type=titles_and_descriptions".
        if (!"".equals(searchTerm)) {
            sdpUrl += "&";
            sdpUrl += "action_type=search";
            sdpUrl += "&";
            try {
                sdpUrl += "search_term=" + URLEncoder.encode(searchTerm, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // unreachable
            }
            sdpUrl += "&";
            sdpUrl += "search_type=titles_and_descriptions";
        }

        return sdpUrl;
    }

    public String getReferrerId() {
        return referrerId;
    }

    // Reads the referrer id from the device info XML of the base URL
    public String fetchReferrerId(NotificationStatus status) {
        // Starts at ServerError, so a response that parses to the empty root keeps that code; only
        // a non-empty referrer id sets OK, and an empty one sets UnavailableError.
        status.setStatusCode(StatusCode.ServerError);

        String deviceInfoUrl;
        int length = baseUrl.length();
        if (baseUrl.charAt(length - 1) == '/') {
            deviceInfoUrl = baseUrl + DEVICE_INFO_PATH;
        } else {
            deviceInfoUrl = baseUrl + "/" + DEVICE_INFO_PATH;
        }

        HttpClient httpClient = new HttpClient();
        String response;
        String referrerId = "";
        try {
            response = httpClient.httpGet(deviceInfoUrl,
                    null, 0, TIMEOUT_MS);

            XMLTagItem rootItem = XmlTagParser.parseXmlString(response);
            if (rootItem != XMLTagItem.EMPTY) {
                referrerId = rootItem.getChild("sony").getChild("product").getChild("referrer_id").getText();
                if (!"".equals(referrerId)) {
                    status.setStatusCode(StatusCode.OK);
                } else {
                    status.setStatusCode(StatusCode.UnavailableError);
                }
            }

        } catch (HttpException e) {
            status.applyHttpException(e);
        }

        return referrerId;
    }
}
