/*
 * Collects the app's usage, error and settings events and turns each one into an action log call.
 * One shared instance is initialized on a start-up thread through startInit, and callers reach it
 * through getInstance, which waits briefly for that start-up. Initialization builds the logging
 * client and its service info (device, locale, OS and provider fields) and hands the logger to the
 * ActionLogManager2 sender, which receives every report through logAction with an API kind and its
 * arguments. Most report methods first build lists of ReportItem, ChooseItem or SettingItem pairs.
 * Screen reports share timing and screen-id state, and promotion impressions share a pending list
 * and flag, so their call order changes what gets sent.
 */
package com.draratro.tvsideview.common.activitylog;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.bda.actionlog.CSXActionLogClient;
import com.draratro.csx.bda.actionlog.CSXActionLogger;
import com.draratro.csx.bda.actionlog.CSXActionLoggerConfig;
import com.draratro.csx.bda.actionlog.auth.CSXApiKeyAuthenticator;
import com.draratro.csx.bda.actionlog.format.tvs.serviceinfo.TVSServiceInfo;
import com.draratro.tvsideview.common.R;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.DeviceRegResult;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.preference.AppPreferences;
import com.draratro.tvsideview.common.search.CssServiceType;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.tvsideview.common.util.CountryUtil;
import com.draratro.txp.csx.CsxConfig;
import com.draratro.txp.data.NetworkType;
import com.draratro.util.FileSizeUtil;
import com.draratro.util.ScreenUtil;
import app.epg.EpgPreferences;
import identity.DeviceIdentity;
import app.locale.LocaleChecker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Only updateRotation and initActionLogger are synchronized; every other method reads and writes
 * the fields below without taking the lock.
 */
public class ActionLogManager {
    
    /**
     * Application context given to initialize and used for resources, the window service, the
     * package version and screen-size checks, so most methods need initialize to have run.
     */
    public Context context;
    
    public EpgPreferences localeSettings;
    
    /**
     * Taken from the application object in initialize; reportSoundSettings reads the sound flag
     * from it.
     */
    public AppPreferences appPreferences;

    /**
     * Placeholder text that reportPlaybackSequenceError puts in place of the server name when it
     * rewrites an error detail.
     */
    public static final String SERVER_NAME_KEY = "SERVER_NAME";
    
    /**
     * Null until initActionLogger runs. updateRotation checks for null, while
     * updateServiceInfoLocale, initDeviceIds and initializeServiceInfo assume it is set.
     */
    public CSXActionLogger actionLogger;

    // 1024文字を超える場合は切り捨て
    public static final int MAX_PARAM_LENGTH = 1024;

    /**
     * Epoch milliseconds set by reportLaunchLegacy and read by reportTerminate to compute the stay
     * time; resetLaunchTime puts it back to 0.
     */
    public long launchTime;
    /**
     * Epoch milliseconds when the current screen began. 0 means no screen has started, which makes
     * elapsedSinceScreenStart return 0 and lets reportScreenView start the clock.
     */
    public long screenStartTime;
    
    /**
     * currentScreenId is the screen last passed to reportScreenView (UNKNOWN until then) and
     * becomes the previous screen of the next view. lastScreenId only changes to a screen other
     * than UNKNOWN, through updateLastScreen.
     */
    public ScreenID currentScreenId, lastScreenId;
    
    /**
     * Decides whether a successful impression is sent at once (true) or only stored in
     * pendingPromotionList (false). It is cleared after each send that it allowed.
     */
    public boolean promotionPending = false;

    /**
     * Created in initialize and given the logger in initActionLogger; every report goes through
     * its logAction with an ActionLogAPI kind followed by that kind's arguments.
     */
    public ActionLogManager2 sender;

    public static final String LOG_TAG = "E";

    /**
     * Items of the last successful promotion impression, kept so setPromotionPending can send them
     * later. Each such impression replaces them, and only clearPromotionList drops them.
     */
    public List<ReportItem> pendingPromotionList;
    
    /**
     * Created when the class loads, so getInstance never returns null, but its fields stay empty
     * until startInit has run initialize.
     */
    public static ActionLogManager instance = new ActionLogManager();

    /**
     * Released once by startInit after initialize returns; awaitInit makes only the first
     * getInstance call wait for it.
     */
    public static final CountDownLatch initLatch = new CountDownLatch(1);
    public static boolean awaitInit = true;

    /**
     * Runs initialize and then opens the latch. If initialize throws, countDown is not reached,
     * and the first getInstance call waits the full three seconds before returning the
     * uninitialized instance.
     */
    public static void startInit(Context context, String keyOption){
        instance.initialize(context, keyOption);
        initLatch.countDown();
    }

    public static ActionLogManager getInstance() {
        // 初回のみ初期化完了を最大3秒待つ
        if(awaitInit){
            try {
                // The result of the wait is ignored: whether the latch opens or the three seconds
                // pass, the instance is returned as it is, and an interrupt is swallowed the same
                // way.
                initLatch.await(3000L, TimeUnit.MILLISECONDS);
            }catch (InterruptedException e){
            }
            // Cleared after the first wait so later calls return at once, even if initialization
            // has still not finished.
            awaitInit = false;
        }
        return instance;
    }
    
    /**
     * Last screen info sent by reportViewIfChanged; the next one is compared against it to drop
     * repeats.
     */
    public ScreenInfo lastViewScreenInfo;
    
    /**
     * Does nothing before initialization or without a window manager. While the start-up thread
     * initializes the logger it waits for it, as the logger is set before its service info.
     */
    public synchronized void updateRotation(boolean isSplitScreen, WindowManager windowManager) {
        if (windowManager == null) {
            return;
        }
        if (actionLogger == null) {
            return;
        }
        // Reads the service info that initializeServiceInfo installed, changes two fields and
        // stores it back, so the other fields set at start-up are kept.
        TVSServiceInfo serviceInfo = (TVSServiceInfo) actionLogger.currentServiceInfo();
        serviceInfo.setRotationType(WindowMetricsHelper.getRotationTypeFor(windowManager).getValue());
        serviceInfo.setSplitmodeType(ActionLogUtil.getRotationValue(isSplitScreen, windowManager));
        actionLogger.setServiceInfo(serviceInfo);
    }
    
    /**
     * Refreshes the country and provider fields with the same rules used at start-up. It is not
     * synchronized and does not check for a missing logger, so it must only run after initialize.
     */
    public void updateServiceInfoLocale() {
        TVSServiceInfo serviceInfo = (TVSServiceInfo) actionLogger.currentServiceInfo();
        serviceInfo.setCountryCode(getCountryCode());
        serviceInfo.setProviderId(getProviderId());
        actionLogger.setServiceInfo(serviceInfo);        
    }
    
