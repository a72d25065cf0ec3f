/*
 * Abstract exception category that forwards arguments and an optional cause to MetaException. Its
 * category code comes from the yaml entry named MetaExternalServiceExceptionBase, so a missing
 * entry makes every subclass fail on construction.
 */
package com.draratro.csx.meta.commons.exception.base;

import com.draratro.csx.meta.commons.exception.util.MetaExceptionContainer;

public abstract class MetaExternalServiceExceptionBase extends MetaException {

    private static final long serialVersionUID = 1L;

    public MetaExternalServiceExceptionBase(final Object[] args) {
        super(args);
    }

    public MetaExternalServiceExceptionBase(final Object[] args, final Throwable t) {
        super(args, t);
    }

    @Override
    public Integer getCategoryCode() {
        return MetaExceptionContainer.get(MetaExternalServiceExceptionBase.class).categoryCode;
    }
}
