/*
 * Builds the two dialogs used to edit recording-reminder notification settings: an options dialog
 * whose list holds an on/off row and a time row, and a time picker. createOptionsDialog inflates a
 * layout and fills its ListView from an OptionsAdapter. The adapter reads the reminder flag and
 * time from the WatchListPrefs it is given and formats the time through the
 * RecordingReminderManager. Row clicks and the OK button go to listeners supplied by the caller.
 * The adapter rereads the settings on each getView call, so a caller that changes them must call
 * notifyDataSetChanged for the rows to show the new state.
 */
package com.draratro.tvsideview.util.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.R;

import watchlist.WatchListPrefs;

public class NotificationDialogs {
    public static Dialog createOptionsDialog(Activity activity, WatchListPrefs popularSettings, RecordingReminderManager owner, AdapterView.OnItemClickListener itemListener,
                                                    DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.notification_dialogs_layout1, null, false);
        ListView listView = (ListView) rootView.findViewById(R.id.list_view_286);

        OptionsAdapter adapter = new OptionsAdapter(activity, popularSettings, owner);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemListener);
        ((TextView) rootView.findViewById(R.id.notification_dialogs_id1)).setText(R.string.notification_dialog_message);
        builder.setTitle(R.string.notification_settings_title);
        builder.setView(rootView);
        builder.setPositiveButton(R.string.dialog_ok_label, positiveListener);
        // The Cancel button gets an empty listener, so cancelling neither calls positiveListener
        // nor touches any setting; AlertDialog dismisses itself after the click.
        builder.setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });

        Dialog dialog = builder.create();

        // Taps outside the dialog are ignored, so it closes only through its buttons or a cancel
        // action such as the back key.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public static Dialog createTimePickerDialog(Context context, int hours, int minutes, TimePickerDialog.OnTimeSetListener listener) {
        // The 24-hour flag follows the device's clock setting, so the picker matches how times are
        // shown elsewhere on the device.
        TimePickerDialog picker = new TimePickerDialog(context, listener, hours, minutes, DateFormat.is24HourFormat(context));

        picker.setTitle(context.getResources().getString(R.string.notification_time_title));
        picker.setCanceledOnTouchOutside(false);
        // Re-registers the positive button with the picker itself as its click handler.
        // TimePickerDialog's own onClick then reports the chosen hour and minute to listener,
        // while the button shows the app's OK label.
        picker.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.dialog_ok_label), picker);

        return picker;
    }

    /**
     * Serves exactly two fixed rows: position 0 is the toggle and position 1 is the time. There is
     * no backing data list, so getItem returns null and each item id is simply its position.
     */
    public static class OptionsAdapter extends BaseAdapter {
        public static final int TYPE_TOGGLE = 0;
        public static final int TYPE_TIME = 1;

        public final Context context;

        public final WatchListPrefs popularSettings;

        /**
         * Used only to turn the stored reminder time into display text for the time row.
         */
        public RecordingReminderManager owner;

        public OptionsAdapter(Context context, WatchListPrefs popularSettings, RecordingReminderManager owner) {
            this.context = context;
            this.popularSettings = popularSettings;
            this.owner = owner;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position other than 0 maps to TYPE_TIME; with getCount fixed at 2, that is only
            // position 1.
            switch (position) {
                case 0:
                    return TYPE_TOGGLE;
                default:
                    return TYPE_TIME;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int type = getItemViewType(position);
            // Read once per call: it sets the checkbox in the toggle row and greys out both texts
            // in the time row.
            boolean enabled = this.popularSettings.isRecordingReminderNotificationEnabled();

            switch (type) {
                case TYPE_TOGGLE: {
                    View view = inflater.inflate(R.layout.notification_dialogs_layout2, null);
                    TextView labelView = (TextView) view.findViewById(R.id.label_view);
                    CheckBox checkbox = (CheckBox) view.findViewById(R.id.recordedTitleListItemCheckBox);

                    labelView.setText(R.string.notification_toggle);
                    checkbox.setChecked(enabled);

                    return view;
                }

                case TYPE_TIME: {
                    View view = inflater.inflate(R.layout.notification_dialogs_layout3, null);
                    TextView labelView = (TextView) view.findViewById(R.id.label_view_29e);

                    labelView.setText(R.string.notification_time_title);
                    labelView.setEnabled(enabled);

                    TextView valueView = (TextView) view.findViewById(R.id.value_view);

                    valueView.setText(owner.formatTimeOfDay(this.popularSettings.getRecordingReminderNotificationTime()));
                    valueView.setEnabled(enabled);

                    return view;
                }
            }

            return inflater.inflate(R.layout.notification_dialogs_layout3, null);
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns (0 and 1) for
            // ListView's view-type bookkeeping.
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // The time row is clickable only while reminders are on, so the item listener never
            // receives position 1 while they are off.
            if (1 == position) {
                return this.popularSettings.isRecordingReminderNotificationEnabled();
            }

            return true;
        }
    }
}
