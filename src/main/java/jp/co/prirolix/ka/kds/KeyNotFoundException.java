/*
 * KdsServerException subtype that callers can catch on its own. Its constructors only pass the
 * message and cause up the chain.
 */
package jp.co.prirolix.ka.kds;

public class KeyNotFoundException extends KdsServerException {

    private static final long serialVersionUID = -6125872367196869749L;

    public KeyNotFoundException() {
        super();
    }

    public KeyNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public KeyNotFoundException(String detailMessage) {
        super(detailMessage);
    }

}
