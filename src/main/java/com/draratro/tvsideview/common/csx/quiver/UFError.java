/*
 * Lists the outcomes an operation can report, from SUCCESS and CANCELED through server, network
 * and parameter errors, with GENERAL_ERROR covering anything else.
 */
package com.draratro.tvsideview.common.csx.quiver;

public enum UFError {
    //***成功***
    SUCCESS,

    CANCELED,

    ACCOUNT_EXPIRED_ERROR,
    BAD_REQUEST_ERROR,

    SERVER_ERROR,
    SERVER_MAINTENANCE_ERROR,
    REQUEST_TIMEOUT_ERROR,
    INVALID_PARAMS_ERROR,           // 不正なパラメータ指定

    ILLEGAL_STATE_ERROR,

    NETWORK_ERROR,
    GENERAL_ERROR;                  // 上記以外のエラー

    /**
     * Builds a new array on each call that holds all eleven constants in declaration order, so a
     * caller that changes it does not affect other callers.
     */
    public static UFError[] getAll() {
        UFError[] ufErrors = {
                SUCCESS,
                CANCELED,
                ACCOUNT_EXPIRED_ERROR,
                BAD_REQUEST_ERROR,
                SERVER_ERROR,
                SERVER_MAINTENANCE_ERROR,
                REQUEST_TIMEOUT_ERROR,
                INVALID_PARAMS_ERROR,
                ILLEGAL_STATE_ERROR,
                NETWORK_ERROR,
                GENERAL_ERROR,
        };

        return ufErrors;
    }
}
