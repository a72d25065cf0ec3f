/*
 * Shows a one-time hint dialog for the transfer list, made from an inflated layout with a message
 * and a "do not show again" checkbox. showTransferDialogIfNeeded asks CoachMarksHelper whether the
 * TRANSFER_LIST mark is already recorded, and calls showTransferDialog only when it is not. The
 * mark is recorded only when the user presses OK with the box ticked. Back, an outside touch, or
 * OK with the box clear leave it unrecorded, so the dialog appears again on the next check.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.CoachMarksHelper;

public class TelvaLinCoachMarks {

    public static final String TAG = "e";
    public Activity activity;
    public CoachMarksHelper coachMarksHelper;

    public TelvaLinCoachMarks(Activity activity) {
        this.activity = activity;
        // The helper is created once per instance from the same activity, and both dialog methods
        // read it.
        this.coachMarksHelper = new CoachMarksHelper(activity);
    }

    public void showTransferDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        // Inflating with a null parent is the usual pattern for dialog content, because the
        // builder supplies the container.
        View dialogContent = inflater.inflate(R.layout.telva_lin_coach_marks_layout1, null);
        ((TextView) dialogContent.findViewById(R.id.disc)).setText(R.string.coach_mark_message);
        final CheckBox checkBox = (CheckBox) dialogContent.findViewById(R.id.check);
        checkBox.setText(R.string.do_not_show_again);
        builder.setView(dialogContent);
        builder.setInverseBackgroundForced(true);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.dialog_ok_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    TelvaLinCoachMarks.this.coachMarksHelper.setCoachMarkShown(CoachMarksHelper.CoachMarkType.TRANSFER_LIST);
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void showTransferDialogIfNeeded() {
        if (!this.coachMarksHelper.isCoachMarkShown(CoachMarksHelper.CoachMarkType.TRANSFER_LIST)) {
            showTransferDialog();
        }
    }
}
