package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.backgroundtasks.EulaPpDialogFragment;
import com.draratro.tvsideview.start.StartSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A tablet with full IR support whose system has an auto-start settings screen: the main screen
 * asks to allow auto-start; Settings opens that screen, and "don't show again" keeps the next
 * start from asking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class AutoStartDialogTest {

    @Test
    public void settingsOpensTheSystemScreenAndDontShowAgainHolds() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getPreferences().setTermsAccepted(true);
        app.getPreferences().setSetupDone(true);
        app.getPreferences().setEulaAgreed(true); // no terms dialog ahead of the prompt
        Robolectric.setupContentProvider(StartSession.NoUpnpDevices.class, DmsProvider.AUTHORITY);
        // what the IR library's activation reports on such a tablet in Japan
        TvSideView.setIrFullSupport(app, true);
        ComponentName autoStart = AutoStartDialog.AUTOSTART_INTENTS[0].getComponent();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autoStart);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AutoStartDialog asked = (AutoStartDialog) launcher.getSupportFragmentManager().findFragmentByTag(AutoStartDialog.TAG);
        assertNotNull(asked);
        AlertDialog dialog = (AlertDialog) asked.getDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_dont_show_again)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        while (next != null && !autoStart.equals(next.getComponent())) {
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(autoStart, next.getComponent());

        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag(AutoStartDialog.TAG));
    }

    /**
     * Terms to accept come up (the background check's answer) in the same turn as the prompt is
     * dismissed: the dismissal shows the queue's next dialog, the terms dialog whose add has not
     * run yet, and the terms dialog is added once.
     */
    @Test
    public void termsDueAsThePromptIsDismissedAreAddedOnce() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getPreferences().setTermsAccepted(true);
        app.getPreferences().setSetupDone(true);
        app.getPreferences().setEulaAgreed(true);
        Robolectric.setupContentProvider(StartSession.NoUpnpDevices.class, DmsProvider.AUTHORITY);
        TvSideView.setIrFullSupport(app, true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(AutoStartDialog.AUTOSTART_INTENTS[0].getComponent());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AutoStartDialog asked = (AutoStartDialog) launcher.getSupportFragmentManager().findFragmentByTag(AutoStartDialog.TAG);

        app.getPreferences().setEulaAgreed(false); // a new version of the terms
        launcher.mBackgroundTasks.checkEulaOrUpdate();
        asked.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(launcher.getSupportFragmentManager().findFragmentByTag(
                EulaPpDialogFragment.getFragmentTag(EulaPpDialogFragment.EulaPpFlag.EULA)));
    }

    /** Not asked where IR is not fully supported, nor where the system has no auto-start screen. */
    @Test
    public void notAskedWithoutFullIrSupportOrAnAutoStartScreen() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getPreferences().setTermsAccepted(true);
        app.getPreferences().setSetupDone(true);
        app.getPreferences().setEulaAgreed(true); // no terms dialog ahead of the prompt
        Robolectric.setupContentProvider(StartSession.NoUpnpDevices.class, DmsProvider.AUTHORITY);

        TvSideView.setIrFullSupport(app, true);
        LauncherActivity noScreen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNull(noScreen.getSupportFragmentManager().findFragmentByTag(AutoStartDialog.TAG));

        TvSideView.setIrFullSupport(app, false);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(AutoStartDialog.AUTOSTART_INTENTS[1].getComponent());
        LauncherActivity noFullIr = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNull(noFullIr.getSupportFragmentManager().findFragmentByTag(AutoStartDialog.TAG));
    }
}
