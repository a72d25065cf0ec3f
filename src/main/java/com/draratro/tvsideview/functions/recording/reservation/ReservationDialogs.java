/*
 * Builds and shows the confirmation dialogs for removing reservations. showTargetDialog turns each
 * RecordingInfo into a ChannelItem holding a title and a channel name found through
 * getChannelName, while showDeviceDialog picks only a message from a device model string. Both end
 * in showConfirmDialog, which builds an AlertDialog, can embed a list of channels that cannot be
 * clicked, and shows the dialog on the UI thread. The DialogCallback gets onConfirmed for OK and
 * onCancelled for Cancel, for a cancelled dialog, or when showing fails with a BadTokenException.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.recording5.RecordingInfo;

import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;

import java.util.ArrayList;
import java.util.List;

public class ReservationDialogs
{
    public static final String TAG = "h";

    /**
     * Receives the user's answer; onCancelled can come from three places (the Cancel button, the
     * cancel listener, or a failed show), so implementations should expect it from any of them.
     */
    public interface DialogCallback
    {
        public void onConfirmed();

        public void onCancelled();
    }

    /**
     * Finds a recording's channel display name in EpgChannelCache and returns null at the first
     * step that fails: null info or category, a size other than 2, an unparsable category, an
     * unmapped type, or no cached channel.
     */
    public static String getChannelName(Activity activity, RecordingInfo info)
    {
        if (info == null || info.getCategory() == null || info.getSize() != 2)
        {
            return null;
        }

        // the service id is given as a hexadecimal string
        String svc;
        try
        {
            // replaceFirst strips only the first "0x", so "0x400" becomes "400"; it parses in base
            // 16 to 1024, and the lookup uses the decimal string "1024".
            svc = String.valueOf(Integer.parseInt(info.getCategory().replaceFirst("0x", ""), 16));
        }
        catch (NumberFormatException e)
        {
            return null;
        }

        // The value from getDuration is what is mapped to a channel type name; a null result means
        // no mapping and ends the lookup.
        String type = ChannelTypeMapper.toTypeName(info.getDuration());
        if (type == null)
        {
            return null;
        }

        // A new cache object is made on every call, so showTargetDialog makes one lookup for each
        // recording it lists.
        EpgChannelCache db = new EpgChannelCache(activity);
        EpgChannel ch = db.getEpgChannelByServiceId(svc, type);
        if (ch == null)
        {
            return null;
        }

        return ch.getDisplayName();
    }

    /**
     * A null list gives an empty channel list, which picks the UNKNOWN message and leads
     * showConfirmDialog to show the dialog without a list.
     */
    public static void showTargetDialog(List<RecordingInfo> infos, Activity activity, final DialogCallback callback)
    {
        List<ChannelItem> channels = new ArrayList<ChannelItem>();
        if (infos != null)
        {
            for (RecordingInfo info : infos)
            {
                ChannelItem channel = new ChannelItem();
                // An empty episode title is shown as the localized no-title text.
                channel.title = info.getEpisodeTitle().isEmpty() ? activity.getString(R.string.IDMR_SK_MSG_NO_TITLE) : info.getEpisodeTitle();

                String chName = getChannelName(activity, info);
                // channelName is never null; a failed lookup shows as an empty string in its row.
                channel.channelName = (chName != null && !chName.isEmpty()) ? chName : "";
                channels.add(channel);
            }
        }

        int msgId = channels.size() == 0 ? R.string.IDMR_TEXT_MESSAGE_CONFIRM_REMOVE_RESERVATION_LIST_UNKNOWN : R.string.IDMR_TEXT_MESSAGE_CONFIRM_REMOVE_RESERVATION_LIST;
        showConfirmDialog(msgId, channels, activity, callback);
    }

    public static void showDeviceDialog(String model, Activity activity, final DialogCallback callback)
    {
        // "BD" gives the BD message, "USBHDD" the recording-media message, and any other value,
        // null included, the HDD message; calling equals on the literal means a null model does
        // not throw.
        int msgId = "BD".equals(model) ? R.string.IDMR_TEXT_MESSAGE_CONFIRM_REMOVE_RESERVATION_LIST_BD : "USBHDD".equals(model) ? R.string.IDMR_TEXT_MESSAGE_CONFIRM_REMOVE_RESERVATION_LIST_RECMEDIA : R.string.IDMR_TEXT_MESSAGE_CONFIRM_REMOVE_RESERVATION_LIST_HDD;

        // Passing null channels makes showConfirmDialog leave out the list view.
        showConfirmDialog(msgId, null, activity, callback);
    }

    /**
     * The builder is set up on the calling thread, and only show() is posted to the UI thread.
     */
    public static void showConfirmDialog(int msgId, List<ChannelItem> channels, Activity activity, final DialogCallback callback)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The list view is added only for a non-empty list, so an empty or null list gives a
        // message-only dialog.
        if (channels != null && channels.size() > 0)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ListView channelListView = (ListView) inflater.inflate(R.layout.channel_list_view, null, false);
            channelListView.setAdapter(new ChannelItemAdapter(activity, R.layout.list_item_channel, channels));
            builder.setView(channelListView);
        }
        builder.setMessage(msgId);
        builder.setPositiveButton(R.string.IDMR_TEXT_CMN_OK, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (callback != null)
                {
                    callback.onConfirmed();
                }
            }
        });
        builder.setNegativeButton(R.string.IDMR_TEXT_PMP_BTN_CANCEL, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (callback != null)
                {
                    callback.onCancelled();
                }
            }
        });
        // Runs when the dialog is cancelled rather than answered with a button, for example with
        // the back key; it dismisses the dialog and reports a cancellation.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();

                if (callback != null)
                {
                    callback.onCancelled();
                }
            }
        });

        // Posting to the UI thread lets callers invoke this from a worker thread. The catch sits
        // in the Runnable, so a BadTokenException from show() is caught on whichever thread runs it.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    builder.show();
                }
                catch (WindowManager.BadTokenException e)
                {
                    if (callback != null)
                    {
                        callback.onCancelled();
                    }
                }
            }
        });
    }

    /**
     * Holds the two strings shown in one row of the channel list.
     */
    public static class ChannelItem
    {
        public String title;
        public String channelName;
    }

    /**
     * Keeps its own reference to the item list and serves getItem from it.
     */
    public static class ChannelItemAdapter extends ArrayAdapter<ChannelItem>
    {
        public final int layoutResId;
        public final LayoutInflater inflater;
        public final List<ChannelItem> items;

        public ChannelItemAdapter(Context context, int layoutResId, List<ChannelItem> items)
        {
            super(context, layoutResId, items);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutResId = layoutResId;
            this.items = items;
        }

        @Override
        public ChannelItem getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused, and only the two text fields are set again.
            View v = convertView;
            if (v == null)
            {
                v = inflater.inflate(layoutResId, null);
            }

            ChannelItem item = getItem(position);

            TextView titleView = (TextView) v.findViewById(R.id.title);
            titleView.setText(item.title);

            TextView channelNameView = (TextView) v.findViewById(R.id.channel_name);
            channelNameView.setText(item.channelName);

            return v;
        }

        /**
         * Every row is disabled, so the list only displays items and tapping does nothing.
         */
        @Override
        public boolean isEnabled(int position)
        {
            return false;
        }

    }
}
