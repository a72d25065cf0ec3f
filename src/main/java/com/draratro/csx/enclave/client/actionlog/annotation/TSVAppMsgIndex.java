/*
 * Runtime-retained annotation for getters that carries one int, the index of an AppMsg field;
 * RUNTIME retention lets reflection read it while the program runs.
 */
package com.draratro.csx.enclave.client.actionlog.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * AppMsgフィールドのgetterに付与し、AppMsgフィールドのインデックスを指定する。
 * <p>
 *
 * @see com.draratro.csx.enclave.client.actionlog.part.ContentPart
 * @see com.draratro.csx.enclave.client.actionlog.part.ActionPart
 * @see com.draratro.csx.enclave.client.actionlog.part.CommonPart
 * @see com.draratro.csx.enclave.client.actionlog.part.Part
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({
        ElementType.METHOD
        })
public @interface TSVAppMsgIndex {
    // It has no default, so every use must give the index, as in @TSVAppMsgIndex(1).
    public int value();
}
