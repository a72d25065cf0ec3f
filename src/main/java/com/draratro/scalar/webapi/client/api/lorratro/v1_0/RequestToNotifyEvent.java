/*
 * Issues a long-polling request for the next LorraTro notification event tied to a uuid and
 * delivers it to an event listener. Unlike the other calls here, invoke builds its own RequestInfo
 * with an explicit id and its own ScalarListener and submits it straight to the requester. The
 * response is handled in that listener, which is why the onSuccess override stays empty. cancel
 * stops a pending request by its id.
 */
package com.draratro.scalar.webapi.client.api.lorratro.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.LongPolling;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.RequestInfo;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestToNotifyEvent extends AbstractLorraTroApi implements LongPolling {
    private static final String[] KEYS = {"uuid"};

    public RequestToNotifyEvent(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected String apiName() {
        return "requestToNotifyEvent";
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected AuthLevel authLevel() {
        return AuthLevel.GENERIC;
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected int timeout() {
        // Replaces the base timeout of 10000 with 60000 for this long-polling call only.
        return 60000;
    }

    public int invoke(RequestToNotifyEvent$EventListener listener, String uuid, int requestId) {
        JSONArray param = new JSONArray();
        // Sends one object whose single key, taken from KEYS, is uuid.
        param.put(JsonUtils.jsonize(KEYS, new Object[]{uuid}));
        RequestInfo requestInfo = new RequestInfo(this);
        requestInfo.setParam(param);
        requestInfo.setId(requestId);
        requestInfo.setListener(new ScalarListener() {
            @Override // com.draratro.scalar.webapi.client.ScalarListener
            public void onResponse(JSONObject jsonObj) {
                try {
                    JSONArray resultArray = jsonObj.getJSONArray("result");
                    JSONObject result = resultArray.getJSONObject(0);
                    // Only eventName is required. The opt getters turn a missing url, title, desc
                    // or message into an empty string and a missing isAutoOpen into false; for
                    // example, a result holding only eventName "open" gives Open with empty
                    // strings and false.
                    RequestToNotifyEvent$Event$Builder builder = new RequestToNotifyEvent$Event$Builder().setEventName(result.getString("eventName")).setUrl(result.optString("url")).setTitle(result.optString("title")).setDescription(result.optString("desc")).setIsAutoOpen(result.optBoolean("isAutoOpen")).setMessage(result.optString("message"));
                    listener.onCompleted(builder.build());
                } catch (JSONException e) {
                    // Reached when result is absent or empty or when eventName is missing; an
                    // unknown eventName string does not fail but maps to Undefined.
                    listener.onFailure(6);
                }
            }

            @Override // com.draratro.scalar.webapi.client.ScalarListener
            public void onError(int errorCode) {
                // Passes the requester's error code on unchanged.
                listener.onFailure(errorCode);
            }
        });
        return getRequester().addAsyncRequest(requestInfo);
    }

    public int invoke(RequestToNotifyEvent$EventListener listener, String uuid) {
        // Uses -1 as the request id when the caller supplies none.
        return invoke(listener, uuid, -1);
    }

    @Override // com.draratro.scalar.webapi.client.LongPolling
    public void cancel(int requestId) {
        // Cancels through the same requester that invoke submitted the request to.
        getRequester().cancelRequest(requestId);
    }

    @Override // com.draratro.scalar.webapi.client.AbstractApi
    protected void onSuccess(JSONObject jsonObj, BaseListener listener) {
    }
}
