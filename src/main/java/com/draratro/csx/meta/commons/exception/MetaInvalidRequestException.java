package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaInvalidRequestExceptionBase;

/**
 * Meta系内部に定義
 *
 */
public class MetaInvalidRequestException extends MetaInvalidRequestExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタその1.
     *
     * @param type 引数
     * @param data 引数
     */
    public MetaInvalidRequestException(String type, String data) {
        // Arguments keep the order type, then data.
        super(new Object[] {type, data});

    }

    /**
     * コンストラクタその2.
     *
     * @param type 引数
     * @param data 引数
     * @param cause Throwable型
     */

    public MetaInvalidRequestException(String type, String data, Throwable cause) {
        super(new Object[] {type, data}, cause);
    }

}
