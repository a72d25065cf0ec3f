/*
 * Unchecked exception that wraps a single RAError, fixed at construction. No message or cause is
 * set, so callers read the reason through getRAError; the no-argument form uses UNDEFINED.
 */
package com.draratro.tvsideview.common.remoteaccess;

public class RAErrorException extends RuntimeException {
    private static final long serialVersionUID = 8908439705818398643L;
    private final RAError error;

    /**
     * リモートアクセス未定義エラーを生成します
     */
    public RAErrorException() {
        this(RAError.UNDEFINED);
    }

    /**
     * 引数で指定したリモートアクセスエラーを持つリモートアクセス例外を生成します
     */
    public RAErrorException(RAError error){
        this.error = error;
    }

    /**
     * リモートアクセスエラーを取得します
     * @return リモートアクセスエラー
     */
    public RAError getRAError() {
        return error;
    }
}
