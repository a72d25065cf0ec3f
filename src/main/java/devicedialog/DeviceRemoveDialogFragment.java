/*
 * Chooses the texts, buttons and follow-up actions for a device removal prompt, based on the
 * record's device type and migration flag. A record whose flag is CASE_2 counts as migrating: the
 * checkbox and the No button are hidden, and every dismissal marks the migration done and saves
 * the record. Otherwise the record is saved only when the user ticks the checkbox and presses a
 * button. A positive click on a BDR17G device or a record that is not migrating also opens the
 * device-info settings screen. Example: a BDR17G record flagged CASE_2 gets the migration intro
 * title and an OK button only. Pressing OK dismisses the dialog and opens settings, and onDismiss
 * saves the record.
 */
package devicedialog;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MigrationFlag;
import com.draratro.tvsideview.functions.settings.SettingsDetailedActivity;

public class DeviceRemoveDialogFragment extends DeviceDialogFragment {

    public DeviceRemoveDialogFragment() {
    }

    /**
     * Factory that fills in the device argument, which onCreateDialog needs.
     */
    public static DeviceRemoveDialogFragment newInstance(DeviceRecord deviceRecord) {
        DeviceRemoveDialogFragment dialogFragment = new DeviceRemoveDialogFragment();
        DeviceDialogFragment.putDeviceArguments(dialogFragment, deviceRecord);

        return dialogFragment;
    }

    @Override
    public int getPriority() {
        // Fixed priority of 600, handed to the queuing base class.
        return 600;
    }

    @Override
    public int getDescriptionResId() {
        // BDR17G is checked before the migration flag, so its intro message wins whatever the flag
        // says.
        if (deviceRecord.getDeviceType() == DeviceType.BDR17G) {
            return R.string.IDMR_BD_MIGRATION_INTRO_MESSAGE;
        }
        switch (deviceRecord.getMigrationFlag()) {
            case CASE_1:
                return R.string.IDMR_TEXT_DELETE_DEVICE_MSG_MIGSTATE1;
            case CASE_3:
                return R.string.IDMR_TEXT_DELETE_DEVICE_MSG_MIGSTATE3;
            default:
                // Any other flag, CASE_2 included, hides the description.
                return -1;
        }
    }

    @Override
    public int getPositiveButtonResId() {
        if (deviceRecord.getDeviceType() == DeviceType.BDR17G) {
            return R.string.IDMR_TEXT_OK;
        } else if (isMigrating()) {
            return R.string.IDMR_TEXT_ADD;
        } else {
            return R.string.IDMR_TEXT_OK;
        }
    }

    @Override
    public int getTitleResId() {
        if (deviceRecord.getDeviceType() == DeviceType.BDR17G) {
            return R.string.IDMR_BD_MIGRATION_INTRO_TITLE;
        }
        switch (deviceRecord.getMigrationFlag()) {
            case CASE_1:
                return R.string.IDMR_TEXT_REMOVE_DEVICE_MSG_MIGSTATE1;
            case CASE_2:
            // CASE_2 and CASE_3 share one title.
            case CASE_3:
                return R.string.IDMR_TEXT_REMOVE_DEVICE_MSG_MIGSTATE2;
            default:
                return -1;
        }
    }

    @Override
    public boolean isCheckBoxVisible() {
        // While migrating the checkbox is hidden, so confirmAndDismiss never reads it in that
        // state.
        return !isMigrating();
    }

    @Override
    public boolean hasNegativeButton() {
        // While migrating there is no No button, so the positive button is the only choice.
        return !isMigrating();
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which) {
        confirmAndDismiss(dialog);
    }

    @Override
    public void onPositiveClick(DialogInterface dialogInterface, int which) {
        // Dismisses first, and only then may open settings.
        confirmAndDismiss(dialogInterface);

        // Settings opens for BDR17G records or for records that are not migrating. A migrating
        // non-BDR17G record gets no follow-up screen.
        if (deviceRecord.getDeviceType() == DeviceType.BDR17G || !isMigrating()) {
            FragmentActivity activity = getActivity();
            // The activity may be gone by the time of the click, and then the screen is not
            // started.
            if (activity != null && !activity.isDestroyed()) {
                Intent intent = new Intent(activity, SettingsDetailedActivity.class);
                intent.putExtra("settings_tag_detail_activity", "settings_detail_device_info");
                intent.putExtra("settings_device_uuid", deviceRecord.getUuid());
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers every way the dialog can close, such as a button or a cancel, so the migration is
        // marked done for a CASE_2 record.
        if (isMigrating()) {
            removeDevice();
        }

        super.onDismiss(dialog);
    }

    public final void removeDevice() {
        // Flags the record as migrated, then saves it through the shared accessor without waiting.
        deviceRecord.markMigrationDone();
        DeviceDbAccessor deviceDbAccessor = DeviceDbAccessor.getInstance();
        deviceDbAccessor.updateAsync(deviceRecord);
    }

    public final void confirmAndDismiss(DialogInterface dialogInterface) {
        // Only records that are not migrating are saved here, and only when the box is ticked.
        // Migrating records are saved in onDismiss, so they are not saved twice.
        if (!isMigrating() && checkBox.isChecked()) {
            removeDevice();
        }
        dialogInterface.dismiss();
    }

    public final boolean isMigrating() {
        return deviceRecord.getMigrationFlag() == MigrationFlag.CASE_2;
    }
}
