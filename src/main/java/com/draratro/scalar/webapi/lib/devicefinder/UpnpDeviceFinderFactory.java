package com.draratro.scalar.webapi.lib.devicefinder;

/**
 * UPnP DeviceFinder factory.
 */
public final class UpnpDeviceFinderFactory {

    private UpnpDeviceFinderFactory() {
    }

    /**
     * Creates new instance of {@link UpnpDeviceFinder}.
     * <br><br>
     * The new instance does not have any knowledge of existing devices.
     *
     * @param emitter Object to listen notifications. Must not null.
     * @return New UpnpDeviceFinder object. not null.
     */
    public static UpnpDeviceFinder createNew(EventEmitter emitter) {
        return new UpnpDeviceFinderCore(emitter);
    }
}
