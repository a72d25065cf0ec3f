package com.draratro.csx.quiver.core.common.exception;

import androidx.annotation.Nullable;

/**
 * The class to abstract core RuntimeException.
 * If you want to define your originated exception, implements subclass of this class.
 *<p>Example:<br>
 * <pre>
 *     public MyException extends CoreRuntimeException {
 *
 *          private static final int EXCEPTION_CODE = formatCode(
 *                  EXCEPTION_GROUP_CODE, EXCEPTION_SUB_GROUP_CODE_MODULE, 1);
 *
 *          public MyException() {
 *              super(formatMessage(EXCEPTION_CODE, "error happen"));
 *          }
 *
 *          public getCode() {
 *              return EXCEPTION_CODE;
 *          }
 *     }
 * </pre>
 * </p>
 *
 */

public abstract class CoreRuntimeException extends BaseRuntimeException {

    public CoreRuntimeException(@Nullable String msg) {
        super(msg);
    }

    public CoreRuntimeException(@Nullable String msg, @Nullable Throwable cause) {
        super(msg, cause);
    }

    /**
     * All subclasses share group 10, so formatCode(10, sub, serial) gives codes from 100000 to
     * 109999 when sub and serial stay within 0 to 99; for example, sub 1 and serial 1 give 100101.
     */
    private static final int EXCEPTION_GROUP_CODE = 10;

    @Override
    public int getExceptionGroupCode() {
        return EXCEPTION_GROUP_CODE;
    }

}
