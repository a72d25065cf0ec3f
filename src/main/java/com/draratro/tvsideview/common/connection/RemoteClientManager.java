/*
 * Keeps an in-memory table of devices keyed by UUID, built from the IP device records in the
 * database and from devices registered while the app runs. Registered entries hold a record, its
 * protocol clients (UNR, SCALAR, XSRS) and an optional DIAL proxy. Pending entries hold the demo
 * device, and undefined records keep records that get no clients. Registration puts the entry
 * first, broadcasts it locally, then attaches or recreates clients. UUID lookups throw
 * IllegalArgumentException for unregistered devices and ClientTypeException when a protocol client
 * is absent. Most public methods synchronize on the manager, and the unsynchronized helpers take
 * no lock of their own.
 */
package com.draratro.tvsideview.common.connection;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.sel.espresso.util.CommonRecordingUtil;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.ClientType.ClientProtocol;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.InputPorts;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.devicerecord.MigrationFlag;
import com.draratro.tvsideview.common.devicerecord.ProtocolClient;
import com.draratro.tvsideview.common.devicerecord.TelepathyType;
import com.draratro.tvsideview.common.dial.DialClientManager;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.unr.MUnrClient;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.common.util.NullChecks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;


public class RemoteClientManager {

    public static final String TAG = "RemoteClientManager";

    /**
     * Installed as the result callback on every IrccController passed to attachClient. It reads
     * commandListener under the manager's monitor, so setCommandListener can swap or clear the
     * listener without re-wiring clients; with a null listener the result is dropped.
     */
    public class CallbackForwarder implements IrccController.CommandCallback {
        @Override
        public void onResult(String uuid) {
            synchronized (RemoteClientManager.this) {
                if(RemoteClientManager.this.commandListener != null) {
                    RemoteClientManager.this.commandListener.onResult(uuid);
                }
            }
        }
    }

    /**
     * Local broadcast actions for a device entering or leaving the registered set; EXTRA_UUID
     * carries the device UUID in both.
     */
    public static final String ACTION_DEVICE_REGISTERED = "com.draratro.tvsideview.connection.device.registered";
    public static final String EXTRA_UUID = "com.draratro.tvsideview.connection.device.extra.uuid";
    public static final String ACTION_DEVICE_UNREGISTERED = "com.draratro.tvsideview.connection.device.unregistered";

    /**
     * One device's record plus its live clients. Clients added through attachClient are kept to
     * one per protocol type. dialProxy stays null until setDialClientProxy is called and is reset
     * to null by recreateClients and releaseClients.
     */
    public static class DeviceEntry {

        public DeviceRecord record = null;

        public Set<ProtocolClient> clients = new HashSet<ProtocolClient>();

        public DialClientManager dialProxy = null;

        public DeviceEntry(DeviceRecord target) {
            record = target;
        }
    }

    /**
     * LinkedHashMap keeps registration order, so getAllRecords and the getRecordsBy* methods
     * return records in the order devices were first put here.
     */
    public final Map<String, DeviceEntry> registeredEntries;
    /**
     * Filled only by addPendingEntry, which loadIpDevices uses for demo devices. These entries are
     * read by getAllRecords and released by releaseAll, but UUID lookups such as isRegistered
     * never see them.
     */
    public final Map<String, DeviceEntry> pendingEntries;
    /**
     * DIAL settings per UUID, kept apart from the entries. releaseAll clears all of them, and
     * removeDevice clears a single device's settings.
     */
    public final ExternalInputRelations dialStore;
    public final Context context;

    public CallbackForwarder callbackForwarder;
    public IrccController.CommandCallback commandListener;

    /**
     * Records loaded from the database that get no clients: undefined device types and hybrid
     * records without XSRS reservation. releaseAll leaves this map intact.
     */
    public final Map<String, DeviceRecord> undefinedRecords;
    
