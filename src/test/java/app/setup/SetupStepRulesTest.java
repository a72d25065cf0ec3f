package app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import app.setup.steps.CountryStepFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The rules of the first-run steps: Start needs the box ticked; accepted terms skip the welcome. */
@RunWith(RobolectricTestRunner.class)
public class SetupStepRulesTest {

    @Test
    public void startWithoutTickingTheBoxStaysOnTheWelcomeStep() {
        InitialSetupActivity activity = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.nextButton).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getCurrentStep() instanceof CountryStepFragment);
        assertEquals(activity.getString(R.string.IDMR_TEXT_PP_ERR_NOTCHECKED), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(startedLauncher(activity));
        // Nor are the terms recorded as accepted: the next start shows the welcome step again.
        assertFalse(((TvSideView) activity.getApplication()).getPreferences().isTermsAccepted());
    }

    @Test
    public void acceptedTermsSkipTheWelcomeStep() {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        app.getPreferences().setTermsAccepted(true);

        InitialSetupActivity activity = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // In the United States no other step applies, so setup ends at once.
        assertTrue(activity.isFinishing());
        assertTrue(startedLauncher(activity));
    }

    /** Whether the activity started the launcher (beside the notification permission request). */
    private static boolean startedLauncher(InitialSetupActivity activity) {
        for (Intent i = Shadows.shadowOf(activity).getNextStartedActivity(); i != null; i = Shadows.shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && LauncherActivity.class.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
