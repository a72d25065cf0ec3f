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

import watchlist.WatchListPrefs;

public class NotificationDialogs {
    public static Dialog createOptionsDialog(Activity activity, WatchListPrefs popularSettings, RecordingReminderManager owner, AdapterView.OnItemClickListener itemListener,
                                                    DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Builds the settings list dialog. Closing it with the negative button discards any edits
        // made in the list.
        View rootView = inflater.inflate(2131493135, null, false);
        ListView listView = (ListView) rootView.findViewById(2131296902);

        OptionsAdapter adapter = new OptionsAdapter(activity, popularSettings, owner);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemListener);
        ((TextView) rootView.findViewById(2131296563)).setText(2131821487);
        builder.setTitle(2131820837);
        builder.setView(rootView);
        builder.setPositiveButton(2131820956, positiveListener);
        builder.setNegativeButton(2131820939, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });

        Dialog dialog = builder.create();

        // Touching outside does not close the dialog, so it ends only through a button.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    public static Dialog createTimePickerDialog(Context context, int hours, int minutes, TimePickerDialog.OnTimeSetListener listener) {
        // Uses 24-hour mode when the device setting asks for it.
        TimePickerDialog picker = new TimePickerDialog(context, listener, hours, minutes, DateFormat.is24HourFormat(context));

        picker.setTitle(context.getResources().getString(2131821688));
        picker.setCanceledOnTouchOutside(false);
        // The picker is its own listener for the positive button, and TimePickerDialog reports
        // onTimeSet from that click.
        picker.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(2131820956), picker);

        return picker;
    }

    /**
     * Shows two fixed rows: position 0 is the on/off toggle, and every other position is the time
     * row. The enabled state is read from the recording-reminder settings.
     */
    public static class OptionsAdapter extends BaseAdapter {
        public static final int TYPE_TOGGLE = 0;
        public static final int TYPE_TIME = 1;

        public final Context context;

        public final WatchListPrefs popularSettings;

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
            // The values returned must stay within 0..getViewTypeCount() - 1, as ListView
            // requires.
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
            // The time row's label and value are greyed out while reminders are off.
            boolean enabled = this.popularSettings.isRecordingReminderNotificationEnabled();

            switch (type) {
                case TYPE_TOGGLE: {
                    View view = inflater.inflate(2131493417, null);
                    TextView labelView = (TextView) view.findViewById(2131296925);
                    CheckBox checkbox = (CheckBox) view.findViewById(2131296905);

                    labelView.setText(2131821687);
                    checkbox.setChecked(enabled);

                    return view;
                }

                case TYPE_TIME: {
                    View view = inflater.inflate(2131493433, null);
                    TextView labelView = (TextView) view.findViewById(2131296926);

                    labelView.setText(2131821688);
                    labelView.setEnabled(enabled);

                    TextView valueView = (TextView) view.findViewById(2131296927);

                    // The stored value is minutes of the day and is formatted by the owner.
                    valueView.setText(owner.formatTimeOfDay(this.popularSettings.getRecordingReminderNotificationTime()));
                    valueView.setEnabled(enabled);

                    return view;
                }
            }

            return inflater.inflate(2131493433, null);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // Keeps the time row unclickable while reminders are off, matching its greyed-out
            // look.
            if (1 == position) {
                return this.popularSettings.isRecordingReminderNotificationEnabled();
            }

            return true;
        }
    }
}
