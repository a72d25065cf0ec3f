/*
 * Extends the common error with an optional list of per-request errors. It is built either from a
 * CsxAdError plus that list, or from the same sources as the parent. toString prints the parent's
 * line, followed by one line for each list entry.
 */
package com.draratro.csx.ad.internal.param;

import com.draratro.csx.ad.internal.exception.AdException;
import com.draratro.csx.ad.internal.exception.CsxAdError;

import java.util.List;

/**
 * CSXADエラー情報を保持する。
 */
public class CsxAdErrorResponse extends CsxAdCmnErrorResponse {

    /**
     * Null when built without a list; toString then prints only the parent's line.
     */
    public List<GetAdErrorResponse> errorResponseList;

    public CsxAdErrorResponse() {

    }

    public CsxAdErrorResponse(final AdException error) {
        super(error);
    }

    public CsxAdErrorResponse(final CsxAdError error) {
        super(error);
    }

    public CsxAdErrorResponse(final CsxAdError error, final List<GetAdErrorResponse> errorResponseList) {
        super(error);
        this.errorResponseList = errorResponseList;
    }

    public List<GetAdErrorResponse> getErrorResponseList() {
        return errorResponseList;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        if (errorResponseList != null) {
            // Each entry's toString calls its own getMessage, so GetAdErrorResponse entries carry
            // their adType prefix.
            for (CsxAdCmnErrorResponse error : errorResponseList) {
                sb.append("\n");
                sb.append(error.toString());
            }
        }
        return sb.toString();
    }
}
