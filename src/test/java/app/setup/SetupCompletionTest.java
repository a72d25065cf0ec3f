/*
 * Runs a first run with the United Kingdom marked as a guide country: the country spinner is set
 * to GB, the terms box is ticked and Start is tapped, which stops on the completion step instead
 * of finishing. That step's button then finishes setup and starts the launcher flagged as coming
 * from setup. The main looper is idled after each action so posted work runs before the checks.
 */
package app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import app.setup.steps.CompletionStepFragment;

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

import java.util.Collections;
import java.util.Locale;

/** First run in a guide country: after the terms, the completion step ends setup into the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SetupCompletionTest {

    @Test
    public void aGuideCountryEndsSetupOnTheCompletionStep() {
        // The guide-country set is stored before the activity is built, so the setup reads it from
        // its first step.
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        // the service's policy: the United Kingdom has the guide
        app.getPreferences().setGnAvailableCountries(Collections.singleton("gb"));
        app.getActivityLog().initActionLogger(app);
        InitialSetupActivity activity = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Spinner countries = activity.findViewById(R.id.countrySpinner);
        // Every entry is checked; if GB never appears, the selection stays as it was.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("GB".equals(((Locale) countries.getItemAtPosition(i)).getCountry())) {
                countries.setSelection(i);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) activity.findViewById(R.id.agreeCheckBox)).setChecked(true);
        activity.findViewById(R.id.nextButton).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getCurrentStep() instanceof CompletionStepFragment);
        assertEquals(activity.getString(R.string.IDMR_TEXT_INITIAL_SETUP_END_MSG_1),
                ((TextView) activity.findViewById(R.id.finish_title)).getText().toString());
        // Unlike the United States case, accepting the terms here does not end setup.
        assertTrue(!activity.isFinishing());

        // On the completion step, the backButton id carries the finish action.
        activity.findViewById(R.id.backButton).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Started intents are drained until the launcher's; any started before it, or without a
        // component, are passed over.
        while (next != null && !LauncherActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(next.getBooleanExtra("EXTRA_AFTER_INITIAL_SETUP", false));
        // Finishing through the completion step also records setup as completed.
        assertTrue(app.getPreferences().isInitialSetupCompleted());
    }
}
