/*
 * Identifies a device by two public strings: its id and its type.
 */
package com.draratro.csx.meta.entity.common;

import com.draratro.csx.meta.Identifier;

public class Device extends Identifier {

    private static final long serialVersionUID = -8125285270286600011L;

    public String deviceId;
    public String deviceType;
}
