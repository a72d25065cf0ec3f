package com.draratro.csx.enclave.client.webclient;

import java.io.InputStream;
import java.util.Map;

/**
 * An HTTP client of the native cloud client. A request is sent with a listener and identified
 * by the RequestId the send fills in.
 */
public interface IWebClient {

    int send(String method, String url, Map<String, String> headers, byte[] body, IWebClientListener listener,
            Object userData, RequestId requestId);

    int send(String method, String url, Map<String, String> headers, InputStream body, IWebClientListener listener,
            Object userData, RequestId requestId);

    boolean waitForFinished(RequestId requestId);

    boolean waitForFinished(RequestId requestId, int timeout);

    void cancel(RequestId requestId);

    boolean isCancelled(RequestId requestId);

    boolean isFinished(RequestId requestId);

    void release(RequestId requestId);

    void dispose();
}
