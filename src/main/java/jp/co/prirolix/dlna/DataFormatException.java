package jp.co.prirolix.dlna;

/**
 * データの形式が正しくない場合に発生する例外。
 */
public class DataFormatException extends Exception {

    /**
     * Checked exception, so callers of addElementNS must handle malformed DIDL-Lite. The fixed UID
     * keeps serialized instances compatible.
     */
    private static final long serialVersionUID = 420161125299506310L;

    /**
     * 空のコンストラクタ
     */
    public DataFormatException() {
        super();
    }
    /**
     * Throwableコンストラクタ
     * @param   message     (String)
     *                      例外を表す文字列メッセージ
     * @param   throwable     (Throwable)
     *                      内部的に発生した例外の原因。
     */
    public DataFormatException(String message, Throwable throwable) {
        super(message, throwable);
    }
    /**
     * Stringコンストラクタ
     * @param   message     (String)
     *                      例外を表す文字列
     */
    public DataFormatException(String message) {
        super(message);
    }
}
