package com.draratro.csx.bda.actionlog.auth;

import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;

public class CSXApiKeyAuthenticator implements BdaAuthenticator {

    public static final String TYPE = "X-CSX-APIKEY";

    private final String mAk;

    /**
     * Constructor
     * 
     * @param apiKey
     *            API Key（空文字列は不可）
     */
    public CSXApiKeyAuthenticator(String apiKey) {
        // The key is checked once, here. mAk is final, so the key cannot change after
        // construction.
        mAk = CheckUtils.checkNotEmptyArgument(apiKey, "APIKey");
    }

    /**
     * Get API Key
     * 
     * @return API Key
     */
    public String getAk() {
        return mAk;
    }

    /**
     * Typeの実装
     * 
     * @return type
     */
    @Override
    public final String getType() {
        // Declared final, so subclasses always report TYPE.
        return TYPE;
    }
}
