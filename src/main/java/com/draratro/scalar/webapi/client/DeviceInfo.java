/*
 * Holds a Scalar version, a base URL and a service list, filled through the nested Builder; fields
 * left unset stay as an empty string or an empty list rather than null.
 */
package com.draratro.scalar.webapi.client;

import java.util.ArrayList;
import java.util.List;

class DeviceInfo {
    final String scalarVersion;

    final String scalarBaseUrl;

    final List<String> scalarServiceList;

    DeviceInfo(Builder builder) {
        this.scalarVersion = builder.scalarVersion;
        this.scalarBaseUrl = builder.scalarBaseUrl;
        // The list is kept by reference, so later changes to the list passed to
        // setScalarServiceList are visible here.
        this.scalarServiceList = builder.scalarServiceList;
    }

    static class Builder {
        String scalarVersion = "";

        String scalarBaseUrl = "";

        List<String> scalarServiceList = new ArrayList<String>();

        Builder setScalarVersion(String scalarVersion) {
            this.scalarVersion = scalarVersion;
            return this;
        }

        Builder setScalarBaseUrl(String scalarBaseUrl) {
            this.scalarBaseUrl = scalarBaseUrl;
            return this;
        }

        Builder setScalarServiceList(List<String> scalarServiceList) {
            this.scalarServiceList = scalarServiceList;
            return this;
        }

        DeviceInfo build() {
            return new DeviceInfo(this);
        }
    }
}
