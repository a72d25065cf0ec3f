/*
 * Lists known BLE advertisement kinds, each with a fixed leading byte pattern and its own test of
 * whether a scan record begins with it; getAll returns the single kind, ANDROID_TV.
 */
package com.draratro.tvsideview.common.bluetooth;

public enum BleScanType {
    // ANDROID TV
    ANDROID_TV(new byte[] {
        0x1d,   // length of advertise data
        (byte)0xff,   // manufacturer data
        (byte)0x2d, 0x01,   // manufacturer id
        (byte)0x02, 0x00,
        0x01,
        0x10
    }) {
        @Override
        public boolean isAdvertisePacket(byte[] record) {
            final byte[] scanPacket = getAdvPacket();
            // Only the pattern's 8 bytes are compared, so the record must be at least that long
            // and may carry any bytes after them.
            for (int i = 0 ; i < scanPacket.length; i++) {
                if (scanPacket[i] != record[i]) {
                    return false;
                }
            }
            return true;
        }
    };

    private byte[] mScan;

    BleScanType(byte[] scan) {
        mScan = scan;
    }

    public byte[] getAdvPacket() {
        return mScan;
    }

    public abstract boolean isAdvertisePacket(byte[] record);

    public static BleScanType[] getAll() {
        return new BleScanType[] {ANDROID_TV};
    }
}
