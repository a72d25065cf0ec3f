/*
 * Holds four mutable strings that identify a device, compared by value across all four.
 */
package com.draratro.tvsideview.common.connection;

import java.util.Objects;

public class DeviceIdentity {
    public String uuid;
    public String model;
    public String address;
    public String name;

    public String getName() {
        return this.name;
    }
    public String getModel() {
        return this.model;
    }
    public String getAddress() {
        return this.address;
    }
    public String getUuid() {
        return this.uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof DeviceIdentity)) { return false; }
        DeviceIdentity that = (DeviceIdentity)o;

        // Two identities are equal only when uuid, model, address and name all match;
        // Objects.equals treats two nulls as equal, so fields left unset on both sides still
        // compare equal.
        return Objects.equals(uuid, that.uuid)
            && Objects.equals(model, that.model)
            && Objects.equals(address, that.address)
            && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields, so equal objects share a hash; changing any field after the
        // object is used as a hash key changes its hash, and the key may then not be found.
        return Objects.hash(uuid, model, address, name);
    }
}
