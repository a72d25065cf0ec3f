/*
 * Plays short sound effects from one process-wide SoundPool. initSoundPool must run first to build
 * the pool and load two raw sounds. Until then, and whenever setEnabled(false) is in force,
 * playSound does nothing, and every play runs on a newly started thread.
 */
package com.draratro.tvsideview.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.draratro.tvsideview.R;

public class SoundEffectPlayer {

    public static final float VOLUME = 1.0f;

    public static SoundPool soundPool;
    /**
     * Sample IDs returned by SoundPool.load, indexed by the SOUND_ constants; only indexes 0 and 1
     * are filled.
     */
    public static int[] soundIds;
    public static boolean enabled = true;

    public static final int SOUND_FIRST = 0;

    public static final int SOUND_SECOND = 1;

    public static final int SOUND_THIRD = 2;

    public static void initSoundPool(Context context) {

        // Double-checked locking: the unsynchronised test skips the lock once the pool exists, and
        // the second test inside the lock stops two racing callers from each building a pool. A
        // null context leaves the pool unset.
        if (soundPool == null && context != null) {

            synchronized (SoundEffectPlayer.class) {

                if (soundPool == null) {
                    AudioAttributes attrs = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();

                    soundPool = new SoundPool.Builder()
                            .setMaxStreams(2)
                            .setAudioAttributes(attrs)
                            .build();

                    soundIds = new int[2];

                    soundIds[SOUND_FIRST] = soundPool.load(context, R.raw.multitag_cancel_001, 1);
                    soundIds[SOUND_SECOND] = soundPool.load(context, R.raw.multitag_cancel_002, 1);
                }
            }
        }

    }

    public static void playSound(final int soundIndex) {

        // Returns silently when disabled, before initSoundPool, or for an index with no loaded
        // sound. Otherwise each call starts a new thread.
        if (!enabled || soundPool == null || soundIds == null || soundIndex >= soundIds.length) {
            return;
        }

        Thread soundThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Plays at full volume on both channels with priority 1, no looping (0) and normal
                // playback rate (1.0).
                SoundEffectPlayer.getSoundPool().play(getSoundIds()[soundIndex], SoundEffectPlayer.VOLUME, SoundEffectPlayer.VOLUME, 1, 0, 1.0f);
            }
        });
        soundThread.start();
    }

    public static int[] getSoundIds() {
        return soundIds;
    }

    public static SoundPool getSoundPool() {
        return soundPool;
    }

    public static void setEnabled(boolean enabled) {
        SoundEffectPlayer.enabled = enabled;
    }

}
