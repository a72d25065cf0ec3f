/*
 * Invalid-request exception whose single message argument is the given string, wrapped in a
 * one-element array for the base class.
 */
package com.draratro.csx.meta.commons.exception;

import com.draratro.csx.meta.commons.exception.base.MetaInvalidRequestExceptionBase;

/**
 * Meta系内部に定義
 */
public class MetaInvalidHeaderFieldValueException extends MetaInvalidRequestExceptionBase {

    private static final long serialVersionUID = 1L;

    /**
     * 例外でHTTPのhearderのExceptionを拡張.
     *
     * @param str 引数
     */
    public MetaInvalidHeaderFieldValueException(String str) {
        super(new Object[] {str});

    }

}
