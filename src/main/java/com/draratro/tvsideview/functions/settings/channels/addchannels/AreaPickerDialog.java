/*
 * Builds the dialog in which the user picks one broadcast area, reporting either the chosen area
 * or a cancellation to an AreaPickerListener.
 */
package com.draratro.tvsideview.functions.settings.channels.addchannels;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import channelsettings.ChannelRegionUtils;
import com.draratro.tvsideview.R;
import com.draratro.txp.csx.dradatec.MetaGetAribArea;

import java.util.List;

public class AreaPickerDialog {
    /**
     * 地域選択ダイアログ
     */
    public static AlertDialog createAreaPickerDialog(final Activity activity, final List<MetaGetAribArea.AribArea> areas,
            final AreaPickerListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.IDMR_TEXT_HEADER_ADJUST_CHANNEL_INSTRUCTION);
        // The tapped index is used directly on areas, so the names from getAreaNames must follow
        // the same order as the list.
        builder.setItems(ChannelRegionUtils.getAreaNames(areas), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null listener or list, a tap only closes the dialog and reports nothing.
                if ((listener == null) || (areas == null)) {
                    return;
                }
                listener.onAreaSelected(areas.get(which));
            }
        });

        builder.setNegativeButton(R.string.IDMR_TEXT_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener == null) {
                    return;
                }
                listener.onCanceled();
            }
        });

        AlertDialog dialog = builder.create();
        // A back press cancels the dialog, and the cancel listener reports onCanceled exactly as
        // the Cancel button does.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener == null) {
                    return;
                }
                listener.onCanceled();
            }
        });

        return dialog;
    }

    public interface AreaPickerListener {

        public void onAreaSelected(MetaGetAribArea.AribArea area);

        public void onCanceled();
    }
}
