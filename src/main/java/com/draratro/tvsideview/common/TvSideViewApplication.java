package com.draratro.tvsideview.common;

import android.app.Application;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceStateController;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.dial.AppDatabase;
import com.draratro.tvsideview.common.network.WifiInterfaceManager;
import com.draratro.tvsideview.common.player.DtcpMoveLauncher;
import com.draratro.tvsideview.common.player.RemotePlayer;
import com.draratro.tvsideview.common.player.StreamingPlayer;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.remoteaccess.RAManager;
import com.draratro.tvsideview.common.util.adid.AdIdStore;
import com.draratro.txp.csx.CsxConfig;
import com.draratro.util.ScreenUtil;

import app.didl.ContentBrowser;
import app.infrared.devices.IrDeviceRegistry;
import app.lorratro.WebAppController;
import app.recording.core.RecordingFacade;
import app.sideview.common.core.services.AppServices;
import featureconfig.FeatureConfig;

/**
 * Base of the app's Application class: holds the managers that screens, services and receivers
 * reach through getApplication()/getApplicationContext(), and counts the activities that are
 * running so that background work can tell whether the app is in use.
 */
public class TvSideViewApplication extends Application {

    /** The setting (system property) that holds the API key of the vendor services. */
    public static final String CSX_API_KEY_SETTING = "csx.api.key";

    /** The setting (system property) that holds the address of the metadata service (DradaTec). */
    public static final String CSX_METADATA_URL_SETTING = "csx.metadata.url";

    /** The setting (system property) that holds the address of the metadata service's key distribution. */
    public static final String CSX_KDS_URL_SETTING = "csx.kds.url";

    /** The setting (system property) that holds the remote access configuration server. */
    public static final String RA_CONFIG_URL_SETTING = "remoteaccess.config.url";

    private int mActiveCount = 0;

    private volatile boolean mInitialized = false;

    private AppPreferences mPreferences;

    private WifiInterfaceManager mWifiInterfaceManager;

    private IrDeviceRegistry mIrDeviceRegistry;

    private AppDatabase mAppDatabase;

    private RemoteClientManager mRemoteClientManager;

    private DeviceConnectionManager mDeviceConnectionManager;

    private DeviceStateController mDeviceStateController;

    private RecordingFacade mRecordingFacade;

    private ContentBrowser mContentBrowser;

    private WebAppController mWebAppController;

    private RemotePlayer mRemotePlayer;

    private StreamingPlayer mStreamingPlayer;

    private DtcpMoveLauncher mDtcpMoveLauncher;

    private AppServices mServices;

    private AdIdStore mAdIdStore;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceHolder.init(this);
        // The vendor services' clients (search, action log) send this API key.
        CsxConfig.setSearchApiKey(System.getProperty(CSX_API_KEY_SETTING, "YOUR_API_KEY"));
        // The metadata service's clients (guide, search, top picks, channel set-up) reach it here.
        CsxConfig.setBaseEndPoint(System.getProperty(CSX_METADATA_URL_SETTING, CsxConfig.getBaseEndPoint()));
        // The DTCP player's set-up validates the app and fetches its keys at the key distribution.
        CsxConfig.setKdsBaseEndPoint(System.getProperty(CSX_KDS_URL_SETTING, CsxConfig.getKdsBaseEndPoint()));
        // The remote access service reads its configuration from this server; start5 refuses to
        // start without it.
        RAManager.getInstance().setServerUrl(System.getProperty(RA_CONFIG_URL_SETTING, "https://config.remoteaccess.example"));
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

    /**
     * The account values of the sign-in (the CSX id).
     */
    public synchronized AppServices getServices() {
        if (mServices == null) {
            mServices = new AppServices(this);
        }
        return mServices;
    }

    public AppPreferences getAppPreferences() {
        return getPreferences();
    }

    public AppPreferences getSettings() {
        return getPreferences();
    }

    /**
     * The switches of the features that depend on the current country.
     */
    public FeatureConfig getFeatureConfig() {
        return new FeatureConfig();
    }

