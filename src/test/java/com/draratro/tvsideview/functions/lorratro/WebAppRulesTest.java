/*
 * Checks, under Robolectric, the cases in which an announced web app is recorded as the current
 * one without an offer or an announcement. The tests share the application's web-app controller.
 * The first test drives the pre-check service directly, with a progress-notification intent that
 * names a TV other than the one stored for the guide. The other two call handleWebAppOpen and
 * count the pre-check services started, through announcements(). Every test then reads the
 * controller's current web app info to see which app was kept.
 */
package com.draratro.tvsideview.functions.lorratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.lorratro.BLWebAppInfo;
import com.draratro.tvsideview.functions.LastControlDeviceStore;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lorratro.WebAppController;
import app.lorratro.WebAppUrlFilter;

/**
 * When an announced web app is not offered: it comes from another TV than the guide's, the app is
 * in the background, it is the one already open, or it is the broadcaster's portal page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppRulesTest {

    /**
     * The cast relies on the test application being TvSideView; the controller read here is the
     * one whose current info the assertions check.
     */
    private final TvSideView mApp = (TvSideView) RuntimeEnvironment.getApplication();
    private final WebAppController mController = mApp.getWebAppController();

    @Test
    public void anAppOfAnotherTvThanTheGuidesIsKeptWithoutAPrompt() {
        // The guide's TV is stored as the last EPG device, so the announcement below, which names
        // "uuid:other-tv", comes from a different TV.
        new LastControlDeviceStore(mApp).saveDeviceForType("uuid:guide-tv", LastControlDeviceStore.TYPE_EPG);
        BLWebAppInfo quiz = new BLWebAppInfo("http://127.0.0.1/quiz", "Quiz", "", false);

        // The service is created and gets a single start with flags 0 and start id 1, carrying the
        // intent the application builds for the quiz and the other TV.
        Robolectric.buildService(LorraTroNotificationPreCheckService.class,
                mApp.getIntentProgressNotification(quiz, "uuid:other-tv")).create().startCommand(0, 1);

        // Drains every activity start the application recorded; an empty queue ends the loop at
        // once and passes.
        for (Intent i = shadowOf(mApp).getNextStartedActivity(); i != null; i = shadowOf(mApp).getNextStartedActivity()) {
            assertNotEquals("offered although another TV is tuned in the guide",
                    LorraTroNotificationActivity.class.getName(), i.getComponent().getClassName());
        }
        // Though not offered, the quiz is still recorded as the current web app.
        assertEquals("http://127.0.0.1/quiz", mController.getCurrentWebAppInfo().getUrl());
    }

    @Test
    public void anAppAnnouncedWhileInTheBackgroundIsKeptWithoutAPrompt() {
        // An empty process list leaves no process of the app reported as running, so it counts as
        // being in the background.
        shadowOf(mApp.getSystemService(ActivityManager.class))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());

        mController.handleWebAppOpen(new BLWebAppInfo("http://127.0.0.1/quiz", "Quiz", "", false));

        assertEquals(0, announcements());
        assertEquals("http://127.0.0.1/quiz", mController.getCurrentWebAppInfo().getUrl());
    }

    @Test
    public void theOpenAppAndThePortalPageAreNotAnnounced() {
        // The quiz is made current first, so the next open with the same URL is the already-open
        // app.
        mController.setCurrentWebAppInfo(new BLWebAppInfo("http://127.0.0.1/quiz", "Quiz", "", false));

        // Same URL under another name: the name assertion below shows it did not replace the
        // current info.
        mController.handleWebAppOpen(new BLWebAppInfo("http://127.0.0.1/quiz", "Quiz, round 2", "", false));
        mController.handleWebAppOpen(new BLWebAppInfo(WebAppUrlFilter.PORTAL_URL, "Portal", "", false));

        assertEquals("announced again", 0, announcements());
        // Neither open replaced the current app, so its first name remains.
        assertEquals("Quiz", mController.getCurrentWebAppInfo().getAppName());
    }

    /** The announcements handed to the pre-check service. */
    private int announcements() {
        int count = 0;
        // Counts the services started since the test began whose component is the pre-check
        // service; other services are ignored.
        for (Intent i : shadowOf(mApp).getAllStartedServices()) {
            if (LorraTroNotificationPreCheckService.class.getName().equals(i.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }
}
