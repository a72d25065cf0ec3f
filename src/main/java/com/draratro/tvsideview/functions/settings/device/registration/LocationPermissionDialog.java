/*
 * Shows a cancelable alert explaining the location permission and passes the user's choice to the
 * target fragment, which must implement PermissionDialogListener. Pressing OK hands off to
 * RequestPermissionFragment, which asks the system for ACCESS_FINE_LOCATION and reports back
 * through the callbacks below. Pressing Cancel or cancelling the dialog reports straight away. The
 * listener is taken from the target fragment in onAttach, and every notify method clears it after
 * calling it, so the target hears at most one outcome per attachment.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.dialog.RequestPermissionFragment;

import com.draratro.tvsideview.R;

import java.util.List;

public class LocationPermissionDialog extends DialogFragment {
    /**
     * Set in onAttach and cleared to null after the first notification, so any later notification
     * does nothing.
     */
    public PermissionDialogListener listener;


    /**
     * The target is stored with request code 0 and read back in onAttach, so a target that does
     * not implement PermissionDialogListener makes attaching throw IllegalStateException.
     */
    public static DialogFragment newInstance(Fragment target) {
        DialogFragment dialogFragment = new LocationPermissionDialog();
        dialogFragment.setTargetFragment(target, 0);
        return dialogFragment;
    }

    private void notifyDialogCancelled() {
        if (listener != null) {
            listener.onDialogCancelled();
            listener = null;
        }
    }

    private void notifyRequestDeclined() {
        if (listener != null) {
            listener.onRequestDeclined();
            listener = null;
        }
    }

    private void notifyPermissionDenied() {
        if (listener != null) {
            listener.onPermissionDenied();
            listener = null;
        }
    }

    private void requestLocationPermission() {
        // The request runs against the host activity. A grant is reported through
        // onPermissionDenied, which RegistrationFragment answers by starting the Bluetooth scan. A
        // partial grant reports nothing.
        RequestPermissionFragment.requestPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, new RequestPermissionFragment.PermissionListener() {
            @Override
            public void onAllowed() {
                notifyPermissionDenied();
            }

            @Override
            public void onSomeAllowed(List<String> list) {}

            @Override
            public void onDisallowed() {
                // Refusing the system prompt is reported the same way as pressing Cancel in this
                // dialog, which sends the target to legacy registration.
                notifyRequestDeclined();
            }

            @Override
            public void onCancel() {
                notifyDialogCancelled();
            }
        });
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // allow cancelling by touching outside the dialog
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onAttach(final Activity activity) {

        super.onAttach(activity);
        final Fragment fragment = getTargetFragment();
        // Both checks guard the cast below. The instanceof test alone would already reject null.
        if (null == fragment || !(fragment instanceof PermissionDialogListener)) {
            throw new IllegalStateException();
        }
        listener = (PermissionDialogListener) fragment;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        notifyDialogCancelled();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The dialog built by the superclass is discarded and replaced by the AlertDialog returned
        // below.
        super.onCreateDialog(savedInstanceState);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.IDMR_SP_TEXT_AUTOREGISTRATION_LOCATION_PERMISSION)
                .setPositiveButton(R.string.ID_COMMON_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The AlertDialog closes on the button press, so the outcome arrives later
                        // through the permission callbacks rather than here.
                        requestLocationPermission();
                    }
                })
                .setNegativeButton(R.string.ID_COMMON_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        notifyRequestDeclined();
                    }
                });

        // Lets Back cancel the dialog, which routes to onCancel and from there to
        // onDialogCancelled.
        setCancelable(true);

        return builder.create();
    }


    /**
     * Implemented by the target fragment. Each method is called at most once per attachment,
     * because the listener is cleared after use.
     */
    public interface PermissionDialogListener {

        void onDialogCancelled();

        void onRequestDeclined();

        void onPermissionDenied();
    }
}
