package jp.co.prirolix.ka.kds;

/**
 * Base for requests. The SOAP envelope wraps the subclass's argument part (XML elements typed with
 * the i: and d: prefixes) in an element named by the operation.
 */
public abstract class KdsRequest extends KdsMessage {

    static final String NAMESPACE = "urn:kds";

    public KdsRequest(String operation) {
        super(operation);
    }

    /**
     * @return the argument elements of the operation, or null when it takes none.
     */
    protected abstract String getArgumentPart();

    /**
     * @return the whole SOAP 1.1 request document.
     */
    public String toXml() {
        String args = getArgumentPart();
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\"")
                .append(" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">\n");
        sb.append("<v:Header />\n<v:Body>\n");
        sb.append("<n0:").append(getOperation()).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
                .append(NAMESPACE).append("\">\n");
        if (args != null) {
            sb.append(args);
        }
        sb.append("</n0:").append(getOperation()).append(">\n");
        sb.append("</v:Body>\n</v:Envelope>\n");
        return sb.toString();
    }
}
