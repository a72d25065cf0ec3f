package app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import app.profile.ProfilePreferences;
import app.setup.steps.ChannelStepFragment;
import app.setup.steps.CompletionStepFragment;
import app.setup.steps.ProfileStepFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First run in Japan: the profile step asks gender and age; the answers are stored when setup ends. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStepTest {

    /** The profile store is process-wide (a static of ProfilePreferences): later tests start without a profile. */
    @After
    public void tearDown() {
        ProfilePreferences.prefs.edit().remove(ProfilePreferences.sexKey).remove(ProfilePreferences.birthKey)
                .remove(ProfilePreferences.genresKey).commit();
    }

    @Test
    public void theProfileEnteredIsStoredWhenSetupEnds() throws Exception {
        // the provider step (Tokyo) and the channel step (once it has listed the area's channels) come first
        InitialSetupActivity activity = JapanFirstRun.startWithTokyoChosen();
        next(activity);
        assertTrue(activity.getCurrentStep() instanceof ChannelStepFragment);
        JapanFirstRun.idleUntil(() -> activity.findViewById(R.id.backButton).isEnabled());
        next(activity);
        assertTrue(activity.getCurrentStep() instanceof ProfileStepFragment);

        View confirm = activity.findViewById(R.id.backButton);
        assertFalse(confirm.isEnabled());
        Spinner gender = activity.findViewById(R.id.spinner_id_setprofile_gender);
        Spinner age = activity.findViewById(R.id.spinner_id_setprofile_age);
        gender.setSelection(1);
        age.setSelection(2);
        JapanFirstRun.idle();
        // Next is offered once both are answered
        assertTrue(confirm.isEnabled());
        String chosenGender = (String) gender.getSelectedItem();
        String chosenAge = (String) age.getSelectedItem();
        confirm.performClick();
        JapanFirstRun.idle();
        assertTrue(activity.getCurrentStep() instanceof CompletionStepFragment);

        next(activity);
        assertTrue(activity.isFinishing());
        assertEquals(chosenGender, ProfilePreferences.getSex());
        assertEquals(chosenAge, ProfilePreferences.getBirth());
    }

    private static void next(InitialSetupActivity activity) {
        activity.findViewById(R.id.backButton).performClick();
        JapanFirstRun.idle();
    }
}
