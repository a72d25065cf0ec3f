/*
 * Application object for the app: in the main process its onCreate builds the shared managers,
 * registers the locale, media, recording-reminder and device-connection receivers, and starts
 * activity logging and device-service startup on background threads. Other processes skip all of
 * this, so every manager field stays null there. It also tracks IR remote state, which the IR
 * manager's activation callback sets asynchronously, and supplies the notifications, channel ids
 * and intents that the shared application interface asks for. Activities read the managers through
 * the getters and report their start and stop to it through BaseActivity.
 */
package com.draratro.tvsideview;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.io.service.csx.CsxCommon;
import com.draratro.sel.espresso.model.Images;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.common.ConnectionServiceKiller;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActivityLogger;
import com.draratro.tvsideview.common.activitylog.Operation;
import com.draratro.tvsideview.common.lorratro.BLWebAppInfo;
import com.draratro.tvsideview.common.connection.DeviceConnectionManager;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.common.util.DeviceCapabilities;
import com.draratro.tvsideview.functions.LastControlDeviceListener;
import com.draratro.tvsideview.functions.lorratro.LorraTroNotificationPreCheckService;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmcPelneRaManager;
import com.draratro.tvsideview.functions.dmcminiremote.player.DmrPlayerController;
import com.draratro.tvsideview.functions.remote.RemoteManager;
import com.draratro.tvsideview.functions.remote.ir.IrRemoteManager;
import com.draratro.tvsideview.functions.settings.device.DeviceStateListener;
import com.draratro.tvsideview.functions.telvalin.TapDownloadNotificationBroadcastReceiver;
import com.draratro.tvsideview.functions.telvalin.TelvaLinNotifications;
import com.draratro.tvsideview.util.SoundEffectPlayer;
import com.draratro.tvsideview.util.notification.NotificationChannelCreator;
import com.draratro.tvsideview.util.notification.RecordingReminderNotificationBroadcastReceiver;
import com.draratro.util.CommonAppInterface;
import com.draratro.txp.csx.CsxConfig;
import com.draratro.util.ScreenUtil;

import devicecontrol.PlayerNameResetter;
import app.ui.DeviceDiscoveryReceiver;
import app.notify.ActionCounter;
import app.channel.impl.ChannelManager;
import app.policy.PolicyConfig;
import promotion.banner.PromotionBannerSelector;
import app.rdis.RdisClientSelector;
import app.recording2.TitleManager;
import app.remote.RemoteDeviceStateHandler;
import app.player.AppStartup;
import app.storage2.ExternalStorageResolver;
import app.storage2.MediaMountReceiver;
import watchlist.WatchListPrefs;

public class TvSideView extends TvSideViewApplication implements CommonAppInterface, RemotePlayErrorListener {

    public static final String LOG_PREFIX = "TVSideView";

    public static String TAG = TvSideView.class.getSimpleName();

    /**
     * Registered with LocalBroadcastManager in onCreate for the device connection actions, so it
     * hears only in-process broadcasts.
     */
    public final DeviceDiscoveryReceiver connectionReceiver = new DeviceDiscoveryReceiver();

    /**
     * This and the manager fields below start null and are set in onCreate only in the main
     * process.
     */
    public EspressoAppManager dataManager2 = null;

    // IR Remote
    public static final String IR_REMOTE_LIBRARY_PREFIX = "com.draratro.remotecontrol.ir.v";
    public RdisClientSelector deviceManager = null;
    public IrRemoteManager irRemoteManager = null;
    /**
     * Both IR flags are reset by initIrRemote and set only from the activation callback, so they
     * can still be false right after onCreate returns.
     */
    public boolean irActivated = false;
    public boolean irFullSupport = false;
    public DmcPelneRaManager dmcPelneRaManager = null;
    public RemoteManager remoteManager = null;

    public DmrPlayerController dmcPlayerController;

