/*
 * Internal-resource exception whose only message argument is the requested API key, cut by
 * MetaInvalidApiKeyException.getApiKeyForApplicationLog to its first eight characters when it has
 * at least eight.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaCsxInternalResourceExceptionBase;

public class MetaCsxInvalidApiKeyException extends MetaCsxInternalResourceExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     *
     * @param apiKey requested API key
     */
    public MetaCsxInvalidApiKeyException(String apiKey) {
        // A twenty-character key becomes its first eight characters, while a five-character key or
        // null passes through unchanged.
        super(new Object[] {MetaInvalidApiKeyException.getApiKeyForApplicationLog(apiKey)});
    }

    /**
     *
     * @param apiKey requested API key
     * @param cause exception
     */
    public MetaCsxInvalidApiKeyException(String apiKey, Throwable cause) {
        super(new Object[] {MetaInvalidApiKeyException.getApiKeyForApplicationLog(apiKey)}, cause);
    }

}
