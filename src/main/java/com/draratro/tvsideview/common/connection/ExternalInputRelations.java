/*
 * Keeps an in-memory map from device id to that device's input-port descriptor, loaded from
 * DeviceDbAccessor at construction; setRelation writes each change back asynchronously.
 */
package com.draratro.tvsideview.common.connection;

import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.InputPorts;

import java.util.Map;
import java.util.Set;

/**
 * 機器ごとの外部入力の関係を保持するクラスです。
 */
public class ExternalInputRelations {

    public Map<String, InputPorts.DeviceDescriptor> relations;

    public ExternalInputRelations() {
        this.relations = DeviceDbAccessor.getInstance().getPortMaps();
    }

    /**
     * Throws IllegalArgumentException for an unknown id, so callers should check hasRelation
     * first.
     */
    public InputPorts.DeviceDescriptor getRelation(String deviceId) {
        if (!this.relations.containsKey(deviceId)) {
            throw new IllegalArgumentException("this device doesn't have external input relations");
        }
        return this.relations.get(deviceId);
    }

    public Set<String> getDeviceIds() {
        return this.relations.keySet();
    }

    public boolean hasRelation(String deviceId) {
        return this.relations.containsKey(deviceId);
    }

    /**
     * Clears only the in-memory map; unlike setRelation, it sends nothing to DeviceDbAccessor.
     */
    public void clearRelations() {
        this.relations.clear();
    }

    /**
     * A null descriptor, or one with no entries, removes the device and persists null for it;
     * otherwise the descriptor replaces any previous one in memory and in storage.
     */
    public void setRelation(String deviceId, InputPorts.DeviceDescriptor settings) {

        if (settings == null || settings.getEntries().size() == 0) {
            this.relations.remove(deviceId);
            DeviceDbAccessor.getInstance().updatePortMapAsync(deviceId, null);
            return;
        }
        this.relations.put(deviceId, settings);
        DeviceDbAccessor.getInstance().updatePortMapAsync(deviceId, settings);
    }
}
