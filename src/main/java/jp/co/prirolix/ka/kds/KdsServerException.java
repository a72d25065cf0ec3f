/*
 * Checked KdsFaultException subtype. KeyNotFoundException, ServerBusyException and
 * UnderMaintenanceException extend it, so one catch handles all three.
 */
package jp.co.prirolix.ka.kds;

public class KdsServerException extends KdsFaultException {

    private static final long serialVersionUID = -11746417556646745L;

    public KdsServerException() {
        super();
    }

    public KdsServerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public KdsServerException(String detailMessage) {
        super(detailMessage);
    }

}
