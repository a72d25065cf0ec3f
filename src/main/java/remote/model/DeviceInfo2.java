/*
 * Mutable holder for a device's version, name, model, serial and address, with plain getters and
 * setters. The fields start as 0 or null and are public, so code can also set them without the
 * setters.
 */
package remote.model;

public class DeviceInfo2 {
    public int version = 0;

    public String name = null;

    public String model = null;

    public String serial = null;

    public String address = null;

    public int getVersion() {
        return this.version;
    }

    public String getName() {
        return this.name;
    }

    public String getModel() {
        return this.model;
    }

    public String getSerial() {
        return this.serial;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }


}
