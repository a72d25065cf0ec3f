/*
 * Measures the audio output latency and tracks whether a Bluetooth A2DP sink is among the outputs,
 * publishing both through static accessors on one shared instance. prepare stores the context and
 * AudioManager, registers a device callback, runs a blocking latency probe and takes a first
 * snapshot. LatencyProbe plays a silent static AudioTrack on its own thread and derives latency
 * from the first nonzero playback timestamp, while DeviceChangeListener only raises a flag when
 * devices are added or removed. checkUpdateProperty is polled to refresh the snapshot, start a new
 * non-blocking probe when the flag was raised, and report whether either value changed.
 */
package com.draratro.avbase.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTimestamp;
import android.media.AudioTrack;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class MediaPropertyAccessBridge {
    public static final String TAG = "MediaPropertyAccessBridge";
    public static final boolean DEBUG = false;

    public Context context = null;
    public Method method = null;
    public boolean initialized = false;
    /**
     * Stays -1 until refreshAudioState copies in a probe result that passed the range check.
     */
    public int audioOutputLatency = -1;
    public boolean bluetoothOutput = false;
    public AudioManager audioManager = null;
    public DeviceChangeListener deviceCallback = null;
    public LatencyProbe latencyProbe = null;
    public static final int apiLevel = android.os.Build.VERSION_CODES.P;

    public static MediaPropertyAccessBridge _instance = new MediaPropertyAccessBridge();
    public static MediaPropertyAccessBridge getInstance() { return _instance; }

    /**
     * The flag is cleared only through consumeDeviceChange, so any number of device events between
     * two polls counts as a single change.
     */
    public class DeviceChangeListener extends AudioDeviceCallback {
        public boolean changed = false;

        public boolean hasChanged() { return changed; }

        public void reset() { changed = false; }

        @Override
        public void onAudioDevicesAdded(final AudioDeviceInfo[] addedDevices) {
            changed = true;
        }

        @Override
        public void onAudioDevicesRemoved(final AudioDeviceInfo[] removedDevices) {
            changed = true;
        }

    }

    public class LatencyProbe implements Runnable {
        public static final int MAX_POLL_COUNT = 200;
        public static final int MAX_LATENCY_MS = 1000;
        /**
         * Identifies the current run: run keeps polling only while this equals its own thread, so
         * a later start replacing it or stop clearing it ends an earlier loop at its next check.
         */
        public volatile Thread thread = null;
        /**
         * Holds the last accepted measurement; a probe that fails or lands out of range leaves the
         * previous value in place.
         */
        public volatile int latencyMs = -1;

        public int getLatencyMs() { return latencyMs; }

        /**
         * Each call starts a new thread; with wait true the caller blocks until the probe
         * finishes, and any exception, including an interrupted join, is swallowed.
         */
        public void start(boolean wait) {
            try {
                thread = new Thread(this);
                thread.start();
                if (wait) {
                    thread.join();
                }
            } catch(Exception e) {
            }
        }

        public void stop() {
            thread = null;
        }

        @Override
        public void run() {
            Thread thisThread = Thread.currentThread();
            int sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
            final int usage = AudioAttributes.USAGE_MEDIA;
            final int contentType = AudioAttributes.CONTENT_TYPE_MUSIC;
            final int encoding = AudioFormat.ENCODING_PCM_16BIT;
            final int channelMask = AudioFormat.CHANNEL_OUT_STEREO;
            final int samples = 48000;
            int bufSize = AudioTrack.getMinBufferSize(sampleRate,
                                                      AudioFormat.CHANNEL_OUT_STEREO,
                                                      AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack at = new AudioTrack.Builder()
                                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(usage).setContentType(contentType).build())
                                    .setAudioFormat(new AudioFormat.Builder().setEncoding(encoding).setSampleRate(samples).setChannelMask(channelMask).build())
                                    .setBufferSizeInBytes(bufSize * 2)
                                    .setTransferMode(AudioTrack.MODE_STATIC)
                                    .build();
            final int playbackBufSize = bufSize * 2;
            ByteBuffer buf = ByteBuffer.allocate(playbackBufSize);
            AudioTimestamp ts = new AudioTimestamp();
            // The zero-filled buffer is silence twice the minimum buffer size, giving the static
            // track frames to play while timestamps are polled.
            at.write(buf, buf.capacity(), AudioTrack.WRITE_BLOCKING);
            int lastValue = latencyMs;
            int count = 0;
            // Taken just before play so the timestamp's elapsed time counts from the playback
            // request.
            long t0 = System.nanoTime();
            at.play();
            while (thread == thisThread) {
                if (at.getTimestamp(ts)) {
                    long framePosition = ts.framePosition;
                    // For example, a timestamp 150 ms after t0 with framePosition 4800 at 48000 Hz
                    // gives 150 - 100 = 50 ms.
                    if (framePosition > 0) {
                        // elapsed time minus the time needed to play the reported frames, in ms
                        lastValue = (int) ((ts.nanoTime - t0) / 1000000 - framePosition * 1000 / samples);
                        break;
                    }
                }
                count = count + 1;
                // Gives up after 201 polls without a usable timestamp, about one second of 5 ms
                // sleeps, leaving lastValue at the previous latency.
                if (count > MAX_POLL_COUNT) {
                    break;
                }
                try {
                    Thread.sleep(5);
                } catch(Exception ue) {
                }
            }
            // Results of zero, below zero, or 1000 ms and above are dropped so the earlier
            // measurement survives.
            if ((lastValue > 0) && (lastValue < MAX_LATENCY_MS)) {
                latencyMs = lastValue;
            }
            at.stop();
            at.release();
        }
    }

    /**
     * Read-and-clear of the listener flag; deviceCallback exists only after startMonitoring has
     * run.
     */
    public final boolean consumeDeviceChange() {
        boolean updated = deviceCallback.hasChanged();
        deviceCallback.reset();
        return updated;
    }

    /**
     * Needs setContext first because audioManager is used here; a null handler delivers callbacks
     * on the main looper, and the blocking probe makes a latency available to the refresh that
     * follows.
     */
    public final void startMonitoring() {
        deviceCallback = new DeviceChangeListener();
        latencyProbe = new LatencyProbe();
        audioManager.registerAudioDeviceCallback(deviceCallback, null);
        probeLatency(true);
    }

    public final void setContext(Context _context) {
        context = _context;
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final void probeLatency(boolean wait) {
        latencyProbe.start(wait);
    }

    /**
     * The latency copied here may still be from an earlier run while a non-blocking probe is in
     * flight; bluetoothOutput becomes true only for an A2DP device that reports itself as a sink.
     */
    public final void refreshAudioState() {
        if (context == null) {
            return;
        }
        audioOutputLatency = latencyProbe.getLatencyMs();
        bluetoothOutput = false;
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo info : devices) {
            if ((info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) &&
                (info.isSink() == true)) {
                bluetoothOutput = true;
                break;
            }
        }
        initialized = true;
    }

    public static boolean checkUpdateProperty() {
        // checks if media property is changed externally and returns true on any update
        int lastAudioOutputLatency = getAudioOutputLatency();
        boolean lastBluetoothOutput = isBluetoothOutput();
        MediaPropertyAccessBridge.getInstance().refreshAudioState();
        // The probe started here runs asynchronously, so the latency it measures is picked up by
        // the refresh of a later call rather than this one.
        if (MediaPropertyAccessBridge.getInstance().consumeDeviceChange()) {
            MediaPropertyAccessBridge.getInstance().probeLatency(false);
        }
        int currentAudioOutputLatency = getAudioOutputLatency();
        boolean currentBluetoothOutput =  isBluetoothOutput();
        boolean changed = (lastAudioOutputLatency != currentAudioOutputLatency) ||
                          (lastBluetoothOutput != currentBluetoothOutput);
        return changed;
    }

    public static int getAudioOutputLatency() {
        return MediaPropertyAccessBridge.getInstance().audioOutputLatency;
    }

    public static boolean isBluetoothOutput() {
        return MediaPropertyAccessBridge.getInstance().bluetoothOutput;
    }

    /**
     * The order matters: the AudioManager must exist before monitoring registers its callback, and
     * the blocking probe must finish before the first snapshot reads its latency.
     */
    public static void prepare(Context context) {
        MediaPropertyAccessBridge.getInstance().setContext(context);
        MediaPropertyAccessBridge.getInstance().startMonitoring();
        MediaPropertyAccessBridge.getInstance().refreshAudioState();
    }
}
