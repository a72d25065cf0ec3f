package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaInvalidRequestExceptionBase;

/**
 * Meta系内部に定義
 */
public class MetaInvalidApiKeyException extends MetaInvalidRequestExceptionBase {
    /**
     * Number of leading characters kept when an API key is logged.
     */
    private static final int APIKEY_LIMIT = 8;
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタその1.
     *
     * @param apiKey String型
     */
    public MetaInvalidApiKeyException(String apiKey) {
        // Only the shortened key goes into the message arguments.
        super(new Object[] {getApiKeyForApplicationLog(apiKey)});

    }

    /**
     * コンストラクタその2.
     *
     * @param apiKey String型
     * @param cause  Throwable型
     */
    public MetaInvalidApiKeyException(String apiKey, Throwable cause) {
        super(new Object[] {getApiKeyForApplicationLog(apiKey)}, cause);
    }

    /**
     * Shortens the API key to its first characters for logging.
     *
     * @param apiKey requested API key
     * @return String
     */
    public static String getApiKeyForApplicationLog(String apiKey) {
        // Keys of eight or more chars are cut to their first eight, "abcdefghij" -> "abcdefgh".
        // Shorter keys, empty keys and null come back unchanged.
        if (apiKey != null && !apiKey.isEmpty() && apiKey.length() >= APIKEY_LIMIT) {
            return apiKey.substring(0, APIKEY_LIMIT);
        } else {
            return apiKey;
        }
    }
}
