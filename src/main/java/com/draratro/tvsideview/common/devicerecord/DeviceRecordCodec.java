/*
 * Converts DeviceRecord objects and input-port descriptors to and from strings, through paired
 * parse and serialize methods.
 */
package com.draratro.tvsideview.common.devicerecord;

/**
 * Codec interface for {@code DeviceRecord} class
 */
public interface DeviceRecordCodec {
    DeviceRecord parseDeviceRecord(String data);

    String serializeDeviceRecord(DeviceRecord deviceRecord);

    InputPorts.DeviceDescriptor parseInputPortMap(String data);

    String serializeInputPortMap(InputPorts.DeviceDescriptor inputPortMap);
}
