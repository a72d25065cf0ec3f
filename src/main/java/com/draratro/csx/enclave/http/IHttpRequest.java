/*
 * Read-only view of an HTTP request: method, header text and body stream.
 */
package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.InputStream;

/**
 * HTTP request of JNI.
 */
@Keep
public interface IHttpRequest {
    String getMethod();

    String getHeader();

    InputStream getEntity();
}
