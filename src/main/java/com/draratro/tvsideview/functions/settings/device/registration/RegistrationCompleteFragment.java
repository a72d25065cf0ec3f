/*
 * Shows the device detail view with the registration-complete message made visible and the top
 * margin hidden. A saved-state flag records that the fragment has been added once; when the
 * fragment is recreated from that state, it pops the back stack instead of staying on screen.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.tvsideview.functions.settings.device.DeviceSettingsDetailedInfoFragment;
import com.draratro.tvsideview.phone.R;

/**
 * The fragment class to provide a registration complete message.
 */
public class RegistrationCompleteFragment extends DeviceSettingsDetailedInfoFragment {

    private static final String FRAGMENT_ADDED_KEY = "isFragmentAdded";

    /**
     * True from the first onCreate on, and saved in onSaveInstanceState so that a recreated
     * instance can tell it was already shown.
     */
    private boolean fragmentAdded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            fragmentAdded = savedInstanceState.getBoolean(FRAGMENT_ADDED_KEY, false);
        }
        if (fragmentAdded) {
            // restored after being added once: pop the back stack
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            // fragment is added at the first time
            fragmentAdded = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The layout comes from the parent class; this assumes it contains both view IDs, or
        // findViewById returns null and the next line throws.
        TextView textView = (TextView) view.findViewById(R.id.registration_complete_message);
        textView.setVisibility(View.VISIBLE);
        textView.setText(com.draratro.beamly.R.string.IDMR_TEXT_SETTINGS_FINISH_DEVICE_REGISTRATION_MESSAGE_STRING);

        View topMargin = view.findViewById(R.id.registration_top_margin);
        topMargin.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FRAGMENT_ADDED_KEY, fragmentAdded);
    }

}
