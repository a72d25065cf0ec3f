package com.draratro.tvsideview.common.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MigrationFlag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The stored IP devices as a new client manager loads them: a TV is registered, a device of no
 * known type is kept aside, a recorder of the old hybrid kind becomes a dedicated recorder (its
 * uuid is handed back for the migration), and the demo device, stored at the app's first start,
 * comes back as pending only.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredDeviceLoadTest {

    @Test
    public void aNewManagerRegistersTheStoredDevicesByTheirKind() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DeviceDbAccessor db = DeviceDbAccessor.getInstance();
        // the app's manager, loaded at its first use, made and stored the demo device
        String demo = DemoDeviceFactory.createDemoDeviceRecord(0).getUuid();
        assertTrue(app.getRemoteClientManager().getAllRecords().get(0).isDemoDevice());
        db.executor.submit(() -> { }).get();
        assertTrue(db.getRecords(DeviceDbAccessor.DeviceType.IP).stream().anyMatch(r -> r.getUuid().equals(demo)));
        db.insertRecord(record("uuid:tv", ClientType.DEDICATED_UNR, DeviceType.BRAVIA2015));
        db.insertRecord(record("uuid:unknown", ClientType.DEDICATED_UNR, DeviceType.UNDEFINED));
        DeviceRecord recorder = record("uuid:recorder", ClientType.HYBRID_CHANTORU_XSRS, DeviceType.BDR15G);
        recorder.setChanToruRecorderId("1234");
        db.insertRecord(recorder);

        RemoteClientManager clients = new RemoteClientManager(app);
        List<String> migrated = clients.loadIpDevices();

        assertEquals(Collections.singletonList("uuid:recorder"), migrated);
        assertTrue(clients.getUnrClient("uuid:tv") != null);
        assertFalse(clients.isRegistered("uuid:unknown"));
        assertTrue(clients.getUndefinedRecords().containsKey("uuid:unknown"));
        DeviceRecord loaded = clients.getRecord("uuid:recorder");
        assertEquals(ClientType.DEDICATED_XSRS, loaded.getClientType());
        assertTrue(loaded.isRemoteRecRegistered());
        assertEquals("", loaded.getChanToruRecorderId());
        // (a recorder with a PIN and no remote play: the case the launcher's migration dialog tells of)
        assertEquals(MigrationFlag.CASE_1, loaded.getMigrationFlag());
        assertTrue(clients.getXsrsClient("uuid:recorder") != null);
        // one demo device, pending: listed, not registered
        assertFalse(clients.isRegistered(demo));
        assertEquals(3, clients.getAllRecords().size());
        assertEquals(demo, clients.getAllRecords().get(0).getUuid());
        // the migration is stored
        db.executor.submit(() -> { }).get();
        assertTrue(db.getRecords(DeviceDbAccessor.DeviceType.IP).stream().anyMatch(r -> r.getUuid().equals("uuid:recorder")
                && r.getClientType() == ClientType.DEDICATED_XSRS && r.getMigrationFlag() == MigrationFlag.CASE_1));
    }

    private static DeviceRecord record(String uuid, ClientType clientType, DeviceType deviceType) {
        DeviceRecord record = new DeviceRecord(uuid, false, new HashSet<>(), clientType, new HashMap<>(), null);
        record.setDeviceType(deviceType);
        record.setMigrationFlag(MigrationFlag.NONE);
        return record;
    }
}
