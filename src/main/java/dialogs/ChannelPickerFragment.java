/*
 * Shows a single-choice list of strings as a dialog fragment and reports the picked index, or a
 * cancel, through the static PickerListener. newInstance stores the items and the initial index in
 * the fragment arguments, and onCreateDialog reads them back under the same two keys. Those keys
 * must therefore match in both places.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.CountryChecks;

/**
 * The listener is static, so it is shared by all instances. newInstance sets it, onAttach sets it
 * to the host activity when that is a PickerListener (so a re-created picker reports to the new
 * activity), and onDetach clears it. Once cleared, getListener returns null until it is set again.
 */
public class ChannelPickerFragment extends DialogFragment {

    public interface PickerListener {
        void onSelected(int index);

        void onCancelled2();
    }

    private static PickerListener listener;

    public ChannelPickerFragment() {
    }

    public static PickerListener getListener() {
        return listener;
    }

    public static ChannelPickerFragment newInstance(PickerListener handler, String[] items, int selected) {
        listener = handler;
        ChannelPickerFragment instance = new ChannelPickerFragment();
        Bundle args = new Bundle();
        args.putStringArray("refresh_channels_by_provider_array", items);
        args.putInt("refresh_channels_by_provider_index", selected);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press cancels the dialog and ends up here; listener must be set by then, because
        // it is called without a check.
        listener.onCancelled2();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = getArguments().getStringArray("refresh_channels_by_provider_array");
        int index = getArguments().getInt("refresh_channels_by_provider_index");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Only the title depends on the country check; the list is the same either way.
        if (CountryChecks.isJapan()) {
            builder.setTitle(R.string.provider_selection_desc);
        } else {
            builder.setTitle(R.string.channel_picker_title);
        }
        // index marks the row checked at start. A tap reports which and then dismisses. Because
        // the callback goes through getListener, it reaches whichever listener is current at tap
        // time.
        builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Selection callback
                getListener().onSelected(which);
                // Close the dialog
                ChannelPickerFragment.this.dismiss();
            }
        });
        // Cancel button
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog closes itself after this click. That is a dismiss, not a cancel, so
                // onCancel does not report a second time.
                getListener().onCancelled2();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PickerListener) {
            listener = (PickerListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }
}
