package com.draratro.tvsideview.common.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import standin.scalar.TvStandIn;

/**
 * Device discovery: with the phone on the network, a started screen searches it (SSDP) and a registered
 * TV that answers is announced online to the device listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest {

    private final TvStandIn mTv = new TvStandIn();

    @After
    public void tearDown() {
        mTv.stop();
    }

    @Test
    public void monitoringFindsTheRegisteredTvOnTheNetwork() throws Exception {
        mTv.start();
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        // The Wi-Fi connection's address names the interface searched: the stand-in's loopback.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        DeviceRecord tv = new DeviceRecord(TvStandIn.UDN, false, new HashSet<>(), ClientType.DEDICATED_SCALAR,
                new HashMap<>(), null);
        tv.setDeviceType(DeviceType.UNDEFINED);
        app.getRemoteClientManager().registerDevice(tv, new HashSet<>());
        final Set<String> online = new HashSet<>();
        DeviceConnectionManager connections = app.getDeviceConnectionManager();
        connections.addListener(new DeviceDetectionAssistant.DeviceListener() {
            @Override
            public void onRegisteredDeviceFound(String uuid) {
                online.add(uuid);
            }

            @Override
            public void onRegisteredDeviceLost(String uuid) {
                online.remove(uuid);
            }
        });

        // as a screen of the app does when it starts
        connections.setEnabled(true);
        for (int i = 0; i < 600 && !online.contains(TvStandIn.UDN); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("registered TV not found", online.contains(TvStandIn.UDN));
        assertTrue(connections.getRegisteredRecords().contains(tv));
    }

    /**
     * A search stopped while it still waits behind a running one leaves the queue with its stop:
     * the running search does not take it for a newer request and give up, it goes on searching.
     */
    @Test
    public void aSearchStoppedWhileWaitingDoesNotEndTheRunningOne() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        app.getDeviceConnectionManager();

        Future<Void> running = SingleDeviceDiscoveryTask.connectDeviceAddress("uuid:absent-running", null);
        Future<Void> waiting = SingleDeviceDiscoveryTask.connectDeviceAddress("uuid:absent-waiting", null);
        SingleDeviceDiscoveryTask.stop(waiting);
        try {
            running.get(2500, TimeUnit.MILLISECONDS);
            fail("the running search ended");
        } catch (ExecutionException e) {
            fail("the running search ended: " + e.getCause());
        } catch (TimeoutException e) {
            // still searching
        } finally {
            SingleDeviceDiscoveryTask.stop(running);
        }
    }

    /** A MAC address cut short (three of its six parts) is refused, so no wake-up is sent. */
    @Test
    public void wakeOnLanWithAShortMacAddressIsRefused() {
        assertFalse(new WakeOnLanSender().sendWakeOnLan("00:11:22", "127.0.0.1"));
    }
}
