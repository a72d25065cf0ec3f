/*
 * Checked exception with a message, created only within this package.
 */
package com.draratro.tvsideview.calacl;

public class StateTransitionException extends Exception {
    /* package */ StateTransitionException(String strMessage) {
        super(strMessage);
    }

}
