/*
 * Package-private checked exception that carries no message or cause.
 */
package com.draratro.tvsideview.common.remoteaccess;

class NoValueException extends Exception {
    private static final long serialVersionUID = 4209994145573885965L;
    public NoValueException() {
        super(); 
    }
}