    /**
     * The watch-now engine runs where the saved country has top picks.
     */
    public boolean isEspressoEnabled() {
        return CountryConfiguration.isTopPicksSupported(MiscUtils.getSavedCountryCode());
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

    public AppDatabase getAppDatabase() {
        return getDialManager();
    }

    /**
     * The registered devices and the protocol clients of each one.
     */
    public synchronized RemoteClientManager getRemoteClientManager() {
        if (mRemoteClientManager == null) {
            mRemoteClientManager = new RemoteClientManager(this);
            // The IP devices saved in the device database are restored before the first record is
            // asked for (the demo device is made when there is none).
            mRemoteClientManager.loadIpDevices();
        }
        return mRemoteClientManager;
    }

    public RemoteClientManager getDeviceRecordManager() {
        return getRemoteClientManager();
    }

    /**
     * Device detection and the connection to each registered device.
     */
    public synchronized DeviceConnectionManager getConnectionHelper() {
        if (mDeviceConnectionManager == null) {
            mDeviceConnectionManager = new DeviceConnectionManager(this);
            // Its registration, init, update and DIAL callbacks reach the device-state listeners.
            getDeviceStateController().registerCallbacks();
        }
        return mDeviceConnectionManager;
    }

    public DeviceConnectionManager getDeviceConnectionManager() {
        return getConnectionHelper();
    }

    public DeviceConnectionManager getConnectionManager() {
        return getConnectionHelper();
    }

    public DeviceDetectionAssistant getDeviceDetectionAssistant() {
        return getConnectionHelper().assistant;
    }

    /** The filter of remote devices that the remote widget and the watch remote ask. */
    public DeviceDetectionAssistant getRemoteDeviceFilter() {
        return getDeviceDetectionAssistant();
    }

    /**
     * Tells its listeners when a registered device comes, goes or finishes its set-up.
     */
    public synchronized DeviceStateController getDeviceStateController() {
        if (mDeviceStateController == null) {
            mDeviceStateController = new DeviceStateController(this);
        }
        return mDeviceStateController;
    }

    /**
     * The advertising ID last reported with the action logs.
     */
    public synchronized AdIdStore getAdIdStore() {
        if (mAdIdStore == null) {
            mAdIdStore = new AdIdStore(this);
        }
        return mAdIdStore;
    }

    /**
     * The action log, started by the Application's log thread.
     */
    public ActionLogManager getActivityLog() {
        return ActionLogManager.getInstance();
    }

    public ActionLogManager getActivityLogger() {
        return getActivityLog();
    }

    public ActionLogManager getActionLogger() {
        return getActivityLog();
    }

    public ActionLogManager getActionLogManager() {
        return getActivityLog();
    }

    /**
     * Reservations, recorded titles and transfers kept on this phone.
     */
    public synchronized RecordingFacade getRecordingFacade() {
        if (mRecordingFacade == null) {
            mRecordingFacade = new RecordingFacade(this);
        }
        return mRecordingFacade;
    }

    public RecordingFacade getFeatureManager() {
        return getRecordingFacade();
    }

    /**
     * Browses the content and metadata of a device's media server.
     */
    public synchronized ContentBrowser getNotificationManager() {
        if (mContentBrowser == null) {
            mContentBrowser = new ContentBrowser(this);
        }
        return mContentBrowser;
    }

    public synchronized WebAppController getWebAppController() {
        if (mWebAppController == null) {
            mWebAppController = new WebAppController(this);
        }
        return mWebAppController;
    }

    /**
     * Plays a recorded title of a device on this phone.
     */
    public synchronized RemotePlayer getRemotePlayer() {
        if (mRemotePlayer == null) {
            mRemotePlayer = new RemotePlayer(this);
        }
        return mRemotePlayer;
    }

    public RemotePlayer getPlayerManager() {
        return getRemotePlayer();
    }

    /**
     * Plays a device's live broadcast on this phone.
     */
    public synchronized StreamingPlayer getPlayerController() {
        if (mStreamingPlayer == null) {
            mStreamingPlayer = new StreamingPlayer(this);
        }
        return mStreamingPlayer;
    }

    public synchronized DtcpMoveLauncher getDtcpMoveLauncher() {
        if (mDtcpMoveLauncher == null) {
            mDtcpMoveLauncher = new DtcpMoveLauncher(this);
        }
        return mDtcpMoveLauncher;
    }
}
