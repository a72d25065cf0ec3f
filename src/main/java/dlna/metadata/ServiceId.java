package dlna.metadata;

import app.soap.XmlTags;

/**
 * The service ID is always kept as a string, even when set from an int.
 */
public class ServiceId {
    public String serviceId = null;
    public static final String SERVICE_ID_KEY = "ServiceID";

    public ServiceId() {
    }

    public ServiceId(String str) {
        setServiceId(str);
    }

    public ServiceId(int i) {
        setServiceIdFromInt(i);
    }

    public String toXml() {
        return buildXml(false);
    }

    public String buildXml(boolean z) {
        return XmlTags.element(SERVICE_ID_KEY, null, this.serviceId, z);
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public void setServiceIdFromInt(int i) {
        // For example, 42 is stored as "42".
        setServiceId(String.valueOf(i));
    }

    public void setServiceId(String str) {
        this.serviceId = str;
    }
}
