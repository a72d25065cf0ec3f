/*
 * Checked exception that carries an integer error code and a service name, both set once in the
 * constructor and read back through getters; no message text is passed to the superclass.
 */
package com.draratro.tvsideview.common.remoteaccess;

class PermissionException extends Exception {
    private static final long serialVersionUID = -1067161889277542944L;

    private final int mCode;

    private final String mServiceName;

    public PermissionException(int code, String serviceName) {
        super();
        mCode = code;
        mServiceName = serviceName;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getServiceName() {
        return mServiceName;
    }
}
