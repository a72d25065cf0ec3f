/*
 * Stores one TV input port in JSON-ready form. from copies name, label, type and id out of an
 * InputPort, and InputPort.fromBean copies the same four back, so title, uri, icon and connection
 * do not reach the stored record.
 */
package com.draratro.tvsideview.common.externalinput;

import com.draratro.tvsideview.common.devicerecord.InputPorts;

/**
 * JSON form of {@link InputPorts.InputPort} in the stored device record.
 */
public class InputPortBean {
    private String name;
    private String label;
    private String type;
    private String id;

    /**
     * Reads the port's fields directly, so a null port throws NullPointerException.
     */
    public static InputPortBean from(InputPorts.InputPort port) {
        InputPortBean bean = new InputPortBean();
        bean.name = port.name;
        bean.label = port.label;
        bean.type = port.type;
        bean.id = port.id;
        return bean;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
