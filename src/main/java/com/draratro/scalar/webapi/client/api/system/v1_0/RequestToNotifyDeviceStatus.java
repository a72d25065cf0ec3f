/*
 * Long-polls the device for status changes. Each invoke that takes a DeviceStatusInfo builds an
 * internetTVLinkage argument from its two flags, queues an asynchronous request and returns its
 * id, which cancel accepts. Replies are parsed into DeviceStatusInfo and passed to the listener's
 * onNotified. Parse errors become failure code 6, and request errors pass their own code to
 * onFailure. The single-argument invoke instead uses the inherited invoke, whose reply arrives in
 * onSuccess.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.LongPolling;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.RequestInfo;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarListener;
import com.draratro.scalar.webapi.client.api.system.unique.DeviceStatusInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestToNotifyDeviceStatus
    extends AbstractSystemApi
    implements LongPolling
{

    public RequestToNotifyDeviceStatus(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /**
     * Keys of the inner object, paired by position with isPlayingInternetTV and
     * isShowingKeyControlableGui in generateArgument.
     */
    private static final String LINK_KEYS[] = {
        "playingInternetTV", "showingKeyControlableGui"
    };
    /**
     * The single outer key that wraps the inner object built from LINK_KEYS.
     */
    private static final String REQ_KEYS[] = {
        "internetTVLinkage"
    };

    protected String apiName(){
        return "requestToNotifyDeviceStatus";
    }

    /**
     * Wait limit for this long-polling request; RequestToNotifySystemInformation overrides timeout
     * with the same value.
     */
    protected int timeout(){
        return 40000;
    }

    protected boolean useFirstArgAsRequestParam(){
        return true;
    }

    protected AuthLevel authLevel(){
        // Declares no authentication, unlike the GENERIC level that most setters in this package
        // declare.
        return AuthLevel.NONE;
    }

    /**
     * Reports to a DeviceStatusListener passed through the inherited invoke; the three-argument
     * invoke reports through its own ScalarListener.
     */
    protected void onSuccess(JSONObject rspJson, BaseListener baselistener){
        // Listeners of any other type get no callback at all for the response.
        if (baselistener instanceof RequestToNotifyDeviceStatus$DeviceStatusListener) {
            RequestToNotifyDeviceStatus$DeviceStatusListener listener =
                    (RequestToNotifyDeviceStatus$DeviceStatusListener) baselistener;
            try {
                listener.onNotified(DeviceStatusInfo.createDeviceStatusInfo(rspJson));
            } catch (JSONException je) {
                // A response that DeviceStatusInfo cannot parse becomes failure code 6 rather than
                // a notification.
                listener.onFailure(6);
            }
        }
    }

    public void cancel(int requestId){
        // requestId should be a value returned by one of the invoke methods.
        getRequester().cancelRequest(requestId);
    }

    public int invoke(RequestToNotifyDeviceStatus$DeviceStatusListener listener){
        // Passes an empty argument array to the inherited invoke, so the reply is handled by
        // onSuccess above and not by a ScalarListener.
        return invoke(listener, new JSONArray());
    }

    public int invoke(RequestToNotifyDeviceStatus$DeviceStatusListener listener, DeviceStatusInfo info){
        // Uses -1 as the request id when the caller supplies none.
        return invoke(listener, info, -1);
    }

    /**
     * listener is final because the anonymous ScalarListener below captures it.
     */
    public int invoke(final RequestToNotifyDeviceStatus$DeviceStatusListener listener, DeviceStatusInfo info, int requestId){
        RequestInfo reqInfo = new RequestInfo(this);
        // info must be non-null, because generateArgument reads its fields directly.
        JSONArray arguments = generateArgument(info);
        reqInfo.setId(requestId);
        reqInfo.setParam(arguments);
        reqInfo.setListener(new ScalarListener() {

            public void onResponse(JSONObject response) {
                try {
                    listener.onNotified(DeviceStatusInfo.createDeviceStatusInfo(response));
                } catch (JSONException je) {
                    listener.onFailure(6);
                }
            }

            public void onError(int errorCode) {
                listener.onFailure(errorCode);
            }

        });
        // Returns the id from addAsyncRequest; the ScalarListener callbacks run only when the
        // requester later completes or fails the request.
        return getRequester().addAsyncRequest(reqInfo);
    }

    /**
     * Builds [{"internetTVLinkage":{"playingInternetTV":a,"showingKeyControlableGui":b}}]. For
     * example, with isPlayingInternetTV true and isShowingKeyControlableGui false, a is true and b
     * is false. A null info throws NullPointerException.
     */
    public static JSONArray generateArgument(DeviceStatusInfo info){
        JSONArray rootRequest = new JSONArray();
        JSONObject link  = JsonUtils.jsonize(
                                LINK_KEYS,
                                new Object[]{ info.isPlayingInternetTV, info.isShowingKeyControlableGui});
        JSONObject linkage = JsonUtils.jsonize(REQ_KEYS, new Object[]{link});
        rootRequest.put(linkage);
        return rootRequest;
    }
}
