package com.draratro.csx.enclave.client.notice.message;

import com.draratro.csx.enclave.client.IClientApiNg;

import org.json.JSONObject;

/**
 *            Interface class for NoticeMessage module.
 *         This class abstracts NoticeMessage module of C++ enclave.
 */
public interface INoticeMessageNg extends IClientApiNg {
	
    /**
     * results needs at least one slot; slot 0 receives the parsed JSON reply.
     */
    int loadMessage(String language, String content, JSONObject[] results);
}