    /**
     * The context must be the TvSideViewApplication, because getPreferences casts it on every
     * call.
     */
    public RemoteClientManager(final Context context) {
        NullChecks.requireNonNull(context);
        registeredEntries = new LinkedHashMap<String, DeviceEntry>();
        pendingEntries = new LinkedHashMap<String, DeviceEntry>();
        undefinedRecords = new LinkedHashMap<String, DeviceRecord>();
        this.context = context;
        this.commandListener = null;
        this.callbackForwarder = new CallbackForwarder();
        this.dialStore = new ExternalInputRelations();
    }

    /**
     * XSRSクライアントまたはSCALARクライアントのいずれかが予約録画機能をサポートしているかどうかを返します。<br>
     * 予約録画とは別に録画機能があるので混同しないよう注意してください。<br>
     * 日本国外の場合は必ずfalseを返します。<br>
     * @return 予約録画をサポートする機器が接続されていればtrue
     */
    public boolean hasXsrsOrScalarReservation() {
        // The country check comes first, so outside Japan no records are scanned.
        if(!CountryChecks.isJapan()) {
            return false;
        }
        // Only registered records whose client type supports XSRS or SCALAR are checked; pending
        // entries such as the demo device are not.
        for(DeviceRecord record : getRecordsByProtocol(ClientProtocol.XSRS, ClientProtocol.SCALAR)) {
            // Either a remote-play or a remote-recording registration counts as reservation
            // support.
            if(record.isRemotePlayRegistered() || record.isRemoteRecRegistered()) {
                return true;
            }
        }
        return false;
    }

