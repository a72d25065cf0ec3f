package app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import app.setup.steps.CountryStepFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** First run: the welcome step shows the terms; ticking the box and Start accepts them. */
@RunWith(RobolectricTestRunner.class)
public class EulaStepTest {

    private TvSideView app;
    private InitialSetupActivity activity;

    @Before
    public void setUp() {
        app = (TvSideView) RuntimeEnvironment.getApplication();
        // Start-up sets up the action log on a thread of its own; it is made ready before the
        // setup screen reports to it.
        app.getActivityLog().initActionLogger(app);
        activity = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptingTheTermsFinishesSetupIntoTheLauncher() {
        assertFalse(app.getPreferences().isTermsAccepted());
        assertTrue(activity.getCurrentStep() instanceof CountryStepFragment);

        ((CheckBox) activity.findViewById(R.id.agreeCheckBox)).setChecked(true);
        activity.findViewById(R.id.nextButton).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.getPreferences().isTermsAccepted());
        // In the United States no region, channel or profile step follows: setup ends here.
        assertTrue(activity.isFinishing());
        // the launcher's EULA/PP check reads the accepted terms as the EULA and asks nothing again
        assertTrue(app.getPreferences().isEulaAgreed() && app.getPreferences().isPpAgreed());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_AFTER_INITIAL_SETUP", false));
    }
}
