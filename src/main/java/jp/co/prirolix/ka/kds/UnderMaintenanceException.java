/*
 * KdsServerException subtype that lets callers handle this case separately. Its three constructors
 * only pass the message and cause to the superclass.
 */
package jp.co.prirolix.ka.kds;

public class UnderMaintenanceException extends KdsServerException {

    private static final long serialVersionUID = -611067951762088874L;

    public UnderMaintenanceException() {
        super();
    }

    public UnderMaintenanceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnderMaintenanceException(String detailMessage) {
        super(detailMessage);
    }

}
