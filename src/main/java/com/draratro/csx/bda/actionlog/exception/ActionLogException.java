package com.draratro.csx.bda.actionlog.exception;

/**
 * The base of the exceptions the action log library reports to its callers.
 */
public class ActionLogException extends Exception {

    public ActionLogException(String message) {
        super(message);
    }
}
