/*
 * Holds a service identifier as text and renders it as a ServiceID element with no attributes.
 */
package dlna.metadata;

import app.soap.XmlTags;

public class ServiceId {
    public String serviceId = null;
    public static final String SERVICE_ID_KEY = "ServiceID";

    public ServiceId() {
    }

    public ServiceId(String serviceId) {
        setServiceId(serviceId);
    }

    /**
     * Stores the decimal text of the number, so 5 becomes "5" and numeric and textual ids render
     * the same way.
     */
    public ServiceId(int serviceId) {
        setServiceIdFromInt(serviceId);
    }

    public String toXml() {
        return buildXml(false);
    }

    /**
     * A null id is passed to XmlTags.element as null content; toXml passes false as the escape
     * flag.
     */
    public String buildXml(boolean escape) {
        return XmlTags.element(SERVICE_ID_KEY, null, this.serviceId, escape);
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public void setServiceIdFromInt(int serviceId) {
        setServiceId(String.valueOf(serviceId));
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
