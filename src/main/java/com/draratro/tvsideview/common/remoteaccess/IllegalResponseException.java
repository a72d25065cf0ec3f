/*
 * Unchecked exception that only carries a message string, so methods that throw it need not
 * declare it.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * レスポンスが不正な場合に発生させる例外。
 */
class IllegalResponseException extends RuntimeException {
    private static final long serialVersionUID = 6993949053839282322L;

    public IllegalResponseException(String message) {
        super(message);
    }
}
