/*
 * Handles OK on the delete-link confirmation. It removes the linked record's UUID from the
 * descriptor the listener holds. It then stores that descriptor under the fragment's device UUID
 * and rebuilds the link rows.
 */
package com.draratro.tvsideview.functions.settings.device;

import android.content.DialogInterface;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteLinkClickListener listener;

    public ConfirmDeleteListener(final DeleteLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface arg0, final int arg1) {
        listener.descriptor.removeInput(listener.record.getUuid());
        listener.fragment.remoteClientManager.setDialSettings(listener.fragment.deviceRecord.getUuid(), listener.descriptor);
        listener.fragment.refreshInputs();
    }
}
