/*
 * Runs the remote registration sequence once for the activity's device and then returns backward
 * to the GeneralComplete scene, whatever the result. onCreate reads the record, and it uses the
 * same saved fragmentAdded flag as the other registration fragments to avoid repeating the
 * sequence after recreation.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.ui.sequence.RemoteRegistrationSequence;

public class RemoteConnectFragment extends Fragment {

    public static final String TAG = "j";
    public static final String KEY_FRAGMENT_ADDED = "isFragmentAdded";
    public boolean fragmentAdded = false;

    public RemoteConnectFragment() {
    }

    /**
     * Builds the same single-UUID argument bundle as the other fragments, and does nothing once
     * the fragment is detached.
     */
    public final void finishRegistration(DeviceRecord record) {
        if (getActivity() == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("settings_device_uuid", record.getUuid());
        ((RegistrationActivity) getActivity()).showSceneBackwardWithArgs(RegistrationActivity.RegistSceneType.GeneralComplete, args);
    }

    public final void startConnection(DeviceRecord record) {
        final DeviceRecord finalRec = record;
        // Success, error and cancel are handled identically, so registration always ends at
        // GeneralComplete.
        RemoteRegistrationSequence.startRegistration(getActivity(), record, false, new RemoteRegistrationSequence.ResultCallback() {
            @Override
            public void onSuccess() {
                finishRegistration(finalRec);
            }

            @Override
            public void onError() {
                finishRegistration(finalRec);
            }

            @Override
            public void onCancel() {
                finishRegistration(finalRec);
            }
        });
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (icicle != null) {
            fragmentAdded = icicle.getBoolean(KEY_FRAGMENT_ADDED, false);
        }
        // A restored fragment removes itself instead of starting a second registration sequence.
        if (fragmentAdded) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        fragmentAdded = true;
        DeviceRecord deviceRecord = ((RegistrationActivity) getActivity()).getDeviceRecord();
        if (deviceRecord == null) {
            getActivity().finish();
            return;
        }
        startConnection(deviceRecord);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FRAGMENT_ADDED, fragmentAdded);
    }

}
