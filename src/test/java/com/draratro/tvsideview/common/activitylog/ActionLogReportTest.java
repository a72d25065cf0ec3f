package com.draratro.tvsideview.common.activitylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draratro.csx.bda.actionlog.format.tvs.action.TVSLaunchAction;
import com.draratro.csx.bda.actionlog.internal.ActionLogUtilContext;
import com.draratro.tvsideview.common.PreferenceHolder;
import com.draratro.tvsideview.common.TvSideViewApplication;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.epg.EpgPreferences;
import standin.csx.ActionLogServiceStandIn;

/**
 * Activity log: the log that start-up initialised, its settings pointing at the log service
 * stand-in, sends a launch report of a user in Japan who agreed to the action log.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLogReportTest {

    private static final String API_KEY = "test-api-key";
    private static final int LAUNCH = new TVSLaunchAction().getActionTypeId();
    private static final ActionLogServiceStandIn SERVICE = new ActionLogServiceStandIn(API_KEY, LAUNCH);

    /** Before the application starts: its log reads these settings at start-up. */
    @BeforeClass
    public static void pointTheLogAtTheStandIn() throws Exception {
        SERVICE.start();
        System.setProperty(TvSideViewApplication.CSX_API_KEY_SETTING, API_KEY);
        System.setProperty(ActionLogManager.CONFIG_BASE_URL_SETTING, SERVICE.configBaseUrl());
        System.setProperty(ActionLogManager.CONFIG_CERTIFICATE_URL_SETTING, SERVICE.certificateUrl());
    }

    @AfterClass
    public static void stopTheStandIn() {
        System.clearProperty(TvSideViewApplication.CSX_API_KEY_SETTING);
        System.clearProperty(ActionLogManager.CONFIG_BASE_URL_SETTING);
        System.clearProperty(ActionLogManager.CONFIG_CERTIFICATE_URL_SETTING);
        SERVICE.stop();
    }

    @Test
    public void launchReportReachesTheLogService() throws Exception {
        TvSideViewApplication app = (TvSideViewApplication) RuntimeEnvironment.getApplication();
        PreferenceHolder.getDefaultPreferences().edit().putString(EpgPreferences.KEY_COUNTRY, "jp").commit();
        app.getPreferences().setAnalyticsEnabled(true);
        ActionLogManager log = ActivityLogger.getInstance();
        // Start-up's logger has loaded its configuration from the service (app id as written).
        ActionLogUtilContext util = ActionLogUtilContext.getInstance(app);
        for (int i = 0; i < 100 && (log.context != app || util.retrieveConfigPath("YOUR_APP_ID").isEmpty()); i++) {
            Thread.sleep(100);
        }

        log.reportLaunchFromNotification();

        List<JSONObject> logs = SERVICE.logs();
        for (int i = 0; i < 100 && logs.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            logs = SERVICE.logs();
        }
        assertFalse("no log reached the service", logs.isEmpty());
        assertEquals(LAUNCH, logs.get(0).getInt("actionTypeId"));
    }
}
