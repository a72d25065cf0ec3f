/*
 * Internal-resource exception with four constructors: two pass a null argument array, with or
 * without a cause, and two wrap one string as the sole message argument.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaCsxInternalResourceExceptionBase;

/**
 * Meta系内部に定義
 */
public class MetaObjectNotFoundException extends MetaCsxInternalResourceExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     * 例外処理.
     */
    public MetaObjectNotFoundException() {
        super(null);

    }

    /**
     * 
     * @param cause Throwable型
     */
    public MetaObjectNotFoundException(Throwable cause) {
        super(null, cause);

    }
    
    /**
     * コンストラクタ.
     * @param string メッセージID
     */
    public MetaObjectNotFoundException(String string) {
        // A null string still yields a one-element array.
        super(new Object[] {string});

    }

    /**
     * コンストラクタ.
     * @param string メッセージID
     * @param cause 引数
     */
    public MetaObjectNotFoundException(String string, Throwable cause) {
        // Same one-element array as the constructor above, with the cause forwarded.
        super(new Object[] {string}, cause);

    }

}
