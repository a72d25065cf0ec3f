/*
 * Shows a video playback error as an alert dialog. The dialog body is a localized message chosen
 * from an error code, followed by a line showing the code itself, with an optional help link.
 * newInstance stores the code and the link flag in the fragment arguments, and onCreateDialog
 * reads them back, so the dialog can be rebuilt from its arguments after the fragment is
 * recreated. Create it through newInstance rather than the bare constructor, because
 * onCreateDialog calls getArguments() without a null check.
 */
package com.draratro.tvsideview.functions.brightcoveplayer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.draratro.beamly.R;
import com.draratro.tvsideview.util.dialog.DetailedAlertDialogBuilder;

public class VideoPlayerErrorDialog extends DialogFragment {

    private static final String ERROR_CODE_KEY = "error_code";
    private static final String IS_SHOW_ERROR_LINK_KEY = "is_show_error_link";

    public static VideoPlayerErrorDialog newInstance(String errorCode, boolean isShowErrorLink) {
        VideoPlayerErrorDialog fragment = new VideoPlayerErrorDialog();
        Bundle args = new Bundle();
        args.putString(ERROR_CODE_KEY, errorCode);
        args.putBoolean(IS_SHOW_ERROR_LINK_KEY, isShowErrorLink);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String errorCode = getArguments().getString(ERROR_CODE_KEY);
        boolean isShowErrorLink = getArguments().getBoolean(IS_SHOW_ERROR_LINK_KEY);

        String errorMessage = getErrorMessage(errorCode);
        String errorCodeText = getErrorCodeText(errorCode);
        String helpUrl = getHelpUrl(isShowErrorLink);

        // The code line is appended after a newline only when it exists. For example, a null code
        // gives just the generic watch message, while "10004" gives the area message followed by
        // the formatted code line.
        String detailMessage = (TextUtils.isEmpty(errorMessage) ? "" : errorMessage)
                + (TextUtils.isEmpty(errorCodeText) ? "" : "\n" + errorCodeText);
        return new DetailedAlertDialogBuilder(getActivity())
                .setDetailMessage(detailMessage, helpUrl).setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null).setCancelable(true)
                .create();
    }

    /**
     * Picks a string resource by exact string match on the code. Unknown, null or empty codes fall
     * through to the same generic watch message used for "10001" and "V0001". "10005" and "10006"
     * share one message.
     */
    private String getErrorMessage(String errorCode) {
        String errorMessage;

        if ("10001".equals(errorCode)) {
            errorMessage = getString(R.string.IDMR_TEXT_ERRMSG_WATCH);
        } else if ("10002".equals(errorCode)) {
            errorMessage = getString(R.string.IDMR_TEXT_MSG_USCATV_PLAYERROR_CH_NOTACTIVE_DIALOG);
        } else if ("10003".equals(errorCode)) {
            // This resource is a format string whose placeholder is filled with the settings
            // screen title.
            errorMessage = String.format(getString(R.string.IDMR_TEXT_MSG_USCATV_PLAYERROR_PROFILE_ERROR_DIALOG),
                    getString(R.string.IDMR_TEXT_SETTINGS_TITLE_USCATV_PORTAL_SETTINGS));
        } else if ("10004".equals(errorCode)) {
            errorMessage = getString(R.string.IDMR_TEXT_MSG_USCATV_PLAYERROR_AREA_DIALOG);
        } else if ("V0001".equals(errorCode)) {
            errorMessage = getString(R.string.IDMR_TEXT_ERRMSG_WATCH);
        } else if ("V0002".equals(errorCode)) {
            errorMessage = getString(R.string.IDMR_TEXT_MSG_USCATV_PLAYERROR_OLDVERSION_DIALOG);
        } else if ("10005".equals(errorCode) || "10006".equals(errorCode)) {
            errorMessage = getString(R.string.IDMR_TEXT_ERRMSG_TUNE_PARENTAL_LOCK);
        } else if ("10007".equals(errorCode)) {
            errorMessage = getString(R.string.IDMR_TEXT_ERRMSG_TUNE_PAY_PROGRAM);
        } else if ("10008".equals(errorCode)) {
            errorMessage = getString(R.string.IDMR_TEXT_MSG_USCATV_PLAYERROR_TRIAL_EXPIRED);
        } else {
            errorMessage = getString(R.string.IDMR_TEXT_ERRMSG_WATCH);
        }

        return errorMessage;
    }

    private String getErrorCodeText(String errorCode) {
        // Returns null for a null or empty code, which makes onCreateDialog drop the code line
        // entirely.
        return TextUtils.isEmpty(errorCode) ? null : String.format(getString(R.string.IDMR_TEXT_ERROR_CODE), errorCode);
    }

    private String getHelpUrl(boolean isShowErrorLink) {
        // Returns null when the flag is off, so no URL is passed to setDetailMessage.
        return isShowErrorLink ? "https://help.example/help" : null;
    }
}
