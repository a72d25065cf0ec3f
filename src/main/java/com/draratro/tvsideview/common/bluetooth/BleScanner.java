/*
 * Wraps the system Bluetooth adapter to run an unfiltered low-latency BLE scan and hand each
 * result's raw advertisement bytes to one PacketListener. startScan stops any running scan before
 * starting again on the same scanCallback, and stopScan stops it and drops the listener, so
 * packets arriving afterwards are discarded. Start and stop both do nothing while the adapter is
 * off, and an IllegalStateException from the platform scanner is swallowed.
 */
package com.draratro.tvsideview.common.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.util.List;

public class BleScanner {
    public static final String TAG = BaseScanner.class.getSimpleName();
    public BluetoothAdapter adapter;
    public PacketListener callback;

    public BleScanner(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager.getAdapter();
    }

    public BluetoothAdapter getAdapter2() {
        return adapter;
    }

    public final void dispatchPacket(byte[] data) {
        // Delivery is skipped when no listener is set, as after stopScan or clearCallback.
        if (callback != null) {
            callback.onPacketReceived(data);
        }
    }

    public final void clearCallback() {
        this.callback = null;
    }

    public BleScanner setCallback(PacketListener callback) {
        this.callback = callback;
        return this;
    }

    public void startScan() {
        // Stopping first lets a repeated call restart the scan rather than start the same
        // scanCallback twice.
        stopLeScan();
        startLeScan();
    }

    public final void startLeScan() {
        // Both fields are public and may be null, so each is checked before use.
        if (adapter != null && scanCallback != null) {
            if (!adapter.isEnabled()) {
                return;
            }
            BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                // Low-latency mode scans at the highest duty cycle, trading battery for speed in
                // spotting the advertiser.
                ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                try {
                    // Null filters mean every nearby advertisement is reported; matching is left
                    // to the listener, for example through BleScanType prefixes.
                    bluetoothLeScanner.startScan(null, scanSettings, scanCallback);
                } catch (IllegalStateException e) {
                    // scanner not available while the adapter is turning off
                }
            }
        }
    }

    public void stopScan() {
        stopLeScan();
        // Clearing the listener after stopping means any result still delivered by the platform is
        // dropped in dispatchPacket.
        clearCallback();
    }

    public final void stopLeScan() {
        if (adapter != null && scanCallback != null) {
            BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
            // Returns without stopping while the adapter is disabled, matching the check in
            // startLeScan.
            if (!adapter.isEnabled()) {
                return;
            }

            if (bluetoothLeScanner != null) {
                try {
                    bluetoothLeScanner.stopScan(scanCallback);
                } catch (IllegalStateException e) {
                    // scanner not available while the adapter is turning off
                }
            }
        }
    }

    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord scanRecord = result.getScanRecord();
            // Results without a scan record are not dispatched; getBytes gives the whole
            // advertisement payload, which BleScanType matches from index 0.
            if (scanRecord != null) {
                byte[] data = scanRecord.getBytes();
                dispatchPacket(data);
            }
        }

        @Override
        public void onScanFailed(int status) {
            String.valueOf(status);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> sr) {
            sr.size();
        }
    };

    /**
     * Receives the raw scan-record bytes, one call per dispatched scan result.
     */
    public interface PacketListener {
        void onPacketReceived(byte[] data);
    }
}
