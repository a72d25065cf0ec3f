/*
 * Runtime-retained annotation for getters that bundles one field's check rules: a required flag, a
 * lower and an upper numeric bound, and a regular expression. ActionPart, ContentPart, PlayAction
 * and SearchAction place it on their getters.
 */
package com.draratro.csx.enclave.client.actionlog.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * アクションログの各フィールドのgetterに付与し、整合性チェックのルールを指定する。
 * <p>
 *
 * @see com.draratro.csx.enclave.client.actionlog.part.ContentPart
 * @see com.draratro.csx.enclave.client.actionlog.part.ActionPart
 * @see com.draratro.csx.enclave.client.actionlog.part.CommonPart
 * @see com.draratro.csx.enclave.client.actionlog.part.Part
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({
        // Only methods may carry it; the bound defaults below are Long.MIN_VALUE and
        // Long.MAX_VALUE, the whole long range.
        ElementType.METHOD
        })
public @interface ValidateActionLog {
    /** フィールドの必須フラグ */
    public boolean required() default false;

    /** 最小値 */
    public long min() default Long.MIN_VALUE;

    /** 最大値 */
    public long max() default Long.MAX_VALUE;

    /** 正規表現ルール */
    public String regex() default "";
}
