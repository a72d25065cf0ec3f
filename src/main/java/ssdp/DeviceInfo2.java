package ssdp;

import com.draratro.scalar.webapi.lib.devicefinder.DeviceInfo;

/**
 * A device found by an SSDP search or notify: the fields of the message it answered with.
 */
public class DeviceInfo2 extends DeviceInfo {
    public DeviceInfo2(String interfaceName, String usn, String uuid, String location, String server, String st,
            String messageBody) {
        super(interfaceName, usn, uuid, location, server, st, messageBody);
    }
}
