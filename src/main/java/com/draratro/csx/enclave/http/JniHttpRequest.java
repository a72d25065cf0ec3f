/*
 * Immutable request that stores the method, header and body given to its constructor and returns
 * them unchanged; the body stays the JniInputStreamProxy it was built with, exposed as a plain
 * InputStream.
 */
package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.io.JniInputStreamProxy;
import com.draratro.csx.enclave.proguard.Keep;

import java.io.InputStream;

/**
 * HTTP request of JNI.
 */
@Keep
public class JniHttpRequest implements IHttpRequest {

    private final String mMethod;
    private final String mHeader;
    private final JniInputStreamProxy mEntity;

    @Keep
    public JniHttpRequest(final String method, final String header, final JniInputStreamProxy entity) {
        mMethod = method;
        mHeader = header;
        mEntity = entity;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }

    @Override
    public String getHeader() {
        return mHeader;
    }

    @Override
    public InputStream getEntity() {
        // Each call returns the same stream instance rather than a fresh one.
        return mEntity;
    }

}
