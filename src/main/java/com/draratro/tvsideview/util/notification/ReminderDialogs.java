/*
 * Builds the dialogs for the popular-program notification setting: a list dialog with an on/off
 * header row and a time row, and a time picker for choosing the time. The list rows read
 * WatchListPrefs on each bind, and the caller's item-click and OK listeners handle changes.
 * Cancelling the list dialog, like an explicit sync, reports the initial setting to the action
 * logger at most once, guarded by a flag stored in the same preferences.
 */
package com.draratro.tvsideview.util.notification;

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
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import watchlist.WatchListPrefs;

public class ReminderDialogs {
    public static void syncSettings(
            final Context con,
            final WatchListPrefs sett
    ) {
        startInitialSync(con, sett);
    }

    /**
     * Item clicks and the OK button are handled entirely by the caller's listeners; reminder
     * supplies both availability and time formatting to the rows.
     */
    public static Dialog createReminderDialog(
            final Context con,
            final WatchListPrefs sett,
            final PopularProgramNotifier reminder,
            final AdapterView.OnItemClickListener itemClickListener,
            final DialogInterface.OnClickListener positiveListener
    ) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(con);
        final LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_notification_common_frame, null, false);
        final ListView listView = layout.findViewById(R.id.settings_list);

        listView.setAdapter(new ReminderListAdapter(con, sett, reminder));
        listView.setOnItemClickListener(itemClickListener);
        final TextView description = layout.findViewById(R.id.description);

        // The description and title are set only when popular notifications are available;
        // otherwise the layout's defaults remain.
        if (reminder.isPopularAvailable()) {
            description.setText(R.string.reminder_setting_desc);
            builder.setTitle(R.string.recomended_program_title);
        }

        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, positiveListener);
        // The negative button only triggers the one-time initial log, which does nothing after the
        // first report.
        builder.setNegativeButton(R.string.CMNPLG0212, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                syncSettings(con, sett);
            }
        });

        final Dialog dialog = builder.create();

        // A tap outside does not dismiss the dialog, so it closes through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static Dialog createTimePickerDialog(
            final Context context,
            final int initialHourOfDay,
            final int initialMinute,
            final TimePickerDialog.OnTimeSetListener listener
    ) {
        // The clock mode follows the device's 12/24-hour setting.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(
                context,
                listener,
                initialHourOfDay,
                initialMinute,
                DateFormat.is24HourFormat(context)
        );

        timePickerDialog.setTitle(context.getResources().getString(R.string.CMNPLG0317));
        timePickerDialog.setCanceledOnTouchOutside(false);
        // Passing the dialog itself as the click listener keeps TimePickerDialog's own
        // positive-button handling, which delivers the chosen time to the listener.
        timePickerDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                context.getResources().getString(R.string.ok),
                timePickerDialog
        );

        return timePickerDialog;
    }

    // Sends the initial notification setting log once.
    public static void startInitialSync(Context context, WatchListPrefs prefs) {
        // The flag is set before the report is sent, so every later call returns here; the
        // application context must be a TvSideView.
        if (prefs.isPopularNotificationLogSent()) {
            return;
        }

        prefs.setPopularNotificationLogSent(true);
        ((TvSideView) context.getApplicationContext()).getActionLogger().reportPopularNotification(
                ExecuteType.initial,
                prefs.isPopularProgramNotificationEnabled(),
                prefs.getPopularProgramNotificationTime()
        );
    }

    /**
     * Exactly two rows: position 0 is the header with the enable checkbox, position 1 shows the
     * chosen time.
     */
    public static class ReminderListAdapter extends BaseAdapter {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_ITEM = 1;
        public final Context context;
        public final WatchListPrefs settings;
        public PopularProgramNotifier reminder;

        public ReminderListAdapter(Context _context, WatchListPrefs _settings, PopularProgramNotifier _reminder) {
            context = _context;
            settings = _settings;
            reminder = _reminder;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }

            return TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // The time row is clickable only while notifications are enabled; the header stays
            // clickable so the option can be switched on.
            return 1 == position ? settings.isPopularProgramNotificationEnabled() : true;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no item objects; click handlers work from the position, which is also the
            // item id.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final int type = getItemViewType(position);
            // Read on each bind, so calling notifyDataSetChanged after a preference change
            // refreshes the checkbox and the enabled state of the time row.
            final boolean isReminderOptionEnabled = settings.isPopularProgramNotificationEnabled();

            switch (type) {
                case TYPE_HEADER:
                    View header = layoutInflater.inflate(R.layout.dialog_notification_common_header, null);
                    final TextView title = header.findViewById(R.id.title);

                    title.setText(R.string.recomended_program_option);

                    final CheckBox checkBoxView = header.findViewById(R.id.enable_time_op);

                    checkBoxView.setChecked(isReminderOptionEnabled);

                    return header;
                case TYPE_ITEM:
                    View item = layoutInflater.inflate(R.layout.dialog_notification_common_item, null);
                    TextView optionTitle = item.findViewById(R.id.choose_time_op_desc);
                    optionTitle.setText(R.string.CMNPLG0317);
                    optionTitle.setEnabled(isReminderOptionEnabled);

                    TextView reminderTime = item.findViewById(R.id.reminder_time);
                    // The stored preference time is formatted by the notifier passed in, not here.
                    reminderTime.setText(reminder.formatMinutes(settings.getPopularProgramNotificationTime()));
                    reminderTime.setEnabled(isReminderOptionEnabled);

                    return item;
            }

            return layoutInflater.inflate(R.layout.dialog_notification_common_item, null);
        }
    }
}
