/*
 * Builds an alert dialog for three bookmark options: alarm, share and ask every time. Each
 * checkbox starts from the value read from PocketSettings. The share row and its divider are
 * hidden when isTwitterRestricted holds. All three boxes go to PocketOkListener for the OK button,
 * while PocketCancelListener handles Cancel. The optional Listener passed to setListener gets
 * onDismiss when the dialog is cancelled.
 */
package com.draratro.tvsideview.functions.settings.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.tvsideview.common.util.DeviceTypeUtil;
import com.draratro.tvsideview.phone.R;

public class PocketSettingDialogFragment extends DialogFragment {
    /**
     * Null until setListener is called; onCancel checks for that.
     */
    Listener listener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs an attached activity, since both the inflater and the builder come from
        // getActivity.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent because the AlertDialog hosts the view.
        View inflaterView = inflater.inflate(R.layout.pocket_setting_dialog, null);
        TextView description = (TextView)inflaterView.findViewById(R.id.description);
        description.setText(com.draratro.beamly.R.string.IDMR_TEXT_MSG_SET_ALARM);
        View alarmView = inflaterView.findViewById(R.id.alarm);
        // The alarm and share rows use the same child ids, so each lookup is made inside its own
        // row view; img is reused for the share row.
        ImageView img = (ImageView)alarmView.findViewById(com.draratro.beamly.R.id.image);
        img.setImageResource(com.draratro.beamly.R.drawable.pocket_alarm);
        CheckBox alarmChk = (CheckBox)alarmView.findViewById(com.draratro.beamly.R.id.list_item_checkbox);
        alarmChk.setChecked(PocketSettings.isAlarmEnabled(getActivity()));
        alarmChk.setText(com.draratro.beamly.R.string.IDMR_TEXT_ALARM);
        View shareView = inflaterView.findViewById(R.id.share);
        img = (ImageView)shareView.findViewById(com.draratro.beamly.R.id.image);
        img.setImageResource(com.draratro.beamly.R.drawable.pocket_share);
        CheckBox shareChk = (CheckBox)shareView.findViewById(com.draratro.beamly.R.id.list_item_checkbox);
        shareChk.setChecked(PocketSettings.isShareEnabled(getActivity()));
        shareChk.setText(com.draratro.beamly.R.string.IDMR_TEXT_TWEET_PROGRAM);

        // The share row is only hidden. Its checkbox is still built with the stored value and
        // passed to PocketOkListener.
        if (DeviceTypeUtil.isTwitterRestricted()) {
            shareView.setVisibility(View.GONE);
            inflaterView.findViewById(com.draratro.beamly.R.id.view_divider).setVisibility(View.GONE);
        }


        // The ask-every-time row uses the same checkbox id, looked up inside its own container.
        CheckBox checkBox = (CheckBox) inflaterView.findViewById(R.id.ask_every_time).findViewById(com.draratro.beamly.R.id.list_item_checkbox);
        checkBox.setText(com.draratro.beamly.R.string.IDMR_TEXT_CHECK_EVERY_TIME);
        checkBox.setChecked(PocketSettings.isAskEveryTime(getActivity()));

        builder.setView(inflaterView);
        builder.setTitle(com.draratro.beamly.R.string.IDMR_TEXT_BOOKMARK);
        builder.setPositiveButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_OK_STRING, new PocketOkListener(this, alarmChk, shareChk, checkBox));
        builder.setNegativeButton(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_CANCEL_STRING, new PocketCancelListener(this));
        AlertDialog dialog = builder.create();
        // Both the back key and a touch outside the dialog cancel it, which leads to onCancel.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is told before the superclass handles the cancel.
        if (listener != null) {
            listener.onDismiss();
            super.onCancel(dialog);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
    
    public interface Listener {
        void onDismiss();
        
        void onConfirm();
    }
}
