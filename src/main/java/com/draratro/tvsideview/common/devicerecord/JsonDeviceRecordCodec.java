/*
 * Implements the codec with Jackson jr. Parsing reads JSON into a bean and wraps it in a
 * DeviceRecord or a DeviceDescriptor, and serializing converts back to a bean and writes it out.
 * Parse errors yield null, and serialize errors are rethrown unchecked.
 */
package com.draratro.tvsideview.common.devicerecord;

import com.fasterxml.jackson.jr.ob.JSON;
import com.draratro.tvsideview.common.externalinput.InputPortMapBean;

import java.io.IOException;

/**
 * Jackson jr codec implementation for {@code DeviceRecord} class.
 */
public class JsonDeviceRecordCodec implements DeviceRecordCodec {
    public static final String TAG = "g";

    @Override
    public DeviceRecord parseDeviceRecord(final String data) {
        try {
            // Disables USE_IS_GETTERS so that is-prefixed methods are not read as properties
            // during parsing. Serialization below uses JSON.std with its default features.
            final DeviceRecordBean bean = JSON.std.without(JSON.Feature.USE_IS_GETTERS).beanFrom(DeviceRecordBean.class, data);
            if (bean == null) {
                return null;
            }

            return new DeviceRecord(bean);
        } catch (IOException e) {
            // An IOException from malformed JSON becomes null, so callers must handle null rather
            // than an exception.
            return null;
        }
    }

    @Override
    public String serializeDeviceRecord(final DeviceRecord deviceRecord) {
        try {
            return JSON.std.asString(DeviceRecordBean.from(deviceRecord));
        } catch (IOException e) {
            // Wraps the checked IOException, so a failure reaches callers as an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    synchronized public InputPorts.DeviceDescriptor parseInputPortMap(final String data) {
        try {
            final InputPortMapBean bean = JSON.std.without(JSON.Feature.USE_IS_GETTERS).beanFrom(InputPortMapBean.class, data);
            if (bean != null) {
                return InputPorts.DeviceDescriptor.fromBean(bean);
            }
        } catch (IOException e) {
            return null;
        }

        return null;
    }

    @Override
    public String serializeInputPortMap(final InputPorts.DeviceDescriptor descriptor) {
        try {
            return JSON.std.asString(InputPortMapBean.from(descriptor));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
