/*
 * KdsServerException subtype that can be caught apart from its siblings. Its constructors forward
 * the message and cause unchanged.
 */
package jp.co.prirolix.ka.kds;

public class ServerBusyException extends KdsServerException {

    private static final long serialVersionUID = -6979558895958332894L;

    public ServerBusyException() {
        super();
    }

    public ServerBusyException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ServerBusyException(String detailMessage) {
        super(detailMessage);
    }

}
