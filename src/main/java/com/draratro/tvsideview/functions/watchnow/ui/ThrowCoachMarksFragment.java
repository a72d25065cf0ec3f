/*
 * Shows a coach-marks overlay inflated from a layout, with a close button handled by a
 * ThrowCoachMarksCloseListener that is given this fragment. Creating the view sets the static
 * sEnabled flag. disableForGood clears that flag and stores true under
 * "show_no_wn_coachmark_dialog" in shared preferences. isLaunchedByCaller lets an intent's
 * receiver check whether its "caller" extra equals this fragment's TAG.
 */
package com.draratro.tvsideview.functions.watchnow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.phone.R;

public class ThrowCoachMarksFragment extends Fragment {

    public static final String TAG = ThrowCoachMarksFragment.class.getSimpleName();

    /**
     * Static, so every instance shares it; onStop dismisses it if set and then drops the
     * reference.
     */
    private static ThrowCoachMarksDismisser sInstance = null;
    private Button mCloseButton;

    static boolean sEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coachmarks_throw,
                container,
                false);
        mCloseButton = (Button) view.findViewById(R.id.close);
        mCloseButton.setOnClickListener(new ThrowCoachMarksCloseListener(this));
        sEnabled = true;

        return view;
    }

    public void disableForGood() {
        // The guard stops repeated calls from writing the preference again until onCreateView sets
        // the flag once more.
        if(sEnabled) {
            DevLog.i(TAG, "onBackPressed : disable wn coachmarks for good");
            sEnabled = false;
            saveDisabledPreference();
        }
    }

    void saveDisabledPreference() {
        AppConfig.getSharedPreference()
                .edit()
                .putBoolean("show_no_wn_coachmark_dialog",
                        true)
                .apply();
    }

    public static boolean isLaunchedByCaller(Intent intent) {
        boolean result = false;
        if (intent != null && intent.getExtras() != null) {
            String caller = intent.getExtras().getString("caller");
            if (caller != null && caller.equals(TAG)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onStop() {
        if (sInstance != null) {
            sInstance.dismiss();
            sInstance = null;
        }

        super.onStop();
    }

}
