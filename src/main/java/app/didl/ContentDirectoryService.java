/*
 * Describes the standard UPnP ContentDirectory service to the request layer through fixed service
 * ID and type strings. The service index passed to the constructor is stored by the RequestKind
 * superclass and returned by getServiceIndex.
 */
package app.didl;

import app.soap.RequestKind;

public class ContentDirectoryService extends RequestKind {
    public static final String SERVICE_ID = "urn:upnp-org:serviceId:ContentDirectory";
    public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:ContentDirectory:1";

    public ContentDirectoryService(int serviceIndex) {
        super(serviceIndex);
    }

    @Override // app.soap.RequestKind
    public int getServiceIndex() {
        return this.serviceIndex;
    }

    @Override // app.soap.RequestKind
    public String getServiceId() {
        return SERVICE_ID;
    }

    @Override // app.soap.RequestKind
    public String getServiceType() {
        return SERVICE_TYPE;
    }
}
