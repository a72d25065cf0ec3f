package com.draratro.csx.enclave.client.webclient;

import com.draratro.csx.enclave.proguard.Keep;

/**
 * Identifies a request of IWebClient. Native code sets the handle when the request is sent;
 * until then the id is not valid.
 */
@Keep
public class RequestId {

    private long m_handle = 0;

    public boolean isValid() {
        return 0 != m_handle;
    }
}
