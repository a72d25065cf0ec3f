/*
 * Asks the user a yes/no question about using location and reports the answer to its target
 * fragment, which has to implement LocationPermissionCallback or onAttach throws. Each notify
 * method calls the callback and then clears it, so only the first of grant, deny or cancel is
 * delivered. requestLocationPermission requests ACCESS_COARSE_LOCATION through
 * RequestPermissionDialog and passes the result to LocationRequestCallback.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.draratro.beamly.R;
import com.draratro.tvsideview.util.dialog.RequestPermissionDialog;

/**
 * A dialog fragment to confirm that the user permit access to location or not
 */
public class RequestLocationPermissionDialog extends DialogFragment {

    /**
     * Callback receiving the result of confirmation of whether use location or not.
     */
    interface LocationPermissionCallback {
        void onGranted();
        void onDenied();
        void onCancelled();
    }

    /* package */ static DialogFragment newInstance(Fragment target) {
        DialogFragment fragment = new RequestLocationPermissionDialog();
        // The request code is 0; the target is only used to find the callback in onAttach.
        fragment.setTargetFragment(target, 0);

        return fragment;
    }

    private LocationPermissionCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment target = getTargetFragment();
        // A missing target or one that does not implement the callback fails immediately, so
        // newInstance has to be given a fragment that implements it.
        if (target != null && target instanceof LocationPermissionCallback) {
            callback = (LocationPermissionCallback) target;
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.IDMR_TEXT_MSG_REGIST_LOCATION);
        builder.setPositiveButton(R.string.IDMR_TEXT_YES_STRING, new LocationYesListener(this));
        builder.setNegativeButton(R.string.IDMR_TEXT_NO_STRING, new LocationNoListener(this));

        // Together with setCanceledOnTouchOutside in onActivityCreated, both Back and a tap
        // outside the dialog lead to onCancel and therefore to notifyCancelled.
        setCancelable(true);

        return builder.create();
    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The cancel is forwarded after the framework's handling; if a button has already
        // reported, callback is null and nothing is sent.
        notifyCancelled();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(true);
    }

    final void notifyGranted() {
        // Clearing the callback after use stops a second report, such as a cancel arriving after a
        // button press.
        if (callback != null) {
            callback.onGranted();
            callback = null;
        }
    }

    final void notifyDenied() {
        if (callback != null) {
            callback.onDenied();
            callback = null;
        }
    }

    final void notifyCancelled() {
        if (callback != null) {
            callback.onCancelled();
            callback = null;
        }
    }

    final void requestLocationPermission() {
        // Uses getActivity, so it must be called while the dialog is attached.
        RequestPermissionDialog.requestPermission(getActivity(),
                "android.permission.ACCESS_COARSE_LOCATION",
                new LocationRequestCallback(this));
    }
}
