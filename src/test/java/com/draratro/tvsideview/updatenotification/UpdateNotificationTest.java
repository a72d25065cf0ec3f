package com.draratro.tvsideview.updatenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.draratro.tvsideview.MainActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.util.AppPackageUtil;
import com.draratro.tvsideview.functions.backgroundtasks.BackgroundNetworkTasksImpl;
import com.draratro.tvsideview.functions.remote.RegisteredTv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import app.policy.ConfigFetcher;
import app.policy.PolicyConfig;
import standin.policy.PolicyConfStandIn;
import watchlist.WatchListPrefs;

/**
 * A background update that posts a notification: once the policy server has named the app version
 * it requires, when the system says the app was replaced by an update, the manifest's receiver
 * posts the update notification, which opens the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotificationTest {

    private final PolicyConfStandIn policy = new PolicyConfStandIn();
    private final String confUrl = ConfigFetcher.CONF_URL;

    @After
    public void tearDown() {
        policy.stop();
        ConfigFetcher.CONF_URL = confUrl;
        AppPackageUtil.setRequiredVersion(AppPackageUtil.NO_VERSION);
    }

    @Test
    public void packageReplacedPostsTheUpdateNotification() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        WatchListPrefs prefs = new WatchListPrefs(app);
        prefs.setAllNotificationEnabled(true);
        prefs.setPushInfoEnabled(true);
        app.getPreferences().setEulaAccepted(true);
        // the launcher's back office check fetches the policy, which names the required version
        policy.start();
        ConfigFetcher.CONF_URL = policy.url();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new BackgroundNetworkTasksImpl(host, app.getPreferences(), host.getSupportFragmentManager(), null, null)
                .startChecks(true);
        RegisteredTv.waitFor(AppPackageUtil::isRequiredVersionSet);
        assertEquals(PolicyConfStandIn.MIN_TVS_VERSION, AppPackageUtil.getRequiredVersion());

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        RegisteredTv.waitFor(() -> shadowOf(manager).size() == 1);
        Notification shown = shadowOf(manager).getNotification(R.id.notification_id_information);
        assertEquals(app.getString(R.string.IDMR_TEXT_UPDATED_APP_PUSH_BODY), shadowOf(shown).getContentText().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    /**
     * The update arrives in a new process: with no policy stored yet its start leaves the required
     * version unset and the update posts nothing; once an earlier run has stored the version the
     * policy named, the start hands that on.
     */
    @Test
    public void aNewProcessTakesTheRequiredVersionAnEarlierRunStored() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        WatchListPrefs prefs = new WatchListPrefs(app);
        prefs.setAllNotificationEnabled(true);
        prefs.setPushInfoEnabled(true);
        assertFalse(AppPackageUtil.isRequiredVersionSet());
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, shadowOf(manager).size());

        app.getPreferences().setSg25MinTvsVersion(PolicyConfStandIn.MIN_TVS_VERSION);
        // as the Application's start does
        PolicyConfig.init(app);
        assertEquals(PolicyConfStandIn.MIN_TVS_VERSION, AppPackageUtil.getRequiredVersion());
    }

    /** The user turned the app's notifications off: the update posts nothing. */
    @Test
    public void notificationsOffPostNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WatchListPrefs prefs = new WatchListPrefs(app);
        prefs.setAllNotificationEnabled(false);
        prefs.setPushInfoEnabled(true);
        AppPackageUtil.setRequiredVersion(AppPackageUtil.getVersionCode(app));

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, shadowOf(manager).size());
    }
}
