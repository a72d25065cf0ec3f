package com.draratro.tvsideview.common;

import android.app.Application;

import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.dial.AppDatabase;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.util.ScreenUtil;

import app.infrared.devices.IrDeviceRegistry;

/**
 * Base of the app's Application class: holds the managers that screens, services and receivers
 * reach through getApplication()/getApplicationContext(), and counts the activities that are
 * running so that background work can tell whether the app is in use.
 */
public class TvSideViewApplication extends Application {

    private int mActiveCount = 0;

    private volatile boolean mInitialized = false;

    private AppPreferences mPreferences;

    private WifiInterfaceManager mWifiInterfaceManager;

    private IrDeviceRegistry mIrDeviceRegistry;

    private AppDatabase mAppDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceHolder.init(this);
        // The registered devices are kept in the device database; the IR devices among them start
        // loading at once, on a pool thread.
        DeviceDbAccessor.getInstance().init(this);
        getDataManager();
        mInitialized = true;
    }

    /**
     * True once onCreate has run; receivers woken by alarms ignore their broadcast before that.
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Activities count themselves in (true) when they start and out (false) when they stop.
     */
    public synchronized void adjustActiveCount(boolean active) {
        if (active) {
            mActiveCount++;
        } else if (mActiveCount > 0) {
            mActiveCount--;
        }
    }

    /**
     * True while at least one activity of the app is running.
     */
    public synchronized boolean hasActiveWork() {
        return mActiveCount > 0;
    }

    /**
     * The app's settings and setup state.
     */
    public synchronized AppPreferences getPreferences() {
        if (mPreferences == null) {
            mPreferences = new AppPreferences(this);
        }
        return mPreferences;
    }

    public AppPreferences getAppPreferences() {
        return getPreferences();
    }

    /**
     * True on a tablet-sized screen.
     */
    public boolean isTablet() {
        return !ScreenUtil.isPhoneScreen(this);
    }

    /**
     * Wi-Fi state and the network interfaces that device discovery runs on.
     */
    public synchronized WifiInterfaceManager getWifiInterfaceManager() {
        if (mWifiInterfaceManager == null) {
            mWifiInterfaceManager = new WifiInterfaceManager(this);
        }
        return mWifiInterfaceManager;
    }

    /**
     * The IR devices registered on this phone.
     */
    public synchronized IrDeviceRegistry getDataManager() {
        if (mIrDeviceRegistry == null) {
            mIrDeviceRegistry = new IrDeviceRegistry(this);
        }
        return mIrDeviceRegistry;
    }

    /**
     * The DIAL applications of the registered devices, the lists that app launching reads.
     */
    public synchronized AppDatabase getDialManager() {
        if (mAppDatabase == null) {
            mAppDatabase = new AppDatabase(this);
        }
        return mAppDatabase;
    }
}
