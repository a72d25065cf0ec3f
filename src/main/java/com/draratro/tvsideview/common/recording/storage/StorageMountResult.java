/*
 * Lists the outcomes a storage mount attempt can report, from success through cancellation,
 * timeout and lack of support to error.
 */
package com.draratro.tvsideview.common.recording.storage;

/**
 * ストレージマウント処理の結果を表す列挙型値
 */
public enum StorageMountResult {
    /**
     * マウントされた
     */
    MOUNTED,

    /**
     * アンマウントされた
     */
    UNMOUNTED,

    /**
     * キャンセルされたためマウント処理が中断された
     */
    CANCELED,

    /**
     * タイムアウトした
     */
    TIMEOUT,

    /**
     * 未サポートである
     */
    UNSUPPORTED,

    /**
     * エラーが発生した
     */
    ERROR;

    /**
     * Returns all six results in declaration order as a new array on each call.
     */
    public static StorageMountResult[] allValues() {
        return new StorageMountResult[]{
                MOUNTED,
                UNMOUNTED,
                CANCELED,
                TIMEOUT,
                UNSUPPORTED,
                ERROR
        };
    }
}
