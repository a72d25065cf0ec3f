/*
 * Sends the "actRegister" request of version 1.0 of the access-control interface through the
 * OrbClient base class, after turning ClientInfo and Capability values into JSON. Both actRegister
 * overloads return ILLEGAL_ARGUMENT at once when the callback is null. Otherwise they build a
 * two-element parameter array and pass it to the base class, together with a CallbackProxy whose
 * handleResult checks the reply. A reply counts as valid only when it is an empty JSON array; any
 * other reply is reported to the callback as an ILLEGAL_RESPONSE status.
 */
package com.draratro.mexi.orb.client.accesscontrol.v1_0;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.interfaces.client.tvsideview.accesscontrol.v1_0.AccessControl;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.ActRegisterCallback;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct.Capability;
import com.draratro.scalar.webapi.service.accesscontrol.v1_0.common.struct.ClientInfo;

import java.net.URI;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessControlClient extends OrbClient implements AccessControl {

    private static final String CLIENT_NAME =
            "com.draratro.scalar.webapi.interfaces.client.tvsideview.accesscontrol.AccessControl";
    /**
     * Returned by getClientVersion and also passed with every actRegister request as its version
     * argument.
     */
    private static final String CLIENT_VERSION = "1.0";

    public AccessControlClient(URI hostURI, OrbSharedInfo sharedInfo,
            int timeoutMillis, Protocol protocol) {
        super(hostURI, sharedInfo, timeoutMillis, protocol);
    }

    public AccessControlClient(URI hostURI, OrbSharedInfo sharedInfo, int timeoutMillis) {
        super(hostURI, sharedInfo, timeoutMillis);
    }

    @Override
    public final String getClientName() {
        return CLIENT_NAME;
    }

    @Override
    public final String getClientVersion() {
        return CLIENT_VERSION;
    }
    /**
     * Writes the fields under the keys "clientid", "nickname" and "level"; a null ClientInfo gives
     * null instead of an empty object.
     */
    private static JSONObject toJsObject(ClientInfo obj) {
        if (obj == null) {
            return null;
        } else {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "clientid", obj.clientid);
            JsonUtil.put(json, "nickname", obj.nickname);
            JsonUtil.put(json, "level", obj.level);
            return json;
        }
    }

    private static JSONObject toJsObject(Capability obj) {
        if (obj == null) {
            return null;
        } else {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "function", obj.function);
            JsonUtil.put(json, "value", obj.value);
            return json;
        }
    }

    /**
     * Converts each element in order, so the JSON array keeps the input's length and positions; a
     * null array gives null.
     */
    private static JSONArray toJsArray(Capability[] objs) {
        if (objs == null) {
            return null;
        } else {
            JSONArray array = new JSONArray();
            for (Capability obj : objs) {
                array.put(AccessControlClient.toJsObject(obj));
            }
            return array;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int actRegister(ClientInfo clientInfo, Capability[] capability,
            ActRegisterCallback callback) {

        // Results and errors can only be reported through the callback, so without one the request
        // is never built or sent.
        if (callback == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        // Parameter order is fixed: client info first, capabilities second, e.g.
        // [{"clientid":…,"nickname":…,"level":…}, [{"function":…,"value":…}]].
        JSONArray params = new JSONArray();
        JsonUtil.put(params, AccessControlClient.toJsObject(clientInfo));
        JsonUtil.put(params, AccessControlClient.toJsArray(capability));
        // The int returned is the status of issuing the call, converted by toInt; the server's
        // reply reaches the callback later through the proxy's handleResult.
        return call("actRegister", params, CLIENT_VERSION, callback,
                new CallbackProxy(callback) {
                    @Override
                    public void handleResult(JSONArray result) {
                        // This method returns no values, so success is an empty array; a reply
                        // such as ["x"] has length 1 and is reported as ILLEGAL_RESPONSE with
                        // "Invalid length or null".
                        if (result == null || result.length() != 0) {
                            callback.handleStatus(
                                    Status.ILLEGAL_RESPONSE.toInt(),
                                    "Invalid length or null");
                            return;
                        }
                        // A JsonArgumentException thrown by returnCb is reported as
                        // ILLEGAL_RESPONSE with the exception's message.
                        try {
                            callback.returnCb();
                        } catch (JsonArgumentException ex) {
                            callback.handleStatus(
                                    Status.ILLEGAL_RESPONSE.toInt(),
                                    ex.getMessage());
                        }
                    }
                }
                )
                .toInt();
    }

    /**
     * Calls actRegister with additional request headers.
     *
     * @param  clientInfo a client information
     * @param  capability a capability
     * @param  header     custom header information
     * @param  callback   a callback
     * @return            a status code
     */
    public int actRegister(ClientInfo clientInfo, Capability[] capability, Map<String, String> header,
                           ActRegisterCallback callback) {

        // Same null-callback guard as the overload above; the header map is not checked here.
        if (callback == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        JSONArray params = new JSONArray();
        JsonUtil.put(params, AccessControlClient.toJsObject(clientInfo));
        JsonUtil.put(params, AccessControlClient.toJsArray(capability));
        // Same request and reply check as the overload without headers, but callWithHeader also
        // receives the header map to send with the request.
        return callWithHeader("actRegister", params, CLIENT_VERSION, callback,
                new CallbackProxy(callback) {
                @Override
                public void handleResult(JSONArray result) {
                    if (result == null || result.length() != 0) {
                        callback.handleStatus(
                                Status.ILLEGAL_RESPONSE.toInt(),
                                "Invalid length or null");
                        return;
                    }
                    try {
                        callback.returnCb();
                    } catch (JsonArgumentException ex) {
                        callback.handleStatus(
                                Status.ILLEGAL_RESPONSE.toInt(),
                                ex.getMessage());
                    }
                }
            }, header)
            .toInt();
    }
}
