package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceIcon;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.functions.remote.RegisteredTv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;

import app.devicerecord2.ConnectionDeviceRecordBuilder;
import standin.nasne.NasneStandIn;

/**
 * Device icons: when the detection finds a registered nasne, the receiver the application
 * registers at start fetches the nasne's 120-pixel PNG icon named in its description and keeps it
 * in the icon cache (memory and file), where the device lists take it from.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryIconTest {

    @Test
    public void foundNasneHasItsIconFetchedIntoTheCache() throws Exception {
        NasneStandIn nasne = new NasneStandIn();
        nasne.start();
        try {
            TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
            // the nasne registered earlier, its record made from its description
            DeviceConnectionInfo info = new DeviceConnectionInfo();
            info.uuid = "uuid:nasne-1";
            info.modelName = "nasne";
            info.deviceTypeValue = DeviceType.NASNE.getValue();
            info.baseUrl = nasne.baseUrl();
            DeviceIcon icon = new DeviceIcon();
            icon.setUrl(NasneStandIn.ICON_PATH);
            icon.setMimeType("image/png");
            icon.setWidth(NasneStandIn.ICON_SIZE);
            icon.setHeight(NasneStandIn.ICON_SIZE);
            info.inputEntries.add(icon);
            DeviceRecord record = new ConnectionDeviceRecordBuilder(info.uuid).applyConnectionInfo(info)
                    .setClientType(ClientType.DEDICATED_XSRS).setRegistrationType(RegistrationType.XSRS).build();
            app.getRemoteClientManager().registerDevice(record, new HashSet<>());

            // the detection finds it
            app.getConnectionHelper().assistant.notifyStateChanged(record.getUuid(), record,
                    DeviceDetectionAssistant.DeviceStateChangedEvent.DISCOVERED_REGISTERED_DEVICE);

            RegisteredTv.waitFor(() -> DeviceIconCache.getCache().get(record.getUuid()) != null);
            assertEquals(nasne.baseUrl() + NasneStandIn.ICON_PATH, record.getIconInfo().getUrl());
            assertTrue(new File(app.getCacheDir(), "nasne-1.png").length() > 0);
        } finally {
            nasne.stop();
        }
    }
}
