package com.draratro.tvsideview.common.remoteaccess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Remote access: the search for the devices away from home starts the remote access layer; with
 * no remote access service on the phone, the search reports that it could not start.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessStartTest {

    @Test
    public void searchAwayFromHomeWithoutTheServiceReportsAnError() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        final StringBuilder result = new StringBuilder();
        app.getDeviceConnectionManager().startDiscovery(new DeviceDetectionAssistant.StartListener() {
            @Override
            public void onStart() {
                result.append("started");
            }

            @Override
            public void onError() {
                result.append("error");
            }
        });
        // the service's own bind wait takes about 9 s; up to 30 s under load
        for (int i = 0; i < 600 && result.length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("error", result.toString());
    }
}
