package com.draratro.csx.enclave.client.notification;

import com.draratro.csx.enclave.client.IClientApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In the shown implementations, a null status, tags, payload, updateOptions options or ids returns
 * 201392389 before any native call. filter, and the options and extras of push, may be null. Each
 * output array needs one slot, which gets the parsed result, null on bad JSON, or stays unchanged
 * when nothing comes back.
 */
public interface INotification extends IClientApi {
    /**
     * Get a list of Notification messages with a filter.
     *
     * @param[in] filter JSONObject for filtering messages.
     * @param[in] status int for the type of messages you want to get.
     * @param[out] messages Messages fetched by this API.
     */
    public abstract int get(JSONObject filter, int[] status, JSONArray[] messages);

    /**
     * Send request of push notification.
     *
     * @param[in] tags The delivery filter.
     * @param[in] payload The payload of notification.
     * @param[in] options Specified options.
     * @param[in] extras Extra data of notification.
     * @param[out] response Response of push notification result.
     */
    public abstract int push(JSONArray tags, JSONObject payload, JSONObject options, JSONObject extras, JSONObject[] response);

    /**
     * Update notification options.
     *
     * @param[in] options new options
     */
    public abstract int updateOptions(JSONArray options);

  /**
     * Update status of notification.
     *
     * @param[in] ids ids of notification messages. 
     * @param[in] status new status of the message. 
     */
    public abstract int updateStatusById(JSONArray ids, String status);

    /**
     * Update status of notification.
     *
     * @param[in] from start of the range.
     * @param[in] to end of the range.
     * @param[in] status new status of the message.
     */
    public abstract int updateStatusByRange(String from, String to, String status);
}
