/*
 * Reuses the device settings screen from DeviceSettingsFragment, showing a manual-registration
 * title and hiding the footer. On every start it reports its deviceRecord to ScalarStorageMonitor
 * as added. A fragmentAdded flag, saved across recreation, makes a recreated instance pop the back
 * stack instead of staying.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.settings.device.DeviceSettingsFragment;
import com.draratro.tvsideview.ui.sequence.ScalarStorageMonitor;

public class RegistrationInfoFragment extends DeviceSettingsFragment {

    public static final String FRAGMENT_ADDED_KEY = "isFragmentAdded";

    /**
     * Set on the first onCreate and saved in onSaveInstanceState, so a recreated instance restores
     * it as true.
     */
    public boolean fragmentAdded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragmentAdded = savedInstanceState.getBoolean(FRAGMENT_ADDED_KEY, false);
        }

        // A restored instance removes itself by popping the back stack and skips setup.
        if(fragmentAdded) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        this.fragmentAdded = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited layout must contain the title and footer ids used below. Only their
        // visibility and text change.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView titleTextView = (TextView)view.findViewById(R.id.device_setting_title_textview);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.IDMR_TEXT_DEVICE_MANUAL_REGIST_TITLE);

        View footerLayout = view.findViewById(R.id.device_setting_footer_linearlayout);
        footerLayout.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(FRAGMENT_ADDED_KEY, this.fragmentAdded);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so onDeviceAdded can be called more than once for the same
        // inherited deviceRecord.
        ScalarStorageMonitor.getInstance().onDeviceAdded(getContext(), deviceRecord);
    }
}