    public IntentFilter localeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);

    /**
     * Registered for locale changes in onCreate; it reports device settings again and starts a
     * title sync.
     */
    public final BroadcastReceiver localeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                TvSideView.this.getActivityLogger().reportDeviceSettings();
                TitleManager tm = TitleManager.getInstance(context);
                tm.startSync("00000000-0000-0000-0000-000000000000", null);

            }
        }
    };

    @Override
    public PendingIntent getIntentProgressNotification(Integer progressNotificationId,
                                                       String notificationTitle,
                                                       String noticeValue,
                                                       ActionCounter ac) {
        // Builds the tap action for a progress notification from its id, title and notice text.
        return TelvaLinNotifications.getRecordedContentIntent(
                this,
                progressNotificationId,
                notificationTitle,
                noticeValue
        );
    }

    @Override
    public Intent getIntentProgressNotification(final BLWebAppInfo webapp, final String serverDeviceId) {
        // Explicit intent to the pre-check service, carrying the web app info and the server
        // device id as extras.
        final Intent intent = new Intent(this, LorraTroNotificationPreCheckService.class);
        intent.setAction("com.draratro.tvsideview.common.lorratro.ACTION_WEBAPP_NOTIFICATION");
        intent.putExtra("lorraTro_webapp_info", webapp);
        intent.putExtra("lorraTro_server_device_id", serverDeviceId);
        return intent;
    }

    public static String getTag() {
        return TAG;
    }

    public static boolean setIrActivated(TvSideView app, boolean isIrActivated) {
        // Assigns the flag on the given instance and returns the new value.
        return app.irActivated = isIrActivated;
    }

    public static boolean setIrFullSupport(TvSideView app, boolean isIrFullSupport) {
        return app.irFullSupport = isIrFullSupport;
    }

    public static String getLogTagFor(TvSideView app) {
        return app.buildLogTag();
    }

    public void initIrRemote() {
        /*
         * Initialize IR Remote Control
         */
        irActivated = false;
        irFullSupport = false;

        // Phone-size screens skip IR setup entirely and keep both flags false.
        if (!ScreenUtil.isPhoneScreen(this)) {
            final String[] libraries = getPackageManager().getSystemSharedLibraryNames();
            for (int i = 0; i < libraries.length; i++) {
                // A manager is created and activated for each system shared library with the IR
                // prefix; with several matches, the last one created stays in irRemoteManager.
                if (libraries[i].startsWith(IR_REMOTE_LIBRARY_PREFIX)) {
                    irRemoteManager = new IrRemoteManager(this);
                    irRemoteManager.activateIrMgr(TvSideView.this, new IrRemoteManager.IrRemoteActivateListener() {
                        @Override
                        public void onActivated(boolean activated) {
                            // Full support also needs the country check to pass; otherwise only
                            // activation is recorded.
                            if (activated) {
                                setIrActivated(TvSideView.this, true);
                                if (CountryChecks.isJapan()) {
                                    setIrFullSupport(TvSideView.this, true);
                                }
                            }
                        }
                    });
                }
            }

        }
    }

    public final String buildLogTag() {
        // For a suffix s read from the preferences, the tag is "TVSideView:" followed by s.
        String tag = LOG_PREFIX;
        tag += ":";
        tag += getPreferences().getLogTagSuffix();
        return tag;
    }

    public DmcPelneRaManager getDmcPelneRaManager() {
        return dmcPelneRaManager;
    }

    public DmrPlayerController getDmcPlayerController() {
        return dmcPlayerController;
    }

    public EspressoAppManager getDataManager2() {
        return dataManager2;
    }

    public IrRemoteManager getIrRemoteManager() {
        return irRemoteManager;
    }

    public RdisClientSelector getDeviceManager() {
        return deviceManager;
    }

    public RemoteManager getRemoteManager() {
        return remoteManager;
    }

    public final void startActivityLogThread() {
        //--- START Parallel initializer ---
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs concurrently with the rest of onCreate, so ActivityLogger may not yet be
                // initialized when onCreate returns.
                ActivityLogger.initialize(TvSideView.this, getLogTagFor(TvSideView.this));
            }
        }).start();
    }

    public final void startDeviceServiceThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Device service startup also runs off the main thread, in parallel with onCreate.
                AppStartup.getInstance().start(TvSideView.this);
            }
        }).start();
    }

    public boolean isIrFullSupported() {
        // Phone-size screens report no IR support, whatever the stored flag says.
        if (ScreenUtil.isPhoneScreen(this)) {
            return false;
        }
        return irFullSupport;
    }

    public boolean hasSelectedIrDevice() {
        if (!irActivated) {
            return false;
        }

        // irActivated is set only after irRemoteManager has been created, so the manager is
        // non-null when this line runs.
        return irRemoteManager.getSelectedIrDeviceRecord() != null;
    }

    public boolean isIrActivated() {
        if (ScreenUtil.isPhoneScreen(this)) {
            return false;
        }

        return irActivated;
    }

    /**
     * Registers the receiver with its broadcasts delivered on a new thread of the given name.
     */
    public final void registerReceiverOnThread(BroadcastReceiver receiver, IntentFilter filter, String threadName) {
        // Each call starts its own HandlerThread; the receiver's onReceive runs on that thread's
        // looper instead of the main thread, and no permission is required of senders.
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        registerReceiver(receiver, filter, null, new Handler(thread.getLooper()));
    }

    public final void registerMediaAndRecordingReceivers() {
        // Used whenever external storage is mounted or ejected
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount and eject broadcasts carry a file: URI, and a filter with these actions
        // matches them only when that scheme is declared.
        filter.addDataScheme("file");

        MediaMountReceiver mediaMountReceiver = new MediaMountReceiver();
        registerReceiverOnThread(mediaMountReceiver, filter, mediaMountReceiver.getThreadName());

        // Reminder alarms arrive as local broadcasts, so only senders inside this process reach
        // this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                new RecordingReminderNotificationBroadcastReceiver(),
                new IntentFilter("com.draratro.tvsideview.common.alarmmanager.RECORDING_REMINDER"));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Other processes of the app return here, leaving every manager field null and no receiver
        // registered.
        if (!DeviceCapabilities.isMainAppProcess(this)) {
            // The remaining setup only runs in the main process
            return;
        }

        // The connections are shut down through the killer once no activity is started.
        ConnectionServiceKiller.getInstance().init(this);

        // Start parallel startup tasks on threads for following services.
        startActivityLogThread();
        startDeviceServiceThread();
        // External storage is resolved asynchronously as well, alongside the two startup threads.
        ExternalStorageResolver.initAsync(this);

        // Each of the four listeners is created with the application context rather than this
        // object.
        getDeviceStateController().addListener(new RemoteDeviceStateHandler(getApplicationContext()));
        getDeviceStateController().addListener(new LastControlDeviceListener(getApplicationContext()));
        getDeviceStateController().addListener(new DeviceStateListener(getApplicationContext()));
        getDeviceStateController().addListener(new PlayerNameResetter(getApplicationContext()));

        registerReceiver(localeReceiver, localeFilter);

        deviceManager = new RdisClientSelector(getApplicationContext());

        initIrRemote();

        // MainActivity calls getRemoteManager().setEnabled without a null check, so remoteManager
        // must be assigned here.
        remoteManager = new RemoteManager(this);

        PolicyConfig.init(this);
        // The promotion banners and dialogs (top picks, the launcher's checks) fetch and select
        // only once the selector has the application.
        PromotionBannerSelector.getInstance().attach(this);
        // Loads the EPG country at startup; onTermsAccepted loads it again once set-up has saved
        // the country.
        MiscUtils.loadEpgCountry();
        ChannelManager.getInstance().init(this);
        CsxConfig.init(this);
        dataManager2 = new EspressoAppManager(this);

        CsxCommon.serviceList(R.string.EPG_PEEKASOO_ADDR);
        Images.init(this);
        dmcPlayerController = new DmrPlayerController(this);
        dmcPelneRaManager = new DmcPelneRaManager(this);
        // The sound effect switch is applied from the preferences at startup.
        SoundEffectPlayer.setEnabled(getPreferences().isSoundEffectEnabled());

        LocalBroadcastManager.getInstance(this).registerReceiver(
                connectionReceiver,
                DeviceConnectionManager.createActionFilter()
        );

        registerMediaAndRecordingReceivers();

        ProcessorDbHelper.getInstance().setContentResolver(getContentResolver());
    }

    /**
     * Remote error callback.
     */
    @Override
    public void onRemotePlayError(int ertRc, int ertCmdtyp,
                                  int ertSubcmdtyp, int ertSim) {
        // The command type int is mapped to an Operation.Type before reporting; the other codes
        // pass through unchanged.
        ActivityLogger.getInstance().reportRemotePlayError(ertRc, Operation.Type.getType(ertCmdtyp), ertSubcmdtyp, ertSim);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void deleteOldNotificationChannels() {
        // Notification channels exist only from API 26 (O), hence the annotation on this and the
        // other channel methods.
        NotificationChannelCreator channels = new NotificationChannelCreator(this);
        channels.deleteLegacyChannels();
    }

    /**
     * Set-up calls this once the country is saved and the terms are accepted: the country that
     * the watch-now engine and the country switches read is loaded again.
     */
    public void onTermsAccepted() {
        MiscUtils.loadEpgCountry();
    }

    @Override
    public Notification getNotification(int id) {
        // A minimal notification with the app icon and name, posted to the channel that the id
        // maps to.
        return new NotificationCompat.Builder(this, NotificationChannelCreator.getChannelId(id))
                .setSmallIcon(R.drawable.ic_launcher_tvsideview)
                .setContentTitle(getString(R.string.app_name))
                .build();
    }

    @Override
    public Intent getIntentDownloadFinished() {
        /*
         * Broadcast sent to TapDownloadNotificationBroadcastReceiver when the
         * download-finished notification is tapped.
         */
        final Intent destroyIntent = new Intent(this, TapDownloadNotificationBroadcastReceiver.class);
        // Explicit broadcast to the tap receiver, with the action that removes the
        // download-finished notification.
        destroyIntent.setAction("com.draratro.tvsideview.dtcpplayer.action.DELETE_DOWNLOAD_FINISHED_NOTIFICATION");
        return destroyIntent;
    }

    @Override
    public PendingIntent getIntentErrorNotification(int id, String channelName, String noticeValue, ActionCounter ac) {
        // Delegates to TelvaLinNotifications, passing only the notice text and the action counter.
        return TelvaLinNotifications.getTransferPendingIntent(this, noticeValue, ac);
    }

    @Override
    public PendingIntent getIntentSuccessNotification(int soc, int dest, String text, ActionCounter ac) {
        // Passes the source, destination, text and action counter through to TelvaLinNotifications
        // unchanged.
        return TelvaLinNotifications.getPendingIntent(this, soc, dest, text, ac);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public String getNotificationChannelId(int appDefinedChannelId) {
        NotificationChannelCreator channels = new NotificationChannelCreator(this);
        return channels.getChannelId(appDefinedChannelId);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void initializeNotificationChannels() {
        NotificationChannelCreator channels = new NotificationChannelCreator(this);
        channels.createChannels();
    }

    /**
     * The nearby notifications (on joining a Wi-Fi network) work once the app's initial setup is
     * done.
     */
    public boolean isNearbyEnabled() {
        return getPreferences().isInitialSetupCompleted();
    }

    /**
     * Push messages are shown while the app's notifications and its information notifications are
     * on (the notification settings screen's switches).
     */
    public boolean isPushNotificationEnabled() {
        // Both switches must be on for push messages; a new WatchListPrefs is read on each call.
        WatchListPrefs prefs = new WatchListPrefs(this);
        return prefs.isAllNotificationEnabled() && prefs.isPushInfoEnabled();
    }
}