    /**
     * XSRSクライアントまたはSCALARクライアントのいずれかが録画機能をサポートしているかどうかを返します。
     * 予約録画とは別に録画機能があるので混同しないよう注意してください。<br>
     * 日本国外の場合は必ずfalseを返します。<br>
     * @return 録画をサポートする機器が接続されていればtrue
     */
    public boolean hasXsrsOrScalarRecording() {
        if(!CountryChecks.isJapan()) {
            return false;
        }
        for(DeviceRecord r : getRecordsByProtocol(ClientProtocol.XSRS, ClientProtocol.SCALAR)) {
            if(r.isRecordingSupported()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws for an unregistered UUID even if dialStore still holds a relation for it.
     */
    public synchronized boolean hasDialData(final String uuid) {
        checkRegistered(uuid);
        return this.dialStore.hasRelation(uuid);
    }

    public synchronized boolean hasDialProxy(final String uuid) {
        checkRegistered(uuid);
        DeviceEntry devEntry = getRegisteredEntries().get(uuid);
        if (devEntry == null) {
            throw new IllegalArgumentException("UUID: " + uuid + " isn't registered device");
        }
        return devEntry.dialProxy != null;
    }

    /**
     * Null is rejected by NullChecks; a UUID held only in pending or undefined records reports
     * false.
     */
    public synchronized boolean isRegistered(final String uuid) {
        NullChecks.requireNonNull(uuid);
        return getRegisteredEntries().containsKey(uuid);
    }

    /**
     * DBに保存されたIPデバイスを読み込み、接続情報を復元します。<BR>
     * デモデバイスが無い場合は新たに作成します。<BR>
     * @return HYBRID_CHANTORU_XSRSからDEDICATED_XSRSへ移行したデバイスのUUID
     */
    public synchronized List<String> loadIpDevices() {
        // An empty list is returned with nothing loaded and no demo device created when
        // preferences or the database list are unavailable.
        List<String> migrationTargets = new ArrayList<String>();
        if (getPreferences() == null) {
            return migrationTargets;
        }

        List<DeviceRecord> recordlist = DeviceDbAccessor.getInstance().getRecords(DeviceDbAccessor.DeviceType.IP);
        if (recordlist == null) {
            return migrationTargets;
        }

        recordlist.size();

        boolean hasDemoRegistered = false;
        for (DeviceRecord record : recordlist) {
            // Demo devices become pending entries with clients for each supported protocol and are
            // never registered.
            if (record.isDemoDevice()) {
                addPendingEntry(record.getUuid(), record);
                hasDemoRegistered = true;
            } else if (record.getDeviceType() != DeviceType.UNDEFINED
                    && record.getDeviceType() != DeviceType.UNDEFINED_BDR) {
                boolean needSave = true;
                // Records of any client type other than HYBRID_CHANTORU_XSRS are registered as
                // they are; only a DEDICATED_XSRS BDR17G record with migration flag NONE gets a
                // flag set and is written back.
                if (!(record.getClientType() == ClientType.HYBRID_CHANTORU_XSRS)) {
                    if (record.getMigrationFlag() == MigrationFlag.NONE
                            && record.getClientType() == ClientType.DEDICATED_XSRS
                            && record.getDeviceType() == DeviceType.BDR17G) {
                        boolean isXsrsReservation = record.isRemoteRecRegistered();
                        boolean isRemotePlay = record.isRemotePlayRegistered();

                        // With reservation registered but no remote play, reservation list sync is
                        // turned off before the migration flag is set.
                        if (isXsrsReservation && !isRemotePlay) {
                            record.setReservationListSyncNeeded(false);
                        }
                        record.setMigrationFlagForBdr17g(isXsrsReservation, isRemotePlay);
                    } else {
                        needSave = false;
                    }
                    // With no clients supplied, saveDevice goes through registerAndRecreate, so
                    // addClientForRecord builds the one client matching the client type.
                    saveDevice(record, needSave, null);
                } else if (record.getDeviceType().isXsrsReservation() == false) {
                    undefinedRecords.put(record.getUuid(), record);
                } else {
                    // Both values are captured before the record is changed, because
                    // setChanToruRecorderId below clears the ID that hasPinCode is read from.
                    boolean hasPinCode = !TextUtils.isEmpty(record.getChanToruRecorderId());
                    boolean isRemotePlay = record.isRemotePlayRegistered();
                    // The hybrid record is converted to a dedicated XSRS record with remote
                    // recording on; reservation list sync is requested only when remote play was
                    // registered.
                    record.setClientType(ClientType.DEDICATED_XSRS);
                    record.setRemoteRecRegistered(true);
                    record.setChanToruRecorderId("");
                    if (isRemotePlay) {
                        record.setReservationListSyncNeeded(true);
                    }
                    record.setMigrationFlagFrom(hasPinCode, isRemotePlay);
                    // Migrated UUIDs go back to the caller, and needSave is still true here, so
                    // the converted record is written to the database.
                    migrationTargets.add(record.getUuid());
                    saveDevice(record, needSave, null);
                }
            } else {
                // UNDEFINED and UNDEFINED_BDR device types are kept as undefined records.
                undefinedRecords.put(record.getUuid(), record);
            }
        }

        // When no demo device was loaded, one is created, queued for insertion and added as
        // pending in the same pass.
        if (!hasDemoRegistered) {
            DeviceRecord demo = DemoDeviceFactory.createDemoDeviceRecord(999);

            DeviceDbAccessor.getInstance().insertAsync(demo);

            addPendingEntry(demo.getUuid(), demo);
        }

        return migrationTargets;
    }

    /**
     * Requires a registered UUID; the settings are stored in dialStore as given.
     */
    public synchronized void setDialSettings(final String deviceUuid,
            final InputPorts.DeviceDescriptor settings
    ) {
        checkRegistered(deviceUuid);

        dialStore.setRelation(deviceUuid, settings);
    }

    /**
     * Replaces any previous proxy without calling disconnectAll on it.
     */
    public synchronized void setDialClientProxy(String uuid, DialClientManager dialProxy) {
        checkRegistered(uuid);
        NullChecks.requireNonNull(dialProxy);
        getRegisteredEntries().get(uuid).dialProxy = dialProxy;
    }

    /**
     * May be null, in which case the forwarder drops command results.
     */
    public synchronized void setCommandListener(IrccController.CommandCallback listener) {
        this.commandListener = listener;
    }

    public synchronized InputPorts.DeviceDescriptor getDialSettings(final String uuid) {
        checkRegistered(uuid);
        return dialStore.getRelation(uuid);
    }

    /**
     * Builds at most one client, chosen by client type; any other type, hybrid included, returns
     * false with nothing attached. The UUID must already be registered, because attachClient reads
     * its entry without a null check.
     */
    public final boolean addClientForRecord(DeviceRecord record) {
        ProtocolClient client;
        switch (record.getClientType()) {
            case DEDICATED_UNR:
                client = new MUnrClient(context, record);
                break;
            case DEDICATED_SCALAR:
                // The SCALAR client receives the server URL read from preferences at creation
                // time.
                client = new ScalarClient(context, getScalarServerUrl(), record);
                break;
            case DEDICATED_XSRS:
                client = new XsrsClient(context, record);
                break;
            default:
                return false;
        }

        Objects.toString(record.getClientType());
        record.getUuid();
        attachClient(record.getUuid(), client);
        return true;
    }

    /**
     * Registers a generic device.
     * If the device was already registered, its record is replaced and clients of the same protocol are replaced.
     *
     * @param entry
     * @param clientSet
     * @return true if entry was saved successfully. Otherwise, false
     */
    public synchronized boolean registerDevice(
            final DeviceRecord entry, final Set<ProtocolClient> clientSet) {
        // Always writes to the database. An empty clientSet makes saveDevice fall back to creating
        // a client from the client type, and false comes back only for an empty UUID.
        NullChecks.requireNonNull(entry, clientSet);
        return saveDevice(entry, true, clientSet);
    }
    
    /**
     * Release all of the clients and DialProxies.
     */
    public synchronized void releaseAll() {
        // Both registered and pending entries are released, and the dial relations dropped. The
        // command listener and its forwarder stay: the clients loaded again after a release report
        // to the app's listener, which is set once.
        for (DeviceEntry each : registeredEntries.values()) {
            releaseEntry(each);
        }
        registeredEntries.clear();
        for (DeviceEntry each : pendingEntries.values()) {
            releaseEntry(each);
        }
        pendingEntries.clear();
        // Dial relations are dropped as well, while undefinedRecords and the listener stay.
        dialStore.clearRelations();
    }
    
    /**
     * Releases and removes every client; the DIAL proxy is disconnected but its reference stays in
     * the entry. It takes no lock itself.
     */
    public final void releaseEntry(DeviceEntry entry) {
        for (ProtocolClient c : entry.clients) {
            c.release();
        }
        entry.clients.clear();

        DialClientManager dialProxy = entry.dialProxy;
        if (dialProxy != null) {
            dialProxy.disconnectAll();
        }
    }
    /**
     * Removes a registered device from memory and releases its clients and DialClientProxy.
     *
     * @param uuid
     * @return Unregistered device's DeviceRecord or null.
     */
    public final DeviceRecord unregisterDevice(String uuid) {
        // The entry is removed before the broadcast, so receivers already see isRegistered as
        // false. Its clients are released afterwards.
        DeviceEntry devEntry = getRegisteredEntries().remove(uuid);
        if (devEntry == null) {
            return null;
        }
        broadcastUnregistered(uuid);
        releaseEntry(devEntry);
        return devEntry.record;
    }

    /**
     * Deletes from the database only those records, pending or registered, for which
     * isJapanOrNonBraviaDevice is false; the in-memory entries stay.
     */
    public void removeNonBraviaRecords() {

        List<DeviceRecord> nonBraviaRecords = getAllRecords();
        if (nonBraviaRecords.size() > 0) {
            for (DeviceRecord record : nonBraviaRecords) {
                if (!CommonRecordingUtil.isJapanOrNonBraviaDevice(record)) {
                    DeviceDbAccessor.getInstance().deleteByUuid(record.getUuid());
                }
            }
        }
    }

    /**
     * A registered UUID is unregistered with broadcast and release, and an undefined one is
     * dropped and broadcast. Any other UUID, pending ones included, returns here without touching
     * the database. Otherwise the DIAL relation is cleared and the row deleted asynchronously.
     */
    public final void removeDevice(String uuid) {
        if (getRegisteredEntries().containsKey(uuid)) {
            unregisterDevice(uuid);
        } else {
            if (undefinedRecords.containsKey(uuid) == false) {
                return;
            }

            undefinedRecords.remove(uuid);
            broadcastUnregistered(uuid);
        }
        dialStore.setRelation(uuid, null);
        DeviceDbAccessor.getInstance().deleteAsync(uuid);
    }

    public final void broadcastUnregistered(String uuid) {
        Intent intent = new Intent(ACTION_DEVICE_UNREGISTERED);
        intent.putExtra(EXTRA_UUID, uuid);
        // LocalBroadcastManager is thread-safe
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
    
    /**
     * Resets all registered devices.
     */
    public synchronized void refreshAllDevices() {
        // resetDevice neither adds nor removes entries, so iterating the live key set does not
        // alter it.
        for (String uuid : getRegisteredEntries().keySet()) {
            resetDevice(uuid);
        }
    }
    
    /**
     * Clears the route information of specified device and disconnects its IRCC clients and DialClientProxy.
     *
     * @param uuid
     */
    public synchronized void resetDevice(String uuid) {
        // Clears the direct connection info and both telepathy proxy routes, then disconnects IRCC
        // clients and drops the DIAL proxy; other clients stay attached.
        checkRegistered(uuid);
        DeviceRecord record = getRegisteredEntries().get(uuid).record;
        record.setConnectionInfo(null);
        record.setTelepathyConnectionInfo(TelepathyType.DlnaProxy, null);
        record.setTelepathyConnectionInfo(TelepathyType.WebAPIProxy, null);
        
        releaseClients(uuid);
    }

    /**
     * Null UUIDs fail inside isRegistered before this message is built.
     */
    public final void checkRegistered(String uuid) {
        if (!isRegistered(uuid)) {
            throw new IllegalArgumentException("UUID: " + uuid + " is not registered");
        }
    }
    /**
     * Removes a registered device by UUID from database and memory.
     *
     * @param uuid
     */
    public synchronized void removeRegisteredDevice(final String uuid) {
        NullChecks.requireNonNull(uuid);
        removeDevice(uuid);
    }
    
    /**
     * Requires a registered UUID. The new client replaces any same-protocol client through
     * attachClient, which releases the old one. The DIAL proxy is disconnected and cleared, so
     * setDialClientProxy must be called again.
     */
    public final void recreateClients(final String uuid) {
        DeviceEntry devEntry = getRegisteredEntries().get(uuid);
        addClientForRecord(devEntry.record);
        
        DialClientManager dialProxy = devEntry.dialProxy;
        if (dialProxy != null) {
            dialProxy.disconnectAll();
            devEntry.dialProxy = null;
        }
    }
    
    /**
     * IRCC clients are only disconnected, not released, and remain in the set for reuse.
     */
    public final void releaseClients(String uuid) {
        DeviceEntry devEntry = getRegisteredEntries().get(uuid);
        for (ProtocolClient c : devEntry.clients) {
            if (c instanceof IrccController) {
                ((IrccController)c).disconnect();
            }
        }
        DialClientManager dialProxy = devEntry.dialProxy;
        if (dialProxy != null) {
            dialProxy.disconnectAll();
            devEntry.dialProxy = null;
        }
    }
    
    /**
     * putEntry must run first, because attachClient reads the entry and would fail on a UUID not
     * yet in the map.
     */
    public final void registerWithClients(String uuid, DeviceRecord entry,
            Set<ProtocolClient> clientSet
    ) {
        // The order of below instructions is important.
        putEntry(uuid, entry);
        
        for (ProtocolClient each : clientSet) {
            attachClient(uuid, each);
        }
    }
    
    /**
     * A new UUID gets a fresh entry and a registration broadcast, which goes out before any client
     * is attached. An existing entry keeps its clients and proxy, only its record is swapped, and
     * no broadcast is sent.
     */
    public final void putEntry(String uuid, DeviceRecord entry) {
        DeviceEntry devEntry = getRegisteredEntries().get(uuid);
        if (devEntry == null) {
            devEntry = new DeviceEntry(entry);
            getRegisteredEntries().put(uuid, devEntry);
            Intent intent = new Intent(ACTION_DEVICE_REGISTERED);
            intent.putExtra(EXTRA_UUID, uuid);
            // LocalBroadcastManager is thread-safe
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        } else {
            devEntry.record = entry;
        }
    }
    
    /**
     * putEntry must come first so recreateClients finds the entry.
     */
    public final void registerAndRecreate(String uuid, DeviceRecord entry) {
        // The order of below instructions is important.
        putEntry(uuid, entry);
        
        recreateClients(uuid);
    }

    /**
     * Replaces any pending entry for the UUID without releasing its old clients. A client is
     * created for every protocol the client type supports, and none of them gets the result
     * callback.
     */
    public final void addPendingEntry(String uuid, DeviceRecord entry) {
        Objects.toString(entry.getClientType());
        DeviceEntry devEntry = new DeviceEntry(entry);
        pendingEntries.put(uuid, devEntry);

        Set<ProtocolClient> pendingClients = pendingEntries.get(uuid).clients;
        ClientType type = entry.getClientType();
        if(type.isSupportedProtocol(ClientProtocol.UNR)) {
            pendingClients.add(new MUnrClient(context, entry));
        }
        if(type.isSupportedProtocol(ClientProtocol.SCALAR)) {
            pendingClients.add(new ScalarClient(context, getScalarServerUrl(), entry));
        }
        if(type.isSupportedProtocol(ClientProtocol.XSRS)) {
            pendingClients.add(new XsrsClient(context, entry));
        }
    }

    /**
     * An empty UUID returns false with nothing registered. A null or empty client set recreates
     * clients from the client type; otherwise the given set is attached. The database insert is
     * queued after the in-memory update.
     */
    public final boolean saveDevice(
            final DeviceRecord entry, final boolean needSaveDb, final Set<ProtocolClient> newClients
    ) {
        if (TextUtils.isEmpty(entry.getUuid())) {
            return false;
        }
        Objects.toString(entry.getClientType());
        entry.getDisplayName();
        entry.getModelName();

        if (newClients == null || newClients.isEmpty()) {
            registerAndRecreate(entry.getUuid(), entry);
        } else {
            registerWithClients(entry.getUuid(), entry, newClients);
        }
        if (needSaveDb) {
            DeviceDbAccessor.getInstance().insertAsync(entry);
        }
        return true;
    }

    /**
     * Register a new client of a device.
     * If a client of the same protocol exists, the new one has priority and the old one will be released.
     * 
     * @param uuid
     * @param client
     */
    public final void attachClient(String uuid, ProtocolClient client) {
        // The callback is set before the duplicate check, so a client already attached gets it
        // again.
        if (client instanceof IrccController) {
            ((IrccController)client).setResultCallback(callbackForwarder);
        }

        Set<ProtocolClient> clients = getRegisteredEntries().get(uuid).clients;
        ProtocolClient existing = null;

        // The loop does not stop early; if several clients share the type, the last one met is the
        // one replaced.
        for (ProtocolClient each : clients) {
            if (each.getType() == client.getType()) {
                existing = each;
            }
        }
        if (existing != null) {
            // Re-attaching the same instance returns here, so the client is not released.
            if (existing == client) {
                return;
            }
            // The old client is released before removal so that it is cleaned up and not just
            // dropped from the set.
            existing.release();
            clients.remove(existing);
        }
        clients.add(client);
    }

    /**
     * Returns the records of pending and registered devices.
     */
    public synchronized List<DeviceRecord> getAllRecords() {
        // Pending records come first, then registered ones, each in insertion order; a UUID
        // present in both maps appears twice.
        List<DeviceRecord> result = new ArrayList<DeviceRecord>();
        for (String uuid : pendingEntries.keySet()) {
            result.add(pendingEntries.get(uuid).record);
        }
        for (String uuid : registeredEntries.keySet()) {
            result.add(registeredEntries.get(uuid).record);
        }
        return result;
    }

    /**
     * True when a registered or pending device is reached through remote access (Telepathy);
     * activities then start the remote access manager.
     */
    public synchronized boolean isRemoteAccessEnabled() {
        // Null records are skipped; any one telepathy-capable record is enough.
        for (DeviceRecord record : getAllRecords()) {
            if (record != null && record.isTelepathySupported()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The phone permission rationale is offered until the permission has once been requested.
     */
    public boolean shouldShowPermissionDialog() {
        return !getPreferences().isPhonePermissionRequested();
    }

    /**
     * Returns the entry's own record object, the one putEntry stored.
     */
    public synchronized DeviceRecord getRecord(String uuid) {
        checkRegistered(uuid);
        return getRegisteredEntries().get(uuid).record;
    }

    /**
     * Thrown by the protocol getters when a registered device has no client of the requested
     * protocol.
     */
    public static class ClientTypeException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public ClientTypeException(String desc) {
            super(desc);
        }
    }
    /**
     * The live map, returned without locking.
     */
    public final Map<String, DeviceEntry> getRegisteredEntries() {
        return registeredEntries;
    }
    /**
     * Returns the DialClientProxy of specified device.
     *
     * @param uuid
     * @return
     */
    public synchronized DialClientManager getDialClientProxy(String uuid) {
        checkRegistered(uuid);
        DeviceEntry devEntry = getRegisteredEntries().get(uuid);
        if (devEntry == null) {
            throw new IllegalArgumentException("UUID: " + uuid + " isn't registered device");
        }
        if (devEntry.dialProxy == null) {
            throw new IllegalArgumentException("UUID: " + uuid + " doesn't have a DialClientProxy");
        }
        return devEntry.dialProxy;
    }

    /**
     * Gets an IP remote commander of specified device.
     * This will return an UNR client or a SCALAR client.
     *
     * @param uuid
     * @return
     */
    public synchronized IrccController getIrccClient(final String uuid) {
        // SCALAR is preferred: the loop stops at the first SCALAR client and otherwise remembers a
        // UNR one, so a set holding UNR and SCALAR yields SCALAR in either order. The cast needs
        // the chosen client to implement IrccController.
        checkRegistered(uuid);
        ProtocolClient commander = null;
        for (ProtocolClient each : getRegisteredEntries().get(uuid).clients) {
            if (each.getType() == ClientProtocol.SCALAR) {
                commander = each;
                break;
            }
            if (each.getType() == ClientProtocol.UNR) {
                commander = each;
            }
        }
        if (commander == null) {
            throw new ClientTypeException("UUID " + uuid + " is not IRCC device");
        }
        return (IrccController)commander;
    }
    /**
     * Fails with ClassCastException if the context is not the application object.
     */
    public final AppPreferences getPreferences() {
        return ((TvSideViewApplication)context).getPreferences();
    }
    public synchronized Set<String> getRegisteredUuids() {
        // A live key-set view, not a copy, so later registrations and removals show through it.
        return getRegisteredEntries().keySet();
    }
    public synchronized ArrayList<DeviceRecord> getRecordsByType(ClientType type) {
        if (type == null) {
            throw new IllegalArgumentException("Null input is not allowed");
        }
        ArrayList<DeviceRecord> result = new ArrayList<DeviceRecord>();
        for (String uuid : getRegisteredEntries().keySet()) {
            DeviceRecord record = getRegisteredEntries().get(uuid).record;
            // Calling equals on the requested type, which was checked to be non-null, lets a
            // record with a null client type simply not match.
            if (type.equals(record.getClientType())) {
                result.add(record);
            }
        }
        return result;
    }

    public synchronized ArrayList<DeviceRecord> getRecordsByMajorType(MajorDeviceType type) {
        if (type == null) {
            throw new IllegalArgumentException("Null input is not allowed");
        }
        ArrayList<DeviceRecord> result = new ArrayList<DeviceRecord>();
        for (String uuid : getRegisteredEntries().keySet()) {
            DeviceRecord record = getRegisteredEntries().get(uuid).record;
            // Matches on the major type derived from each record's device type.
            if (record.getDeviceType().getMajorType() == type) {
                result.add(record);
            }
        }
        return result;
    }

    public synchronized ArrayList<DeviceRecord> getRecordsByProtocol(
            ClientProtocol... protocols) {
        if(protocols == null) {
            throw new IllegalArgumentException("Null input is not allowed");
        }
        ArrayList<DeviceRecord> result = new ArrayList<DeviceRecord>();

        // No protocols means every registered record; otherwise the break adds a record at most
        // once, even if its client type supports several of the requested protocols.
        boolean containsAll = protocols.length == 0;
        for(String uuid : getRegisteredEntries().keySet()) {
            DeviceRecord record = getRegisteredEntries().get(uuid).record;
            if(containsAll) {
                result.add(record);
            } else {
                ClientType clientType = record.getClientType();
                for(ClientProtocol each : protocols) {
                    if(clientType.isSupportedProtocol(each)) {
                        result.add(record);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Gets an SCALAR client of specified device.
     *
     * @param uuid
     * @return
     */
    public synchronized ScalarClient getScalarClient(final String uuid) { 
        checkRegistered(uuid);
        ProtocolClient commander = null;
        // Only a SCALAR-typed client matches; a UNR client on the same device leads to
        // ClientTypeException.
        for (ProtocolClient each : getRegisteredEntries().get(uuid).clients) {
            if (each.getType() == ClientProtocol.SCALAR) {
                commander = each;
                break;
            }
        }
        if (commander == null) {
            throw new ClientTypeException("UUID " + uuid + " is not SCALAR device");
        }
        return (ScalarClient)commander;
    }
    public final String getScalarServerUrl() {
        // Read from preferences on every call, so a changed URL applies to clients created
        // afterwards.
        return getPreferences().getScalarServerUrl();
    }

    public Map<String, DeviceRecord> getUndefinedRecords() {
        // The live map, handed out without locking.
        return undefinedRecords;
    }

    /**
     * Gets an UNR client of specified device.
     *
     * @param uuid
     * @return
     */
    public synchronized MUnrClient getUnrClient(String uuid) {
        checkRegistered(uuid);
        MUnrClient commander = null;
        // Looks only for a UNR-typed client; a SCALAR client does not satisfy it, unlike
        // getIrccClient.
        for (ProtocolClient each : getRegisteredEntries().get(uuid).clients) {
            if (each.getType() == ClientProtocol.UNR) {
                commander = (MUnrClient)each;
                break;
            }
        }
        if (commander == null) {
            throw new ClientTypeException("UUID " + uuid + " is not UNR device");
        }
        return commander;
    }

    public synchronized Set<String> getDialUuids() {

        // Returned as dialStore provides it.
        return this.dialStore.getDeviceIds();
    }

    /**
     * Gets an XSRS client of specified ID.
     *
     * @param uuid a UUID of target device
     *
     * @return XSRS client
     */
    public synchronized XsrsClient getXsrsClient(final String uuid) {
        this.checkRegistered(uuid);
        ProtocolClient commander = null;
        // The first XSRS-typed client found is returned, cast to XsrsClient.
        for (ProtocolClient each : getRegisteredEntries().get(uuid).clients) {
            if (each.getType() == ClientProtocol.XSRS) {
                commander = each;
                break;
            }
        }
        if (commander == null) {
            throw new ClientTypeException("UUID " + uuid + " is not X_SRS device");
        }
        return (XsrsClient)commander;
    }
}
