package com.draratro.csx.bda.actionlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draratro.csx.bda.actionlog.auth.CSXApiKeyAuthenticator;
import com.draratro.csx.bda.actionlog.format.CSXActionLog;
import com.draratro.csx.bda.actionlog.internal.ActionLogUtilContext;
import com.draratro.csx.quiver.analytics.internal.content.EvictingDatabaseLogStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.csx.ActionLogServiceStandIn;

/**
 * The action log job: the client loads its signed configuration through the data loader, then a
 * logged action is stored, dispatched by its log group's settings and reaches the log endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class CSXActionLogClientTest {

    private static final String API_KEY = "test-api-key";
    private static final String APP_ID = "tvs-test";

    private final int mLaunchType = new CSXActionLog.Launch().getActionTypeId();
    private final ActionLogServiceStandIn mService = new ActionLogServiceStandIn(API_KEY, mLaunchType);
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mService.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The singleton's state outlives a test, so purging it keeps one test's stored logs out of
        // the next.
        CSXActionLogClient.getInstance().purge();
        mService.stop();
    }

    /**
     * The key is a parameter so a test can build a logger whose key the service refuses.
     */
    private CSXActionLogger newLogger(String apiKey) {
        CSXActionLoggerConfig config = new CSXActionLoggerConfig();
        config.setAuthenticator(new CSXApiKeyAuthenticator(apiKey));
        config.setAppId(APP_ID);
        config.setAppName("TVS");
        config.setAppVersion("1.0");
        config.setServiceId("SocialTV");
        config.setVersionOfService("1.15");
        config.setConfigBaseUrl(mService.configBaseUrl());
        config.setConfigCertificateUrl(mService.certificateUrl());
        return CSXActionLogClient.getInstance().newActionLogger(config);
    }

    /**
     * The configuration counts as loaded once a config path is stored for APP_ID. Polls up to 600
     * times at 100 ms, about a minute, then asserts.
     */
    private void awaitConfig() throws InterruptedException {
        ActionLogUtilContext util = ActionLogUtilContext.getInstance(mContext);
        for (int i = 0; i < 600 && util.retrieveConfigPath(APP_ID).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse("configuration loaded", util.retrieveConfigPath(APP_ID).isEmpty());
    }

    /**
     * Returns whatever logs have arrived after waiting up to a minute for count of them; the
     * caller asserts the exact size.
     */
    private List<JSONObject> awaitLogs(int count) throws InterruptedException {
        for (int i = 0; i < 600 && mService.logs().size() < count; i++) {
            Thread.sleep(100);
        }
        return mService.logs();
    }

    @Test
    public void launchActionReachesLogEndpoint() throws Exception {
        CSXActionLogClient client = CSXActionLogClient.getInstance();
        client.init(mContext);
        CSXActionLogger logger = newLogger(API_KEY);
        client.optIn();
        awaitConfig();

        // The hard type set here must show up as the log's hardType field.
        logger.setHardType("Phone");
        logger.send(new CSXActionLog.Launch());

        List<JSONObject> logs = awaitLogs(1);
        assertEquals(1, logs.size());
        JSONObject log = logs.get(0);
        assertEquals(mLaunchType, log.getInt("actionTypeId"));
        assertEquals(APP_ID, log.getString("appId"));
        assertEquals("Phone", log.getString("hardType"));
        // The client id is generated, so only its presence is checked.
        assertTrue(log.getString("clientId").length() > 0);
    }

    /** Opted out (the state after init), an action is not sent. */
    @Test
    public void optedOutClientSendsNothing() throws Exception {
        CSXActionLogClient client = CSXActionLogClient.getInstance();
        client.init(mContext);
        CSXActionLogger logger = newLogger(API_KEY);
        awaitConfig();

        logger.send(new CSXActionLog.Launch());

        // There is no event to wait for, so a fixed one-second pause gives a wrongly sent log time
        // to arrive before asserting none did.
        Thread.sleep(1000);
        assertTrue(mService.logs().isEmpty());
    }

    /** A batch the endpoint refuses stays in the local store to be sent again later. */
    @Test
    public void refusedLogStaysQueued() throws Exception {
        CSXActionLogClient client = CSXActionLogClient.getInstance();
        client.init(mContext);
        CSXActionLogger logger = newLogger("wrong-key");
        client.optIn();
        awaitConfig();

        logger.send(new CSXActionLog.Launch());

        // Waits for the first refusal. The extra pause after it lets an immediate retry show up as
        // a second refusal, which the count check would catch.
        for (int i = 0; i < 600 && mService.refused() == 0; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertEquals(1, mService.refused());
        assertTrue(mService.logs().isEmpty());
        Context storeContext = ActionLogUtilContext.getInstance(mContext).getApplicationContext();
        // The refused Launch log is expected to remain stored under the group id tvs.
        assertEquals(1, new EvictingDatabaseLogStore(storeContext).count("tvs"));
    }

    /** A configuration whose metadata list does not match its signature is not used. */
    @Test
    public void tamperedConfigurationIsRejected() throws Exception {
        mService.setTampered(true);
        CSXActionLogClient client = CSXActionLogClient.getInstance();
        client.init(mContext);
        CSXActionLogger logger = newLogger(API_KEY);
        client.optIn();
        // No config path is stored in this case, so the wait is on the metadata request count
        // instead. The pause that follows lets the answer's handling finish.
        for (int i = 0; i < 600 && mService.metadataRequests() == 0; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);

        logger.send(new CSXActionLog.Launch());
        Thread.sleep(500);

        // Exactly one metadata request: within the test's time, the rejected configuration is not
        // fetched again.
        assertEquals(1, mService.metadataRequests());
        assertTrue(ActionLogUtilContext.getInstance(mContext).retrieveConfigPath(APP_ID).isEmpty());
        assertTrue(mService.logs().isEmpty());
    }
}
