/*
 * Handles the buttons of the forbidden-streaming dialog. Retry reconnects the sequence's current
 * device, Cancel reruns the network check and restart, and neutral or dismissal does nothing.
 */
package app.streaming;

import com.draratro.tvsideview.util.dialog.MessageDialogFragment;

class ForbiddenDialogListener implements MessageDialogFragment.ButtonListener {

    private final StreamingResultHandler handler;

    public ForbiddenDialogListener(StreamingResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPositive() {
        handler.sequence.onDeviceReady();
    }

    @Override
    public void onNegative() {
        handler.sequence.checkNetworkAndStart();
    }

    @Override
    public void onNeutral() {
    }

    @Override
    public void onCancel() {
    }
}
