package com.draratro.tvsideview.functions.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceIdentity;
import com.draratro.tvsideview.common.connection.UpnpObserver;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.LastControlDeviceStore;
import com.squareup.picasso.PicassoProvider;

import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.scalar.TvStandIn;

/**
 * Set-up of the remote tests: the phone is on Wi-Fi, the stand-in TV was registered earlier (its
 * record, made from its description, holds the auth cookie and is the device under control), and
 * discovery finds it, on which the app connects to it.
 */
public final class RegisteredTv {

    private RegisteredTv() {
    }

    public static DeviceRecord found(TvStandIn tv) throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        DeviceDetectionAssistant detection = app.getConnectionHelper().assistant;
        DeviceIdentity found = UpnpObserver.createDevice(TvStandIn.UDN, "127.0.0.1", tv.location());
        DeviceRecord record = detection.createRecord(detection.parseDeviceDescription(found), ClientType.DEDICATED_SCALAR, null);
        record.setScalarSessionId(tv.pair(app.getPreferences().getClientId()));
        app.getRemoteClientManager().registerDevice(record, new HashSet<>());
        new LastControlDeviceStore(app).setLastControlDevice(record.getUuid());

        announce(tv);
        // The device init ends by marking the record as used over Wi-Fi.
        waitFor(() -> app.getRemoteClientManager().getScalarClient(record.getUuid()).isConnected() && record.isWifiEverUsed());
        return record;
    }

    /** The TV found (as {@link #found}); its remote screen, opened for it. */
    public static RemoteActivity remoteOf(TvStandIn tv) throws Exception {
        DeviceRecord record = found(tv);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteActivity.class).putExtra("EXTRA_UUID", record.getUuid());
        return Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
    }

    /** Discovery finds the TV (again, after a screen has restarted the detection). */
    public static void announce(TvStandIn tv) throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getConnectionHelper().assistant.upnpListener.onDeviceFound(
                UpnpObserver.createDevice(TvStandIn.UDN, "127.0.0.1", tv.location()));
    }

    /** Runs the main looper until done holds (at most a minute: the machine may be busy). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
