package jp.co.prirolix.ka.kds;

/**
 * Base of the KDS (key distribution server) messages: each request and its reply name one SOAP
 * operation.
 */
public abstract class KdsMessage {

    private final String operation;

    public KdsMessage(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return this.operation;
    }
}
