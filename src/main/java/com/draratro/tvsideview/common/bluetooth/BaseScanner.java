/*
 * Base for BLE scanners: each instance builds its own BleScanner from the Context and routes every
 * raw scan record to the subclass's onPacket. start installs that routing before scanning; stop
 * ends the scan and drops it, so nothing reaches onPacket until start runs again.
 */
package com.draratro.tvsideview.common.bluetooth;

import android.content.Context;

public abstract class BaseScanner {
    public BleScanner scanner;

    public BaseScanner(Context context) {
        this.scanner = new BleScanner(context);
    }

    public abstract void onPacket(byte[] data);

    public void disable2() {
        scanner.getAdapter2().disable();
    }

    public boolean enable2() {
        return scanner.getAdapter2().enable();
    }

    public boolean isEnabled2() {
        return scanner.getAdapter2().isEnabled();
    }

    public void start() {
        scanner.setCallback(new BleScanner.PacketListener() {
            @Override
            public void onPacketReceived(byte[] data) {
                BaseScanner.this.onPacket(data);
            }
        });
        scanner.startScan();
    }

    public void stop() {
        scanner.stopScan();
    }
}
