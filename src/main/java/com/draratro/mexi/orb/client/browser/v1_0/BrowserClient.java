/*
 * Sends the browser Web API calls actBrowserControl and setTextUrl through the inherited OrbClient
 * call mechanism, under this client's name and version. Each method rejects a null callback with
 * ILLEGAL_ARGUMENT before anything is sent. It then turns its struct argument into a JSON object,
 * sends that as the only element of the params array, and passes an anonymous CallbackProxy that
 * checks the reply. A valid reply is a one-element array holding an int, which goes to the
 * callback's returnCb; any other shape is reported through handleStatus as ILLEGAL_RESPONSE.
 */
package com.draratro.mexi.orb.client.browser.v1_0;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.interfaces.client.tvsideview.browser.v1_0.Browser;
import com.draratro.scalar.webapi.service.browser.v1_0.ActBrowserControlCallback;
import com.draratro.scalar.webapi.service.browser.v1_0.SetTextUrlCallback;
import com.draratro.scalar.webapi.service.browser.v1_0.common.struct.BrowserControl;
import com.draratro.scalar.webapi.service.browser.v1_0.common.struct.TextURL;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Browser Client implementation class.<br>
 */
public class BrowserClient extends OrbClient implements Browser {
    /**
     * Returned by getClientName and getClientVersion; the version is also passed to every call, so
     * changing it changes the version requested by both methods.
     */
    private static final String CLIENT_NAME = "com.draratro.scalar.webapi.interfaces.client.tvsideview.browser.Browser";
    private static final String CLIENT_VERSION = "1.0";

    /**
     * Hands the protocol choice to OrbClient; the three-argument constructor below leaves it to
     * the superclass.
     */
    public BrowserClient(final URI contextUri, final OrbSharedInfo sharedInfo,
            final int timeout, final Protocol protocol) {
        super(contextUri, sharedInfo, timeout, protocol);
    }

    /**
     * Constructor.
     * @param contextUri URI of target.
     * @param sharedInfo OrbSharedInfo instance to manage communication.
     * @param timeout Timeout of Web API call to target.
     */
    public BrowserClient(final URI contextUri, final OrbSharedInfo sharedInfo, final int timeout) {
        super(contextUri, sharedInfo, timeout);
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
     * Writes the TextURL fields into a JSON object under the keys url, title, type and favicon. A
     * null input yields null, which is then passed to JsonUtil.put unchanged.
     */
    private static JSONObject toJsObject(final TextURL input) {
        JSONObject output = null;
        if (input != null) {
            output = new JSONObject();
            JsonUtil.put(output, "url", input.url);
            JsonUtil.put(output, "title", input.title);
            JsonUtil.put(output, "type", input.type);
            JsonUtil.put(output, "favicon", input.favicon);
        }

        return output;
    }

    /**
     * Same pattern for BrowserControl, writing only its control field; a null input yields null.
     */
    private static JSONObject toJsObject(final BrowserControl bctrl) {
        JSONObject output = null;
        if (bctrl != null) {
            output = new JSONObject();
            JsonUtil.put(output, "control", bctrl.control);
        }
        return output;
    }

    @Override
    public int actBrowserControl(final BrowserControl bctrl, final ActBrowserControlCallback cb) {
        // Checked first, so no request is built when there is nowhere to deliver the reply.
        if (cb == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        JSONArray params = new JSONArray();
        // The converted struct is the sole positional parameter of the request.
        JsonUtil.put(params, toJsObject(bctrl));
        // The method returns call's own result converted with toInt, while the reply itself
        // reaches cb through the proxy's handleResult.
        return call("actBrowserControl", params, getClientVersion(), cb,
                new CallbackProxy(cb) {
                    @Override
                    public void handleResult(final JSONArray result) {
                        // The reply must hold exactly one element. For example, [0] is accepted,
                        // but null, [] or [0,1] is reported as ILLEGAL_RESPONSE and returnCb is
                        // not called.
                        if (result == null || result.length() != 1) {
                            cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                "Invalid length or null");
                            return;
                        }

                        try {
                            // If element 0 cannot be read as an int, JsonUtil.getInt throws
                            // JsonArgumentException, and its message becomes the ILLEGAL_RESPONSE
                            // status text.
                            cb.returnCb(JsonUtil.getInt(result, 0));
                        } catch (JsonArgumentException e) {
                            cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
        ).toInt();
    }

    @Override
    public int setTextUrl(final TextURL textURL, final SetTextUrlCallback cb) {
        if (cb == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        JSONArray params = new JSONArray();
        JsonUtil.put(params, toJsObject(textURL));
        return call("setTextUrl", params, getClientVersion(), cb,
                new CallbackProxy(cb) {
                    @Override
                    public void handleResult(final JSONArray result) {
                        if (result == null || result.length() != 1) {
                            cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                "Invalid length or null");
                            return;
                        }

                        try {
                            cb.returnCb(JsonUtil.getInt(result, 0));
                        } catch (JsonArgumentException e) {
                            cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                        }
                    }
                }
        ).toInt();
    }
}