    /**
     * Setting true while an impression is stored sends that impression now and clears the flag
     * again, so the flag ends false. Setting true with nothing stored leaves it true, so
     * sendPromotion sends the next successful impression immediately. The stored list is not
     * cleared here, so another call with true sends it again.
     */
    public void setPromotionPending(boolean pending) {
        promotionPending = pending;
        if (promotionPending && pendingPromotionList != null) {
            sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, ActionLogUtil.ReportInfoId.PROMOTION, pendingPromotionList);
            promotionPending = false;
        }
    }

    /**
     * Puts the same identifier in both device-id fields of the service info, with "0" as the
     * fallback given to firstNonEmpty when the device identity yields none.
     */
    public void initDeviceIds(Context context) {
        TVSServiceInfo serviceInfo = (TVSServiceInfo) actionLogger.currentServiceInfo();
        String dId = ActionLogUtil.firstNonEmpty(DeviceIdentity.getOrCreateUuid(context), "0");
        serviceInfo.setDeviceId(dId);
        serviceInfo.setCalDeviceId(dId);
        actionLogger.setServiceInfo(serviceInfo);
    }
    
    /**
     * Turns the EPG country into a three-letter ISO 3166 code. An empty country or
     * "other_country_code" gives "ZZZ"; any other value is read as a two-letter region, so "jp"
     * gives "JPN". Locale.getISO3Country throws MissingResourceException for a region that has no
     * three-letter code.
     */
    public String getCountryCode() {
        String country = EpgPreferences.getCountry();
        switch (country) {
        case "":
        case "other_country_code":
            return "ZZZ";
        default:
            return new Locale(Locale.ENGLISH.getLanguage(), country).getISO3Country();
        }
    }

    /**
     * Settings (system properties) that point the action log client at another config server.
     */
    public static final String CONFIG_BASE_URL_SETTING = "actionlog.config.url";
    public static final String CONFIG_CERTIFICATE_URL_SETTING = "actionlog.certificate.url";

    /**
     * Builds a logger with API-key authentication and the app's fixed identity, version and
     * service id. The two server URLs come from the system properties named above, and the
     * built-in defaults are used when a property is not set.
     */
    public final CSXActionLogger createActionLogger(String apiKey) {
        CSXApiKeyAuthenticator authenticator = new CSXApiKeyAuthenticator(apiKey);
        CSXActionLoggerConfig config = new CSXActionLoggerConfig();
        config.setAuthenticator(authenticator);
        config.setAppId("YOUR_APP_ID");
        config.setConfigBaseUrl(System.getProperty(CONFIG_BASE_URL_SETTING, "https://config.actionlog.example"));
        config.setConfigCertificateUrl(System.getProperty(CONFIG_CERTIFICATE_URL_SETTING, "https://certs.actionlog.example/certificates"));
        config.setAppName("TVS");
        // getAppVersion returns null when the package lookup throws, so the config can receive a
        // null version.
        config.setAppVersion(getAppVersion());
        config.setServiceId("SocialTV");
        config.setVersionOfService("1.15");
        return CSXActionLogClient.getInstance().newActionLogger(config);
    }

    /**
     * Builds a fresh service info from the OS version, country, language, generation and provider,
     * installs it, and then lets initDeviceIds add the device ids. This order matters because
     * initDeviceIds reads back the info installed here.
     */
    public final void initializeServiceInfo(Context context) {
        TVSServiceInfo serviceInfo = new TVSServiceInfo();

        serviceInfo.setOsVersion(ActionLogUtil.firstNonEmpty(Build.VERSION.RELEASE, "0.0.0"));
        serviceInfo.setCountryCode(ActionLogUtil.firstNonEmpty(getCountryCode(), "ZZZ"));
        // Locale.getISO3Language throws MissingResourceException when the default language has no
        // three-letter code; "zzz" is used only when the result is empty.
        serviceInfo.setLanguageCode(ActionLogUtil.firstNonEmpty(Locale.getDefault().getISO3Language(), "zzz"));
        serviceInfo.setXperiaGeneration(getXperiaGeneration());
        serviceInfo.setProviderId(getProviderId());

        actionLogger.setServiceInfo(serviceInfo);
        
        initDeviceIds(context);
    }
    
    /**
     * The client is initialized before a logger is created, and the sender receives the logger
     * before any service info is built. Runs under the manager's lock, so updateRotation never
     * finds the logger without its service info.
     */
    public final synchronized void initActionLogger(Context context) {
        // The client must be initialized with the context before createActionLogger calls
        // newActionLogger on it.
        CSXActionLogClient.getInstance().init(context);
        CSXActionLogger logger = actionLogger = createActionLogger(CsxConfig.getSearchApiKey());
        // The sender receives the logger before any report can be sent, since every report goes
        // through the sender.
        sender.setActionLogger(logger);
        // Sets the user id to null, so this logger's events carry no user id.
        actionLogger.setUid(null);
        actionLogger.setHardType(getDeviceTypeLabel());
        initializeServiceInfo(context);
    }
    
    /**
     * Gives "Phone" when ScreenUtil.isPhoneDevice reports a phone for the stored context, and
     * "Tablet" otherwise; initialize must have set the context first.
     */
    public final String getDeviceTypeLabel() {
        if (ScreenUtil.isPhoneDevice(context)) {
            return "Phone";
        } else {
            return "Tablet";
        }
    }
    
    /**
     * Returns the package version name, or null when AppPackageUtil throws a RuntimeException.
     */
    public final String getAppVersion() {
        String versionName = "";
        try {
            versionName = AppPackageUtil.getVersionName(context);
        } catch(RuntimeException e) {
            return null;
        }
        return versionName;
    }

    /**
     * Returns the VIDEO_INTEGRATED generation id when AndroidCompatUtil finds the TV feature
     * available, and null otherwise, which leaves that field unset in the service info.
     */
    public final String getXperiaGeneration() {
        if(AndroidCompatUtil.isTvFeatureAvailable(context)) {
            return ActionLogUtil.XperiaGeneration.VIDEO_INTEGRATED.getId();
        }
        return null;
    }
    
    /**
     * A provider is reported only for the EPG country "jp"; other countries and an empty provider
     * give null.
     */
    public String getProviderId() {
        if (!"jp".equals(EpgPreferences.getCountry())) {
            return null;
        }

        String provider = CountryUtil.getServiceProvider(context);
        if (TextUtils.isEmpty(provider)) {
            return null;
        }

        return provider;
    }

    /**
     * Compares only the number of values in each enum pair, so a reorder or rename that keeps the
     * counts passes. A mismatch throws IllegalStateException, which stops initialize before any
     * field is set.
     */
    public final void checkEnumConsistency() {
        if (CssServiceType.values().length != ServiceType.values().length) {
            throw new IllegalStateException("CssServiceType is updated. please maintainance ServiceType in activitylog package");
        }
        if (DeviceType.values().length != DeviceCategory.values().length) {
            throw new IllegalStateException("DeviceType is updated. please maintainance DeviceCategory in activitylog package");
        }
    }
    
    
    /**
     * Both arguments must be non-null. The steps run in a fixed order (enum check, context,
     * preferences, sender, then the logger) because initActionLogger hands the logger to the
     * sender and reads the context. The application context must be a TvSideViewApplication, or
     * the cast throws ClassCastException.
     */
    public void initialize(Context context, String keyOption) {
        NotNullCheck.requireNonNull("Argument is null", context, keyOption);
        checkEnumConsistency();
        this.context = context;
        localeSettings = new EpgPreferences();
        TvSideViewApplication app = (TvSideViewApplication) this.context.getApplicationContext();
        appPreferences = app.getPreferences();
        sender = new ActionLogManager2(this.context);
        initActionLogger(this.context);
    }
    
    // start report

    public void reportRegisterDevice(DeviceRecord device, InterfaceType interfaceType, RegistrationType registrationType) {
        // The device must be non-null: its getters are called before the event is sent, so a null
        // device throws before logAction.
        device.getModelName();
        Objects.toString(device.getUuid());
        device.getDeviceType().name();
        device.getDisplayName();
        device.getIpAddress();
        Objects.toString(interfaceType);
        Objects.toString(registrationType);
        sender.logAction(ActionLogFactory.ActionLogAPI.REGISTER_DEVICE, device, interfaceType, registrationType);
    }

    /**
     * Same precondition as reportRegisterDevice: the device is dereferenced before the event is
     * sent.
     */
    public void reportUnregisterDevice(DeviceRecord device) {
        device.getModelName();
        Objects.toString(device.getUuid());
        device.getDeviceType().name();
        device.getDisplayName();
        device.getIpAddress();
        sender.logAction(ActionLogFactory.ActionLogAPI.UNREGISTER_DEVICE, device);
    }

    /**
     * Each of the three launch-source methods sends a LAUNCH event with a fixed start-from value
     * and no screen id. reportLaunchFromScreen sends no start-from value and the screen's id
     * instead.
     */
    public void reportLaunchFromPortalUrl() {
        sender.logAction(ActionLogFactory.ActionLogAPI.LAUNCH, ActionLogUtil.StartFrom.START_FROM_PORTAL_URL, null);
    }

    public void reportLaunchFromVideoPlaceholder() {
        sender.logAction(ActionLogFactory.ActionLogAPI.LAUNCH, ActionLogUtil.StartFrom.START_FROM_VIDEO_PLACE_HOLDER, null);
    }

    public void reportLaunchFromNotification() {
        sender.logAction(ActionLogFactory.ActionLogAPI.LAUNCH, ActionLogUtil.StartFrom.START_FROM_NOTIFICATION, null);
    }

    /**
     * screenId must be non-null, since its id field is read.
     */
    public void reportLaunchFromScreen(ScreenID screenId) {
        sender.logAction(ActionLogFactory.ActionLogAPI.LAUNCH, null, screenId.mScreenID);
    }

    /**
     * Builds the extra error params. deviceTypeName and registerDate are added only when the
     * device supplies them, and isRaRegisterd is always added. A device with a registration time
     * and isAlive true yields three params, with the date formatted as UTC by formatDate; a null
     * device yields only isRaRegisterd.
     */
    public void reportExpireInfoError(ActionLogUtil.ExpireInfoErrorCause error, @Nullable DeviceRecord device, boolean isAlive){
        String deviceCategory = null;
        Date registerDate = null;
        if(device != null){
            deviceCategory = ActionLogUtil.getDeviceCategory(device);
            long registerTime = device.getRemotePlayRegisteredDateTimeInMillis();
            // -1 marks a device with no remote-play registration time, and then no date param is
            // added.
            if(registerTime != -1L){
                registerDate = new Date(registerTime);
            }
        }
        error.getValue();
        Objects.toString(registerDate);
        List<ChooseItem> additionalObjectParam = new ArrayList<>();
        if(deviceCategory != null){
            additionalObjectParam.add(createStringParam("deviceTypeName", deviceCategory));
        }
        if(registerDate != null){
            String dateString = formatDate(registerDate);
            additionalObjectParam.add(createStringParam("registerDate", dateString));
        }
        String isAliveValue = String.valueOf(isAlive);
        additionalObjectParam.add(createStringParam("isRaRegisterd", isAliveValue));
        // Sent with the cause's value as the error code and no detail text.
        sender.logAction(ActionLogFactory.ActionLogAPI.ERROR_OCCUR, ActionLogUtil.ErrorFunctionId.EXPIREINFO_ERROR, error.getValue(), null, additionalObjectParam);
    }

    /**
     * Every promotion report method funnels into sendPromotion. They differ only in the action
     * type and the result string, and Close, Choose and Link always use the Success value.
     */
    public void reportPromotionImpress(@NonNull Promotion.Placement placement, @NonNull String promotionId, @NonNull Promotion.Result result) {
        sendPromotion(placement, promotionId, Promotion.ActionType.Impress, result.value, null);
    }

    public void reportPromotionImpressSimple(@NonNull Promotion.Placement placement, @NonNull String promotionId, @NonNull String result) {
        sendPromotion(placement, promotionId, Promotion.ActionType.Impress, result, null);
    }

    public void reportPromotionClose(@NonNull String promotionId) {
        sendPromotion(Promotion.Placement.Dialog, promotionId, Promotion.ActionType.Close, Promotion.Result.Success.value, null);
    }

    public void reportPromotionChoose(@NonNull Promotion.Placement placement, @NonNull String promotionId) {
        sendPromotion(placement, promotionId, Promotion.ActionType.Choose, Promotion.Result.Success.value, null);
    }

    public void reportPromotionLaunch(@NonNull Promotion.Placement placement, @NonNull String promotionId, @NonNull Promotion.Result result, @Nullable DeviceRecord device) {
        sendPromotion(placement, promotionId, Promotion.ActionType.Launch, result.value, device);
    }
    
    public void reportPromotionLaunchWithValue(@NonNull Promotion.Placement placement, @NonNull String promotionId, @NonNull String result, @Nullable DeviceRecord device) {
        sendPromotion(placement, promotionId, Promotion.ActionType.Launch, result, device);
    }
    
    public void reportDialogPromotionLink(@NonNull String promotionId) {
        sendPromotion(Promotion.Placement.Dialog, promotionId, Promotion.ActionType.Link, Promotion.Result.Success.value, null);
    }

    /**
     * Items always start with placement, promotionId and actionType. result is added only for
     * Impress and Launch. Device type and model are added only for a Launch whose result is not
     * SelectionCanceled, and each falls back to "unknown" when no device or an empty value is
     * given.
     */
    public final void sendPromotion(@NonNull Promotion.Placement placement, @NonNull String promotionId, @NonNull final  Promotion.ActionType actionType, @NonNull String result, @Nullable DeviceRecord device) {
        List<ReportItem> items = new ArrayList<>();
        items.add(new ReportItem("placement", placement.value));
        items.add(new ReportItem("promotionId", promotionId));
        items.add(new ReportItem("actionType", actionType.value));
        if (actionType == Promotion.ActionType.Impress || actionType == Promotion.ActionType.Launch) {
            items.add(new ReportItem("result", result));
        }
        if (actionType == Promotion.ActionType.Launch && !Promotion.Result.SelectionCanceled.value.equals(result)) {
            items.add(new ReportItem("deviceTypeName",
                    (device != null && !TextUtils.isEmpty(device.getDeviceType().getValue())) ? device.getDeviceType().getValue() : "unknown"));
            items.add(new ReportItem("modelName",
                    (device != null && !TextUtils.isEmpty(device.getModelName())) ? device.getModelName() : "unknown"));
        }

        // Only a successful impression takes part in the pending logic; any other promotion event
        // is sent at once and leaves pendingPromotionList and promotionPending unchanged.
        boolean appliedPendingLogic = actionType == Promotion.ActionType.Impress && Promotion.Result.Success.value.equals(result);

        // 表示成功時は保留しておき、保留中でなければ送信する
        if (appliedPendingLogic) {
            // With promotionPending false, a successful Impress stores its items and nothing is
            // sent until setPromotionPending(true). With promotionPending true, the items are
            // stored, sent below, and the flag is cleared, so the next successful impression is
            // held again.
            pendingPromotionList = items;
            if (!promotionPending) {
                return;
            }
        }

        sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, ActionLogUtil.ReportInfoId.PROMOTION, items);

        if (appliedPendingLogic) {
            promotionPending = false;
        }
    }

    /**
     * Drops the stored impression, so a later setPromotionPending(true) has nothing to send and
     * leaves the flag set.
     */
    public void clearPromotionList() {
        pendingPromotionList = null;
    }
    
    
    /**
     * Sends a CLICK for the watch button with content type tvshow, the device, the entry and the
     * execute type. tvDevice and entry must be non-null, since their getters are called first.
     */
    public void reportWatchClick(DeviceRecord tvDevice, ActionLogEntry entry, ExecuteType execType) {
        doNothingWithType(execType);
        tvDevice.getDeviceType().name();
        tvDevice.getDisplayName();
        entry.getName();
        entry.getId();
        Objects.toString(execType);
        sender.logAction(ActionLogFactory.ActionLogAPI.CLICK, null, ActionLogUtil.ButtonId.WATCH, tvDevice, 
                ContentType.tvshow, entry, null, execType);
    }
    
    /**
     * Same as reportWatchClick but with the REC button id.
     */
    public void reportRecClick(DeviceRecord tvDevice, ActionLogEntry entry, ExecuteType execType) {
        doNothingWithType(execType);
        tvDevice.getDeviceType().name();
        tvDevice.getDisplayName();
        entry.getName();
        entry.getId();
        Objects.toString(execType);
        sender.logAction(ActionLogFactory.ActionLogAPI.CLICK, null, ActionLogUtil.ButtonId.REC, tvDevice, 
                ContentType.tvshow, entry, null, execType);
    }
    
    /**
     * Play clicks carry no real entry: a placeholder entry built from "unknown" and an empty
     * string holds the tune type as its extra. This variant sends the device and no screen id, and
     * tvDevice and contentType must be non-null.
     */
    public void reportPlayClick(DeviceRecord tvDevice, String tuneType, ContentType contentType) {
        tvDevice.getDeviceType().name();
        tvDevice.getDisplayName();
        contentType.name();
        final ActionLogEntry entry = new ActionLogEntry.Builder("unknown", "").build();
        entry.setExtra(tuneType);
        
        sender.logAction(ActionLogFactory.ActionLogAPI.CLICK, null, ActionLogUtil.ButtonId.PLAY, tvDevice, 
                contentType, entry, null, null);
    }
    
    /**
     * Like reportPlayClick, but with no device and with the given screen id; screenId must be
     * non-null.
     */
    public void reportPlayClickNoRecord(String tuneType, ContentType contentType, ScreenID screenId) {
        Objects.toString(contentType);
        String screenIdValue = screenId.mScreenID;
        final ActionLogEntry entry = new ActionLogEntry.Builder("unknown", "").build();
        entry.setExtra(tuneType);
        
        sender.logAction(ActionLogFactory.ActionLogAPI.CLICK, null, ActionLogUtil.ButtonId.PLAY, null, 
                contentType, entry, screenId, null);
    }
    
    /**
     * Sends both the device and the screen id; screenId must be non-null.
     */
    public void reportPlayClickWithScreen(DeviceRecord tvDevice, String tuneType, ContentType contentType, ScreenID screenId) {
        Objects.toString(contentType);
        String screenIdValue = screenId.mScreenID;
        final ActionLogEntry entry = new ActionLogEntry.Builder("unknown", "").build();
        entry.setExtra(tuneType);
        
        sender.logAction(ActionLogFactory.ActionLogAPI.CLICK, null, ActionLogUtil.ButtonId.PLAY, tvDevice, 
                contentType, entry, screenId, null);
    }
    
    /**
     * 汎用的なscreen viewレポート
     * 
     * @param screenId
     * @param execType
     */
    public void reportScreenView(ScreenID screenId, ExecuteType execType) {
        // A null screen id sends nothing and leaves the screen state unchanged.
        if (screenId == null) {
            return;
        }
        screenId.name();
        Objects.toString(execType);

        // If no screen has started, the clock starts now, so the first view reports an elapsed
        // time of about 0.
        if (screenStartTime == 0L) {
            screenStartTime = currentTimeMillis();
        }
        if (currentScreenId == null) {
            currentScreenId = ScreenID.UNKNOWN;
        }
        // The log pairs the new screen with the previous one. For screen A at 1000 ms and then B
        // at 4000 ms, B is sent with A as the last screen and 3000 ms elapsed.
        ScreenInfo curScreen = new ScreenInfo();
        curScreen.setId(screenId.mScreenID);
        ScreenInfo lastScreen = new ScreenInfo();
        lastScreen.setId(currentScreenId.mScreenID);
        
        sender.logAction(ActionLogFactory.ActionLogAPI.VIEW_SCREEN, curScreen, lastScreen, elapsedSinceScreenStart(), execType);
        
        // After sending, the previous screen becomes lastScreenId (unless it is UNKNOWN), the
        // clock restarts for the new screen, and the new screen becomes current. The next view or
        // reportTerminate reads these values.
        updateLastScreen();
        screenStartTime = currentTimeMillis();
        
        currentScreenId = screenId;
    }

    public final void resetScreenStartTime() {
        screenStartTime = 0L;
    }

    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns 0 when no screen has started, or when the clock reads the same or an earlier time
     * than the start, so the value is never negative.
     */
    public final long elapsedSinceScreenStart() {
        long current = currentTimeMillis();
        if (current > screenStartTime && screenStartTime != 0L) {
            return current - screenStartTime;
        } else {
            return 0L;
        }
    }

    /**
     * Keeps lastScreenId on the last real screen, because an UNKNOWN current screen does not
     * overwrite it.
     */
    public final void updateLastScreen() {
        if (currentScreenId != ScreenID.UNKNOWN) {
            lastScreenId = currentScreenId;
        }
    }
    
    /**
     * The top-picks, text and two-value views go through reportViewIfChanged, so an identical
     * repeat is not sent. The simple, EPG and tab views below are sent every time.
     */
    public void reportTopPicksView(String topPicksCategoryName, String topPicksIsTv) {
        reportViewIfChanged(ScreenID.FEATURE_TOPPICKS, topPicksCategoryName, topPicksIsTv);
    }
    
    public void reportScreenViewWithText(ScreenID screenID, String categoryName) {
        reportViewIfChanged(screenID, categoryName, null);
    }
    
    /**
     * Sends only the screen id, with no previous screen, elapsed time or execute type, and does
     * not touch the screen tracking fields.
     */
    public void reportScreenViewSimple(ActionLogUtil.ScreenId screenId) {
        ScreenInfo currentScreen = new ScreenInfo();
        currentScreen.setId(screenId.getId());
        sender.logAction(ActionLogFactory.ActionLogAPI.VIEW_SCREEN, currentScreen, null, null, null);
    }

    /**
     * ActionLogUtil maps the tab from the network type and the status from statusIndex.
     */
    public void reportEpgScreenView(NetworkType networkType, int statusIndex) {
        ScreenInfo currentScreen = new ScreenInfo();
        currentScreen.setId(ActionLogUtil.ScreenId.SCREEN_EPG.getId());
        currentScreen.setTabId(ActionLogUtil.toTabIdFromNetworkType(networkType).getId());
        currentScreen.setStatus(ActionLogUtil.toScreenStatus(statusIndex).getId());
        sender.logAction(ActionLogFactory.ActionLogAPI.VIEW_SCREEN, currentScreen, null, null, null);
    }
    
    public void reportScreenViewWithTwo(ScreenID screen, String categoryId, String tabId) {
        reportViewIfChanged(screen, categoryId, tabId);
    }
    
    /**
     * Reports a tab change on the screen last passed to reportScreenView (UNKNOWN if there is
     * none); a null tab sends the screen id alone.
     */
    public void reportTabView(ActionLogUtil.TabId tabId) {
        if (currentScreenId == null) {
            currentScreenId = ScreenID.UNKNOWN;
        }
        ScreenInfo currentScreen = new ScreenInfo();
        currentScreen.setId(currentScreenId.mScreenID);
        if (tabId != null) {
            currentScreen.setTabId(tabId.getId());
        }
        sender.logAction(ActionLogFactory.ActionLogAPI.VIEW_SCREEN, currentScreen, null, null, null);
    }
    
    
    /**
     * Sends the device's category id as the deviceType param for an error dialog at the given
     * placement.
     */
    public void reportErrorDialog(ActionLogUtil.Placement placement, DeviceRecord device){
        List<ChooseItem> additionalObjectParam = new ArrayList<>();
        String summary = DeviceCategory.getDeviceCategoryId(device);
        additionalObjectParam.add(createStringParam("deviceType", summary));
        sender.logAction(ActionLogFactory.ActionLogAPI.CHOOSE_ERROR_DIALOG, placement, additionalObjectParam);
    }
    
    /**
     * The broadcasting type comes from the category name, and the button type from whether the
     * select-all button was used.
     */
    public void reportSelectAllChannels(String category, boolean isAllSelectButton) {
        List<ReportItem> items = new ArrayList<>();
        items.add(new ReportItem(ActionLogUtil.ReportInfoKey.BROADCASTING_TYPE.getId(),
                           ActionLogUtil.toTabIdByName(category).getId()));
        items.add(new ReportItem(ActionLogUtil.ReportInfoKey.BUTTON_TYPE.getId(),
                           ActionLogUtil.toChannelSelectButtonStatus(isAllSelectButton).getId()));
        sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, ActionLogUtil.ReportInfoId.TAP_SELECT_DESELECT_ALL_CHANNELS_BUTTON, items);
    }

    /**
     * The survey's answer: the score (0 to 10), the reason and the survey counters.
     */
    public void sendNpsAnswer(int score, String reason, int skipTimes, boolean isFirstTime, boolean onDisplayReviewDialog) {
        // Every value is sent as a string: score 7, 2 skips, first time true and no review dialog
        // give "7", "2", "true" and "false". reason is passed as given.
        List<ReportItem> items = new ArrayList<>();
        items.add(new ReportItem("score", String.valueOf(score)));
        items.add(new ReportItem("reason", reason));
        items.add(new ReportItem("skip_times", String.valueOf(skipTimes)));
        items.add(new ReportItem("first_time", String.valueOf(isFirstTime)));
        items.add(new ReportItem("on_display_review_dialog", String.valueOf(onDisplayReviewDialog)));
        sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, ActionLogUtil.ReportInfoId.NPS_ANSWER, items);
    }

    /**
     * Sends the alert event's id under the key "event".
     */
    public void sendNpsAlertEvent(ActionLogUtil.NPSAlertEvent event) {
        List<ReportItem> items = new ArrayList<>();
        items.add(new ReportItem("event", event.getId()));
        sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, ActionLogUtil.ReportInfoId.NPS_ALERT, items);
    }

    /**
     * Sends the HD or NOT_HD value under the picture-quality key.
     */
    public void reportOdekakePlayStart(boolean isHd) {
        List<ReportItem> items = new ArrayList<>();
        String quality = isHd ? ActionLogUtil.OdekakePictureQuality.HD.getValue()
                : ActionLogUtil.OdekakePictureQuality.NOT_HD.getValue();
        items.add(new ReportItem(ActionLogUtil.ReportInfoKey.PICTURE_QUALITY.getId(), quality));
        sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, ActionLogUtil.ReportInfoId.ODEKAKE_PLAY_START, items);
    }

    /**
     * The error code comes from mapping the init result through toInitErrorCode, and the device's
     * category id and the client type's old name are added. record must be non-null.
     */
    public void reportReconnectError(DeviceInitResult error, DeviceRecord record) {
        error.name();
        record.getDeviceType().name();
        record.getClientType().name();

        List<ChooseItem> additionalObjectParam = new ArrayList<>();
        additionalObjectParam
                .add(createStringParam("deviceType",
                        DeviceCategory.getDeviceCategoryId(record)));
        additionalObjectParam.add(createStringParam("clientType", record.getClientType().getOldName()));

        sender.logAction(ActionLogFactory.ActionLogAPI.ERROR_OCCUR, ActionLogUtil.ErrorFunctionId.RECONNECT_ERROR,
                toInitErrorCode(error).mErrorCode, null, additionalObjectParam);
    }

    /**
     * Same params as reportReconnectError, but the error code comes straight from the given
     * ErrorCode.
     */
    public void reportWolError(ErrorCode error, DeviceRecord record) {
        error.name();
        record.getDeviceType().name();
        record.getClientType().name();

        List<ChooseItem> additionalObjectParam = new ArrayList<>();
        additionalObjectParam
                .add(createStringParam("deviceType",
                        DeviceCategory.getDeviceCategoryId(record)));
        additionalObjectParam.add(createStringParam("clientType", record.getClientType().getOldName()));

        sender.logAction(ActionLogFactory.ActionLogAPI.ERROR_OCCUR, ActionLogUtil.ErrorFunctionId.WOL_ERROR,
                error.mErrorCode, null, additionalObjectParam);
    }
    
    /**
     * Each channel-settings report sends only its setting id, with no items.
     */
    public void reportChannelSettingsSetTo() {
        sender.logAction(ActionLogFactory.ActionLogAPI.CONFIGURE_SETTING, ActionLogUtil.ConfigureSettingId.CHANNEL_SETTINGS_SET_TO, null);
    }
    
    public void reportChannelSettingsSyncFrom() {
        sender.logAction(ActionLogFactory.ActionLogAPI.CONFIGURE_SETTING, ActionLogUtil.ConfigureSettingId.CHANNEL_SETTINGS_SYNC_FROM, null);
    }
    
    /**
     * Alarm reports add the PLAY_ON_OTHER_DEVICE location; the reservation report below sends the
     * same values without it.
     */
    public void reportAlarmProgram(ActionLogUtil.Placement from, ActionLogUtil.ReservationFlag type, DeviceRecord tvDevice, 
            ActionLogUtil.AccessNetworkType accessNetworkType, String titleName, String epgId) {
        sender.logAction(ActionLogFactory.ActionLogAPI.ALARM_PROGRAM, from, type, ActionLogUtil.PlayLocation.PLAY_ON_OTHER_DEVICE, 
                tvDevice, accessNetworkType, titleName, epgId);
    }
    
    public void reportRecordReservation(ActionLogUtil.Placement from, ActionLogUtil.ReservationFlag type, DeviceRecord tvDevice, 
            ActionLogUtil.AccessNetworkType accessNetworkType, String titleName, String epgId) {
        sender.logAction(ActionLogFactory.ActionLogAPI.RECORD_RESERVATION, from, type, tvDevice, accessNetworkType, titleName, epgId);
    }

    /**
     * Both reservation-failure logs share reservationErrorInfo, so their params are the device
     * category id and the access network type. reportWatchReservationError and
     * reportRecReservationError send the category name and the client type instead.
     */
    public void logRecordingReservationFailure(String errorCode, DeviceRecord tvDevice, ActionLogUtil.AccessNetworkType accessNetworkType) {
        sender.logAction(ActionLogFactory.ActionLogAPI.ERROR_OCCUR, ActionLogUtil.ErrorFunctionId.REC_RESERVATION_ERROR,
                errorCode, null, reservationErrorInfo(tvDevice, accessNetworkType));
    }

    public void logReminderReservationFailure(String errorCode, DeviceRecord tvDevice, ActionLogUtil.AccessNetworkType accessNetworkType) {
        sender.logAction(ActionLogFactory.ActionLogAPI.ERROR_OCCUR, ActionLogUtil.ErrorFunctionId.WATCH_RESERVATION_ERROR,
                errorCode, null, reservationErrorInfo(tvDevice, accessNetworkType));
    }

    /**
     * The failed reservation's device category and access network, as the error infos of the log.
     */
    private List<ChooseItem> reservationErrorInfo(DeviceRecord tvDevice, ActionLogUtil.AccessNetworkType accessNetworkType) {
        List<ChooseItem> additionalObjectParam = new ArrayList<>();
        additionalObjectParam.add(createStringParam("deviceType", DeviceCategory.getDeviceCategoryId(tvDevice)));
        additionalObjectParam.add(createStringParam("accessNetworkType", accessNetworkType.getValue()));
        return additionalObjectParam;
    }

    /**
     * Forwards the program choice with both the title and EPG title names and the EPG id.
     */
    public void reportChooseProgram(ActionLogUtil.Placement from, String tuneType, String titleName, String epgTitleName, String epgId) {
        sender.logAction(ActionLogFactory.ActionLogAPI.CHOOSE_PROGRAM, from, tuneType, titleName, epgTitleName, epgId);
    }
    
    /**
     * Playback on another device carries the device and the tune protocol, and no output type.
     */
    public void reportPlayProgram(ActionLogUtil.Placement from, DeviceRecord tvDevice, String tuneType, ActionLogUtil.TuneProtocol protocol, String vplugName) {
        sender.logAction(ActionLogFactory.ActionLogAPI.PLAY_PROGRAM, from, tuneType, ActionLogUtil.PlayLocation.PLAY_ON_OTHER_DEVICE, tvDevice, protocol, vplugName, null);
    }

    /**
     * Playback on the phone itself carries no device or protocol and uses the DLF output type.
     */
    public void reportPlayProgramOnMobile(ActionLogUtil.Placement from, String tuneType, String vplugName) {
        sender.logAction(ActionLogFactory.ActionLogAPI.PLAY_PROGRAM, from, tuneType, ActionLogUtil.PlayLocation.PLAY_ON_MOBILE, null,
                null, vplugName, ActionLogUtil.OutputType.OUTPUT_TYPE_DLF);
    }
    
    /**
     * EPG playback uses the EPG placement and no tune type; tvDevice must be non-null.
     */
    public void reportPlayProgramEpg(DeviceRecord tvDevice, ActionLogUtil.TuneProtocol protocol, String vplugName) {
        tvDevice.getDeviceType().name();
        tvDevice.getDisplayName();
        sender.logAction(ActionLogFactory.ActionLogAPI.PLAY_PROGRAM, ActionLogUtil.Placement.EPG, null, 
                ActionLogUtil.PlayLocation.PLAY_ON_OTHER_DEVICE, tvDevice, protocol, vplugName, null);
    }
    
    public void reportPlayVideo(ActionLogUtil.Placement from, String tuneType, String titleName) {
        sender.logAction(ActionLogFactory.ActionLogAPI.PLAY_VIDEO, from, tuneType, titleName);
    }

    public void reportChooseVideo(ActionLogUtil.Placement from, String titleName, String thumbnailUrl) {
        sender.logAction(ActionLogFactory.ActionLogAPI.CHOOSE_VIDEO, from, titleName, thumbnailUrl);
    }
    
    /**
     * Arguments reach the sender in the order placement, tuneType, titleName, epgTitleName,
     * playTitlelName.
     */
    public final void reportPlayServiceContent(ActionLogUtil.Placement from, String tuneType, String titleName, String epgTitleName, String playTitlelName) {
        sender.logAction(ActionLogFactory.ActionLogAPI.PLAY_SERVICE_CONTENT, from, tuneType, titleName, epgTitleName, playTitlelName);
    }

    /**
     * Passes playTitlelName in the epgTitleName position of reportPlayServiceContent, and
     * epgTitleName in its playTitlelName position.
     */
    public void reportPlayServiceContentSwapped(ActionLogUtil.Placement from, String tuneType, String titleName, String epgTitleName, String playTitlelName) {
        reportPlayServiceContent(from, tuneType, titleName, playTitlelName, epgTitleName);
    }

    /**
     * A null or empty title sends nothing. This variant plays on the mobile device with the DLF
     * output type and no device.
     */
    public void reportPlayRecordedMobile(ActionLogUtil.Placement from, String tuneType, String titleName, Date playDate, String playTitleName) {
        if (TextUtils.isEmpty(titleName)) {
            return;
        }
        sender.logAction(ActionLogFactory.ActionLogAPI.PLAY_PROGRAM_FOR_REC_CONTENT, from, null, null, tuneType, titleName, 
                playDate, ActionLogUtil.PlayLocation.PLAY_ON_MOBILE, null, ActionLogUtil.OutputType.OUTPUT_TYPE_DLF, playTitleName, null);
    }
    
    /**
     * Same empty-title rule; this variant plays on the given output device with no output type.
     */
    public void reportPlayRecordedOther(ActionLogUtil.Placement from, String tuneType, String titleName, Date playDate, 
            DeviceRecord outputDevice, String playTitleName) {
        if (TextUtils.isEmpty(titleName)) {
            return;
        }
        sender.logAction(ActionLogFactory.ActionLogAPI.PLAY_PROGRAM_FOR_REC_CONTENT, from, null, null, tuneType, titleName, 
                playDate, ActionLogUtil.PlayLocation.PLAY_ON_OTHER_DEVICE, outputDevice, null, playTitleName,  null);
    }
    
    /**
     * Same empty-title rule. This variant plays on the mobile device with the SELF output type,
     * and also carries the placement text, the video title and thumbnail URL, and the series URL.
     */
    public void reportPlayRecordedContent(ActionLogUtil.Placement from, String placementFrom, String videoTitle, String videoThumbUrl, 
            String titleName, Date playDate, String playTitleName, String seriesUrl) {
        if (TextUtils.isEmpty(titleName)) {
            return;
        }
        sender.logAction(ActionLogFactory.ActionLogAPI.PLAY_PROGRAM_FOR_REC_CONTENT, from, placementFrom, videoTitle, videoThumbUrl,
                titleName, playDate, ActionLogUtil.PlayLocation.PLAY_ON_MOBILE, null, ActionLogUtil.OutputType.OUTPUT_TYPE_SELF, playTitleName, seriesUrl);
    }
    
    /**
     * Sends the mapped init error code with no detail and no params.
     */
    public void reportDiscoverError(DeviceInitResult error) {
        error.name();
        sender.logAction(ActionLogFactory.ActionLogAPI.ERROR_OCCUR, ActionLogUtil.ErrorFunctionId.DISCOVER_ERROR, toInitErrorCode(error).mErrorCode, 
                null, null);
    }

    /**
     * DeviceInitResultからErrorCodeへの変換
     * @param result
     * @return
     */
    public final ErrorCode toInitErrorCode(DeviceInitResult result) {
        // Starts as Unknown, so any result without a case below stays Unknown. CAN_TRY_WOL and
        // MAYBE_OFFLINE both map to DeviceOffline.
        ErrorCode code = ErrorCode.Unknown;
        switch (result) {
            case SUCCESS:
                code = ErrorCode.OK;
                break;
            case WIFI_ERROR:
                code = ErrorCode.WiFiError;
                break;
            case NETWORK_ERROR:
                code = ErrorCode.NetworkError;
                break;
            case SSDP_ERROR:
                code = ErrorCode.SsdpError;
                break;
            case SSDP_ERROR_ILLEGAL_STATE:
                code = ErrorCode.SsdperrorIllegalState;
                break;
            case SSDP_ERROR_TRANSPORT_DISCONNECTED:
                code = ErrorCode.SsdperrorTransportDisconnected;
                break;
            case REGSITRATION_LIMIT:
                code = ErrorCode.RegistrationLimit;
                break;
            case SERVICE_UNAVAILABLE:
                code = ErrorCode.UnavailableError;
                break;
            case SERVER_ERROR:
                code = ErrorCode.ServerError;
                break;
            case GENERAL_ERROR:
                code = ErrorCode.ERROR;
                break;
            case UNAUTHORIZED:
                code = ErrorCode.Unauthorized;
                break;
            case CAN_TRY_WOL:
                code = ErrorCode.DeviceOffline;
                break;
            case NEEDS_PIN:
                code = ErrorCode.NeedPin;
                break;
            case MAYBE_OFFLINE:
                code = ErrorCode.DeviceOffline;
                break;
            case AUTH_FAILED_DISPLAY_OFF:
                code = ErrorCode.AuthFailedDisplayOff;
                break;
            case TIMEOUT:
                code = ErrorCode.Timeout;
                break;
            case CANCEL:
                code = ErrorCode.Cancel;
                break;
            case PRE_AUTH_CHECK_ERROR:
                code = ErrorCode.PreAuthCheckError;
                break;
            default:
                break;
        }
        return code;
    }
    
    /**
     * Sound on gives "1" and sound off gives "0".
     */
    public void reportSoundSettings() {
        String soundValue = appPreferences.isSoundEnabled() ? "1" : "0";
        List<SettingItem> altItems = new ArrayList<>();
        altItems.add(newListParam("sound", soundValue));
        sender.logAction(ActionLogFactory.ActionLogAPI.CONFIGURE_SETTING, ActionLogUtil.ConfigureSettingId.APPLICATION_SETTINGS, altItems);
    }
    
    public void reportDeviceSettings() {
        // The screen size and density come from the default display's metrics, in pixels and dots
        // per inch.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // True when the configuration reports no keyboard; the next line inverts it, so "1" means
        // a hardware keyboard is reported present.
        boolean isHardwareKeyboard = context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
        isHardwareKeyboard = !isHardwareKeyboard;
        String hasHardwareKeyboard = isHardwareKeyboard ? "1" : "0";
        List<SettingItem> deviceSettings = new ArrayList<>();
        deviceSettings.add(newListParam("size_x", String.valueOf(metrics.widthPixels)));
        deviceSettings.add(newListParam("size_y", String.valueOf(metrics.heightPixels)));
        deviceSettings.add(newListParam("density_dpi", String.valueOf(metrics.densityDpi)));
        deviceSettings.add(newListParam("density_x", String.valueOf(metrics.xdpi)));
        deviceSettings.add(newListParam("density_y", String.valueOf(metrics.ydpi)));
        deviceSettings.add(newListParam("hw_keybord", hasHardwareKeyboard));
        sender.logAction(ActionLogFactory.ActionLogAPI.CONFIGURE_SETTING, ActionLogUtil.ConfigureSettingId.DEVICE_SETTINGS, deviceSettings);
    }
    
    /**
     * A null or empty map sends nothing. Each entry becomes one setting item, in the map's
     * iteration order.
     */
    public void reportNotificationSettings(Map<String, Object> settings) {
        if (settings == null || settings.isEmpty()) {
            return;
        }
        List<SettingItem> altItems = new ArrayList<>();
        
        for (Map.Entry<String, Object> setting : settings.entrySet()) {
            String key = setting.getKey();
            // This key must hold a List, whose elements go through newDeviceListParam, so device
            // records are hashed. Any other value type under this key throws ClassCastException.
            if ("today's_popular_programs".equals(key)) {
                List<?> records = (List<?>) setting.getValue();
                altItems.add(newDeviceListParam(key, records));
            } else {
                // Other values are turned into strings, so null becomes "null".
                String value = String.valueOf(setting.getValue());
                altItems.add(newListParam(key, value));
            }
        }
        sender.logAction(ActionLogFactory.ActionLogAPI.CONFIGURE_SETTING, ActionLogUtil.ConfigureSettingId.NOTIFICATION_SETTINGS_INFO, altItems);
    }

    /**
     * Sends the notification type and action with no third value.
     */
    public void reportNotifyEvent(NotificationAction.NotificationType type, NotificationAction.ActionType action) {
        sender.logAction(ActionLogFactory.ActionLogAPI.NOTIFY_EVENT, type, action, null);
    }

    /**
     * Sends the screen id of from under "screen"; from must be non-null.
     */
    public void reportChangeDefaultFeature(ScreenID from) {
        List<SettingItem> altItems = new ArrayList<>();
        String fromValue = from.mScreenID;
        altItems.add(newListParam("screen", fromValue));
        sender.logAction(ActionLogFactory.ActionLogAPI.CONFIGURE_SETTING, 
                ActionLogUtil.ConfigureSettingId.CHANGE_DEFAULT_FEATURE, altItems);
    }
    
    /**
     * Only the country code and the provider name are sent.
     */
    public void reportEpgSettings(Context context, String countryCode, String countryName, String providerName) {
        TextUtils.isEmpty(countryName);
        List<SettingItem> altItems = new ArrayList<>();
        altItems.add(newListParam("country", countryCode));
        altItems.add(newListParam("provider", providerName));
        sender.logAction(ActionLogFactory.ActionLogAPI.CONFIGURE_SETTING, ActionLogUtil.ConfigureSettingId.EPG_SETTINGS, altItems);
    }

    /**
     * "select" is "1" or "0". ch_num is added only when a non-empty channel number is given, so an
     * empty string and null are handled alike.
     */
    public void reportEpgFavorite(boolean isSelected, String channelName, String channelNumber) {
        String isSelectedValue = isSelected ? "1" : "0";
        if (TextUtils.isEmpty(channelNumber)) {
            channelNumber = null;
        }
        List<SettingItem> altItems = new ArrayList<>();
        altItems.add(newListParam("select", isSelectedValue));
        altItems.add(newListParam("ch_name", channelName));
        if (!TextUtils.isEmpty(channelNumber)) {
            altItems.add(newListParam("ch_num", channelNumber));
        }
        sender.logAction(ActionLogFactory.ActionLogAPI.CONFIGURE_SETTING, ActionLogUtil.ConfigureSettingId.EPG_FAVORITE_SETTINGS, altItems);
    }
    
    /**
     * timeFromDateBaseLine is split as a count of minutes into hours and minutes: 135 gives hour
     * "2" and minute "15". When isNotifyReady is false, both are sent as "0". execType must be
     * non-null.
     */
    public void reportPopularNotification(ExecuteType execType, boolean isNotifyReady, int timeFromDateBaseLine) {
        String execTypeValue = execType.mId;
        int minutes = timeFromDateBaseLine % 60;
        int hours = timeFromDateBaseLine / 60;
        String isNotifyReadyValue = isNotifyReady ? "1" : "0";
        String hoursValue = isNotifyReady ? String.valueOf(hours) : "0";
        String minutesValue = isNotifyReady ? String.valueOf(minutes) : "0";
        List<SettingItem> altItems = new ArrayList<>();
        altItems.add(newListParam("execute_type", execTypeValue));
        altItems.add(newListParam("notify", isNotifyReadyValue));
        altItems.add(newListParam("hour", hoursValue));
        altItems.add(newListParam("minute", minutesValue));
        sender.logAction(ActionLogFactory.ActionLogAPI.CONFIGURE_SETTING, ActionLogUtil.ConfigureSettingId.POPULAR_NOTIFICATION_SETTING, altItems);
    }

    public void doNothing() {}

    /**
     * Both movie-ad reports send the same value under "movie_ad_auto_play" and differ only in the
     * setting id: a choice made in the settings versus app start-up.
     */
    public void reportMovieAdChoose(String movieAdAutoPlay) {
        String hasMovieAdAutoPlay = movieAdAutoPlay;
        List<SettingItem> altItems = new ArrayList<>();
        altItems.add(newListParam("movie_ad_auto_play", hasMovieAdAutoPlay));
        sender.logAction(ActionLogFactory.ActionLogAPI.CONFIGURE_SETTING, ActionLogUtil.ConfigureSettingId.MOVIE_AD_DEVICE_SETTING_CHOOSE, altItems);
    }

    public void reportMovieAdAutoPlay(String movieAdAutoPlay) {
        String hasMovieAdAutoPlay = movieAdAutoPlay;
        List<SettingItem> altItems = new ArrayList<>();
        altItems.add(newListParam("movie_ad_auto_play", hasMovieAdAutoPlay));
        sender.logAction(ActionLogFactory.ActionLogAPI.CONFIGURE_SETTING, ActionLogUtil.ConfigureSettingId.MOVIE_AD_DEVICE_SETTING_START_UP_APP, altItems);
    }
    
    /**
     * Clears the launch and screen state first, then stamps the launch time that reportTerminate
     * subtracts from the end time.
     */
    public void reportLaunchLegacy() {
        resetState();
        launchTime = currentTimeMillis();
        sender.logAction(ActionLogFactory.ActionLogAPI.LAUNCH, ActionLogUtil.StartFrom.START_FROM_LEGACY, null);
    }

    /**
     * The integer error code is sent as its decimal string.
     */
    public void reportTelepathyInitError(int errorCode) {
        sender.logAction(ActionLogFactory.ActionLogAPI.ERROR_OCCUR, ActionLogUtil.ErrorFunctionId.TELEPATHY_INITIALIZE, Integer.valueOf(errorCode).toString(), null, null);
    }
    
    /**
     * Puts both clocks back to 0 and both screen ids to UNKNOWN, as at a fresh launch.
     */
    public final void resetState() {
        resetLaunchTime();
        resetScreenStartTime();
        lastScreenId = ScreenID.UNKNOWN;
        currentScreenId = ScreenID.UNKNOWN;
    }

    public final void resetLaunchTime() {
        launchTime = 0L;
    }

    /**
     * Sends a last view from the current screen to UNKNOWN with its elapsed time, then a TERMINATE
     * with the milliseconds since launchTime. screenStartTime and currentScreenId are left as they
     * are.
     */
    public void reportTerminate() {
        if (currentScreenId == null) {
            currentScreenId = ScreenID.UNKNOWN;
        }
        ScreenInfo currentScreen = new ScreenInfo();
        currentScreen.setId(ScreenID.UNKNOWN.mScreenID);
        ScreenInfo lastScreen = new ScreenInfo();
        lastScreen.setId(currentScreenId.mScreenID);
        long elapsedTimeMillis = elapsedSinceScreenStart();
        sender.logAction(ActionLogFactory.ActionLogAPI.VIEW_SCREEN, currentScreen, lastScreen, elapsedTimeMillis, null);
        
        updateLastScreen();
        
        long terminateTime = currentTimeMillis();
        // For example, launchTime 10000 and termination at 70000 give a stay time of 60000 ms.
        long stayTime = terminateTime - launchTime;
        sender.logAction(ActionLogFactory.ActionLogAPI.TERMINATE, new Long(stayTime));
    }
    
    /**
     * Wraps a single value in a one-element list, the form that setting items take.
     */
    public final SettingItem newListParam(String id, String param) {
        List<String> params = new ArrayList<>();
        params.add(param);
        return new SettingItem(id, params);
    }
    
    @NonNull
    public final ChooseItem createStringParam(@NonNull String id, @NonNull String param) {
        return new ChooseItem(id, param);
    }
    
    /**
     * Forwards the operations and the record; activityRecord must be non-null.
     */
    public void reportStopRemotePlay(String removeType, List<Operation> operations, ActivityRecord activityRecord) {
        Objects.toString(activityRecord.getDevice());
        sender.logAction(ActionLogFactory.ActionLogAPI.STOP_REMOTE_PLAY, operations, activityRecord);
    }
    
    /**
     * The dmsDevice, the operation type id and the error domain go as string params, and the error
     * code becomes the log's code, so errorCode 5 is sent as "5".
     */
    public void reportRemotePlayError(int dmsDevice, Operation.Type operationType, int errorDomain, int errorCode) {
        List<ChooseItem> additionalObjectParam = new ArrayList<>();
        additionalObjectParam.add(createStringParam("dmsDevice", String.valueOf(dmsDevice)));
        additionalObjectParam.add(createStringParam("operationType", String.valueOf(operationType.getId())));
        additionalObjectParam.add(createStringParam("errorDomain", String.valueOf(errorDomain)));
        
        sender.logAction(ActionLogFactory.ActionLogAPI.ERROR_OCCUR, 
                                ActionLogUtil.ErrorFunctionId.REMOTE_PLAY_ERROR, 
                                String.valueOf(errorCode), 
                                null, 
                                additionalObjectParam);
    }
    public void reportSubtitleChange(String onOff, DeviceRecord outputDevice) {
        reportSubtitle(ActionLogUtil.ReportInfoId.SUBTITLE_CHANGE_SETTING, onOff, outputDevice);
    }
    public void reportSubtitleStart(String onOff, DeviceRecord outputDevice) {
        reportSubtitle(ActionLogUtil.ReportInfoId.SUBTITLE_START_SETTING, onOff, outputDevice);
    }
    /**
     * The device type name is the destination device's category name, or "odekake" when there is
     * no destination device.
     */
    public final void reportSubtitle(ActionLogUtil.ReportInfoId id, String onOff, DeviceRecord dstDevice) {
        List<ReportItem> items = new ArrayList<>();
        items.add(new ReportItem(ActionLogUtil.ReportInfoKey.SUBTITLE_TYPE.getId(), onOff));
        String tempStr = "odekake";
        if (dstDevice != null) {
            tempStr = DeviceCategory.getDeviceCategoryName(dstDevice);
        }
        items.add(new ReportItem(ActionLogUtil.ReportInfoKey.SUBTITLE_DEVICE_TYPE_NAME.getId(), tempStr));
        sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, id, items);
    }
    
    /**
     * Sends the speed value under the play-speed key.
     */
    public void reportPlaySpeed(ActionLogUtil.PlaySpeedValue playSpeedValue) {
        List<ReportItem> items = new ArrayList<>();
        items.add(new ReportItem(ActionLogUtil.ReportInfoKey.PLAYSPEED_TYPE.getId(), playSpeedValue.getValue()));
        sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, ActionLogUtil.ReportInfoId.PLAYSPEED_CHANGE_SETTING, items);
    }
    
    /**
     * The four isSame helpers share one rule: false if either info is null, true if both fields
     * are null or equal, and false if only the first field is null.
     */
    public final boolean isSameCategoryId(ScreenInfo screen, ScreenInfo lastScreen) {
        if (screen == null || lastScreen == null) {
            return false;
        }
        if (screen.getCategoryId() == null && lastScreen.getCategoryId() == null) {
            return true;
        }
        if (screen.getCategoryId() != null && screen.getCategoryId().equals(lastScreen.getCategoryId())) {
            return true;
        }
        return false;
    }

    public final boolean isSameId(ScreenInfo screen, ScreenInfo lastScreen) {
        if (screen == null || lastScreen == null) {
            return false;
        }
        if (screen.getId() == null && lastScreen.getId() == null) {
            return true;
        }
        if (screen.getId() != null && screen.getId().equals(lastScreen.getId())) {
            return true;
        }
        return false;
    }
    
    public final boolean isSameStatus(ScreenInfo screen, ScreenInfo lastScreen) {
        if (screen == null || lastScreen == null) {
            return false;
        }
        if (screen.getStatus() == null && lastScreen.getStatus() == null) {
            return true;
        }
        if (screen.getStatus() != null && screen.getStatus().equals(lastScreen.getStatus())) {
            return true;
        }
        return false;
    }
    
    public final boolean isSameTabId(ScreenInfo screen, ScreenInfo lastScreen) {
        if (screen == null || lastScreen == null) {
            return false;
        }
        if (screen.getTabId() == null && lastScreen.getTabId() == null) {
            return true;
        }
        if (screen.getTabId() != null && screen.getTabId().equals(lastScreen.getTabId())) {
            return true;
        }
        return false;
    }
    
    /**
     * Two null infos match. Otherwise the id, category, tab and status must all match, and a null
     * on only one side never matches. With no earlier view, lastViewScreenInfo is null, so the
     * first view is always sent.
     */
    public boolean isSameScreenInfo(ScreenInfo curScreen, ScreenInfo lastScreen) {
        if (curScreen == null && lastScreen == null) {
            return true;
        } else if(!isSameId(curScreen, lastScreen)) {
            return false;
        } else if(!isSameCategoryId(curScreen, lastScreen)) {
            return false;
        } else if(!isSameTabId(curScreen, lastScreen)) {
            return false;
        } else if(!isSameStatus(curScreen, lastScreen)) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns true when a view was sent. A null category leaves the category unset while the tab
     * is always set, so a null tab matches an earlier null tab.
     */
    public final boolean reportViewIfChanged(ScreenID screenID, String categoryIdOrText, String tabIdOrName) {
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.setId(screenID.mScreenID);
        if (categoryIdOrText != null) {
            screenInfo.setCategoryId(categoryIdOrText);
        }
        screenInfo.setTabId(tabIdOrName);
        
        // 直前と同じ画面情報なら送信しない
        if (isSameScreenInfo(screenInfo, lastViewScreenInfo)) {
            return false;
        }

        // Only views that were sent are remembered, so the sequence A, A, B, A sends A, B, A.
        lastViewScreenInfo = screenInfo;
        sender.logAction(ActionLogFactory.ActionLogAPI.VIEW_SCREEN, screenInfo, null, null, null);
        return true;
    }
    
    /**
     * When LocaleChecker.isJapanLocaleAlt is false, the query is replaced by "unknown".
     */
    public void reportSearchKeyword(String query) {
        if (!LocaleChecker.isJapanLocaleAlt()) {
            query = "unknown";
        }
        sender.logAction(ActionLogFactory.ActionLogAPI.SEARCH_KEYWORD, ActionLogUtil.Placement.CSS, query);
    }
    
    public void reportChooseWebPage(ActionLogUtil.Placement from, String titleName, String description, String tuneType) {
        // Keeps at most MAX_PARAM_LENGTH characters of tuneType: a 1500-character value keeps its
        // first 1024, and a shorter one is unchanged. A null tuneType throws here.
        final int subtitleHalfWidth = Math.min(tuneType.length(), MAX_PARAM_LENGTH);
        tuneType = tuneType.substring(0,subtitleHalfWidth);
        sender.logAction(ActionLogFactory.ActionLogAPI.CHOOSE_WEB_PAGE, from, titleName, description, tuneType);
    }
    
    /**
     * Forwards its arguments in the same positions, so description becomes the subtitle.
     */
    public void reportChooseServiceContentWith(ActionLogUtil.Placement from, String titleName, String description, String vplugFuncName, String epgId) {
        sendChooseServiceContent(from, titleName, description, vplugFuncName, epgId);
    }

    /**
     * Maps its arguments onto sendChooseServiceContent with no title: tuneType as the subtitle,
     * titleName as the function name and tuneClass as the EPG id.
     */
    public void reportChooseServiceContentSimple(ActionLogUtil.Placement from, String tuneType, String titleName, String tuneClass) {
        sendChooseServiceContent(from, null, tuneType, titleName, tuneClass);
    }
    
    public final void sendChooseServiceContent(ActionLogUtil.Placement from, String titleName, String subTitleName, String vplugFuncName, String epgId) {
        // Arguments reach the sender in the order placement, titleName, subTitleName, epgId,
        // subTitleName, vplugFuncName.
        sender.logAction(ActionLogFactory.ActionLogAPI.CHOOSE_SERVICE_CONTENT, from, titleName, subTitleName, epgId, subTitleName, vplugFuncName);
    }
    
    /**
     * Formats the date through ActionLogUtil.formatUtcDate.
     */
    public final String formatDate(Date date) {
        return ActionLogUtil.formatUtcDate(date);
    }
    
    public final void doNothingWithType(ExecuteType type) {}

    public void reportRegisteredDevices(Context context) {
        sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_REGISTERED_DEVICES, context);
    }
    
    /**
     * A null list is sent as an empty list, and each device's model name is hashed by
     * newDeviceListParam.
     */
    public void reportDeviceList(List<DeviceRecord> devices) {
        if (devices == null) {
            devices = new ArrayList<>();
        }
        StringBuilder builder = new StringBuilder();
        for (DeviceRecord record : devices) {
            builder.append(", UnRegistered Device");
            builder.append(", DDModelName=");
            builder.append(record.getModelName());
        }
        List<SettingItem> altItems = new ArrayList<>();
        altItems.add(newDeviceListParam("devices", devices));
        sender.logAction(ActionLogFactory.ActionLogAPI.CONFIGURE_SETTING, ActionLogUtil.ConfigureSettingId.DEVICELIST_INFO, altItems);
    }

    /**
     * deviceはHashしたうえでログ送信
     * applicationはHashせずそのままログ送信
     * @param key
     * @param devices
     * @return
     */
    public final SettingItem newDeviceListParam(String key, List<?> devices) {
        // Keeps the list order. A device record adds the result of HashUtil.signWithPrimaryKey on
        // its model name, an application id adds its raw id, and a string adds itself; any other
        // element, including null, adds nothing. A null list gives an empty value list.
        ArrayList<String> param = new ArrayList<>();
        if (devices != null) {
            for(Object t : devices){
                if(t instanceof DeviceRecord) {
                	param.add(HashUtil.signWithPrimaryKey(((DeviceRecord) t).getModelName()));
                }
                if(t instanceof ActionLogUtil.ApplicationID) {
                	param.add(((ActionLogUtil.ApplicationID) t).mId);
                }
                if(t instanceof String) {
                	param.add(String.valueOf(t));
                }
            }
        }
        return new SettingItem(key, param);
    }

    /**
     * True only for mobileapp and mainunit.
     */
    public final boolean isExecuteTypeSpeaker(ExecuteType executeType) {
        switch (executeType) {
            case mobileapp:
            case mainunit:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sends a button click on a screen with no device, content, entry, screen id or execute type.
     */
    public void reportButtonClick(ActionLogUtil.ScreenId screenId, ActionLogUtil.ButtonId buttonId) {
        sender.logAction(ActionLogFactory.ActionLogAPI.CLICK, screenId, buttonId, null, null, null, null, null);
    }

    /**
     * When LocaleChecker.isJapanLocaleAlt is false, both the JSON and the execute type become
     * "unknown". serviceType must be non-null.
     */
    public void reportChooseCssItem(String jsonString, CssServiceType serviceType, String executeType) {
        serviceType.name();
        if (!LocaleChecker.isJapanLocaleAlt()) {
            jsonString = "unknown";
            executeType = "unknown";
        }
        sender.logAction(ActionLogFactory.ActionLogAPI.CHOOSE_ITEM_FROM_CSS, jsonString, serviceType, executeType);
    }

    /**
     * Reports the current screen (UNKNOWN if there is none) with a tab derived from screenID and
     * the device attached. tvDevice and screenID must be non-null.
     */
    public void reportViewScreen(DeviceRecord tvDevice, ScreenID screenID) {
        tvDevice.getModelName();
        Objects.toString(tvDevice.getUuid());
        tvDevice.getDeviceType().name();
        tvDevice.getDisplayName();
        tvDevice.getIpAddress();
        screenID.name();
        if (currentScreenId == null) {
            currentScreenId = ScreenID.UNKNOWN;
        }
        ScreenInfo currentScreen = new ScreenInfo();
        currentScreen.setId(currentScreenId.mScreenID);
        currentScreen.setTabId(ActionLogUtil.toTabIdFromScreen(screenID).getId());
        sender.logAction(ActionLogFactory.ActionLogAPI.VIEW_SCREEN, currentScreen,
                null, null, null, tvDevice);
    }

    /**
     * Sends the mapped registration error code, together with the registration type's integer
     * value and the client type's old name.
     */
    public void reportRegisterError(DeviceRegResult error, DeviceRecord device) {
        error.name();
        DeviceRecordUtils.getRegistrationType(device).name();
        device.getClientType().name();

        List<ChooseItem> additionalObjectParam = new ArrayList<>();
        additionalObjectParam.add(createStringParam("regType", 
                String.valueOf(DeviceRecordUtils.getRegistrationType(device).getIntValue())));
        additionalObjectParam.add(createStringParam("clientType", device.getClientType().getOldName()));
        
        sender.logAction(ActionLogFactory.ActionLogAPI.ERROR_OCCUR, ActionLogUtil.ErrorFunctionId.REGISTER_ERROR, 
                toRegErrorCode(error).mErrorCode, null, additionalObjectParam);
    }

    public final ErrorCode toRegErrorCode(DeviceRegResult result) {
        // Starts as Unknown, so results without a case stay Unknown. INCORRECT_PIN maps to
        // Unauthorized and CANCELED_BY_USER maps to Cancel.
        ErrorCode code = ErrorCode.Unknown;
        switch (result) {
            case SUCCESS:
                code = ErrorCode.OK;
                break;
            case NEEDS_PIN:
                code = ErrorCode.NeedPin;
                break;
            case GENERAL_ERROR:
                code = ErrorCode.ERROR;
                break;
            case INCORRECT_PIN:
                code = ErrorCode.Unauthorized;
                break;
            case SERVICE_UNAVAILABLE:
                code = ErrorCode.UnavailableError;
                break;
            case WIFI_ERROR:
                code = ErrorCode.WiFiError;
                break;
            case REGISTRATION_LIMIT:
                code = ErrorCode.RegistrationLimit;
                break;
            case CANCELED_BY_USER:
                code = ErrorCode.Cancel;
                break;
            default:
                break;
        }
        return code;
    }
    
    public void reportTransferResult(int result, 
                                     @NonNull TransferResult.Storage storage, 
                                     @NonNull TransferResult.Resolution resolution, 
                                     @Nullable String deviceType, 
                                     long duration, 
                                     @Nullable String srvName, 
                                     @Nullable String topLabel,
                                     long size) {
        // A null or empty device type, server name or program label is replaced with a fixed
        // "unknown..." string, so every item always has a value.
        if (deviceType == null || deviceType.isEmpty()) {
            deviceType = "unknownDeviceTypeName";
        }
        if (srvName == null || srvName.isEmpty()) {
            srvName = "unknownSrvName";
        }
        if (topLabel == null || topLabel.isEmpty()) {
            topLabel = "unknownProgramName";
        }
        List<ReportItem> items = new ArrayList<>();
        items.add(new ReportItem("result", String.valueOf(result)));
        items.add(new ReportItem("storage", storage.value));
        items.add(new ReportItem("resolution", resolution.value));
        items.add(new ReportItem("deviceTypeName", deviceType));
        items.add(new ReportItem("duration", String.valueOf(duration)));
        items.add(new ReportItem("srvName", srvName));
        items.add(new ReportItem("programName", topLabel));
        // FileSizeUtil.getMByteFormatSize formats the byte size using the stored context.
        items.add(new ReportItem("size",
                FileSizeUtil.getMByteFormatSize(context, size)));
        sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, 
                         ActionLogUtil.ReportInfoId.TRANSFER_RESULT, items);
    }
    
    /**
     * Unlike logReminderReservationFailure, the params are the category name, the client type and
     * the access network; device must be non-null.
     */
    public void reportWatchReservationError(String errorCodeName, DeviceRecord device, 
            ActionLogUtil.AccessNetworkType accessNetworkType) {
        List<ChooseItem> additionalObjectParam = new ArrayList<>();
        additionalObjectParam.add(createStringParam("deviceTypeName", DeviceCategory.getDeviceCategoryName(device)));
        additionalObjectParam.add(createStringParam("clientType", device.getClientType().getOldName()));
        additionalObjectParam.add(createStringParam("accessNetworkType", accessNetworkType.getValue()));

        sender.logAction(ActionLogFactory.ActionLogAPI.ERROR_OCCUR, ActionLogUtil.ErrorFunctionId.WATCH_RESERVATION_ERROR, errorCodeName, null, additionalObjectParam);
    }

    /**
     * Same params as reportWatchReservationError, under the recording reservation error id.
     */
    public void reportRecReservationError(String errorCodeName, DeviceRecord device, 
            ActionLogUtil.AccessNetworkType accessNetworkType) {
        List<ChooseItem> additionalObjectParam = new ArrayList<>();
        additionalObjectParam.add(createStringParam("deviceTypeName", DeviceCategory.getDeviceCategoryName(device)));
        additionalObjectParam.add(createStringParam("clientType", device.getClientType().getOldName()));
        additionalObjectParam.add(createStringParam("accessNetworkType", accessNetworkType.getValue()));

        sender.logAction(ActionLogFactory.ActionLogAPI.ERROR_OCCUR, ActionLogUtil.ErrorFunctionId.REC_RESERVATION_ERROR, errorCodeName, null, additionalObjectParam);
    }

    public void reportPlaybackSequenceError(@NonNull String functionName, @NonNull String detail,
            @NonNull ActionLogUtil.PlaybackEnv env, @Nullable DeviceRecord device, @Nullable String errorDomain,
            @Nullable String errorCode, @Nullable String linkUrl) {
        // The environment and the source device are always added; the error domain, error code and
        // link URL only when they are non-empty.
        List<ChooseItem> additionalObjectParam = new ArrayList<>();
        additionalObjectParam.add(createStringParam("playback_env", env.getValue()));
        additionalObjectParam.add(createStringParam("source_device_type", DeviceCategory.getDeviceCategoryName(device)));
        if (!TextUtils.isEmpty(errorDomain)) {
            additionalObjectParam.add(createStringParam("error_domain", errorDomain));
        }
        if (!TextUtils.isEmpty(errorCode)) {
            additionalObjectParam.add(createStringParam("error_code", errorCode));
        }
        if (!TextUtils.isEmpty(linkUrl)) {
            additionalObjectParam.add(createStringParam("link_url", linkUrl));
        }
        if (detail != null) {
            // サーバー名部分をマスクした文字列に置き換える
            Resources resources = context.getResources();
            int primaryFormat = R.string.playback_server_format;
            // Each format string filled with an empty argument is the text to look for. The first
            // suffix match replaces the whole detail with the same format filled with
            // SERVER_NAME_KEY, and the primary, secondary and tertiary formats are tried in that
            // order.
            if (detail.endsWith(resources.getString(primaryFormat, ""))) {
                detail = resources.getString(primaryFormat, SERVER_NAME_KEY);
            } else {
                int secondaryFormat = R.string.playback_server_format_secondary;
                if (detail.endsWith(resources.getString(secondaryFormat, ""))) {
                    detail = resources.getString(secondaryFormat, SERVER_NAME_KEY);
                } else {
                    int tertiaryFormat = R.string.playback_server_format_tertiary;
                    if (detail.endsWith(resources.getString(tertiaryFormat, ""))) {
                        detail = resources.getString(tertiaryFormat, SERVER_NAME_KEY);
                    } else {
                        int pathFormat = R.string.playback_server_path_format;
                        // For the path format, the detail up to the end of the first match is
                        // replaced and the rest is kept. If the format filled with "" reads "P",
                        // then "xPy" becomes the format filled with SERVER_NAME_KEY followed by
                        // "y". With no match at all, the detail is sent unchanged.
                        int indexOf = detail.indexOf(resources.getString(pathFormat, ""));
                        if (indexOf >= 0) {
                            detail = resources.getString(pathFormat, SERVER_NAME_KEY)
                                    + detail.substring(indexOf + resources.getString(pathFormat, "").length());
                        }
                    }
                }
            }
        }
        env.getValue();
        // functionName and the rewritten detail take the code and detail positions of the error
        // log.
        sender.logAction(ActionLogFactory.ActionLogAPI.ERROR_OCCUR, ActionLogUtil.ErrorFunctionId.PLAYBACK_SEQUENCE_ERROR, functionName, detail,
                additionalObjectParam);
    }

    /**
     * Forwards the transfer flag, placement, titles, date, provider and suspect flag in that
     * order.
     */
    public void reportTransferRecorded(ActionLogUtil.TransferFlag flag, ActionLogUtil.Placement from, String titleName, String subTitleName, Date playDate, String serviceProvider, Boolean isSusspect) {
        sender.logAction(ActionLogFactory.ActionLogAPI.TRANSFER_RECORDED_PROGRAM, flag, from, titleName, subTitleName, playDate, serviceProvider, isSusspect);
    }

    public void reportTimerError(DeviceRecord dstDevice, int nrlError) {

        List<ReportItem> items = new ArrayList<>();

        items.add(new ReportItem(ActionLogUtil.ReportInfoKey.TIMERERROR_DEVICE_TYPE_NAME.getId(), DeviceCategory.getDeviceCategoryName(dstDevice)));

        // Only codes 23 and 24, which share one report id, and code 5, which has another, are
        // sent. Any other code sends nothing, even though the item list was built.
        switch (nrlError) {
            case 23:
            case 24:
                sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, ActionLogUtil.ReportInfoId.TIMERERROR_4K_BRAVIA, items);
                break;
            case 5:
                sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, ActionLogUtil.ReportInfoId.TIMERERROR_SKP_BRAVIA, items);
                break;
            default:
        }

    }

    /**
     * Sends the URL as eulaPpUrl; functionName and operate take the code and detail positions used
     * by the other error reports.
     */
    public void reportEulaError(ActionLogUtil.ErrorFunctionId function, String url, String functionName, String operate){
        List<ChooseItem> additionalObjectParam = new ArrayList<>();
        additionalObjectParam.add(createStringParam("eulaPpUrl", url));
        sender.logAction(ActionLogFactory.ActionLogAPI.ERROR_OCCUR, function, functionName, operate, additionalObjectParam);
    }

    public void reportAccessibility(boolean isTalkBack){
        // toOnOffValue is called with false as its first argument and the flag as its second.
        String isTalkBackString = ActionLogUtil.toOnOffValue(false, isTalkBack);
        List<ReportItem> items = new ArrayList<>();
        items.add(new ReportItem(ActionLogUtil.ReportInfoKey.TALKBACK_VOICEOVER.getId(), isTalkBackString));
        sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, ActionLogUtil.ReportInfoId.ACCESSIBILITY, items);
    }

    public void reportDtcpKey(boolean isDtcpKey){
        // The value comes from ActionLogUtil.getDtcpKeyValue.
        String isDtcpKeyString = ActionLogUtil.getDtcpKeyValue(isDtcpKey);
        List<ReportItem> items = new ArrayList<>();
        items.add(new ReportItem(ActionLogUtil.ReportInfoKey.DTCP_IDU.getId(), isDtcpKeyString));
        sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, ActionLogUtil.ReportInfoId.SET_DTCP_KEY, items);

    }

    /**
     * Same shape as reportAccessibility, for the recorded-list group menu.
     */
    public void reportGroupMenu(boolean isGroup){
        String isGroupString = ActionLogUtil.toOnOffValue(false, isGroup);
        List<ReportItem> items = new ArrayList<>();
        items.add(new ReportItem(ActionLogUtil.ReportInfoKey.GROUP_STATUS.getId(), isGroupString));
        sender.logAction(ActionLogFactory.ActionLogAPI.REPORT_INFO, ActionLogUtil.ReportInfoId.TAP_SELECT_RECORDEDLIST_GROUP_MENU, items);
    }
}
