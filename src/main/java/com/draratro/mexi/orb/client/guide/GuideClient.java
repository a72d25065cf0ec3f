/*
 * Queries the server's guide service, version 1.0, for the protocols each service supports and for
 * information on supported APIs, passing each decoded answer to a caller-supplied handler. Each
 * short overload forwards Integer.MIN_VALUE as the timeout to its full form, which rejects a null
 * handler, builds a JSON parameter array and sends it through the inherited call method. The
 * anonymous CallbackProxy handlers check the response shape and send any malformed response to
 * handleStatus with ILLEGAL_RESPONSE instead of the result callback. Two static converters
 * translate between JSON and the ApiInfoRequest and ServiceInfo structures.
 */
package com.draratro.mexi.orb.client.guide;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.guide.v1_0.ApiInfoHandler;
import com.draratro.mexi.webapi.guide.v1_0.ProtocolsHandler;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.ApiInfoRequest;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.ServiceInfo;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.ServiceProtocol;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GuideClient extends OrbClient {

    public GuideClient(final URI server) {
        super(server);
    }

    public GuideClient(final URI server, final SessionContext session) {
        super(server, session);
    }

    /**
     * Get Server Protocol info(request)
     *
     * @param cb
     * @return 客户端状态码
     */
    public Status getServiceProtocols(final ProtocolsHandler cb) {
        return getServiceProtocols(cb, Integer.MIN_VALUE);
    }

    /**
     * Get Server Protocol info(request)
     *
     * @param cb
     * @param timeout 客户端超时时间
     * @return 客户端状态码
     */
    public Status getServiceProtocols(final ProtocolsHandler cb, final int timeout) {
        if (cb == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        // No parameters are sent; the result is expected to be an array of two-element arrays, one
        // per service.
        return call("getServiceProtocols", new JSONArray(), "1.0",
                new CallbackProxy(cb) {
                    @Override
                    public void handleResult(JSONArray result) {
                        List<ServiceProtocol> results = new ArrayList<ServiceProtocol>();

                        // Elements are decoded in order, and the first bad element stops the loop,
                        // so the handler receives either every protocol entry or only a status,
                        // never a partial list; an empty result yields an empty array.
                        for (int i = 0; i < result.length(); i++) {
                            try {
                                JSONArray elem = result.getJSONArray(i);

                                if (elem == null || elem.length() != 2) {
                                    cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                                    return;
                                }
                                // The instance initializer reads the pair by position: index 0 is
                                // the service name and index 1 the array of protocol strings.
                                results.add(new ServiceProtocol() {{
                                    int idx = 0;
                                    serviceName = JsonUtil.getString(elem, idx++);
                                    protocols = JsonUtil.getStringArray(elem, idx++);
                                }});

                            }catch(JsonArgumentException e){
                                cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), e.getMessage());
                                return;
                            }catch(JSONException e){
                                cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), Status.ILLEGAL_RESPONSE.toMessage());
                                return;
                            }
                        }

                        cb.returnCb(results.toArray(new ServiceProtocol[0]));
                    }
                }, timeout);
    }

    /**
     * Get supported API info(request)
     *
     * @param apiInfoRequest 接口信息
     * @param cb
     * @return 客户端状态码
     */
    public Status getSupportedApiInfo(final ApiInfoRequest apiInfoRequest, final ApiInfoHandler cb) {
        return getSupportedApiInfo(apiInfoRequest, cb, Integer.MIN_VALUE);
    }

    /**
     * Get supported API info(request)
     *
     * @param apiInfoRequest 接口信息
     * @param cb
     * @param timeout 超时时间
     * @return 客户端状态码
     */
    public Status getSupportedApiInfo(final ApiInfoRequest apiInfoRequest, final ApiInfoHandler cb, final int timeout) {
        if (cb == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();
        // The request is converted to JSON and becomes the only parameter of the call.
        JsonUtil.put(params, APIINFOREQUEST_CONV_1_0.toJson(apiInfoRequest));

        return call("getSupportedApiInfo", params, "1.0",
                new CallbackProxy(cb) {
                    @Override
                    public void handleResult(JSONArray result) {
                        if (result == null || result.length() != 1) {
                            cb.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        // 唯一一个元素
                        List<ServiceInfo> elem = SERVICEINFO_CONV_1_0
                                .fromJsonArray(JsonUtil.getArray(result, 0));
                        // A null list from the converter is passed on as a null array rather than
                        // an empty one.
                        ServiceInfo[] serviceInfos = (elem==null) ? null : elem.toArray(new ServiceInfo[0]);

                        // return
                        cb.handleApiInfo(serviceInfos);
                    }
                }, timeout);
    }


    /**
     * Package-visible converter that decodes the inner array of the one-element response into
     * ServiceInfo objects.
     */
    final static ServiceInfo.Converter SERVICEINFO_CONV_1_0 =
            new ServiceInfo.Converter();

    private final static ApiInfoRequest.Converter APIINFOREQUEST_CONV_1_0 =
            new ApiInfoRequest.Converter();

}
