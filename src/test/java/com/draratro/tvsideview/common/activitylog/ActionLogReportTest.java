package com.draratro.tvsideview.common.activitylog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draratro.csx.bda.actionlog.format.tvs.action.TVSLaunchAction;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSOccurErrorAction;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSPlayAction;
import com.draratro.csx.bda.actionlog.format.tvs.action.TVSReportAction;
import com.draratro.csx.bda.actionlog.internal.ActionLogUtilContext;
import com.draratro.tvsideview.common.PreferenceHolder;
import com.draratro.tvsideview.common.TvSideViewApplication;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cylalia.DownloadErrorBroadcaster;
import app.download.DownloadErrorReceiver;
import app.epg.EpgPreferences;
import standin.csx.ActionLogServiceStandIn;
import standin.csx.DradaTecServiceStandIn;

/**
 * Activity log: the log that start-up initialised, its settings pointing at the log service
 * stand-in, sends the reports of a user in Japan who agreed to the action log.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLogReportTest {

    /** The app's one key, the metadata stand-in's too (the start runs both with it). */
    private static final String API_KEY = DradaTecServiceStandIn.SHARED_API_KEY;
    private static final int LAUNCH = new TVSLaunchAction().getActionTypeId();
    private static final int ERROR = new TVSOccurErrorAction().getActionTypeId();
    private static final int REPORT = new TVSReportAction().getActionTypeId();
    private static final int PLAY = new TVSPlayAction().getActionTypeId();
    private static ActionLogServiceStandIn sService;
    private static final ActionLogServiceStandIn SERVICE = service();

    /**
     * One log service for the process: the action log client keeps the first configuration it
     * loads (its context is process-wide), so every test that reads the app's logs uses this one,
     * and so does the start.
     */
    public static synchronized ActionLogServiceStandIn service() {
        if (sService == null) {
            sService = new ActionLogServiceStandIn(API_KEY, LAUNCH, ERROR, REPORT, PLAY);
            try {
                sService.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sService;
    }

    /** Before the application starts: its log reads these settings at start-up. */
    @BeforeClass
    public static void pointTheLogAtTheStandIn() throws Exception {
        System.setProperty(TvSideViewApplication.CSX_API_KEY_SETTING, API_KEY);
        System.setProperty(ActionLogManager.CONFIG_BASE_URL_SETTING, SERVICE.configBaseUrl());
        System.setProperty(ActionLogManager.CONFIG_CERTIFICATE_URL_SETTING, SERVICE.certificateUrl());
    }

    @AfterClass
    public static void stopTheStandIn() {
        System.clearProperty(TvSideViewApplication.CSX_API_KEY_SETTING);
        System.clearProperty(ActionLogManager.CONFIG_BASE_URL_SETTING);
        System.clearProperty(ActionLogManager.CONFIG_CERTIFICATE_URL_SETTING);
    }

    @Before
    public void agreedAndLoaded() throws Exception {
        agreeAndLoad();
    }

    /**
     * A user in Japan who agreed to the action log; start-up's logger has loaded its configuration
     * (app id as written). Waits up to 30 s: the logger starts on its own thread, slow on a busy machine.
     */
    public static void agreeAndLoad() throws Exception {
        TvSideViewApplication app = (TvSideViewApplication) RuntimeEnvironment.getApplication();
        PreferenceHolder.getDefaultPreferences().edit().putString(EpgPreferences.KEY_COUNTRY, "jp").commit();
        app.getPreferences().setAnalyticsEnabled(true);
        ActionLogUtilContext util = ActionLogUtilContext.getInstance(app);
        for (int i = 0; i < 600 && (ActionLogManager.instance.context != app
                || util.retrieveConfigPath("YOUR_APP_ID").isEmpty()); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void launchReportReachesTheLogService() throws Exception {
        ActivityLogger.getInstance().reportLaunchFromNotification();

        assertTrue("no launch log reached the service", awaitLog(LAUNCH, null));
    }

    /** A failed download's error broadcast, sent as the download notifier sends it, reaches the
     * manifest's receiver, which reports it through the application. */
    @Test
    public void downloadErrorBroadcastIsLogged() throws Exception {
        new DownloadErrorBroadcaster(RuntimeEnvironment.getApplication(),
                DownloadErrorReceiver.ACTION_DOWNLOAD_ERROR_LOG, 2, 2001).sendErrorBroadcast(5, 4711);

        assertTrue("no error log reached the service", awaitLog(ERROR, "4711"));
    }

    /** A recording played on the phone, which carries no report value, is logged. */
    @Test
    public void recordedPlayOnThePhoneIsLogged() throws Exception {
        ActionLogManager.getInstance().reportPlayRecordedMobile(ActionLogUtil.Placement.RECORDED_CONTENT,
                "/rec/1", "Evening News", new java.util.Date(), "tv://1");

        assertTrue("no play log reached the service", awaitLog(PLAY, "Evening News"));
    }

    private static boolean awaitLog(int actionType, String text) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject log : SERVICE.logs()) {
                if (log.getInt("actionTypeId") == actionType && (text == null || log.toString().contains(text))) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
