/*
 * Shows an OK/Cancel confirmation when a link row's delete control is tapped. The fragment,
 * descriptor and linked record kept here are read by ConfirmDeleteListener, which does the removal
 * when OK is pressed.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.app.AlertDialog;
import android.view.View;

import com.draratro.tvsideview.common.devicerecord.InputPorts.DeviceDescriptor;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;

public class DeleteLinkClickListener implements View.OnClickListener {
    final DeviceDescriptor descriptor;
    final DeviceRecord record;
    final DeviceSettingsFragment fragment;

    public DeleteLinkClickListener(final DeviceSettingsFragment fragment, final DeviceDescriptor descriptor, DeviceRecord record) {
        this.fragment = fragment;
        this.descriptor = descriptor;
        this.record = record;
    }

    @Override
    public void onClick(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setMessage(R.string.IDMR_TEXT_DELETE_LINK_DESCRIPTION);
        builder.setPositiveButton(R.string.IDMR_TEXT_OK, new ConfirmDeleteListener(this));
        // Cancel has no listener, so the dialog only closes and the link stays in the descriptor.
        builder.setNegativeButton(R.string.IDMR_TEXT_CANCEL, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
