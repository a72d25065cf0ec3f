/*
 * Holds an error as a numeric code, a message and, optionally, the exception it came from. It is
 * filled from a CsxAdError, from the CsxAdError wrapped in an AdException, or field by field
 * through setters that return this for chaining. toString renders the code in hexadecimal, then a
 * colon and the message, and adds the exception's cause when there is one.
 */
package com.draratro.csx.ad.internal.param;

import com.draratro.csx.ad.internal.exception.AdException;
import com.draratro.csx.ad.internal.exception.CsxAdError;

/**
 * 共通で使用されるCSXADエラー情報を保持する。
 */
public class CsxAdCmnErrorResponse {

    public int code; // CsxAdError定義を使用

    public String message;

    public Exception error;

    public CsxAdCmnErrorResponse() {

    }

    /**
     * Only this constructor keeps the exception itself; the CsxAdError constructor leaves error
     * null.
     */
    public CsxAdCmnErrorResponse(final AdException error) {
        code = error.getError().getCode();
        message = error.getError().getMessage();
        this.error = error;
    }

    public CsxAdCmnErrorResponse(final CsxAdError error) {
        code = error.getCode();
        message = error.getMessage();
    }

    public int getCode() {
        return code;
    }

    public Exception getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public CsxAdCmnErrorResponse setCode(final int code) {
        this.code = code;
        return this;
    }

    public CsxAdCmnErrorResponse setError(final Exception error) {
        this.error = error;
        return this;
    }

    /**
     * Overwrites code and message but leaves any stored exception in place.
     */
    public CsxAdCmnErrorResponse setErrorInfo(final CsxAdError error) {
        code = error.getCode();
        message = error.getMessage();
        return this;
    }

    public CsxAdCmnErrorResponse setMessage(final String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        // For example, code 255 with message "x" and no cause gives "ff:x". The message comes
        // through getMessage(), so a subclass override changes this text. Only the exception's
        // cause is printed, not the exception itself.
        return Integer.toHexString(getCode()) + ":" + getMessage()
                + ((error == null || error.getCause() == null) ? "" : ("\ncause:" + error.getCause().toString()));
    }
}
