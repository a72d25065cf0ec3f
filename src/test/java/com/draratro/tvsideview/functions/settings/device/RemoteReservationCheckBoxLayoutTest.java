/*
 * Builds a bare FragmentActivity and a recorder record with client type DEDICATED_XSRS and device
 * type BDR17G. It calls startRegistration on the layout directly, then runs the main looper. The
 * test asserts that a dialog was shown and is no longer showing. tearDown calls
 * RecorderPairingTest.leaveApp after each test.
 */
package com.draratro.tvsideview.functions.settings.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.recorder.RecorderPairingTest;

import java.util.HashMap;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The remote reservation check box of a device's settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteReservationCheckBoxLayoutTest {

    @After
    public void tearDown() {
        RecorderPairingTest.leaveApp();
    }

    /**
     * A recorder of the XSRS reservation kind skips the registration sequence: the "registering"
     * progress, which the user cannot close, is closed again.
     */
    @Test
    public void enablingForAnXsrsRecorderClosesItsProgress() {
        // A plain FragmentActivity is enough to host the layout; no settings page is built.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The client type DEDICATED_XSRS decides which registration path startRegistration takes.
        DeviceRecord recorder = new DeviceRecord("uuid:00000000-0000-1010-8000-0123456789ab", false, new HashSet<>(),
                ClientType.DEDICATED_XSRS, new HashMap<>(), null);
        recorder.setDeviceType(DeviceType.BDR17G);

        new RemoteReservationCheckBoxLayout(activity, recorder).startRegistration();
        // Lets the posted dismissal run before the dialog is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog still returns a dismissed dialog, so these two assertions tell "never
        // shown" apart from "still shown".
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull("no progress shown", progress);
        assertFalse("the progress stays up", progress.isShowing());
    }
}
