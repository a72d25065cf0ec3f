/*
 * Asks the user to confirm, then calls setWolEnabled(true) on the device's scalar client system
 * service and moves forward to the PostRegistration scene. The confirmation text depends on
 * whether the device still needs remote registration. The result arrives through
 * UnregisterCallback: success marks the record and saves it asynchronously, and an error shows a
 * long toast with the code and string. The progress dialog is shown from the dialog click and
 * dismissed from that callback, so it spans both objects.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.util.ToastUtil;
import app.dialog.ProgressDialog;
import listener.ClientListener;

public class UnregisterFragment extends Fragment {

    public static final String KEY_FRAGMENT_ADDED = "isFragmentAdded";
    public static final String TAG = "k";
    public boolean fragmentAdded = false;
    public DeviceRecord deviceRecord = null;
    public ProgressDialog progressDialog = null;
    /**
     * Created in onCreate before the confirmation dialog, because the positive button passes it to
     * the request.
     */
    public UnregisterCallback unregisterCallback;

    public UnregisterFragment() {
    }

    /**
     * Dismissal is skipped when the dialog was never created or shown, or when the activity is
     * finishing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!getActivity().isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Unlike the other registration fragments, this moves forward to a fixed PostRegistration
     * scene with no arguments.
     */
    private void finishWithPostRegistration() {
        if (getActivity() == null) {
            return;
        }
        ((RegistrationActivity) getActivity()).showSceneForward(RegistrationActivity.RegistSceneType.PostRegistration);
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.show();
    }

    public final void showUnregisterConfirm(boolean hasPair) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The paired variant of the message is chosen when needsRemoteRegistration reports true
        // for the device.
        String msg = getActivity().getString(hasPair ? R.string.unregister_confirm_paired : R.string.unregister_confirm);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.register_label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TvSideView tvSideView = (TvSideView) (getActivity().getApplicationContext());
                        RemoteClientManager manager = tvSideView.getRemoteClientManager();
                        manager.getScalarClient(deviceRecord.getUuid()).getSystemService().setWolEnabled(true, unregisterCallback);
                        // Progress is shown after the request is issued and stays up until
                        // UnregisterCallback dismisses it.
                        showProgress();
                    }
                });
        builder.setNegativeButton(R.string.registration_later,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithPostRegistration();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishWithPostRegistration();
            }
        });
        Dialog dialog = builder.create();
        // If no dialog is created, the flow still continues to PostRegistration.
        if (dialog != null){
            dialog.show();
        } else {
            finishWithPostRegistration();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        if (icicle != null) {
            fragmentAdded = icicle.getBoolean(KEY_FRAGMENT_ADDED, false);
        }
        if (fragmentAdded) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        fragmentAdded = true;
        deviceRecord = ((RegistrationActivity) getActivity()).getDeviceRecord();
        if (deviceRecord == null) {
            getActivity().finish();
            return;
        }

        unregisterCallback = new UnregisterCallback();
        // The remote-registration check decides which confirmation message the user sees.
        showUnregisterConfirm(RegistrationActivity.needsRemoteRegistration(getActivity(), deviceRecord));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FRAGMENT_ADDED, fragmentAdded);
    }

    /**
     * Both paths dismiss the progress dialog and advance to PostRegistration, so the user leaves
     * this step whether or not the request succeeded.
     */
    public class UnregisterCallback implements ClientListener {
        @Override
        public void handleStatus(int errorCode, String errorString) {
            String logText = "Error code: " + errorCode + ", Error string: " + errorString;
            dismissProgress();

            // The raw error code and string are shown to the user as a long toast.
            ToastUtil.showToast(getActivity(), logText, Toast.LENGTH_LONG);
            finishWithPostRegistration();
        }

        @Override
        public void onSuccess() {
            dismissProgress();
            finishWithPostRegistration();
            // The record is flagged and queued for an asynchronous database update after the scene
            // change has been requested.
            deviceRecord.setWolTurnedOn(true);
            DeviceDbAccessor accessor = DeviceDbAccessor.getInstance();
            accessor.updateAsync(deviceRecord);
        }
    }
}
