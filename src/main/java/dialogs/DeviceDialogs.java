/*
 * Shows a dialog for choosing one DTV_JP device or None, then confirming or cancelling, and
 * reports each step to a DeviceListener. The message is a header plus optional footers. The radio
 * group gets one button per matching device, followed by a None button, and each change of the
 * checked button reports the device stored in that button's tag. The first device is checked
 * before the change listener is attached, so show reports that initial pick itself.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.settings.channels.ChannelsUtils;
import com.draratro.tvsideview.util.DeviceRecordFilters;

import java.util.List;

public class DeviceDialogs {

    public interface DeviceListener {
        void onSelected(DeviceRecord record);

        void onConfirmed();

        void onCancelled();
    }

    private static void onRadioChecked(DeviceListener listener, RadioGroup group, int buttonId) {
        notifySelection(listener, group, buttonId);
    }

    /**
     * Reads the device back from the checked button's tag. The None button's tag is null, which
     * fails the instanceof test, so None reports onSelected(null).
     */
    private static void notifySelection(DeviceListener listener, RadioGroup group, int buttonId) {
        RadioButton checkedButton = group.findViewById(buttonId);
        Object tag = checkedButton.getTag();
        if (!(tag instanceof DeviceRecord)) {
            listener.onSelected(null);
            return;
        }
        DeviceRecord device = (DeviceRecord) tag;
        listener.onSelected(device);
    }

    private static void addProviderRadios(Activity activity, RadioGroup group) {
        // A null list adds no buttons, leaving only None, which starts unchecked.
        List<DeviceRecord> devices = ChannelsUtils.getEligibleDevices(activity);
        if (devices == null) {
            return;
        }
        boolean first = true;
        for (DeviceRecord record : devices) {
            // The equals call is on the literal, so a device with a null remote type is simply
            // skipped.
            if (!"DTV_JP".equals(record.getDtvRemoteType())) {
                continue;
            }

            RadioButton button = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.radiobutton_single_choice_for_scroll_list, null);
            String deviceName = record.getClientAliasName();
            button.setText(deviceName);
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setTag(record);
            group.addView(button);

            // Only the first added device is checked; with no matching device, nothing is checked
            // until the user taps.
            if (first) {
                button.setChecked(true);
                first = false;
            }
        }
    }

    private static void addNoneRadio(Activity activity, RadioGroup group) {
        // "None"
        RadioButton button = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.radiobutton_single_choice_for_scroll_list, null);
        button.setText(R.string.none);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setTag(null);
        group.addView(button);
    }

    /**
     * Shows a confirmation dialog.
     */
    public static AlertDialog show(Activity activity, boolean addNoteAboutHdmiChange, DeviceListener listener) {
        // Returns null without showing anything, so the listener gets no callbacks.
        if (activity == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name_long);
        View view = activity.getLayoutInflater().inflate(R.layout.view_refresh_channels_with_provider, null);

        // Message
        TextView tv = (TextView) view.findViewById(R.id.message);
        String message = activity.getResources().getString(R.string.message_header);
        // Each footer goes on its own new line; with both present the text reads header, recording
        // line, then warning.
        boolean hasScalarDeviceInRecording = DeviceRecordFilters.hasScalarDeviceInRecording(activity);
        if (hasScalarDeviceInRecording) {
            String addMessage = activity.getResources().getString(R.string.message_footer_for_recording);
            message += "\n" + addMessage;
        }

        if (addNoteAboutHdmiChange) {
            message += "\n";
            message += activity.getResources().getString(R.string.message_footer_for_warning);
        }
        tv.setText(message);

        // Title bar text
        RelativeLayout customLayout = (RelativeLayout) view.findViewById(R.id.custom_dialog_layout_root);
        TextView title = (TextView) customLayout.findViewById(R.id.custom_dialog_title_txt);
        title.setText(R.string.device_dialog_title);

        // Device choices
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_tag_set_for_scroll_list);
        // Devices go in before None, so None is always the last choice.
        addProviderRadios(activity, radioGroup);
        addNoneRadio(activity, radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onRadioChecked(listener, group, checkedId);
            }
        });
        // The initial check happened before the listener was attached and raised no event, so the
        // starting pick is reported here once. With no device checked, nothing is reported.
        if (radioGroup.getCheckedRadioButtonId() != View.NO_ID) {
            notifySelection(listener, radioGroup, radioGroup.getCheckedRadioButtonId());
        }

        builder.setView(view).setInverseBackgroundForced(true);

        // Set positive and negative button labels
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onConfirmed carries no device, so the confirmed pick is whatever onSelected last
                // reported.
                listener.onConfirmed();
            }
        });

        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancelled();
            }
        });
        // A back press cancels and reports onCancelled, the same call the cancel button makes.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancelled();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }
}
