package com.draratro.csx.enclave.client.webclient;

import com.draratro.csx.enclave.proguard.Keep;

import java.util.Map;

/**
 * Receives the progress of a request sent through IWebClient; native code calls it.
 */
@Keep
public interface IWebClientListener {

    void onHeaderReceived(RequestId requestId, int status, Map<String, String> headers, Object userData);

    void onDataReceived(RequestId requestId, byte[] data, Object userData);

    void onFinished(RequestId requestId, int status, ErrorDetail errorDetail, Object userData, boolean[] result);
}
