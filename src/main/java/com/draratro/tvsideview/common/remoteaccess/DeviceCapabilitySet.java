package com.draratro.tvsideview.common.remoteaccess;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a remote device reports in GetDeviceInfo: names, MAC addresses, the endpoint id of each
 * protocol (for DLNA the UDN), its capabilities with their versions, application names and icons.
 */
public class DeviceCapabilitySet {
    public final String deviceName;
    public final String modelName;
    public final Map<String, Boolean> macAddresses;
    public final Map<Protocol, String> protocolEndpoints;
    public final Map<DeviceCapability, String> capabilityValues;
    public final Set<String> applicationNames;
    public final List<DeviceEntry2> icons;

    public DeviceCapabilitySet(String deviceName, String modelName, Map<String, Boolean> macAddresses,
            Map<Protocol, String> protocolEndpoints, Map<DeviceCapability, String> capabilityValues,
            Set<String> applicationNames, List<DeviceEntry2> icons) {
        this.deviceName = deviceName;
        this.modelName = modelName;
        this.macAddresses = macAddresses;
        this.protocolEndpoints = protocolEndpoints;
        this.capabilityValues = capabilityValues;
        this.applicationNames = applicationNames;
        this.icons = icons;
    }
}
