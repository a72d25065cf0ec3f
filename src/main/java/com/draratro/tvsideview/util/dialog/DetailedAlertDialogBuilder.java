package com.draratro.tvsideview.util.dialog;

import android.content.Context;

import app.dialog.ConfirmDialog;

import java.util.Map;

/**
 * AlertDialog builder whose message can carry labelled details: each entry of the map is shown
 * under the message as its key on one line and its value on the next. Its help-link and link
 * messages are those of {@link ConfirmDialog}.
 */
public class DetailedAlertDialogBuilder extends ConfirmDialog {

    public DetailedAlertDialogBuilder(Context context) {
        super(context);
    }

    public DetailedAlertDialogBuilder setDetailedMessage(CharSequence message, Map<String, String> details) {
        StringBuilder text = new StringBuilder(message == null ? "" : message);
        if (details != null) {
            for (Map.Entry<String, String> entry : details.entrySet()) {
                text.append("\n\n").append(entry.getKey()).append("\n").append(entry.getValue());
            }
        }
        setMessage(text);
        return this;
    }
}
