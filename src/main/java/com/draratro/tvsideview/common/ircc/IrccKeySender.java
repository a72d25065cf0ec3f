package com.draratro.tvsideview.common.ircc;

import android.content.Context;
import android.os.Handler;

import com.draratro.tvsideview.common.ircc.Control;
import com.draratro.tvsideview.common.devicerecord.AreaCode;

public class IrccKeySender {

    private static final String TAG = "j";

    private final Handler handler;

    private final IrccController client;

    /**
     * True while a sequence is scheduled. A posted task clears it one second after the last key.
     */
    private boolean busy = false;

    private class KeyPressTask implements Runnable {
        private final String keyName;

        KeyPressTask(String keyName) {
            this.keyName = keyName;
        }

        @Override
        public void run() {
            client.sendKey(keyName, Control.HIT, 1);
        }
    }

    public IrccKeySender(Context context, IrccController client) {
        // Every key press runs on the main looper, ordered by its delay.
        handler = new Handler(context.getMainLooper());
        this.client = client;
    }

    /**
     * Sends a key sequence
     *
     * @param sequence channel number
     * @param key      special key code
     */
    public void sendKeySequence(String sequence, Key key, AreaCode area) {
        // A call made while a sequence is pending is dropped, not queued.
        if (busy) {
            return;
        }
        busy = true;
        int delay = 0;

        // If a country is Japan, the special key (if specified) is sent first,
        // then TENKEY, and NUM12 at last
        if (AreaCode.JPN == area) {
            if (key != null
                    && (Key.DIGITAL == key || Key.BS == key
                    || Key.CS == key || Key.SKP == key)) {
                handler.postDelayed(new KeyPressTask(key.getName()), delay);
                // The gap after the special key is 2000 ms; later keys are 400 ms apart. For JPN,
                // BS and "12": BS at 0, TENKEY at 2000, digits at 2400 and 2800, NUM12 at 3200,
                // busy cleared at 4600.
                delay += 2000;
            }

            // For Japan, TENKEY is always pushed before the digits
            handler.postDelayed(new KeyPressTask(Key.TENKEY.getName()), delay);
            delay += 400;
        }

        // sequence must not be null.
        for (int i = 0; i < sequence.length(); i++) {
            // Convert each character to its key name; characters without a key are skipped
            String keyName = Key.getKeyName(sequence.charAt(i));
            if (keyName != null) {
                handler.postDelayed(new KeyPressTask(keyName), delay);
                delay += 400;
            }
        }

        if (AreaCode.JPN == area) {
            handler.postDelayed(new KeyPressTask(Key.NUM12.getName()), delay);
            delay += 400;
        }

        // Held 1000 ms past the last scheduled key, so a new sequence cannot interleave with this
        // one.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                busy = false;
            }
        }, delay + 1000);
    }

}
