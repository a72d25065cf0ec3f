/*
 * Internal-resource exception, created either with one string message argument and a cause or with
 * no arguments at all.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaCsxInternalResourceExceptionBase;

/**
 * Meta系内部に定義
 */
public class MetaPluginConfigurationNotFoundException extends MetaCsxInternalResourceExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ.
     * @param string String型
     * @param cause Throwable型
     */
    public MetaPluginConfigurationNotFoundException(String string, Throwable cause) {
        // The string is wrapped as the only message argument.
        super(new Object[] {string}, cause);
    }

    /**
     * 例外処理.
     */
    public MetaPluginConfigurationNotFoundException() {
        // Null argument array and no cause.
        super(null);

    }


}
