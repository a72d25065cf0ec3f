/*
 * Abstract exception category that passes message arguments and an optional cause to
 * MetaException, and reads its category code from the yaml entry keyed by its own simple class
 * name.
 */
package com.draratro.csx.meta.commons.exception.base;

import com.draratro.csx.meta.commons.exception.util.MetaExceptionContainer;

/**
 * CsxError
 */
public abstract class MetaCsxInternalResourceExceptionBase extends MetaException {

    private static final long serialVersionUID = 1L;

    public MetaCsxInternalResourceExceptionBase(final Object[] args) {
        super(args);
    }

    public MetaCsxInternalResourceExceptionBase(final Object[] args, final Throwable t) {
        super(args, t);
    }

    @Override
    public Integer getCategoryCode() {
        return MetaExceptionContainer.get(MetaCsxInternalResourceExceptionBase.class).categoryCode;
    }
}
