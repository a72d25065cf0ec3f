package app.soap;

/**
 * The UPnP service a SOAP request goes to. The number given at construction is the kind of the
 * request: SoapClient sends kind 3 with the DLNA User-Agent and fetches kind 4 (a chapter list) by
 * a plain GET. The service id is the key of the service's control URL in the device's extras; the
 * service type is the namespace of the action and of the SOAPAction header.
 */
public abstract class RequestKind {

    protected final int serviceIndex;

    protected final int version;

    public RequestKind(int kind) {
        this.serviceIndex = kind;
        this.version = kind;
    }

    public abstract String getServiceId();

    public abstract String getServiceType();

    public int getServiceIndex() {
        return serviceIndex;
    }

    public int getVersion() {
        return version;
    }

    public int getType() {
        return serviceIndex;
    }

    public String getKey() {
        return getServiceId();
    }

    public String getNamespace() {
        return getServiceType();
    }
}
