/*
 * Write side of an HTTP response: status, header, content length and body stream.
 */
package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.OutputStream;

/**
 * HTTP response of JNI.
 */
@Keep
public interface IHttpResponse {
    void setStatus(int status);

    void setHeader(String header);

    void setContentLength(int contentLength);

    OutputStream getEntity();
}
