package com.draratro.csx.metafrontclient;

/**
 * MetaFrontクライアントの例外を表すクラス <br/>
 * MetaFrontクライアント内部で発生した例外はこのクラスのインスタンスとして外部に通知される可能性がある
 */
public class DradaTecClientException extends RuntimeException {

    /** version UID */
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     * @param message 例外のメッセージ
     * @param cause 起因となった例外
     */
    public DradaTecClientException(final String message, final Exception cause) {
        super(message, cause);
    }

    /**
     * コンストラクタ
     * @param message 例外のメッセージ
     */
    public DradaTecClientException(final String message) {
        // Passing a null cause explicitly means getCause returns null and a later initCause call
        // throws IllegalStateException.
        super(message, null);
    }

    /**
     * コンストラクタ
     * @param cause 起因となった例外
     */
    public DradaTecClientException(final Exception cause) {
        // With only a cause, Throwable takes the message from cause.toString().
        super(cause);
    }
}
