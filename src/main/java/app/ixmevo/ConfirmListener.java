/*
 * Answers the dialog shown for a locked title that is to be moved. A positive answer shows a
 * progress dialog and runs ProtectTitleAction.protectTitle, and ProceedCallback handles what that
 * call reports back. A negative answer reports onCancel(false) to the controller's callbacks.
 */
package app.ixmevo;

import app.recording3.RecordedContentWrapper;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.util.MessageUtils;

/** Handles confirmation dialog result when user presses OK to protect + transfer. */
class ConfirmListener implements MessageUtils.DialogCallback {
    final TransferController controller;
    final RecordedContentWrapper content;

    ConfirmListener(TransferController controller, RecordedContentWrapper content) {
        this.controller = controller;
        this.content = content;
    }

    @Override
    public void onPositive() {
        // The progress dialog opened here is closed by ProceedCallback, whichever of its three
        // outcomes arrives.
        TransferController.showProgress(controller, R.string.msg_protecting_recorded_title);
        ProtectTitleAction.protectTitle(TransferController.getActivity(controller), content, new ProceedCallback(this));
    }

    @Override
    public void onNegative() {
        TransferController.getCallbacks(controller).onCancel(false);
    }
}
