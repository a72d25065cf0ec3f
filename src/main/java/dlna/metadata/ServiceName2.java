/*
 * Holds a service name, such as the DLF, DLNA or MOVE constants, and renders it as a ServiceName
 * element.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class ServiceName2 {
    public static final String DLF_NAME = "DLF";
    public static final String DLNA_NAME = "DLNA";
    public static final String MOVE_NAME = "MOVE";
    public static final String SERVICE_NAME_KEY = "ServiceName";
    public String serviceName = null;

    public ServiceName2() {
    }

    public ServiceName2(String serviceName) {
        setServiceName(serviceName);
    }

    public String toXml() {
        return buildXml(false);
    }

    /**
     * Any string is accepted, since the constants are not enforced. A null name is passed through
     * as null content, and toXml passes false as the escape flag.
     */
    public String buildXml(boolean escape) {
        return XmlTags.element(SERVICE_NAME_KEY, null, this.serviceName, escape);
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
