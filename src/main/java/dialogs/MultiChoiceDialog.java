/*
 * Shows four numbered checkboxes and, when OK is pressed, reports the checked numbers counted from
 * 1; otherwise it reports a cancel. The checked array is the dialog's own record of the boxes: the
 * item click handler updates it and re-evaluates OK, and OK reads it through getSelectedNumbers.
 * OK stays disabled while no box is checked, so onSelected never receives an empty list from the
 * button.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.draratro.tvsideview.R;

import java.util.ArrayList;

public class MultiChoiceDialog {

    private final Activity activity;
    /**
     * Holds one flag per item, with index 0 for number 1; it is recreated all false on each
     * buildDialog.
     */
    private boolean[] checked;
    private ChoiceListener listener;

    private MultiChoiceDialog(Activity activity, ChoiceListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface ChoiceListener {
        void onSelected(ArrayList<Integer> checkedNumbers1toN);

        void onCancelled();
    }

    /**
     * Shows the multi-choice dialog.
     */
    public static Dialog show(Activity activity, ChoiceListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("Null Activity is not allowed");
        }
        MultiChoiceDialog helper = new MultiChoiceDialog(activity, listener);
        return helper.buildDialog();
    }

    private Dialog buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.pref_channels_list_prompt_common);

        // The count 4 must match the loops in getSelectedNumbers and anyChecked, which assume four
        // items.
        checked = new boolean[4];
        String[] items = new String[4];
        for (int i = 0; i < 4; i++) {
            checked[i] = false;
            items[i] = activity.getResources().getString(R.string.msg_channel_number, (i + 1));
        }

        // Passing null as the initial states leaves every box unchecked, matching the array.
        builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index, boolean isChecked) {
                // Update checked state
                checked[index] = isChecked;

                // Enable OK only when at least one is checked
                AlertDialog myDlg = (AlertDialog) dialog;
                // Re-evaluated on every click, so unchecking the last box disables OK again.
                myDlg.getButton(Dialog.BUTTON_POSITIVE).setEnabled(anyChecked());
            }
        });

        // OK
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifySelected();
            }
        });

        // Cancel
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyCancelled();
            }
        });

        // If the dialog itself is cancelled (e.g., hardware back)
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCancelled();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The positive button exists only once the dialog is shown, so the disable below has to
        // come after show.
        dialog.show();

        // Disable OK by default (because nothing is initially checked)
        dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);

        return dialog;
    }

    /**
     * Flags false, true, false, true give [2, 4].
     */
    private ArrayList<Integer> getSelectedNumbers() {
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (checked[i]) {
                result.add(i + 1);
            }
        }
        return result;
    }

    private boolean anyChecked() {
        for (int i = 0; i < 4; i++) {
            if (checked[i]) {
                return true;
            }
        }
        return false;
    }

    private void notifyCancelled() {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onSelected(getSelectedNumbers());
        }
    }

    /**
     * Replaces the listener used by later callbacks; a null listener turns both notifications into
     * no-ops.
     */
    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }
}
