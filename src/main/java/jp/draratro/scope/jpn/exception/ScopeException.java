package jp.draratro.scope.jpn.exception;

/**
 * <p>クラス名：Scope例外クラス</p>
 * <p>説明　　：Scopeの例外の親クラス</p>
 */
public abstract class ScopeException extends Exception {

    /** シリアルバージョンID */
    private static final long serialVersionUID = 1L;

    /** エラーコード */
    private int errCode = 0;

    /**
     * コンストラクタ
     *
     * @param errCode エラーコード
     */
    public ScopeException(int errCode) {
        this.errCode = errCode;
    }

    /**
     * エラーコードの取得
     *
     * @return エラーコード
     */
    public int getErrCode() {
        return this.errCode;
    }

    /**
     * メッセージの取得
     * @return メッセージ
     */
    @Override
    public String getMessage() {
        // Example: code -12 with message "x" gives "[-12] x"; a null getErrMsg gives "[-12] " with
        // a trailing space.
        return String.format("[%1$d] %2$s",this.errCode,(getErrMsg() == null ? "" : getErrMsg()));
    }

    /**
     * メッセージの取得
     * @return メッセージ
     */
    public abstract String getErrMsg();
}
