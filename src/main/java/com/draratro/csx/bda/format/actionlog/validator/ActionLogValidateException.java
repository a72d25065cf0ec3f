/*
 * Checked exception that carries a text reason why a log bean failed validation or could not be
 * read.
 */
package com.draratro.csx.bda.format.actionlog.validator;

public class ActionLogValidateException extends Exception {
    private static final long serialVersionUID = 1L;

    public ActionLogValidateException(final String message) {
        super(message);
    }
}
