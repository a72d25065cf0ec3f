/*
 * Serializable identifier pairing a client string with a uuid string, set directly or through the
 * two-argument constructor.
 */
package com.draratro.csx.meta.dial;

import com.draratro.csx.meta.Identifier;

public class DialDevice extends Identifier {
    private static final long serialVersionUID = -7501304388438992426L;
    public String client;
    public String uuid;

    /**
     * No-arg constructor, required for deserialisation.
     */
    public DialDevice() {
    }

    public DialDevice(String client, String uuid) {
        this.client = client;
        this.uuid = uuid;
    }
}
