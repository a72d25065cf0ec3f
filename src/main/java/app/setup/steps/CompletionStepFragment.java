/*
 * Shows the final screen of the initial setup wizard, with two fixed completion messages and
 * Finish and Back labels. It is offered only outside the United States, before initial setup is
 * completed, and when EPG is enabled for the saved country. Its Next and Back handlers do nothing,
 * and when a device-type override is set it advances past itself as soon as the activity is
 * created.
 */
package app.setup.steps;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.EndpointConfig;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.util.CountryChecks;

import app.setup.StepFragment;

public class CompletionStepFragment extends StepFragment {

    /**
     * Checks run in order and the first failing one returns false; reaching the end means all
     * three passed.
     */
    public static boolean isCompletionAvailable(TvSideViewApplication app) {
        if (CountryChecks.isUnitedStates()) {
            return false;
        }
        if (app.getPreferences().isInitialSetupCompleted()) {
            return false;
        }
        if (!CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())) {
            return false;
        }
        return true;
    }

    @Override
    public ScreenID getScreenId() {
        return ScreenID.INITIAL_COMPLETE;
    }

    @Override
    public String getStepId() {
        return "step_fragment_id_completion";
    }

    @Override
    public boolean isAvailableFor(Activity activity) {
        // Casts the application object; any other application class throws ClassCastException.
        TvSideView app = (TvSideView) activity.getApplication();
        return isCompletionAvailable(app);
    }

    @Override
    public void onNextClicked() {

    }

    @Override
    public void onBackClicked() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With the override set, the screen is skipped without user input.
        if(EndpointConfig.DEVICE_TYPE_OVERRIDE != null){
            moveToNextStep();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.completion_step_fragment, container, false);
        TextView title = (TextView) layout.findViewById(R.id.finish_title);
        TextView description = (TextView) layout.findViewById(R.id.finish_description);
        title.setText(R.string.IDMR_TEXT_INITIAL_SETUP_END_MSG_1);
        description.setText(R.string.IDMR_TEXT_INITIAL_SETUP_END_MSG_2);
        // Clears the action bar title; the cast picks the String overload for the null argument.
        setActionBarTitle((String)null);
        setConfirmText(R.string.IDMR_TEXT_BUTTON_FINISH);
        setBackText(R.string.IDMR_TEXT_BUTTON_BACK);
        return layout;
    }


}
