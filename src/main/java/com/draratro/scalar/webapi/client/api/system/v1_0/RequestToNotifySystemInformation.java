/*
 * Long-polls the device for changes in region and language. invoke wraps a SystemInfo's region and
 * language in a one-element argument array, queues an asynchronous request and returns its id for
 * cancel. Replies are parsed with SystemInfo.createSystemInfo and passed to onNotified. A parse
 * error reports failure code 6, and request errors pass their own code to onFailure.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.LongPolling;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.RequestInfo;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarListener;
import com.draratro.scalar.webapi.client.api.system.unique.SystemInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestToNotifySystemInformation extends AbstractSystemApi implements LongPolling {

    public RequestToNotifySystemInformation(ScalarCore core) throws NoSuchServiceException {
        super(core);
    }

    protected String apiName() {
        return "requestToNotifySystemInformation";
    }

    protected int timeout(){
        return 40000;
    }

    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    /**
     * Argument keys, in the same order as the values that generateArguments supplies.
     */
    private static final String[] REQ_KEYS = {
        "region", "language"
    };

    /**
     * Produces [{"region":r,"language":l}] from info.region and info.language; info must be
     * non-null.
     */
    private static JSONArray generateArguments(SystemInfo info){
        JSONArray root = new JSONArray();
        JSONObject region_language = JsonUtils.jsonize(REQ_KEYS, new Object[]{info.region, info.language});
        root.put(region_language);
        return root;
    }

    public int invoke(final RequestToNotifySystemInformation$SystemInfoListener listener, SystemInfo systemInfo){
        // Uses -1 as the request id when the caller supplies none.
        return invoke(listener, systemInfo, -1);
    }

    /**
     * listener is final so that the anonymous ScalarListener can capture it.
     */
    public int invoke(final RequestToNotifySystemInformation$SystemInfoListener listener, SystemInfo systemInfo, int requestId){
        RequestInfo reqInfo = new RequestInfo(this);
        reqInfo.setParam(generateArguments(systemInfo));
        reqInfo.setId(requestId);
        reqInfo.setListener(new ScalarListener() {

            public void onResponse(JSONObject response) {
                try {
                    listener.onNotified(SystemInfo.createSystemInfo(response));
                } catch (JSONException je) {
                    listener.onFailure(6);
                }
            }

            public void onError(int errorCode) {
                listener.onFailure(errorCode);
            }

        });
        // Returns the id from addAsyncRequest; passing it to cancel hands it to the requester's
        // cancelRequest.
        return getRequester().addAsyncRequest(reqInfo);
    }

    public void cancel(int requestId) {
        getRequester().cancelRequest(requestId);
    }

    /**
     * Both invoke methods here deliver replies through their own ScalarListener, so this method
     * does nothing with the response.
     */
    protected void onSuccess(JSONObject rspJson, BaseListener listener) {
    }

}
