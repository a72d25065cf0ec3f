package com.draratro.tvsideview.common.devicerecord;

import com.draratro.tvsideview.common.externalinput.InputPortBean;
import com.draratro.tvsideview.common.externalinput.InputPortMapBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The external inputs of a TV: each input port, and per TV the map of which registered device
 * (by UUID) is connected to which input.
 */
public final class InputPorts {

    private InputPorts() {
    }

    /**
     * One input port of a TV as the TV reports it.
     */
    public static class InputPort {
        public String name;
        public String label;
        public String type;
        public String id;
        /** Set from a broadcast link of the TV (see DeviceSettingsHelper.toRecordInfo). */
        public String title;
        public String uri;
        public String icon;
        public Boolean connection;

        public static InputPort fromBean(InputPortBean bean) {
            InputPort port = new InputPort();
            port.name = bean.getName();
            port.label = bean.getLabel();
            port.type = bean.getType();
            port.id = bean.getId();
            return port;
        }
    }

    /**
     * The devices connected to a TV's inputs: input id to device UUID, in the order they were set.
     */
    public static class DeviceDescriptor {
        private final Map<String, String> mInputs = new LinkedHashMap<>();

        public static DeviceDescriptor fromBean(InputPortMapBean bean) {
            DeviceDescriptor descriptor = new DeviceDescriptor();
            if (bean.getPorts() != null) {
                descriptor.mInputs.putAll(bean.getPorts());
            }
            return descriptor;
        }

        public Map<String, String> getEntries() {
            return mInputs;
        }

        public List<String> getInputIds() {
            return new ArrayList<>(mInputs.keySet());
        }

        public Set<String> getKeys() {
            return mInputs.keySet();
        }

        public boolean hasInput(String inputId) {
            return mInputs.containsKey(inputId);
        }

        /** The UUID of the device on the input, or null. */
        public String getInput(String inputId) {
            return mInputs.get(inputId);
        }

        public String getValue(String inputId) {
            return getInput(inputId);
        }

        public void setInput(String inputId, String deviceUuid) {
            mInputs.put(inputId, deviceUuid);
        }

        public void removeInput(String inputId) {
            mInputs.remove(inputId);
        }
    }
}
