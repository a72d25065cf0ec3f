package com.draratro.csx.enclave.client.noticemessage;

import com.draratro.csx.enclave.client.IClientApi;

import org.json.JSONObject;

/**
 * In NoticeMessage, the result comes back through slot 0 of the caller's array, and the int is a
 * status code.
 */
public interface INoticeMessage extends IClientApi {

    /**
     *  load Message
     *
     *  @param[in] key Unique key per Message.
     *  @param[in] type Message type.
     *  @param[out] message Fetched Message data.
     */

    public abstract int loadMessage(String key, String type, JSONObject[] message);

}
