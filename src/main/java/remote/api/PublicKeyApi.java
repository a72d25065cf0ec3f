/*
 * Sends the remote "getPublicKey" call, version "1.0" with an empty parameter array, through the
 * inherited OrbClient request machinery and delivers the result to a RecordingObserver. The
 * one-argument form passes Integer.MIN_VALUE as the endpoint, and the returned Status comes
 * straight from sendRequest.
 */
package remote.api;

import app.recording.listeners.RecordingObserver;
import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.ResultHandler;
import com.draratro.mexi.webapi.Status;

import java.net.URI;

import org.json.JSONArray;

import security.key.KeyInfo;
import json.JsonUtils;

public class PublicKeyApi extends OrbClient {
    public PublicKeyApi(final URI tokenResolverUri) {
        super(tokenResolverUri);
    }

    public PublicKeyApi(final URI tokenResolverUri, final CookieAwareClient client) {
        super(tokenResolverUri, client);
    }

    public Status getPublicKey(final RecordingObserver observer) {
        return getPublicKey(observer, Integer.MIN_VALUE);
    }

    public Status getPublicKey(final RecordingObserver observer, final int endpoint) {
        // A null observer is rejected at once, since the result handler reports through it.
        if (observer == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        return sendRequest("getPublicKey", new JSONArray(), "1.0", new ResultHandler(observer) {
            @Override
            public void onResult(JSONArray body) {
                // The reply must be an array of exactly one element: null or any other length is
                // reported as ILLEGAL_RESPONSE through handleStatus, otherwise element 0 is parsed
                // into KeyInfo and passed to onRecordingUpdated.
                if ((body == null) || body.length() != 1) {
                    observer.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                } else {
                    observer.onRecordingUpdated(KeyInfo.KeyInfoJsonAdapter.INSTANCE.fromJson(JsonUtils.elementAt(body, 0)));
                }
            }
        }, endpoint);
    }
}
