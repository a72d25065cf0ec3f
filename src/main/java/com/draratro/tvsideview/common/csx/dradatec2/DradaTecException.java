/*
 * Checked exception carrying a Response whose error code depends on which constructor is used. The
 * code comes from an internal wrapper's HttpResponse, is fixed to ApplicationException for other
 * client exceptions, comes from an HTTP exception's details, or is given directly.
 */
package com.draratro.tvsideview.common.csx.dradatec2;

import com.draratro.csx.metafrontclient.DradaTecClientException;
import com.draratro.csx.metafrontclient.DradaTecClientHttpException;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.csx.dradatec.Response.ResultCode;

/**
 * This Exception is wrapper to DradaTecClientHttpException or DradaTecClientException.
 */
public class DradaTecException extends Exception {

    private static final long serialVersionUID = 1L;

    public DradaTecException(DradaTecHttpClientInternalException exception) {
        super(exception);
        mResponse.setErrorCodeFromHttpResponse(exception.getResponse());
    }

    /**
     * Overloads resolve on the static type, so an internal exception passed as
     * DradaTecClientException lands here and gets ApplicationException rather than its
     * HttpResponse code.
     */
    public DradaTecException(DradaTecClientException exception) {
        super(exception);
        mResponse.setErrorCode(ResultCode.ApplicationException);
    }

    public DradaTecException(DradaTecClientHttpException exception) {
        super(exception);
        mResponse.setErrorCodeFromDradaTecClientHttpException(exception);
    }

    public DradaTecException(ResultCode errorCode) {
        super();
        mResponse.setErrorCode(errorCode);
    }

    public ResultCode getErrorCode() {
        return mResponse.getErrorCode();
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Field initialisers run before each constructor body, so mResponse already exists when a
     * constructor sets the code.
     */
    private final Response mResponse = new Response();
}
