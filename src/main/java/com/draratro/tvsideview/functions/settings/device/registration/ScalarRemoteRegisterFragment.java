/*
 * Starts the remote-registration sequence for the device held by RegistrationActivity as soon as
 * the fragment is first created, handing RemoteRegisterCallback both this fragment and the device.
 * onRegisterSuccess is the package-visible hook that moves the activity to the GeneralComplete
 * scene with the device UUID in a bundle. A saved flag makes a restored instance pop itself off
 * the back stack instead of starting the sequence a second time.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.ui.sequence.RemoteRegisterSequence;

public class ScalarRemoteRegisterFragment extends Fragment {

    static final String TAG = ScalarRemoteRegisterFragment.class.getSimpleName();

    private boolean fragmentAdded = false;
    private static final String FRAGMENT_ADDED_KEY = "isFragmentAdded";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        if (savedInstanceState != null) {
            fragmentAdded = savedInstanceState.getBoolean(FRAGMENT_ADDED_KEY, false);
        }
        // A restored instance already started the sequence once, so it removes itself instead.
        if (fragmentAdded) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            fragmentAdded = true;
            DeviceRecord dev = ((RegistrationActivity) getActivity()).getDeviceRecord();
            // With no device there is nothing to register, so the activity closes before any
            // sequence starts.
            if (dev == null) {
                Logger.debug(TAG, "Device is null.");
                getActivity().finish();
                return;
            }
            startRemoteRegister(dev);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(TAG, "onSaveInstanceState");
        outState.putBoolean(FRAGMENT_ADDED_KEY, fragmentAdded);
    }

    private void startRemoteRegister(DeviceRecord device) {
        RemoteRegisterSequence.start(getActivity(), device, new RemoteRegisterCallback(this, device));
        Logger.debug(TAG, "startRemoteRegister");
    }

    /**
     * Ignored once the fragment has detached; the UUID comes from the device passed in, since this
     * class keeps no device field.
     */
    final void onRegisterSuccess(final DeviceRecord device) {
        if(getActivity() != null){
            Bundle bundle = new Bundle();
            bundle.putString("settings_device_uuid", device.getUuid());
            ((RegistrationActivity) getActivity()).showScene(RegistrationActivity.RegistSceneType.GeneralComplete, bundle);
        }
    }

}
