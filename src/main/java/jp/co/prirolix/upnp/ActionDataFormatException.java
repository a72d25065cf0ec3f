package jp.co.prirolix.upnp;

/**
 * Actionデータフォーマット不正の時に使用する.
 *
 */
public class ActionDataFormatException extends SoapException {

    /**
     * Serialize ID.
     */
    private static final long serialVersionUID = -1751740930662853904L;

    /**
     * コンストラクタ.
     * 
     * @param error エラー内容
     * @param cause Throwable
     */
    public ActionDataFormatException(final String error, final Throwable cause) {
        // Passes both to SoapException, so the underlying failure stays reachable through
        // getCause().
        super(error, cause);
    }


    /**
     * コンストラクタ.
     * 
     * @param error エラー内容
     */
    public ActionDataFormatException(final String error) {
        super(error);
    }
}
