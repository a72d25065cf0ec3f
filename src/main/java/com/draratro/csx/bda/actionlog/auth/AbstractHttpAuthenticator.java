package com.draratro.csx.bda.actionlog.auth;

import java.util.concurrent.Future;

/**
 * HTTP の Authorization ヘッダーを用いる認証のAbstractクラス
 * 
 */
public abstract class AbstractHttpAuthenticator implements BdaAuthenticator {
    /**
     * Returned by getType for every subclass. It names the HTTP header that the Future results
     * fill.
     */
    public static final String TYPE = "Authorization";

    public abstract Future<String> getNewAuthorization(); // Return Authenticator Header Text.

    public abstract Future<String> getNewAuthorization(BdaAuthenticatorCallback callback); // Callback 付き

    public abstract Future<String> getAuthorization(); // Return Authenticator Header Text.

    public abstract Future<String> getAuthorization(BdaAuthenticatorCallback callback); // Callback 付き

    /**
     * Typeの実装
     * 
     * @return type
     */
    @Override
    public final String getType() {
        // Declared final, so no subclass can report a type other than TYPE.
        return TYPE;
    }
}
