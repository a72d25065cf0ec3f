package com.draratro.mexi.orb.client.serviceguide.v1_0;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.serviceguide.v1_0.GuideService;
import com.draratro.mexi.webapi.serviceguide.v1_0.ProtocolsHandler;
import com.draratro.mexi.webapi.serviceguide.v1_0.common.struct.ServiceProtocol;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p/>
 * MEXI - Service Guide v1.0 ORB Client.
 */
public class ServiceGuideClient extends OrbClient implements GuideService {

    /**
     * The API client name.
     */
    private static final String CLIENT_NAME = "com.draratro.mexi.webapi.serviceguide.ServiceGuide";
    /**
     * The API client version.
     */
    private static final String CLIENT_VERSION = "1.0";

    /**
     * Instantiates a new ServiceGuide client.
     *
     * @param baseUri       the base uri for the ORB
     * @param orbSharedInfo the shared info bound to the ORB
     * @param timeout       the timeout
     */
    public ServiceGuideClient(URI baseUri, OrbSharedInfo orbSharedInfo, int timeout) {
        super(baseUri, orbSharedInfo, timeout);
    }

    /**
     * Gets the client name.
     *
     * @return the client name
     */
    @Override
    public final String getClientName() {
        return CLIENT_NAME;
    }

    /**
     * Gets the client version.
     *
     * @return the client version
     */
    @Override
    public final String getClientVersion() {
        return CLIENT_VERSION;
    }

    /**
     * Sends a web api getServiceProtocols request.
     *
     * @param callback the web api server's response will be handled within the callback
     * @return the {@link Status} code
     */
    @Override
    public int getServiceProtocols(ProtocolsHandler callback) {
        if (callback == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }

        // getServiceProtocols takes no parameters, so an empty params array is sent.
        JSONArray jsArray = new JSONArray();

        return call("getServiceProtocols", jsArray, CLIENT_VERSION, callback,
                new CallbackProxy(callback) {
                    @Override
                    public void handleResult(JSONArray jsArray) {
                        // Entries are collected first and delivered only after every one has
                        // parsed. An empty reply yields an empty array, not null.
                        List<ServiceProtocol> serviceProtocols = new ArrayList<ServiceProtocol>();

                        int length = jsArray.length();
                        for (int i = 0; i < length; i++) {
                            try {
                                // Each entry must itself be a two-element array of [relativeUrl,
                                // protocols]. An entry that is not an array throws JSONException,
                                // which is handled below.
                                final JSONArray jsonArray = jsArray.getJSONArray(i);
                                // One malformed entry aborts the whole reply. The entries parsed
                                // so far are dropped, and returnCb is not called.
                                if (jsonArray == null || jsonArray.length() != 2) {
                                    callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                            "Invalid length or null");
                                    return;
                                }
                                // The double-brace initializer makes an anonymous ServiceProtocol
                                // subclass and fills its fields there. jsonArray is final so that
                                // the initializer can read it.
                                serviceProtocols.add(new ServiceProtocol() {{
                                    relativeUrl = JsonUtil.getString(jsonArray, 0);
                                    protocols = JsonUtil.getStringArray(jsonArray, 1);
                                }});
                            } catch (JsonArgumentException e) {
                                callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                        e.getMessage());
                                return;
                            } catch (JSONException e) {
                                callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                        Status.ILLEGAL_RESPONSE.toMessage());
                                return;
                            }
                        }
                        callback.returnCb(serviceProtocols.toArray(new ServiceProtocol[0]));
                    }
                }).toInt();
    }
}
