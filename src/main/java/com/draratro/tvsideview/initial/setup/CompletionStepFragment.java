/*
 * The last setup screen, showing a finish title and message with finish and previous buttons. It
 * is available only outside the global region, before initial setup is completed, and when the
 * saved country has EPG enabled. Its reset and next hooks are empty, so moving on relies entirely
 * on the host's step order. When AppRuntimeState holds a pending launch, the step skips itself by
 * calling goNext.
 */
package com.draratro.tvsideview.initial.setup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.AppRuntimeState;
import com.draratro.tvsideview.common.util.RegionUtils;
import com.draratro.tvsideview.initial.common.AbstractStepFragment;
import com.draratro.tvsideview.phone.R;

public class CompletionStepFragment extends AbstractStepFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.initial_setup_completion, container, false);
        ((TextView)v.findViewById(R.id.initial_setup_title)).setText(com.draratro.beamly.R.string.IDMR_TEXT_SETTING_FINISH);
        ((TextView)v.findViewById(R.id.initial_setup_message)).setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_SETTING_FINISH);

        // Clears the action bar title for this screen; the cast selects the String overload.
        setTitle((String)null);

        setNextButtonText(com.draratro.beamly.R.string.IDMR_TEXT_FINISH);
        setPrevButtonText(com.draratro.beamly.R.string.IDMR_TEXT_PREV_STRING);

        return v;
    }

    @Override
    public boolean isAvailable(TvSideView application) {
        return isCompletionAvailable((TvSideViewApplication) application);
    }

    public static boolean isCompletionAvailable(TvSideViewApplication application) {

        boolean result;
        if (RegionUtils.isGlobalRegion()) {
            result = false;
        } else if (application.getSettings().isInitialSetupCompleted()) {
            result = false;
        } else if (!CountryConfiguration.isEpgEnabled(MiscUtils.getSavedCountryCode())) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    protected ScreenID getScreenId() {
        return ScreenID.INITIAL_COMPLETE;
    }

    @Override
    protected void resetStep() {

    }

    @Override
    protected void onStepNext() {

    }

    @Override
    public String getStepId() {
        return "step_fragment_id_completion";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called from onActivityCreated, so the host activity is attached when goNext asks it for
        // the next step; ChannelsStepFragment advances the same way once an update finishes.
        if (AppRuntimeState.pendingLaunch != null) {
            goNext();
        }
    }
}
