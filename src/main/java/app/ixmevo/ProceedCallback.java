/*
 * Reacts to the outcome of ProtectTitleAction.protectTitle, which ConfirmListener started, and
 * each outcome first closes the progress dialog opened there. On success the title is marked not
 * hidden, the caller is told to refresh, and the confirmation dialog runs again. A cancel or an
 * error is forwarded to the controller's callbacks.
 */
package app.ixmevo;

import app.recording.core.RecordingKey;

/** Handles the result of removing the protection of a title before its transfer. */
class ProceedCallback implements ProtectTitleAction.ProtectListener {
    private final ConfirmListener listener;

    ProceedCallback(ConfirmListener outer) {
        this.listener = outer;
    }

    @Override
    public void onSuccess() {
        TransferController.dismissProgress(listener.controller);
        listener.content.setHidden(false);
        TransferController.getCallbacks(listener.controller).onRefresh();
        TransferController.confirmTransfer(listener.controller, listener.content);
    }

    @Override
    public void onCancel2() {
        TransferController.dismissProgress(listener.controller);
        TransferController.getCallbacks(listener.controller).onCancel(false);
    }

    @Override
    public void onError(RecordingKey key) {
        TransferController.dismissProgress(listener.controller);
        TransferController.getCallbacks(listener.controller).onError(key);
    }
}
