/*
 * Builds PendingIntents that open the app's record screens from transfer notifications, and clears
 * that notification. createContentPendingIntent reads the shared ActionCounter and picks one of
 * three targets: the detail of a single record, the transfer list, or the wireless transfer
 * progress view. Each intent starts a new task and carries the DEFAULT category. Each is created
 * with FLAG_UPDATE_CURRENT, so a later call with a matching intent and request code replaces the
 * extras of the existing PendingIntent.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.recording.db.RecContentInfo;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import app.notify.ActionCounter;

public class TelvaLinNotifications {

    public static final int INVALID_ID = -1;
    public static final String TAG = "c";

    public static PendingIntent getTransferPendingIntent(Context context, String message, ActionCounter counter) {
        // Passes -1 and 0. When a single first-count item takes the detail path, the record is
        // therefore looked up with index 0 and content number -1.
        return createContentPendingIntent(context, -1, 0, message, counter);
    }

    public static PendingIntent getRecordedContentIntent(Context context, Integer contentNumber, String targetServerUuid, String movieTitle) {
        String uuid = targetServerUuid;
        // A null server UUID falls back to the fixed string that the fragments use for their local
        // lookups.
        if (targetServerUuid == null) {
            uuid = "00000000-0000-0000-0000-000000000000";
        }
        Intent intent = new Intent("com.draratro.tvsideview.action.VIEW_REC_CONTENT_INFO");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.draratro.tvsideview.action.EXTRA_REC_CONTENT_INFO_ID", contentNumber);
        intent.putExtra("com.draratro.tvsideview.action.EXTRA_REC_CONTENT_INFO_UUID", uuid);
        intent.putExtra("com.draratro.tvsideview.action.EXTRA_REC_CONTENT_INFO_TITLE", movieTitle);
        // Request code 1 keeps this PendingIntent apart from the code-2 intent of
        // getRecContentIntent, which has the same action and category and would otherwise be
        // updated in place.
        return PendingIntent.getActivity(context, 1, intent, AndroidCompatUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent getPendingIntent(Context context, int index, int contentId, String message, ActionCounter counter) {
        // index becomes recordedCount and contentId becomes downloadedCount in
        // createContentPendingIntent.
        return createContentPendingIntent(context, index, contentId, message, counter);
    }

    public static PendingIntent createContentPendingIntent(Context context, int recordedCount, int downloadedCount, String message, ActionCounter counter) {
        int tempNumberOfRecorded = counter.getFirstCount();
        // Several finished items open the transfer list, a single one opens its detail screen.
        if (counter.getSecondCount() + tempNumberOfRecorded > 1) {
            if (tempNumberOfRecorded > 0) {
                return getTransferContentIntent(context);
            }
            return getWirelessProgressIntent(context);
        } else if (tempNumberOfRecorded > 0) {
            // downloadedCount is passed as the lookup index and recordedCount as the content
            // number.
            return getRecContentIntent(context, downloadedCount, recordedCount, message);
        } else {
            return getWirelessProgressIntent(context);
        }
    }

    public static PendingIntent getRecContentIntent(Context context, int indexNumber, int contentNumber, String title) {
        // The lookup must find a record, because its content number goes straight into the extra.
        RecContentInfo recContentInfo = ((TvSideView) context.getApplicationContext()).getRecordingFacade().findContentInfoByPosition(indexNumber, contentNumber);
        Intent intent = new Intent("com.draratro.tvsideview.action.VIEW_REC_CONTENT_INFO");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.draratro.tvsideview.action.EXTRA_REC_CONTENT_INFO_ID", recContentInfo.getContentNumber());
        intent.putExtra("com.draratro.tvsideview.action.EXTRA_REC_CONTENT_INFO_UUID", "00000000-0000-0000-0000-000000000000");
        intent.putExtra("com.draratro.tvsideview.action.EXTRA_REC_CONTENT_INFO_TITLE", title);
        // All three notification targets set the reset flag, but the intent from
        // getRecordedContentIntent does not.
        intent.putExtra("com.draratro.tvsideview.action.EXTRA_NEED_RESET_DOWNLOADED_NOTIFICATION", true);
        return PendingIntent.getActivity(context, 2, intent, AndroidCompatUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent getTransferContentIntent(Context context) {
        Intent intent = new Intent("com.draratro.tvsideview.action.VIEW_TRANSFER_CONTENT");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.draratro.tvsideview.action.EXTRA_NEED_RESET_DOWNLOADED_NOTIFICATION", true);
        // The three code-2 intents differ in action, so they remain separate PendingIntents even
        // though they share a request code.
        return PendingIntent.getActivity(context, 2, intent, AndroidCompatUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent getWirelessProgressIntent(Context context) {
        Intent intent = new Intent("com.draratro.tvsideview.action.VIEW_WIRELESS_TRANSFER_PROGRESS_ON_REC_CONTENT");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.draratro.tvsideview.action.EXTRA_NEED_RESET_DOWNLOADED_NOTIFICATION", true);
        return PendingIntent.getActivity(context, 2, intent, AndroidCompatUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService("notification")).cancel(R.id.action_notification_for_transfer);
        // The counter that createContentPendingIntent reads is reset in the same call that removes
        // the notification.
        ActionCounter.getInstance().reset();
    }
}
