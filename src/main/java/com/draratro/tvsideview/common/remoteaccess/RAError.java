/*
 * Lists the remote access error codes carried by RAErrorException. Constants tagged @hide are kept
 * out of generated documentation, and UNDEFINED is the code used when no specific error applies.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * リモートアクセスのエラーコード
 *
 */
public enum RAError {
    /**
     * エラー:未実装
     */
    NOT_IMPLEMENTED,

    /**
     * エラー:未初期化
     */
    NOT_INITIALIZED,

    /**
     * エラー:未準備
     */
    NOT_READY,

    /**
     * @hide
     */
    INVALID_ARGUMENT,

    /**
     * TP登録デバイス数上限
     */
    TP_REG_NUM_EXCEEDED,

    /**
     * リモートアクセスサーバに登録要求が棄却された
     */
    RA_REG_REJECTED,

    /**
     * @hide
     */
    ALREADY_CONNECTED,

    /**
     * @hide
     */
    UNEXPECTED_RESPONSE,

    /**
     * タイムアウト
     */
    TIMEOUT,

    /**
     * @hide
     */
    ACCESS_DENIED,

    /**
     * 致命的なエラー
     */
    FATAL,

    /**
     * サーバ時刻未調整
     */
    SERVER_TIME_NOT_ADJUSTED,

    /**
     * @hide
     */
    OUT_OF_HOME_NETWORK,

    /**
     * コネクション接続数上限
     */
    NUM_CONNECTIONS_EXCEEDED,

    /**
     * 未定義のエラー
     */
    UNDEFINED,

    /**
     * @hide
     */
    PERMISSION_ERROR,
    /**
     * @hide
     */
    SYSTEM_PERMISSION_ERROR,

    /**
     * @hide
     */
    SUCCESS,
    /**
     * @hide
     */
    INVALID_EXPIRE_INFO;

    /**
     * No numeric value is stored, so a constant is known only by itself, and its ordinal follows
     * declaration order.
     */
    RAError() {}

    /**
     * Returns a fresh array on each call, listing all nineteen constants in declaration order just
     * as values() does. A new constant must also be added here, or it will be missing from the
     * result.
     */
    public static RAError[] getAll() {
        return new RAError[]{
                NOT_IMPLEMENTED,
                NOT_INITIALIZED,
                NOT_READY,
                INVALID_ARGUMENT,
                TP_REG_NUM_EXCEEDED,
                RA_REG_REJECTED,
                ALREADY_CONNECTED,
                UNEXPECTED_RESPONSE,
                TIMEOUT,
                ACCESS_DENIED,
                FATAL,
                SERVER_TIME_NOT_ADJUSTED,
                OUT_OF_HOME_NETWORK,
                NUM_CONNECTIONS_EXCEEDED,
                UNDEFINED,
                PERMISSION_ERROR,
                SYSTEM_PERMISSION_ERROR,
                SUCCESS,
                INVALID_EXPIRE_INFO
        };
    }
}
