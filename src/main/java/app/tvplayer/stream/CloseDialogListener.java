/*
 * Dialog callback for the low-connection-quality message: confirming calls refreshOrFinish, and
 * the negative button does nothing.
 */
package app.tvplayer.stream;

import com.draratro.tvsideview.util.MessageUtils;

class CloseDialogListener implements MessageUtils.DialogCallback {

	final StreamingResultHandler handler;

	CloseDialogListener(StreamingResultHandler streamingResultHandler) {
		handler = streamingResultHandler;
	}

	@Override
	public void onPositive() {
		handler.fragment.refreshOrFinish();
	}

	@Override
	public void onNegative() {
	}

}
