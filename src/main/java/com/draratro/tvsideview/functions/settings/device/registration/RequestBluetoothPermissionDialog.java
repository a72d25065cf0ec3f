/*
 * Shows an explanatory dialog and, when the user agrees, requests the Bluetooth scan and connect
 * permissions of Android 12 (API 31) and later. At most one outcome reaches the listener. OK
 * starts the system request, whose allow, deny or cancel result is forwarded; Cancel counts as
 * denied; back or an outside touch counts as cancelled. Each deliver method clears the listener
 * after calling it, so later outcomes are dropped.
 */
package com.draratro.tvsideview.functions.settings.device.registration;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import com.draratro.tvsideview.R;
import app.dialog.RequestPermissionFragment;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.S)
public class RequestBluetoothPermissionDialog extends DialogFragment {
    public static final String TAG = RequestBluetoothPermissionDialog.class.getSimpleName();
    /**
     * Set only by newInstance and not stored in the arguments, so a recreated dialog has no
     * listener and reports nothing.
     */
    public PermissionDialogListener listener;

    public interface PermissionDialogListener {
        void onGranted();
        void onDenied();
        void onCancelled();
    }

    /**
     * Factory that attaches the listener; creating the dialog with the constructor leaves the
     * listener null.
     */
    public static DialogFragment newInstance(PermissionDialogListener listener) {
        RequestBluetoothPermissionDialog fragment = new RequestBluetoothPermissionDialog();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        deliverCancelled();
    }

    /**
     * The three deliver methods follow one pattern: return when no listener is set, otherwise call
     * it once and clear it.
     */
    public final void deliverCancelled() {
        PermissionDialogListener l = this.listener;
        if (l == null) {
            return;
        }
        l.onCancelled();
        this.listener = null;
    }

    public final void deliverGranted() {
        PermissionDialogListener l = this.listener;
        if (l == null) {
            return;
        }
        l.onGranted();
        this.listener = null;
    }

    public final void deliverDenied() {
        PermissionDialogListener l = this.listener;
        if (l == null) {
            return;
        }
        l.onDenied();
        this.listener = null;
    }

    public final void requestBluetoothPermissions() {
        ArrayList<String> permissions = new ArrayList<String>() {{
            add(Manifest.permission.BLUETOOTH_SCAN);
            add(Manifest.permission.BLUETOOTH_CONNECT);
        }};
        // requireActivity throws IllegalStateException if the dialog is no longer attached to an
        // activity.
        RequestPermissionFragment.requestPermissions2(requireActivity(), permissions, new RequestPermissionFragment.PermissionListener() {
            @Override
            public void onAllowed() {
                deliverGranted();
            }

            @Override
            public void onSomeAllowed(List<String> allowed) {
            }

            @Override
            public void onDisallowed() {
                deliverDenied();
            }

            @Override
            public void onCancel() {
                deliverCancelled();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.msg_request_approvals_registration);
        builder.setPositiveButton(R.string.common_dialog_ok, (dialog, which) -> requestBluetoothPermissions());
        // The negative button reports denied rather than cancelled.
        builder.setNegativeButton(R.string.common_dialog_cancel, (dialog, which) -> deliverDenied());
        setCancelable(true);
        return builder.create();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Together with setCancelable(true), this routes back presses and outside taps to onCancel
        // and so to deliverCancelled.
        requireDialog().setCanceledOnTouchOutside(true);
    }
}
