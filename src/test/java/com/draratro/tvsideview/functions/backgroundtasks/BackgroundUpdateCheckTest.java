package com.draratro.tvsideview.functions.backgroundtasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launcher's background checks: when the back office has forced an update to a newer version
 * than the installed one, the checks open the update screen, which asks for the update with no way
 * to decline, sends the user to the store, and asks again if they come back without updating.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateCheckTest {

    @Test
    public void forcedUpdateOpensTheUpdateScreen() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        AppPreferences prefs = app.getPreferences();
        prefs.setEulaAccepted(true);
        prefs.setPrivacyPolicyAccepted(true);
        prefs.setForceUpdate(true);
        prefs.setLatestTvsVersion(2);
        // the back office check ran a moment ago, so the checks use what it stored
        prefs.setEulaCheckTime(System.currentTimeMillis());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // built as LauncherActivity builds it
        new BackgroundNetworkTasksImpl(host, prefs, host.getSupportFragmentManager(), null, null)
                .startChecks(true);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(UpdateDialogActivity.class, started).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void withNoUpdateRequiredTheUpdateScreenClosesWithoutAsking() {
        UpdateDialogActivity screen = Robolectric.buildActivity(UpdateDialogActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateOpensTheStoreAndAsksAgainOnReturn() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getPreferences().setForceUpdate(true);
        app.getPreferences().setLatestTvsVersion(2);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        UpdateDialogActivity screen = Robolectric.buildActivity(UpdateDialogActivity.class).setup().get();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(store.getData(), opened.getData());

        // back from the store without updating: still forced, so it asks again
        ShadowAlertDialog.reset();
        shadowOf(screen).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
