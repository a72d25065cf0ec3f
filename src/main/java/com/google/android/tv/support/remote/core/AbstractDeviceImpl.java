package com.google.android.tv.support.remote.core;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Pair;
import android.view.MotionEvent;

import com.google.android.tv.remote.MotionEventUtils;
import com.google.android.tv.remote.PacketEncoder;
import com.google.android.tv.support.remote.discovery.DeviceInfo;

/**
 * The class implements basic functionality of the Device - custom implementations should be
 * inherited from this {@link Device} subclass. This class provides an implementation of the device
 * interface provided in {@link Device}.
 */
public abstract class AbstractDeviceImpl extends Device {
    /** A maximum number of pointers allowed to be sent in a single configure message. */
    private static final byte MAX_POINTERS = 32;

    /** Defines if the remote is configured. */
    protected boolean mConfigured;

    /** A remote service controller number. */
    protected int mControllerNumber;

    /** A remote service controller descriptor. */
    protected String mDescriptor;

    /**
     * A registered listener to be notified of the device events (in a UI thread).
     */
    protected final Device.Listener mListener;

    /** A remote configuration width and height. */
    protected Pair<Integer, Integer> mConfiguration;

    /** Currently used density (pixel density). */
    protected float mDensity;

    /** Packet encoder instance. */
    protected final PacketEncoder mEncoder;

    /** A voice input instance. */
    protected final VoiceInput mVoiceInput;

    /** Voice input noise level. */
    protected float mNoiseLevel;

    /** A callback handler to send notifications to listener. */
    protected final Handler mCallbackHandler;

    /**
     * Creates {@link Device} abstract implementation instance.
     *
     * @param context  A context to use.
     * @param device   A device info.
     * @param listener A device listener to receive notifications.
     * @param handler  A handler used to send callbacks to a listener.
     */
    protected AbstractDeviceImpl(Context context,
            DeviceInfo device,
            Device.Listener listener,
            Handler handler) {
        super(context, device);
        mConfigured = false;
        mListener = listener;
        mEncoder = new PacketEncoder();
        mVoiceInput = new VoiceInput();
        // The starting noise level is 0.75.
        mNoiseLevel = 3f / 4f;
        mCallbackHandler = handler;
    }

