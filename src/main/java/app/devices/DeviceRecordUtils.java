/*
 * Static helpers that gather device records from the remote-client manager, the IR device registry
 * and the connection manager, drop the built-in demo device, and classify, look up, register or
 * remove records by UUID. Most lookups first pull the managers from the application context and
 * return null or false when any of them is missing. Records are matched by string equality of
 * their UUIDs, and removal goes to the IR registry or the connection manager depending on the
 * record's client type.
 */
package app.devices;

import android.content.Context;

import app.infrared.devices.IrDeviceRegistry;
import com.draratro.tvsideview.common.devicerecord.InputPorts.DeviceDescriptor;
import com.draratro.tvsideview.common.devicerecord.InputPorts.InputPort;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.HashUtil;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.ClientType.ClientProtocol;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.ircc.IrccController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeviceRecordUtils {

    /**
     * Builds a new list in input order, dropping the fixed demo UUID and, when filter is non-null,
     * every record sharing the filter's UUID; e.g. records A, demo, B with filter B give [A]. Each
     * record needs a non-null UUID, since equals is called on it.
     */
    public static List<DeviceRecord> excludeDemoAndRecord(Collection<DeviceRecord> records, DeviceRecord filter) {
        List<DeviceRecord> result = new ArrayList<>();
        for (DeviceRecord record : records) {
            if(record.getUuid().equals("uuid:com.draratro.tvsideview.unr.demo")) {
                continue;
            }

            if((filter != null) && (record.getUuid().equals(filter.getUuid()))) {
                continue;
            }

            result.add(record);
        }

        return result;
    }

    public static List<DeviceRecord> excludeRecord(List<DeviceRecord> records, DeviceRecord filter) {
        return excludeDemoAndRecord(records, filter);
    }

    public static String getDisplayName(DeviceRecord deviceRecord) {
        if(deviceRecord == null) {
            return null;
        }

        if (isNasne(deviceRecord)) {
            return HashUtil.signWithSecondaryKey(deviceRecord.getUuid());
        }

        return deviceRecord.getCid();
    }

    /**
     * Looks in the remote-client manager first and returns its record if the UUID is registered
     * there; only then scans the IR registry's devices for the first record with an equal UUID.
     * Null comes back for a null context, an application object of another type, a missing manager
     * or registry, or an unknown UUID.
     */
    public static DeviceRecord findRecordByUuid(Context context, String uuid) {
        if(context == null) {
            return null;
        }

        Context applicationContext = context.getApplicationContext();
        if (!(applicationContext instanceof TvSideViewApplication)) {
            return null;
        }

        TvSideViewApplication application = (TvSideViewApplication) applicationContext;
        if (application == null) {
            return null;
        }

        RemoteClientManager remoteClientManager = application.getRemoteClientManager();
        if (remoteClientManager == null) {
            return null;
        }

        if(remoteClientManager.isRegistered(uuid)) {
            return remoteClientManager.getRecord(uuid);
        }

        IrDeviceRegistry irDataManager = application.getDataManager();
        if(irDataManager == null) {
            return null;
        }

        if(irDataManager.hasDevice(uuid)) {
            Collection<DeviceRecord> irRecords = irDataManager.getDevices();
            if(irRecords == null || irRecords.isEmpty()){
                return null;
            }

            for(DeviceRecord irRecord : irRecords){
                if(irRecord.getUuid().equals(uuid)){
                    return irRecord;
                }
            }
        }

        return null;
    }

    /**
     * Pairs a device record with the id of one of its input ports, as produced by
     * findServiceEntries.
     */
    public static class DeviceServiceEntry {
        public DeviceRecord record;
        public String serviceId;

        public DeviceServiceEntry(DeviceRecord record, String serviceId) {
            this.record = record;
            this.serviceId = serviceId;
        }
    }

    /** Finds the inputs of the registered devices that match a service by name.
     *Devices without that service, or that are not valid, are skipped.
     **/
    public static List<DeviceServiceEntry> findServiceEntries(RemoteClientManager manager, String serviceName) {

        // A null manager gives null, while a manager with no matching devices gives an empty list.
        if(manager == null) {
            return null;
        }

        // Demo records are already dropped by getManagerRecords, and the list is non-null here
        // because the manager is.
        List<DeviceRecord> devices = getManagerRecords(manager);
        List<DeviceServiceEntry> entries = new ArrayList<>();

        for(DeviceRecord device: devices) {
            DeviceDescriptor dialDescriptor;
            try {
                 // Devices for which the manager throws IllegalArgumentException are skipped
                 // instead of ending the whole search.
                 dialDescriptor = manager.getDialSettings(device.getUuid());
            } catch (IllegalArgumentException e) {
                continue;
            }

            if(!dialDescriptor.hasInput(serviceName)) {
                continue;
            }

            String id = dialDescriptor.getInput(serviceName);
            List<InputPort> inputPorts = device.getInputPorts();
            //For each Input source on the Device
            for(InputPort port: inputPorts) {
                // Every port whose id equals the service's input id adds its own entry, so one
                // device can appear more than once if several ports share that id.
                if(id.equals(port.id)) {
                    entries.add(new DeviceServiceEntry(device, port.id));
                }
            }

        }

        return entries;
    }

    /**
     * Returns remote-client records of the UNR, SCALAR and XSRS protocols followed by the IR
     * devices, cut to the first top entries; e.g. 3 remote and 4 IR records with top 5 give the 3
     * remote ones and the first 2 IR ones. A null context, application or either manager gives
     * null.
     */
    public static List<DeviceRecord> getRecentRecords(Context context, final int top) {
        if(context == null) {
            return null;
        }
        TvSideViewApplication application = (TvSideViewApplication)context.getApplicationContext();
        if(application == null) {
            return null;
        }

        RemoteClientManager remoteClientManager = application.getRemoteClientManager();

        IrDeviceRegistry irDataManager = application.getDataManager();

        if(remoteClientManager == null || irDataManager == null) {
            return null;
        }

        List<DeviceRecord> remoteClientRecords = remoteClientManager.getRecordsByProtocol(ClientProtocol.UNR, ClientProtocol.SCALAR, ClientProtocol.XSRS);
        Collection<DeviceRecord> irRecords = irDataManager.getDevices();
        // IR records are appended to the list the manager returned, so they always follow the
        // remote-client records in the result.
        remoteClientRecords.addAll(irRecords);

        if(remoteClientRecords.size() <= top) {
            return remoteClientRecords;
        }

        // subList returns a view backed by the combined list, not a separate copy.
        return remoteClientRecords.subList(0, top);
    }

    /**
     * Unlike the other lookups, a null context gives an empty list instead of null.
     */
    public static List<DeviceRecord> getAllRecords(Context context) {
        List<DeviceRecord> response = new ArrayList<>();
        if(context == null) {
            return response;
        }
        TvSideViewApplication application = (TvSideViewApplication)context.getApplicationContext();

        return getManagerRecords(application.getRemoteClientManager());
    }

    /**
     * Asks the manager for records with no protocol arguments and strips only the demo device.
     */
    public static List<DeviceRecord> getManagerRecords(RemoteClientManager remoteClientManager) {
        if(remoteClientManager == null) {
            return null;
        }
        return excludeRecord(remoteClientManager.getRecordsByProtocol(), null);
    }

    /**
     * Same protocol set as getRecentRecords, minus the demo device and any record whose UUID
     * equals the given one; a null record removes only the demo device.
     */
    public static List<DeviceRecord> getRecordsExcluding(RemoteClientManager remoteClientManager, DeviceRecord record) {
        if(remoteClientManager == null) {
            return null;
        }

        List<DeviceRecord> remoteClientRecords = remoteClientManager.getRecordsByProtocol(ClientProtocol.UNR, ClientProtocol.SCALAR, ClientProtocol.XSRS);
        return excludeRecord(remoteClientRecords, record);
    }

    public static List<DeviceRecord> getConnectionRecords(DeviceConnectionManager connectionManager) {
        if(connectionManager == null) {
            return null;
        }
        return excludeDemoAndRecord(connectionManager.getAllRecords(), null);
    }

    /**
     * Returns the same result as getConnectionRecords for the same manager: every record it holds
     * except the demo device.
     */
    public static List<DeviceRecord> getActiveRecords(DeviceConnectionManager connectionManager) {
        if(connectionManager == null) {
            return null;
        }
        return excludeDemoAndRecord(connectionManager.getAllRecords(), null);
    }

    public static boolean isBdr(DeviceRecord record) {
        if(record == null) {
            return false;
        }

        MajorDeviceType majorDeviceType = record.getDeviceType().getMajorType();

        return majorDeviceType == MajorDeviceType.BDR;
    }

    public static boolean isNasne(DeviceRecord record) {
        if(record == null) {
            return false;
        }

        return record.getDeviceType().getMajorType() == MajorDeviceType.NASNE;
    }

    /**
     * True only when some record from getAllRecords both has at least one DTCP player and is of
     * major type BDR; an empty record list gives false.
     */
    public static boolean hasRecordedBdr(Context context) {
        if(context == null) {
            return false;
        }

        List<DeviceRecord> records = getAllRecords(context);
        for(DeviceRecord record: records) {
            if(!record.getDtcpPlayers().isEmpty()) {
                if(MajorDeviceType.BDR == record.getDeviceType().getMajorType()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Devices in the IR registry always give false; DEDICATED_XSRS devices count as connected when
     * the connection manager has their UUID registered, and every other client type asks its IRCC
     * client whether it is connected.
     */
    public static boolean isRemoteControllable(Context context, String uuid) {
        if(context == null) {
            return false;
        }

        TvSideViewApplication application = (TvSideViewApplication)context.getApplicationContext();
        if(application == null) {
            return false;
        }

        RemoteClientManager remoteClientManager = application.getRemoteClientManager();
        IrDeviceRegistry irDeviceRegistry = application.getDataManager();
        DeviceConnectionManager connectionManager = application.getConnectionHelper();
        if(remoteClientManager == null || irDeviceRegistry == null || connectionManager == null) {
            return false;
        }

        //IR用デバイス
        if(irDeviceRegistry.hasDevice(uuid)) {
            return false;
        }

        boolean connected = false;
        if(remoteClientManager.getRecord(uuid).getClientType() == ClientType.DEDICATED_XSRS) {
            connected = connectionManager.isRegisteredUuid(uuid);
        } else {
            IrccController ircc = null;
            // Either exception means no IRCC client is available for this UUID, which is treated
            // as not controllable.
            try {
                ircc = remoteClientManager.getIrccClient(uuid);
            } catch (IllegalArgumentException e) {
                return false;
            } catch (RemoteClientManager.ClientTypeException e) {
                return false;
            }
            connected = ircc.isConnected();
        }

        return connected;
    }

    /**
     * Registration is skipped when the registry already holds the UUID, so repeated calls register
     * a record only once; a null registry also does nothing.
     */
    public static void addRecordToStore(IrDeviceRegistry irDataManager, DeviceRecord record) {
        if(irDataManager == null) {
            return;
        }
        if(irDataManager.hasDevice(record.getUuid())) {
            return;
        }

        irDataManager.register(record);
    }

    /**
     * DEDICATED_IR records are removed from the IR registry and every other client type is
     * unregistered from the connection manager; each helper ignores a null manager, so the one not
     * used by the record's type may be null.
     */
    public static void removeRecord(DeviceConnectionManager connectionManager, IrDeviceRegistry irDataManager, DeviceRecord record) {
        if(record == null) {
            return;
        }

        if(record.getClientType().equals(ClientType.DEDICATED_IR)) {
            removeIrRecord(irDataManager, record);
        } else {
            disconnectRecord(connectionManager, record);
        }
    }

    public static void removeIrRecord(IrDeviceRegistry irDataManager, DeviceRecord record) {
        if(irDataManager == null) {
            return;
        }

        irDataManager.unregister(record.getUuid());
    }

    public static void disconnectRecord(DeviceConnectionManager connectionManager, DeviceRecord record) {
        if(connectionManager == null) {
            return;
        }

        connectionManager.unregisterDevice(record.getUuid());
    }
}
