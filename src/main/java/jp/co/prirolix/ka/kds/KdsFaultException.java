/*
 * Checked base exception for this package's faults. Catching it also catches KdsServerException
 * and every exception derived from that.
 */
package jp.co.prirolix.ka.kds;

public class KdsFaultException extends Exception {

    private static final long serialVersionUID = -5198219665085212297L;

    public KdsFaultException() {
        super();
    }

    public KdsFaultException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public KdsFaultException(String detailMessage) {
        super(detailMessage);
    }

}
