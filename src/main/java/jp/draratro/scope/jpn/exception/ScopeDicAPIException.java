package jp.draratro.scope.jpn.exception;

/**
 * <p>クラス名：Scope辞書API例外クラス</p>
 * <p>説明　　：Scope辞書APIの処理例外</p>
 */
public final class ScopeDicAPIException extends ScopeException {

    /** シリアルバージョンID */
    private static final long serialVersionUID = 1L;

    /** エラーメッセージ */
    private String errMsg;

    /**
     * コンストラクタ
     *
     * @param errCode エラーコード
     * @param errMsg エラーメッセージ
     */
    public ScopeDicAPIException(int errCode, String errMsg) {
        // The message is kept as given; a null message appears as empty text in getMessage.
        super(errCode);
        this.errMsg = errMsg;
    }

    /**
     * メッセージの取得
     * @return メッセージ
     */
    @Override
    public String getErrMsg() {
        return errMsg;
    }

}
