/*
 * Holds the settings of one API call, copied from an AbstractApi or passed in directly, together
 * with the id, parameters, listener and HTTP headers that are set afterwards.
 */
package com.draratro.scalar.webapi.client;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class RequestInfo {

    final String url;

    final String apiName;

    final int timeoutMSec;

    final String version;

    final AuthLevel authLevel;

    final boolean overwriteSession;

    final boolean isLongPolling;

    final CallbackReceiver specialReceiver;

    /**
     * Stays -1 until setId is called.
     */
    int id = -1;

    JSONArray parameter = new JSONArray();

    ScalarListener listener;

    /**
     * Header keys are unique; setting one again replaces its value.
     */
    final Map<String, String> httpHeader = new HashMap<String, String>();

    public RequestInfo(AbstractApi api) {
        this.url = api.getServiceUrl();
        this.apiName = api.apiName();
        this.timeoutMSec = api.timeout();
        this.version = api.version();
        this.authLevel = api.authLevel();
        // Both flags come only from whether the api implements UpdateSession or LongPolling; the
        // package constructor below always sets them false.
        this.overwriteSession = (api instanceof UpdateSession) ? true : false;
        this.isLongPolling = (api instanceof LongPolling) ? true : false;
        this.specialReceiver = api.specialReceiver;
    }

    RequestInfo(String url, String apiName, String version, int timeoutMSec, AuthLevel authLevel, CallbackReceiver specialReceiver) {
        this.url = url;
        this.apiName = apiName;
        this.timeoutMSec = timeoutMSec;
        this.version = version;
        this.authLevel = authLevel;
        this.specialReceiver = specialReceiver;
        this.overwriteSession = false;
        this.isLongPolling = false;
    }

    /**
     * Replaces the parameter array instead of appending to it; until then it is an empty
     * JSONArray.
     */
    public void setParam(JSONArray param) {
        this.parameter = param;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setListener(ScalarListener listener) {
        this.listener = listener;
    }

    public void setHttpHeader(String key, String value) {
        httpHeader.put(key, value);
    }

    @Override
    public String toString() {
        return "id(" + id + ") url: " + url + ", api: " + apiName;
    }

    /**
     * True for any level other than NONE, a null authLevel included.
     */
    boolean needSessionControl() {
        return (authLevel != AuthLevel.NONE) ? true : false;
    }
}
