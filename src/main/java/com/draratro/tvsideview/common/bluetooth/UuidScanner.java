/*
 * Finds a particular Android TV by its BLE advertisement: BaseScanner passes each packet to
 * onPacket, which checks the ANDROID_TV prefix, reads a 16-byte UUID and a 6-byte serial as
 * lowercase hex, and hands a Match to the listener when the UUID equals the one set by setUuid.
 */
package com.draratro.tvsideview.common.bluetooth;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class UuidScanner extends BaseScanner {
    public static final String UUID_PREFIX = "uuid:";
    public String uuid;
    public ResultListener<Match> listener;

    public UuidScanner(Context context) {
        super(context);
    }

    public UuidScanner setUuid(@NonNull String uuid) {
        // Example: "uuid:1234-abcd" becomes "1234abcd"; the comparison in onPacket is
        // case-sensitive against lowercase hex, so uppercase input never matches.
        this.uuid = uuid.replaceFirst(UUID_PREFIX, "")
                .replaceAll("-", "");
        return this;
    }

    public UuidScanner setListener(@NonNull ResultListener<Match> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onPacket(byte[] data) {
        if (BleScanType.ANDROID_TV.isAdvertisePacket(data)) {
            final String uuid = extractUuid(data);
            final String serial = extractSerial(data);
            if (TextUtils.equals(uuid, this.uuid)
                    && listener != null) {
                listener.onResult(new Match(uuid, serial));
            }
        }
    }

    public final String extractUuid(@NonNull byte[] data) {
        StringBuilder buffer = new StringBuilder();
        // Bytes 8 to 23 follow the 8-byte prefix, each giving two hex digits, high nibble first;
        // the & 0xF undoes sign extension, so byte 0xA5 (-91) shifts to -6, masks to 10, and
        // yields "a5".
        for (int i = 8; i < 24; i++) {
            buffer.append(Character.forDigit((data[i] >> 4) & 0xF, 16));
            buffer.append(Character.forDigit((data[i] & 0xF), 16));
        }

        return buffer.toString();
    }

    public final String extractSerial(@NonNull byte[] data) {
        StringBuilder buffer = new StringBuilder();
        // Bytes 24 to 29 give a 12-digit serial; together with the UUID this needs 30 bytes, which
        // the prefix's 0x1d length byte plus the length byte itself account for.
        for (int i = 24; i < 30; i++) {
            buffer.append(Character.forDigit((data[i] >> 4) & 0xF, 16));
            buffer.append(Character.forDigit((data[i] & 0xF), 16));
        }

        return buffer.toString();
    }

    public static class Match {
        public final String uuid;
        public final String serial;

        public Match(String uuid, String serial) {
            this.uuid = uuid;
            this.serial = serial;
        }

        public String getUuid() {
            return uuid;
        }

        public String getSerial() {
            return serial;
        }
    }

}
