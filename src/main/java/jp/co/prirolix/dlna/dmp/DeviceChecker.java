/*
 * Tracks whether external outputs are attached and summarizes them in a DeviceReport. Wi-Fi Direct
 * and HDMI state arrive asynchronously through two broadcast receivers that set boolean fields.
 * USB state is polled from UsbManager on every checkDevice call. start registers the receivers and
 * stop unregisters them, both under mLock and guarded by mIsStarted. checkDevice may only be
 * called between them; it builds the report from the current flags in a fixed order.
 */
package jp.co.prirolix.dlna.dmp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import jp.co.prirolix.util.Log;

/**
 * DeviceCheckerクラス
 * 提供するもの：<br>
 * ・外部機器チェックメソッド(checkDevice)
 */
class DeviceChecker {
    /**
     * mLock serializes start, stop and checkDevice. The receivers write their flags without taking
     * it.
     */
    private Object mLock = new Object();
    private Context mContext = null;
    private boolean mIsStarted = false;

    private boolean mNfcConnected = false;    // NFC接続状態を表す
    /**
     * These Wi-Fi Direct and HDMI flags are written by the receivers' onReceive callbacks and read
     * by checkDevice.
     */
    boolean mWifiDirectStateEnabled = false;
    boolean mWifiDirectConnectionEnabled = false;
    boolean mWifiDirectConnected = false;     // WiFiDirect接続状態を表す
    private boolean mUsbAvDeviceConnected = false;   // USB接続状態を表す
    boolean mHdmiConnected = false;           // HDMI映像出力状態を表す
    boolean mHdmiAudioConnected = false;      // HDMI音声出力状態を表す
    private boolean mBluetoothConnected = false; // Bluetooth接続状態を表す

    /**
     * The filters start empty and start fills them. The mIsStarted guard keeps actions from being
     * added twice.
     */
    IntentFilter mNfcFilter = new IntentFilter();
    IntentFilter mWifiDirectFilter = new IntentFilter();
    IntentFilter mUsbFilter = new IntentFilter();
    IntentFilter mHdmiFilter = new IntentFilter();
    IntentFilter mBluetoothFilter = new IntentFilter();

