/*
 * Issues the accesscontrol actRegister call (version 1.0). Client info and requested capabilities
 * become a positional JSON parameter array. The JSON result is adapted into the typed callback,
 * and an optional password becomes a Basic Authorization header. The call then goes out through
 * callWithHeader with the given timeout.
 */
package com.draratro.mexi.orb.client.accesscontrol;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.CallbackHandler;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.ActRegisterCallback;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct.Capability;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct.ClientInfo;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AccesscontrolClient extends OrbClient {

    /**
     * Static, so one converter of each kind is shared by all client instances.
     */
    private static final Capability.Converter CAPABILITY_CONV_1_0 = new Capability.Converter();
    private static final ClientInfo.Converter CLIENTINFO_CONV_1_0 = new ClientInfo.Converter();

    public AccesscontrolClient(URI uri) {
        super(uri);
    }

    public AccesscontrolClient(URI uri, SessionContext session) {
        super(uri, session);
    }

    public Status actRegister(ClientInfo clientInfo, Capability[] requestedAccesses,
            String password, ActRegisterCallback callback) {
        return actRegister(clientInfo, requestedAccesses, password, callback, Integer.MIN_VALUE);
    }

    public Status actRegister(ClientInfo clientInfo, Capability[] requestedAccesses,
            String password, ActRegisterCallback callback, int timeout) {

        // Only the callback is checked. clientInfo and requestedAccesses go to the converters as
        // given.
        if (callback == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();

        // Required Parameters
        JsonUtil.put(params, CLIENTINFO_CONV_1_0.toJson(clientInfo));
        // The parameters are positional, so the order matters: client info first, then the
        // capability array.
        JsonUtil.put(params, CAPABILITY_CONV_1_0.toJsonArray(requestedAccesses));

        // Callback Converter
        CallbackProxy callbackHandler = new CallbackProxy(callback) {

            @Override
            public void handleResult(JSONArray result) {
                // Success means a non-null, empty result array, because the method returns
                // nothing. A null or non-empty result is reported through handleStatus as
                // ILLEGAL_RESPONSE.
                if (result != null && result.length() == 0) {
                    // void
                    callback.returnCb();
                } else {
                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                }
            }

        };

        // Authorization header
        Map<String, String> headers = null;
        if (password != null) {
            headers = new HashMap<String, String>();
            // Basic credentials with an empty user name. For example, password "pw" becomes ":pw",
            // and its Base64 goes after "Basic ". A null password leaves headers null, so no
            // header is sent.
            String authInfo = ":" + password;
            String basic = encodeBase64(authInfo);
            headers.put("Authorization", "Basic " + basic);
        }

        return callWithHeader("actRegister", params, "1.0", callbackHandler, headers, timeout);
    }

}
