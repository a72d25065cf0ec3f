/*
 * Builds the multi-choice dialog in which the user ticks channels to add. One boolean array is
 * shared by the click listener, the show listener and the OK handler, and it tracks which items
 * are ticked. The OK button stays disabled until at least one item is ticked. On OK, the ticked
 * channels are flagged favourite and manually added, then passed to the listener. When the dialog
 * is shown, visible rows also get channel content descriptions.
 */
package com.draratro.tvsideview.functions.settings.channels.addchannels;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.txp.data.channel.EpgChannel;

import java.util.ArrayList;
import java.util.List;

public class ChannelChoiceDialogs {
    /**
     * チャンネル選択ダイアログを作成する
     */
    public static AlertDialog createChannelSelectionDialog(final Activity activity,
            String adjustmentAreaName, final List<EpgChannel> channels, final ChannelSelectionListener listener)
    {
        // アクティビティがnullなら何もしない
        if (activity == null) {
            return null;
        }

        // AlertDialogを返すためここでbuilderで作成する。
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // 地域名を表示
        if(!StringUtils.isEmpty(adjustmentAreaName)) {
            builder.setTitle(adjustmentAreaName);
        } else {
            builder.setTitle(R.string.IDMR_TEXT_SELECT_CHANNEL_TITLE);
        }

        ArrayList<String> channelNames = new ArrayList<String>();
        for (EpgChannel ch : channels) {
            channelNames.add(ch.getDisplayName());
        }
        // The names and checkedItems share indices with channels, so position i in the dialog is
        // channels.get(i).
        final String[] displayNames = channelNames.toArray(new String[channelNames.size()]);
        // All entries start false, so no channel is preselected.
        final boolean[] checkedItems = new boolean[channelNames.size()];

        builder.setMultiChoiceItems(displayNames, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Example: with three channels, ticking index 1 gives {false, true, false} and
                // enables OK; unticking it makes all entries false and disables OK again.
                checkedItems[which] = isChecked;
                onChoiceChanged(dialog, checkedItems);
            }
        });

        builder.setPositiveButton(R.string.IDMR_TEXT_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener == null) {
                    return;
                }

                List<EpgChannel> selectedChannels = new ArrayList<EpgChannel>();
                for (int i=0; i<channels.size(); i++) {
                    // The flags are set on the objects in the passed list itself, so the caller's
                    // list sees the change too.
                    if (checkedItems[i]) {
                        EpgChannel selectedChannel = channels.get(i);

                        // お気に入りフラグを立てる
                        selectedChannel.setFavorite(true);
                        selectedChannel.setManualAdd(true);
                        selectedChannels.add(selectedChannel);
                    }
                }
                listener.onChannelsSelected(selectedChannels);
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

        // This listener covers a back press, and it reports onCanceled just like the Cancel
        // button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener == null) {
                    return;
                }
                listener.onCanceled();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface iface) {
                // AlertDialog buttons exist only once the dialog is shown, so the OK state is
                // first applied here; with nothing ticked, OK starts disabled.
                onChoiceChanged(iface, checkedItems);
                applyListItemStyles(iface);
            }
        });

        return dialog;
    }

    public static void onChoiceChanged(DialogInterface dialog, boolean[] checkedItems) {
        setConfirmEnabled(dialog, checkedItems);
    }

    /**
     * Returns at the first true entry; an empty array gives false.
     */
    public static boolean anyChecked(boolean[] checkedItems) {
        boolean anyChecked = false;
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i]) {
                anyChecked = true;
                break;
            }
        }
        return anyChecked;
    }

    public static void styleListItems(DialogInterface dialog) {
        if (dialog == null) {
            return;
        }

        // ダイアログからリストビューを取得してリスト行ごとにループさせる
        AlertDialog alertDialog = (AlertDialog) dialog;
        ListView listView = alertDialog.getListView();
        if (listView == null) {
            return;
        }

        // getChildAt returns only rows that currently have views, so rows beyond the visible ones
        // come back null and are skipped without a description.
        int totalItemCount = listView.getCount();
        for (int i = 0; i < totalItemCount; i++) {
            View itemLayout = listView.getChildAt(i);
            if (itemLayout != null) {
                TextView titleView = (TextView) itemLayout.findViewById(android.R.id.text1);
                ChannelNameDescriptions.setChannelContentDescription(titleView.getContext(), titleView, (String) titleView.getText());
            }
        }
    }

    public static void setConfirmEnabled(DialogInterface dialog, boolean[] checkedItems) {
        if (dialog == null) {
            return;
        }

        // Relies on the dialog being shown, since that is when the positive button exists.
        Button upperDialogButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        boolean buttonEnabled = ChannelChoiceDialogs.anyChecked(checkedItems);
        upperDialogButton.setEnabled(buttonEnabled);
    }

    public static void applyListItemStyles(DialogInterface dialog) {
        ChannelChoiceDialogs.styleListItems(dialog);
    }

    public interface ChannelSelectionListener {
        public void onChannelsSelected(List<EpgChannel> channels);
        public void onCanceled();
    }
}
