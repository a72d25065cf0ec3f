/*
 * A checked exception that carries an integer return code. The service methods catch it and pass
 * getState() back to their callers as the result.
 */
package com.draratro.telepathy.anytime.core;

import com.draratro.telepathy.common.core.TpError;

public class TpAnyTimeException extends Exception implements TpError {

    private int state_;

    /**
     * The code passed in is kept as the state, and the message is always the fixed class name.
     */
    public TpAnyTimeException(int retCode) {
        super("TpAnyTimeException");
        this.state_ = retCode;
    }

    public int getState() {
        return this.state_;
    }
}
