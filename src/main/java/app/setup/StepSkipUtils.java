/*
 * Static helpers over setup state: one method combines five per-step checks, and the other two
 * read and set the setup-done preference.
 */
package app.setup;

import androidx.annotation.NonNull;

import app.setup.steps.ChannelStepFragment;
import app.setup.steps.CompletionStepFragment;
import app.setup.steps.CountryStepFragment;
import app.setup.steps.ProfileStepFragment;
import app.setup.steps.RegionSetupFragment;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.preference.AppPreferences;

public class StepSkipUtils {
    /**
     * Checks run in the order written and stop at the first true result; the method returns false
     * only when all five are false.
     */
    public static boolean shouldSkipSetup(@NonNull TvSideViewApplication app) {
        if (CountryStepFragment.needsTermsAcceptance(app)) {
            return true;
        }

        if (RegionSetupFragment.needsProviderSetup(app)) {
            return true;
        }

        if (ChannelStepFragment.canShowChannelStep(app)) {
            return true;
        }

        if (CompletionStepFragment.isCompletionAvailable(app)) {
            return true;
        }

        if (ProfileStepFragment.shouldShowProfileStep(app)) {
            return true;
        }

        return false;
    }

    /**
     * The negation of isSetupDone, so it turns false once the flag that markSetupDone writes reads
     * back as true.
     */
    public static boolean isSetupPending(@NonNull AppPreferences preferences) {
        return !preferences.isSetupDone();
    }

    public static void markSetupDone(@NonNull AppPreferences preferences) {
        preferences.setSetupDone(true);
    }
}
