/*
 * Dialog callback for the generic launch error that carries a result code: the positive button
 * calls refreshOrFinish, and the negative button is ignored.
 */
package app.tvplayer.stream;

import com.draratro.tvsideview.util.MessageUtils;

class ErrorDialogListener implements MessageUtils.DialogCallback {

	final StreamingResultHandler handler;

	ErrorDialogListener(StreamingResultHandler streamingResultHandler) {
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
