/*
 * Asks the user, straight after first creation, whether to turn on remote start for the registered
 * device, and listener classes handle the yes, no and cancel answers. WolModeCallback receives the
 * result of the request. On success it hides progress, moves back to the PostRegistration scene,
 * marks WOL as on and saves the device in the database. On error it logs and toasts the code and
 * text and still returns to PostRegistration, so both outcomes end in finishToPostRegistration. A
 * saved flag makes a restored instance pop itself instead of asking again.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.util.ToastHelper;
import com.draratro.tvsideview.util.dialog.ProgressDialog2;

public class ScalarWolSettingFragment extends Fragment {

    private static final String TAG = ScalarWolSettingFragment.class.getSimpleName();

    DeviceRecord device;
    private boolean fragmentAdded = false;
    private static final String FRAGMENT_ADDED_KEY = "isFragmentAdded";
    /**
     * Created in onCreate only once a device is present, so it stays null on a restored or
     * device-less instance.
     */
    WolModeCallback wolCallback;
    private ProgressDialog2 progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragmentAdded = savedInstanceState.getBoolean(FRAGMENT_ADDED_KEY, false);
        }
        if (fragmentAdded) {
            // Duplicate fragment, remove the fragment
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            fragmentAdded = true;
            device = ((RegistrationActivity) getActivity()).getDeviceRecord();
            if (device == null) {
                Logger.debug(TAG, "Device is null.");
                getActivity().finish();
                return;
            }
            wolCallback = new WolModeCallback();
            showStartDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FRAGMENT_ADDED_KEY, fragmentAdded);
    }

    private void showStartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.IDMR_TEXT_MSG_REMOTE_START));
        builder.setPositiveButton(R.string.IDMR_TEXT_YES_STRING, new WolSettingPositiveListener(this));
        builder.setNegativeButton(R.string.IDMR_TEXT_NO_STRING, new WolSettingNegativeListener(this));
        builder.setOnCancelListener(new WolSettingCancelListener(this));
        Dialog dialog = builder.create();
        // If no dialog is produced the question is skipped and the flow moves on to
        // PostRegistration.
        if (dialog != null) {
            dialog.show();
        } else {
            finishToPostRegistration();
        }
    }

    /**
     * Created lazily and reused; there is no activity or finishing check here, so it must be
     * called while the fragment is attached.
     */
    final void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog2(getActivity());
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Does nothing once detached; unlike the other registration fragments, no result bundle is
     * passed with the scene change.
     */
    final void finishToPostRegistration() {
        if(getActivity() != null){
            ((RegistrationActivity) getActivity()).changeScene(RegistrationActivity.RegistSceneType.PostRegistration);
        }
    }

    class WolModeCallback implements com.draratro.mexi.webapi.c {

        private WolModeCallback() {
        }

        @Override
        public void a() {
            hideProgress();
            finishToPostRegistration();
            device.setWOLTurnedON(true);
            DeviceDbAccessor.getInstance().update(device);
        }

        @Override
        public void handleStatus(int errorCode, String errorString) {
            // The same text is logged and toasted, e.g. code 3 with text "Illegal" gives "Error
            // code: 3, Error string: Illegal"; registration still continues afterwards.
            String errorMessage = "Error code: " + errorCode + ", Error string: " + errorString;
            hideProgress();
            Logger.debug(TAG, "SetWolModeCallback " + errorMessage);
            ToastHelper.show(getActivity(), errorMessage, Toast.LENGTH_LONG);
            finishToPostRegistration();
        }
    }

}
