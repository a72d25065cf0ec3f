package com.draratro.csx.enclave.client.webclient;

import com.draratro.csx.enclave.proguard.Keep;

/**
 * The error of a finished request, as native code reports it to IWebClientListener.onFinished.
 */
@Keep
public class ErrorDetail {
}
