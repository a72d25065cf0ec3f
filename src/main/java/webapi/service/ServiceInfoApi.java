/*
 * Client for two remote calls, getServiceProtocols and getSupportedApiInfo, both sent at version
 * 1.0. Each request method builds a params array and a ResultHandler, passes them to sendRequest,
 * and returns the Status it gives back. The handler later turns the JSON result into model objects
 * and hands them to the listener, or reports ILLEGAL_RESPONSE through handleStatus.
 */
package webapi.service;

import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.ResultHandler;
import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.webapi.Status;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import app.callback2.ChannelArrayListener;
import app.callback2.GroupArrayListener;
import app.service.model.ServiceDescriptor;
import app.service.model.ServiceList2;
import app.service.model.ServiceSummary;
import json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ServiceInfoApi extends OrbClient {

    /**
     * sink is the endpoint URI passed to OrbClient.
     */
    public ServiceInfoApi(URI sink) {
        super(sink);
    }

    public ServiceInfoApi(URI sink, CookieAwareClient cookieClient) {
        super(sink, cookieClient);
    }

    /**
     * getServiceProtocols を要求します。
     *
     * @param listener 成功時または失敗時のイベントを通知するリスナー
     * @return 通知結果
     */
    public Status requestServiceProtocols(final GroupArrayListener listener) {
        // Integer.MIN_VALUE is passed as the id when the caller supplies none.
        return requestServiceProtocolsWithId(listener, Integer.MIN_VALUE);
    }

    /**
     * getServiceProtocols を要求します。
     *
     * @param listener 成功時または失敗時のイベントを通知するリスナー
     * @return 通知結果
     */
    public Status requestServiceProtocolsWithId(final GroupArrayListener listener, int id) {
        // null check
        if (listener == null) {
            // Thrown before any request is sent, since a null listener would leave the result with
            // nowhere to go.
            throw new IllegalArgumentException("required parameter is not set.");
        }

        // getServiceProtocols takes no arguments, so params stays empty.
        JSONArray params = new JSONArray();
        String version = "1.0";
        ResultHandler handler = new ResultHandler(listener) {
            @Override
            public void onResult(JSONArray array) {
                List<ServiceSummary> serviceSummaries = new ArrayList<ServiceSummary>();

                // Each element must itself be a two-element array holding a service name and an
                // array of protocol strings. Example: [["a", ["x", "y"]]] yields one summary named
                // a with protocols x and y.
                for (int e = 0; e < array.length(); e++) {
                    JSONArray temp = null;
                    try {
                        temp = array.getJSONArray(e);

                        // One bad entry fails the whole response: summaries built so far are
                        // dropped and onGroupsReceived is not called.
                        if (temp == null || temp.length() != 2) {
                            listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }

                        final JSONArray entry = temp;
                        // Anonymous subclass whose initializer block copies the two entry values
                        // into the summary's fields.
                        ServiceSummary obj = new ServiceSummary() {
                            {
                                this.serviceName = JsonUtils.getString(entry, 0);
                                this.protocols = JsonUtils.getStringArray(entry, 1);
                            }
                        };

                        serviceSummaries.add(obj);
                    } catch (JSONException e1) {
                        listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                Status.ILLEGAL_RESPONSE.toMessage());
                        return;
                    }
                }

                // Called once with all summaries; an empty result array gives an empty summary
                // array.
                listener.onGroupsReceived(serviceSummaries.toArray(new ServiceSummary[serviceSummaries.size()]));
            }
        };

        return sendRequest("getServiceProtocols", params, version, handler, id);
    }

    /**
     * getSupportedApiInfo を要求します。
     *
     * @param listener 成功時または失敗時のイベントを通知するリスナー
     * @return 通知結果
     */
    public Status requestSupportedApiInfo(ServiceList2 serviceList, final ChannelArrayListener listener) {
        return requestSupportedApiInfoWithId(serviceList, listener,
                Integer.MIN_VALUE);
    }

    /**
     * getSupportedApiInfo を要求します。
     *
     * @param listener 成功時または失敗時のイベントを通知するリスナー
     * @return 通知結果
     */
    public Status requestSupportedApiInfoWithId(ServiceList2 serviceList,
        final ChannelArrayListener listener, int id) {
        // null check
        if (listener == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }

        JSONArray params = new JSONArray();
        // The service list is serialized into the single request parameter.
        JsonUtils.put(params, ServiceList2.ServiceListSerializer.INSTANCE.toJson(serviceList));
        String version = "1.0";
        ResultHandler handler = new ResultHandler(listener) {
            @Override
            public void onResult(JSONArray array) {
                // create app model
                List<app.service.model.ServiceDescriptor> serviceDescriptorArray = null;

                // The result must hold exactly one element, the array of descriptors. Anything
                // else is reported, and the listener gets no channels.
                if (array == null || array.length() != 1) {
                    listener.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                    return;
                }
                serviceDescriptorArray = JsonUtils.toList(
                    JsonUtils.getJsonArray(array, 0),
                    ServiceDescriptor.ServiceDescriptorSerializer.INSTANCE);

                app.service.model.ServiceDescriptor[] serviceDescriptors = null;
                // When JsonUtils.toList returns null, onChannelsReceived receives null rather than
                // an empty array.
                if (serviceDescriptorArray != null) {
                    serviceDescriptors =
                            serviceDescriptorArray.toArray(new app.service.model.ServiceDescriptor[serviceDescriptorArray.size()]);
                }

                listener.onChannelsReceived(serviceDescriptors);
            }
        };

        return sendRequest("getSupportedApiInfo", params, version, handler, id);
    }
}
