package com.draratro.tvsideview.functions.settings.device.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceIdentity;
import com.draratro.tvsideview.common.connection.UpnpObserver;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.settings.device.SelectedDeviceHolder;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.scalar.TvStandIn;

/** Registering a TV: a failed attempt reaches the registration screen, which says why. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationFlowTest {

    private final TvStandIn tv = new TvStandIn();

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void registeringOffWifiTellsTheUserTheWifiIsWeak() throws Exception {
        tv.start();
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The TV picked from the list, made from its description; the phone is not on Wi-Fi.
        DeviceDetectionAssistant detection = app.getConnectionHelper().assistant;
        DeviceIdentity found = UpnpObserver.createDevice(TvStandIn.UDN, "127.0.0.1", tv.location());
        DeviceRecord record = detection.createRecord(detection.parseDeviceDescription(found), ClientType.DEDICATED_SCALAR, null);
        SelectedDeviceHolder.setSelected(record);

        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        AlertDialog error = null;
        final long end = System.currentTimeMillis() + 5000;
        while (error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            error = (AlertDialog) ShadowDialog.getLatestDialog();
        }

        assertNotNull("no error shown", error);
        assertEquals(activity.getString(R.string.IDMR_TEXT_WIFI_IS_WEAK), shadowOf(error).getMessage().toString());
        assertFalse(app.getRemoteClientManager().isRegistered(record.getUuid()));
    }
}