    /**
     * WiFI Direct 状態取得用BroadcastReceiver
     */
    public BroadcastReceiver mWifiDerectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // Any value other than ENABLED counts as disabled, including the -1 default for a
                // missing extra.
                int status = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);

                if (status == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    Log.d(this.getClass().getSimpleName(), "Wi-Fi Direct enable.");
                    mWifiDirectStateEnabled = true;
                } else {
                    Log.d(this.getClass().getSimpleName(), "Wi-Fi Direct disnable.");
                    mWifiDirectStateEnabled = false;
                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // A missing NetworkInfo is treated the same as a disconnected one.
                if (netInfo != null && netInfo.isConnected()) {
                    Log.d(this.getClass().getSimpleName(), "Wi-Fi Direct connection enable.");
                    mWifiDirectConnectionEnabled = true;
                } else {
                    Log.d(this.getClass().getSimpleName(), "Wi-Fi Direct connection disable.");
                    mWifiDirectConnectionEnabled = false;
                }
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

                // A missing device extra leaves the previous mWifiDirectConnected value unchanged.
                if (device == null) {
                    return;
                }

                // Only CONNECTED sets the flag. Every other status, listed or not, clears it.
                switch (device.status) {
                    case WifiP2pDevice.CONNECTED:
                        Log.d(this.getClass().getSimpleName(), "Wi-Fi Direct connected.");
                        mWifiDirectConnected = true;
                        break;
                    case WifiP2pDevice.INVITED:
                        Log.d(this.getClass().getSimpleName(), "Wi-Fi Direct invited.");
                        mWifiDirectConnected = false;
                        break;
                    case WifiP2pDevice.FAILED:
                        Log.d(this.getClass().getSimpleName(), "Wi-Fi Direct failed.");
                        mWifiDirectConnected = false;
                        break;
                    case WifiP2pDevice.AVAILABLE:
                        Log.d(this.getClass().getSimpleName(), "Wi-Fi Direct available.");
                        mWifiDirectConnected = false;
                        break;
                    case WifiP2pDevice.UNAVAILABLE:
                        Log.d(this.getClass().getSimpleName(), "Wi-Fi Direct unavailable.");
                        mWifiDirectConnected = false;
                        break;
                    default:
                        mWifiDirectConnected = false;
                        break;
                }
            }
        }
    };

    /**
     * HDMI接続取得用BroadcastReceiver
     */
    public BroadcastReceiver mHdmiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("android.intent.action.HDMI_AUDIO_PLUG")) {
                // HDMI audio uses an int state. 1 sets the flag, 0 clears it, and any other value,
                // such as the -1 default, leaves it as it was.
                int state = intent.getIntExtra("state", -1);

                if (state == 1) {
                    Log.d(this.getClass().getSimpleName(), "HDMI audio connected.");
                    mHdmiAudioConnected = true;
                } else if (state == 0) {
                    Log.d(this.getClass().getSimpleName(), "HDMI audio disconnected.");
                    mHdmiAudioConnected = false;
                }
            } else if (action.equals("android.intent.action.HDMI_PLUGGED")) {
                // HDMI video uses a boolean state. A missing extra reads as false and clears the
                // flag.
                boolean connected = intent.getBooleanExtra("state", false);

                if (true == connected) {
                    Log.d(this.getClass().getSimpleName(), "HDMI connected.");
                    mHdmiConnected = true;
                } else {
                    Log.d(this.getClass().getSimpleName(), "HDMI disconnected.");
                    mHdmiConnected = false;
                }
            }
        }
    };

    /**
     * コンストラクタ
     *
     * @param ctx Context
     */
    public DeviceChecker(final Context ctx) {
        // A null context is rejected here, so the later registerReceiver, unregisterReceiver and
        // getSystemService calls have a context to use.
        if (ctx == null) {
            throw new IllegalArgumentException();
        }

        mContext = ctx;
    }

    /**
     * デバイスチェック開始
     */
    public void start() {
        synchronized (mLock) {
            // Repeated start calls register nothing new.
            if (!mIsStarted) {
                /* WifiDirect 対応 */
                mWifiDirectFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
                mWifiDirectFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
                mWifiDirectFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
                // With no handler given, Android delivers these broadcasts to onReceive on the
                // context's main thread.
                mContext.registerReceiver(mWifiDerectReceiver, mWifiDirectFilter);

                /* HDMI 出力対応 */
                mHdmiFilter.addAction("android.intent.action.HDMI_PLUGGED");
                mHdmiFilter.addAction("android.intent.action.HDMI_AUDIO_PLUG");
                mContext.registerReceiver(mHdmiReceiver, mHdmiFilter);

                mIsStarted = true;
            }
        }
    }

    /**
     * デバイスチェック停止
     */
    public void stop() {
        synchronized (mLock) {
            // Unregistering only while started avoids the IllegalArgumentException that Android
            // raises for a receiver that is not registered.
            if (mIsStarted) {
                /* WifiDirect 対応 */
                mContext.unregisterReceiver(mWifiDerectReceiver);

                /* HDMI 出力対応 */
                mContext.unregisterReceiver(mHdmiReceiver);

                mIsStarted = false;
            }
        }
    }

    /**
     * デバイスチェック
     *
     * @return DeviceReport DeviceReport
     */
    public DeviceReport checkDevice() {
        synchronized (mLock) {
            // Calling before start or after stop throws IllegalStateException.
            if (!mIsStarted) {
                throw new IllegalStateException();
            }

            /* USB オーディオ・USB 動画出力対応 */
            UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            Map<String, UsbDevice> devices = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = devices.values().iterator();

            // Unlike the broadcast-driven flags, the USB flag is rebuilt from scratch on each
            // call. A device counts when any one of its interfaces has the audio or video class,
            // for example a USB headset exposing an audio interface.
            mUsbAvDeviceConnected = false;
            while (deviceIterator.hasNext()) {
                UsbDevice usbDevice = deviceIterator.next();
                int countInterface = usbDevice.getInterfaceCount();
                for (int i = 0; i < countInterface; i++) {
                    UsbInterface interfaceUsb = usbDevice.getInterface(i);
                    int connectDeviceType = interfaceUsb.getInterfaceClass();
                    if (connectDeviceType == UsbConstants.USB_CLASS_AUDIO
                            || connectDeviceType == UsbConstants.USB_CLASS_VIDEO) {
                        if (connectDeviceType == UsbConstants.USB_CLASS_AUDIO) {
                            Log.d(this.getClass().getSimpleName(), "USB audio connected.");
                        } else if (connectDeviceType == UsbConstants.USB_CLASS_VIDEO) {
                            Log.d(this.getClass().getSimpleName(), "USB video connected.");
                        }
                        mUsbAvDeviceConnected = true;
                    }
                }
            }
            if (mUsbAvDeviceConnected == false) {
                Log.d(this.getClass().getSimpleName(), "USB AV disconnected.");
            }

            // Types are appended in the order USB, Bluetooth, NFC, HDMI, Wi-Fi Direct, with at
            // most one entry per type. The report's array keeps this order.
            ArrayList<Integer> preDeviceList = new ArrayList<Integer>();

            /* USB AV 機器対応 */
            if (true == mUsbAvDeviceConnected) {
                Log.d(this.getClass().getSimpleName(), "USB detected.");
                preDeviceList.add(DeviceReport.DEVICE_TYPE_USB);
            }

            /* Bluetooth 対応 */
            if (true == mBluetoothConnected) {
                Log.d(this.getClass().getSimpleName(), "Bluetooth detected.");
                preDeviceList.add(DeviceReport.DEVICE_TYPE_BLUETOOTH);
            }

            /* NFC 対応 */
            if (true == mNfcConnected) {
                Log.d(this.getClass().getSimpleName(), "NFC detected.");
                preDeviceList.add(DeviceReport.DEVICE_TYPE_NFC);
            }

            /* HDMI接続 対応 */
            if (true == mHdmiConnected || true == mHdmiAudioConnected) {
                Log.d(this.getClass().getSimpleName(), "HDMI detected.");
                preDeviceList.add(DeviceReport.DEVICE_TYPE_HDMI);
            }

            /* WifiDirect接続 対応 */
            if (true == mWifiDirectConnected) {
                Log.d(this.getClass().getSimpleName(), "Wi-Fi Direct detected.");
                preDeviceList.add(DeviceReport.DEVICE_TYPE_WIFI_DIRECT);
            }

            int status = 0;
            int[] deviceList;

            // An empty list gives status NOTHING with a zero-length array rather than null. Any
            // entry gives DETECTED.
            if (preDeviceList.size() <= 0) {
                status = DeviceReport.DEVICE_STATUS_NOTHING;
                deviceList = new int[0];
            } else {
                status = DeviceReport.DEVICE_STATUS_DETECTED;
                // The boxed list is copied element by element into the int array that the
                // DeviceReport constructor takes.
                deviceList = new int[preDeviceList.size()];

                for (int i = 0; i < preDeviceList.size(); i++) {
                    deviceList[i] = preDeviceList.get(i);
                }
            }

            return new DeviceReport(status, deviceList);
        }
    }
}
