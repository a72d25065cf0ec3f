/*
 * Keeps an in-memory map of IR device records keyed by UUID. The map is filled from the device
 * database on a pool thread at construction, and register and unregister keep it in step with the
 * database. Every access synchronizes on the map because the initial load runs on another thread.
 * Unregister announces a removal through a local broadcast. The constructor casts the context to
 * TvSideViewApplication, so any other context throws ClassCastException.
 */
package app.infrared.devices;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.preference.AppPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import util.threads.IdTask;
import util.threads.ThreadPoolManager;

public class IrDeviceRegistry {


    public static final String TAG = "a";
    public static final String IR_UUID_PREFIX = "ir:";


    /**
     * Insertion order is kept, so getDevices lists loaded records first and later registrations
     * after them. The map is also the lock for all access.
     */
    public final Map<String, DeviceRecord> devices = new LinkedHashMap<>();

    public final AppPreferences preferences;

    public final Context context;


    public IrDeviceRegistry(Context context) {
        TvSideViewApplication application = (TvSideViewApplication)context;
        preferences = application.getPreferences();
        this.context = context;
        ThreadPoolManager pool = ThreadPoolManager.getInstance();
        // The load runs asynchronously, so hasDevice and getDevices can see an empty map right
        // after construction.
        pool.submit(new IdTask() {
            @Override
            public void run() {
                reloadDevices(IrDeviceRegistry.this);
            }
        });
    }

    public static void reloadDevices(IrDeviceRegistry registry) {
        registry.loadDevices();
    }

    /**
     * The returned collection is a copy of the map's values, so later register and unregister
     * calls do not show through it.
     */
    public Collection<DeviceRecord> getDevices() {
        synchronized (devices) {
            return new ArrayList<>(devices.values());
        }
    }

    public boolean hasDevice(String strUuid) {
        if (strUuid == null) {
            throw new IllegalArgumentException("null input is not allowed");
        }
        synchronized (devices) {
            return devices.containsKey(strUuid);
        }
    }

    /**
     * Merges the database records into the map without clearing it first: a record with an
     * existing UUID replaces that entry, and other entries stay. Null preferences or a null record
     * list leave the map unchanged.
     */
    public final void loadDevices() {
        if (preferences==null) {
            return;
        }

        DeviceDbAccessor dbAccessor = DeviceDbAccessor.getInstance();

        List<DeviceRecord> records = dbAccessor.getRecords(DeviceDbAccessor.DeviceType.IR);
        if (records==null) {
            return;
        }

        records.size();

        synchronized (devices) {
            for (DeviceRecord record : records) {
                devices.put(record.getUuid(), record);
            }
        }
    }


    /**
     * The UUID must start with "ir:". The map is updated before the database insert is issued, and
     * the insert is asynchronous.
     */
    public void register(DeviceRecord device) {
        if (device == null) {
            throw new IllegalArgumentException("null input is not allowed");
        }
        if (device.getUuid() == null) {
            throw new IllegalArgumentException("DeviceRecord must have a UUID");
        }
        if (!device.getUuid().startsWith(IR_UUID_PREFIX)) {
            throw new IllegalArgumentException("this is not IR device");
        }
        device.getUuid();
        // Registering an existing UUID again replaces its entry and keeps its original position.
        synchronized (devices) {
            devices.put(device.getUuid(), device);
        }

        DeviceDbAccessor dbAccessor = DeviceDbAccessor.getInstance();
        dbAccessor.insertAsync(device);
    }

    /**
     * Empties only the in-memory map; the database records remain and come back on the next
     * loadDevices.
     */
    public void clear() {
        synchronized (devices) {
            devices.clear();
        }
    }

    public static final String ACTION_UNREGISTERED = "com.draratro.tvsideview.infrared.device.unregistered";
    public static final String EXTRA_UUID = "com.draratro.tvsideview.infrared.device.extra.uuid";

    /**
     * The database delete is issued even when the UUID was not in the map. The broadcast is sent,
     * and true returned, only when an entry was actually removed.
     */
    public boolean unregister(String uuid) {
        if (uuid == null) {
            throw new IllegalArgumentException("null input is not allowed");
        }
        DeviceRecord removed = null;
        synchronized (devices) {
            removed = devices.remove(uuid);
        }
        DeviceDbAccessor dbAccessor = DeviceDbAccessor.getInstance();
        dbAccessor.deleteAsync(uuid);

        if (null == removed) {
            return false;
        }

        Intent intent = new Intent(ACTION_UNREGISTERED);
        intent.putExtra(EXTRA_UUID, uuid);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return true;
    }



}
