/*
 * Confirm-dialog callback for the forbidden result. The positive button runs setupPlayer again,
 * repeating the device-info fetch and connection, and the negative button returns to device
 * selection or closes.
 */
package app.tvplayer.stream;

import com.draratro.tvsideview.util.MessageUtils;

class RetryDialogListener implements MessageUtils.DialogCallback {

	final StreamingResultHandler handler;

	RetryDialogListener(StreamingResultHandler streamingResultHandler) {
		handler = streamingResultHandler;
	}

	@Override
	public void onPositive() {
		handler.fragment.getActivity();
		handler.fragment.setupPlayer();
	}

	@Override
	public void onNegative() {
		handler.fragment.refreshOrFinish();
	}

}
