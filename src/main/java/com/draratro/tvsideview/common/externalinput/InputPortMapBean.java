/*
 * Stores which device UUID sits on each TV input as a plain map that a JSON mapper can read and
 * fill. from copies the descriptor's entries into a new LinkedHashMap.
 */
package com.draratro.tvsideview.common.externalinput;

import com.draratro.tvsideview.common.devicerecord.InputPorts;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON form of {@link InputPorts.DeviceDescriptor}: input id to device UUID.
 */
public class InputPortMapBean {
    private Map<String, String> ports;

    public static InputPortMapBean from(InputPorts.DeviceDescriptor descriptor) {
        InputPortMapBean bean = new InputPortMapBean();
        // The copy keeps insertion order, and later changes to the descriptor do not reach the
        // bean.
        bean.ports = new LinkedHashMap<>(descriptor.getEntries());
        return bean;
    }

    public Map<String, String> getPorts() {
        return ports;
    }

    public void setPorts(Map<String, String> ports) {
        this.ports = ports;
    }
}
