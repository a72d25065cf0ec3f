package remote.api;

import app.recording.listeners.RecordingObserver;
import com.draratro.mexi.orb.client.c_2;
import com.draratro.mexi.orb.client.q_2;
import com.draratro.mexi.orb.client.z_2;
import com.draratro.mexi.webapi.Status;

import java.net.URI;

import org.json.JSONArray;

import security.key.KeyInfo;
import json.JsonUtils;

/**
 * Sends "getPublicKey", version "1.0", with an empty parameter array.
 */
public class PublicKeyApi extends q_2 {
    public PublicKeyApi(final URI tokenResolverUri) {
        super(tokenResolverUri);
    }

    public PublicKeyApi(final URI tokenResolverUri, final z_2 client) {
        super(tokenResolverUri, client);
    }

    public Status getPublicKey(final RecordingObserver observer) {
        // Uses Integer.MIN_VALUE as the endpoint value.
        return getPublicKey(observer, Integer.MIN_VALUE);
    }

    public Status getPublicKey(final RecordingObserver observer, final int endpoint) {
        // A null observer throws before any request is sent.
        if (observer == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        return g("getPublicKey", new JSONArray(), "1.0", new c_2(observer) {
            @Override
            public void a(JSONArray body) {
                // A null body, or one whose length is not exactly 1, is reported as
                // ILLEGAL_RESPONSE and nothing is parsed.
                if ((body == null) || body.length() != 1) {
                    observer.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                } else {
                    observer.onRecordingUpdated(KeyInfo.KeyInfoJsonAdapter.INSTANCE.fromJson(JsonUtils.elementAt(body, 0)));
                }
            }
        }, endpoint);
    }
}