    @Override
    public final void configure(int width, int height, float density) {
        // When not connected the call does nothing: no message is sent and the listener hears
        // nothing.
        if (isConnected()) {
            Pair<Integer, Integer> configuration = new Pair<>(width, height);
            // Same width and height as the last successful configure: the stored controller number
            // and descriptor are reused, no message is sent, and success is still reported. A
            // changed density alone does not send a new configure, and mDensity keeps its earlier
            // value.
            if (mConfigured && mConfiguration.equals(configuration)) {
                onConfigureSuccess(mControllerNumber, mDescriptor);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onConfigureSuccess(AbstractDeviceImpl.this);
                    }
                });
            } else {
                // Cleared before sending, so every input call is rejected until the remote answers
                // and onConfigureSuccess sets the flag again.
                mConfigured = false;
                mConfiguration = configuration;
                mDensity = density;
                String address;
                // The Bluetooth adapter address is used only when the BLUETOOTH permission is
                // held and an adapter exists; otherwise the Wi-Fi MAC address is sent.
                if (mContext.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH)
                        == PackageManager.PERMISSION_GRANTED
                        && BluetoothAdapter.getDefaultAdapter() != null) {
                    address = BluetoothAdapter.getDefaultAdapter().getAddress();
                } else {
                    WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    address = manager.getConnectionInfo().getMacAddress();
                }
                // At most MAX_POINTERS (32) pointers may be announced in one configure message.
                sendMessage(mEncoder.encodeConfigure(
                        width, height, MAX_POINTERS, (byte) 3, address));
            }
        }
    }

    @Override
    public final void sendKeyEvent(int keyCode, int keyAction) {
        // An unconfigured client never throws here. The error reaches the listener asynchronously
        // through onException, and nothing is sent.
        if (!mConfigured) {
            onException(new RuntimeException("Client not configured"));
        } else {
            // The encoder takes the action first and the key code second, the reverse of this
            // method's parameter order.
            sendMessage(mEncoder.encodeKeyEvent(keyAction, keyCode));
        }
    }

    @Override
    public final void sendMotionEvent(MotionEvent event) {
        if (!mConfigured) {
            onException(new RuntimeException("Client not configured"));
        } else {
            // Motion coordinates are encoded with the density stored by the last configure call
            // that sent a message.
            sendMessage(MotionEventUtils.encodeMotionEvent(event, mEncoder, mDensity));
        }
    }

    @Override
    public final void performEditorAction(int editorAction) {
        if (!mConfigured) {
            onException(new RuntimeException("Client not configured"));
        } else {
            sendMessage(mEncoder.encodePerformEditorAction(editorAction));
        }
    }

    @Override
    public final void commitText(CharSequence text, int newCursorPosition) {
        if (!mConfigured) {
            onException(new RuntimeException("Client not configured"));
        } else {
            sendMessage(mEncoder.encodeCommitText(text, newCursorPosition));
        }
    }

    @Override
    public final void setComposingText(CharSequence text, int newCursorPosition) {
        if (!mConfigured) {
            onException(new RuntimeException("Client not configured"));
        } else {
            sendMessage(mEncoder.encodeSetComposingText(text, newCursorPosition));
        }
    }

    @Override
    public final void deleteSurroundingText(int deleteBefore, int deleteAfter) {
        if (!mConfigured) {
            onException(new RuntimeException("Client not configured"));
        } else {
            sendMessage(mEncoder.encodeDeleteSurroundingText(deleteBefore, deleteAfter));
        }
    }

    @Override
    public final void startVoice() {
        if (!mConfigured) {
            onException(new RuntimeException("Client not configured"));
        } else {
            sendMessage(mEncoder.encodeStartVoice());
        }
    }

    @Override
    public final boolean isVoiceRecording() {
        // Unlike the send methods, this works without a configured client because it only reads
        // the local voice state.
        return mVoiceInput.isRecording();
    }

    @Override
    public final void stopVoice() {
        if (!mConfigured) {
            onException(new RuntimeException("Client not configured"));
        } else {
            sendMessage(mEncoder.encodeStopVoice());
        }
    }

    @Override
    public final void isInteractive(boolean isOn) {
        if (!mConfigured) {
            onException(new RuntimeException("Client not configured"));
        } else {
            sendMessage(mEncoder.encodeInteractive(isOn));
        }
    }

    @Override
    public final void sendIntent(Intent intent) {
        if (!mConfigured) {
            onException(new RuntimeException("Client not configured"));
        } else {
            sendMessage(mEncoder.encodeIntent(intent));
        }
    }

    @Override
    public final int getControllerNumber() {
        return mControllerNumber;
    }

    @Override
    public final String getDescriptor() {
        return mDescriptor;
    }

    /**
     * Sends a message to remote.
     *
     * @param message A message to send to remote.
     */
    protected abstract void sendMessage(byte[] message);

    /**
     * Sets the configured flag and stores the controller number and descriptor.
     *
     * @param controllerNumber A controller number.
     * @param descriptor        A controller descriptor.
     */
    protected final void onConfigureSuccess(int controllerNumber, String descriptor) {
        mConfigured = true;
        mControllerNumber = controllerNumber;
        mDescriptor = descriptor;
    }

    /**
     * Called when configuration is failed, resets the current configuration.
     */
    protected final void onConfigureFailed() {
        mConfigured = false;
        // Resets to 0 and null, so getControllerNumber and getDescriptor return these values until
        // the next success.
        mControllerNumber = 0;
        mDescriptor = null;
    }

    /**
     * Called to send an exception happened to a listener.
     *
     * @param exception An exception to send to listener.
     */
    protected final void onException(final Exception exception) {
        // The call is posted rather than made directly, so the listener gets the exception after
        // this method returns, never inside it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.onException(AbstractDeviceImpl.this, exception);
            }
        });
    }

    /**
     * Called to run a provided runnable on a UI thread.
     *
     * @param runnable A runnable instance to run on a UI thread.
     */
    protected final void runOnUiThread(Runnable runnable) {
        // The callback always runs later on the handler's thread, even when the caller is already
        // on that thread. The UI thread is used only if the handler was built for it.
        mCallbackHandler.post(runnable);
    }
}
