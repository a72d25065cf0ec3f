/*
 * Holds one queued key command and turns it into the 13-byte Base64 form that goes inside the SOAP
 * body. The worker calls encodeCurrent for the queued control and encodeRepeat for the same key
 * with the REPEAT code. decode reads the numeric fields back from that form, and reset builds the
 * placeholder that isInvalid detects.
 */
package com.draratro.tvsideview.common.ircc;

import android.util.Base64;

/**
 * 送信されたID/IRCCコマンド値のキューイングされたモデルです。
 */
public class IrccCommand {
    /**
     * Marks a placeholder command; isInvalid looks only at value, so any real command whose value
     * is -1 is also treated as a placeholder.
     */
    public static final int INVALID = -1;

    public int address;
    public int value;
    public int channel;
    public IrccClient.Control control;
    public int extra;
    public ClientIdHolder callback;

    public int getAddress() {
        return address;
    }

    public int getValue() {
        return value;
    }

    public int getChannel() {
        return channel;
    }

    public int getExtra() {
        return extra;
    }

    public ClientIdHolder getCallback() {
        return callback;
    }

    public String getCallbackText() {
        if (callback == null) {
            return null;
        }
        return callback.getClientId();
    }

    /**
     * Layout: control code, a zero byte, channel in 2 bytes and address and value in 4 bytes each,
     * all big-endian, then the low byte of extra. For example channel 0x0102 gives bytes 0x01 and
     * 0x02 at positions 2 and 3, while channel bits above 16 and extra bits above 8 are dropped.
     */
    public String encodeCommand(IrccClient.Control control, int channel, int address, int value, int extra) {
        byte[] data = new byte[13];  // XXX: force data size is 13
        data[0] = control.getCode();
        data[1] = (byte)0;
        data[2] = (byte)((channel >>> 8) & 0xFF);
        data[3] = (byte)(channel & 0xFF);
        data[4] = (byte)((address >>> 24) & 0xFF);
        data[5] = (byte)((address >>> 16) & 0xFF);
        data[6] = (byte)((address >>> 8) & 0xFF);
        data[7] = (byte)(address & 0xFF);
        data[8] = (byte)((value >>> 24) & 0xFF);
        data[9] = (byte)((value >>> 16) & 0xFF);
        data[10] = (byte)((value >>> 8) & 0xFF);
        data[11] = (byte)(value & 0xFF);
        data[12] = (byte)extra;
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public String encodeCurrent() {
        return encodeCommand(control, channel, address, value, extra);
    }

    public String encodeRepeat() {
        return encodeCommand(IrccClient.Control.REPEAT, channel, address, value, extra);
    }

    public boolean isInvalid() {
        return (value == INVALID ? true : false);
    }

    public void set(int channel, int address, int value, IrccClient.Control control, int extra, ClientIdHolder idHolder) {
        this.value = value;
        this.address = address;
        this.channel = channel;
        this.control = control;
        this.extra = extra;
        this.callback = idHolder;
    }

    /**
     * Restores channel, address, value and extra but not control or callback; extra comes back in
     * 0 to 255, so a negative extra does not survive a round trip, and input must decode to at
     * least 13 bytes.
     */
    public void decode(String encodedText) {
        byte[] data = Base64.decode(encodedText.getBytes(), Base64.NO_WRAP);
        this.channel = ((data[2] & 0xFF) << 8) + (data[3] & 0xFF);
        this.address = ((data[4] & 0xFF) << 24) + ((data[5] & 0xFF) << 16)
                        + ((data[6] & 0xFF) << 8) + (data[7] & 0xFF);
        this.value = ((data[8] & 0xFF) << 24) + ((data[9] & 0xFF) << 16)
                        + ((data[10] & 0xFF) << 8) + (data[11] & 0xFF);
        this.extra = data[12] & 0xFF;
    }

    /**
     * The callback is left unchanged; for a freshly created command it stays null.
     */
    public void reset() {
        value = INVALID;
        address = 0;
        channel = 0;
        control = IrccClient.Control.STOP;
        extra = 0;
    }
}
