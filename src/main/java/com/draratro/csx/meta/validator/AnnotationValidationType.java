package com.draratro.csx.meta.validator;

/**
 * Validatorに使うタイプ
 */
public enum AnnotationValidationType {

    /**
     * PATHパラメータに対するVALIDATOR
     */
    PATH,

    /**
     * QUERYパラメータに対するVALIDATOR
     */
    QUERY,
}
