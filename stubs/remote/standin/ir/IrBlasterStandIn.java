/*
 * Stand-in for the IR blaster of a tablet and the devices registered on it with the system's own
 * IR remote set-up (outside the app), which the IR remote control system library
 * (com.draratro.remotecontrol.ir) lists. One a process, as the system's is. Until it is fitted
 * there is none: the library's activation reports an error. Fitted, the library activates and
 * lists the devices registered here (with no keys learned, so nothing is sent to them).
 */
package standin.ir;

import com.draratro.remotecontrol.ir.Device;
import com.draratro.remotecontrol.ir.DeviceCategory;
import com.draratro.remotecontrol.ir.Key;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IrBlasterStandIn {

    private static volatile boolean sFitted;

    private static final List<Device> sDevices = new CopyOnWriteArrayList<>();

    private IrBlasterStandIn() {
    }

    public static void fit() {
        sFitted = true;
    }

    /** Takes the blaster out, with the devices registered on it. */
    public static void remove() {
        sFitted = false;
        sDevices.clear();
    }

    public static boolean isFitted() {
        return sFitted;
    }

    public static List<Device> getDevices() {
        return new ArrayList<>(sDevices);
    }

    /** Registers a device as the system's IR set-up does; instance ids count from 1. */
    public static Device register(final String name, final String manufacturer, final DeviceCategory category) {
        final int instanceId = sDevices.size() + 1;
        Device device = new Device() {
            public int getInstanceId() { return instanceId; }
            public String getDeviceName() { return name; }
            public String getManufacturerName() { return manufacturer; }
            public DeviceCategory getCategory() { return category; }
            public List<Key> getKeyList() { return new ArrayList<>(); }
            public void sendKey(Key key) { }
        };
        sDevices.add(device);
        return device;
    }
}
