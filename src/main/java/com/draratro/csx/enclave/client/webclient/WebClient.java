/*
 * Wraps a native web client handle. Every method except dispose first checks that the handle is
 * non-zero, and the query methods also reject a null or invalid RequestId, before forwarding to
 * IWebClientModuleJNI with the handle. The handle is set once in the constructor and cleared by
 * dispose, after which those methods throw IllegalStateException. The native object is freed only
 * when the constructor was told it owns the handle.
 */
package com.draratro.csx.enclave.client.webclient;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.InputStream;
import java.util.Map;

@Keep
public class WebClient implements IWebClient {
    private final static String TAG = WebClient.class.getSimpleName();

    /**
     * Zero means disposed; the constructor never stores zero, so zero is only reached through
     * dispose.
     */
    private long m_objectHandle = 0;
    private boolean m_objectHandleIsMine = false;



    public int send(String jarg1, String jarg2, Map<String, String> jarg3, byte[] jarg4,
               IWebClientListener jarg5, Object jarg6, RequestId jarg7) {

        // The RequestId is passed on without the validity check that waitForFinished and
        // isFinished apply.
        throwExceptionIfObjectHandleIsInvalid();

        return  IWebClientModuleJNI.sendMB(m_objectHandle, jarg1, jarg2, jarg3, jarg4, jarg5, jarg6, jarg7);
    }

    public boolean waitForFinished(RequestId jarg1) {

        throwExceptionIfObjectHandleIsInvalid();
        throwExceptionIfRequestIdIsInvalid(jarg1);

        return IWebClientModuleJNI.waitForFinished(m_objectHandle, jarg1);
    }

    public int send(String jarg1, String jarg2, Map<String, String> jarg3, InputStream jarg4,
               IWebClientListener jarg5, Object jarg6, RequestId jarg7) {

        throwExceptionIfObjectHandleIsInvalid();

        return  IWebClientModuleJNI.sendIS(m_objectHandle, jarg1, jarg2, jarg3, jarg4, jarg5, jarg6, jarg7);
    }

    public boolean waitForFinished(RequestId jarg1, int jarg2) {
        throwExceptionIfObjectHandleIsInvalid();
        throwExceptionIfRequestIdIsInvalid(jarg1);

        return IWebClientModuleJNI.waitForFinished(m_objectHandle, jarg1, jarg2);
    }

    /**
     * Creates new object and sets visible handle in java.
     *
     */
    public WebClient(long handle, boolean objectHandleIsMine) {
        // Rejecting zero keeps a new instance from starting in the disposed state.
        if (0 == handle) {
            throw new RuntimeException("Failed to create a WebClient.");
        }

        m_objectHandle  = handle;
        m_objectHandleIsMine = objectHandleIsMine;
    }


    public void cancel(RequestId id) {
        throwExceptionIfObjectHandleIsInvalid();


        // The id is passed unchecked here, unlike isCancelled.
        IWebClientModuleJNI.cancel(m_objectHandle, id);
    }

    public void dispose() {
        // A second call sees zero and does nothing, so the native object is freed at most once. A
        // handle that is not owned is only forgotten.
        if (0 != m_objectHandle) {
            if (true == m_objectHandleIsMine) {
                IWebClientModuleJNI.disposeWebClient(m_objectHandle);
            }
            m_objectHandle = 0;
            m_objectHandleIsMine = false;
        }
    }

    /**
     * Runs dispose if the owner never did, and still calls super.finalize when dispose throws.
     */
    public void finalize() throws Throwable {
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }

    public boolean isCancelled(RequestId id) {
        throwExceptionIfObjectHandleIsInvalid();
        throwExceptionIfRequestIdIsInvalid(id);

        return IWebClientModuleJNI.isCancelled(m_objectHandle, id);
    }

    public boolean isFinished(RequestId id) {

        throwExceptionIfObjectHandleIsInvalid();
        throwExceptionIfRequestIdIsInvalid(id);

        return IWebClientModuleJNI.isFinished(m_objectHandle, id);
    }

    public void release(RequestId id) {
        throwExceptionIfObjectHandleIsInvalid();

            // Unlike the query methods, release quietly skips a null or invalid id instead of
            // throwing.
            if (((null != id) && (true == id.isValid()))) {
                IWebClientModuleJNI.release(m_objectHandle, id);
            }
    }

    public void throwExceptionIfObjectHandleIsInvalid() {
        if (0 == m_objectHandle) {
            throw new IllegalStateException("ObjectHandle is invalid.");
        }
    }

    /**
     * Both checks throw IllegalStateException, not IllegalArgumentException, so callers that catch
     * one type see it for either cause.
     */
    public void throwExceptionIfRequestIdIsInvalid(RequestId requestId) {

        if ((null == requestId) || !requestId.isValid()) {
            throw new IllegalStateException("RequestId is invalid.");
        }
    }
}
