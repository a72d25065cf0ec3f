/*
 * Builds the notifications shown for downloads. There is one reusable ongoing progress
 * notification, plus separate finished notifications for success and error whose text depends on
 * running success and error counts. It also turns a stored download record into a broadcast-info
 * object, registers it as a reservation, and returns its priority and source type. Intents and the
 * channel ID come from the application through CommonAppInterface, so the application context must
 * implement it.
 */
package app.content2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;

import app.download2.NotificationFactory;
import app.notify.ActionCounter;
import broadcast.BroadcastInfoBuilder;
import com.draratro.tvsideview.common.CommonStringIds.Channels;
import com.draratro.tvsideview.common.CommonStringIds.Colors;
import com.draratro.tvsideview.common.CommonStringIds.GenreStringIds;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;
import com.draratro.util.CommonAppInterface;
import download.storage.DownloadTaskDao;
import upnp.didl.DidlItem;
import upnp.didl.ItemResource;

import java.util.Date;

public final class TransferNotifier implements NotificationFactory {

    public static final String TAG = "d";

    public final Context appContext;
    /**
     * Shared, mutable progress builder; every use is synchronized on it so progress updates and
     * reads of the current notification never interleave.
     */
    @NonNull public final NotificationCompat.Builder builder;
    public static final int ICON_DOWNLOADING = android.R.drawable.stat_sys_download;
    public static final int ICON_DOWNLOAD_DONE = android.R.drawable.stat_sys_download_done;

    public final String channelId;

    public TransferNotifier(@NonNull final Context context) {
        // 通知用のChannelIDはCommonAppInterfaceを介して取得する
        this(context, ((CommonAppInterface) context.getApplicationContext())
                .getNotificationChannelId(Channels.DOWNLOAD));
    }

    @VisibleForTesting
    public TransferNotifier(@NonNull final Context context, @NonNull final String channelId) {
        this.appContext = context.getApplicationContext();
        this.channelId = channelId;

        this.builder = new NotificationCompat.Builder(appContext, channelId);
        this.builder.setSmallIcon(ICON_DOWNLOADING);
        this.builder.setColor(appContext.getResources().getColor(Colors.ACCENT, null));
        // A fixed timestamp of 0 keeps updates from changing the shown time, and the ongoing flag
        // marks the notification as a running task.
        this.builder.setWhen(0);
        this.builder.setOngoing(true);
    }

    @Override
    public Notification createProgressNotification(String filePath, int ordinal, String fileName) {

        final ActionCounter counter = ActionCounter.getInstance();
        // Counts this outcome in the counter's second tally; createCompletedNotification
        // increments the first.
        counter.incrementSecond();
        int total = counter.getFirstCount() + counter.getSecondCount();
        String title;
        String message;
        // A single named file gets the file name as its title; otherwise a summary is used.
        // Example: a first tally of 2 and a second of 1 give a total of 3, a title formatted with
        // 3 and a message with 2 and 1.
        if (total <= 1 && fileName != null) {
            title = fileName;
            message = appContext.getString(GenreStringIds.DOWNLOAD_ERROR_SINGLE);
        } else {
            title = appContext.getString(GenreStringIds.DOWNLOAD_DONE_MULTIPLE, total);
            message = appContext.getString(GenreStringIds.DOWNLOAD_PROGRESS_SUMMARY,
                    counter.getFirstCount(), counter.getSecondCount());
        }

        final NotificationCompat.Builder doneBuilder = new NotificationCompat.Builder(appContext, channelId);
        doneBuilder.setSmallIcon(ICON_DOWNLOAD_DONE);
        doneBuilder.setColor(appContext.getResources().getColor(Colors.ACCENT, null));
        doneBuilder.setContentTitle(title);
        doneBuilder.setContentText(message);
        doneBuilder.setOngoing(false);
        // The tap intent comes from getIntentErrorNotification, which is passed the shared
        // counter.
        doneBuilder.setContentIntent(createErrorIntent(ordinal, filePath, fileName));

        // 通知が削除されたときのIntentを設定する
        Intent intent = ((CommonAppInterface) appContext).getIntentDownloadFinished();
        // Both finished notifications use request code 0 and the same finished intent, so they can
        // resolve to one shared PendingIntent.
        doneBuilder.setDeleteIntent(PendingIntent.getBroadcast(appContext, 0, intent, AndroidCompatUtil.withMutableFlag(0)));

        return doneBuilder.build();
    }

    @Override
    public Pair<Integer, Long> findProgress(long id) {
        // The cast assumes the application context is the app's application class.
        TvSideViewApplication app = (TvSideViewApplication) appContext;

        final BroadcastInfoBuilder builder = buildTransferRecord(app, id);
        if (builder == null) {
            return null;
        }
        final int priority = builder.getPriority();
        long sourceType = builder.getSourceType();
        Pair<Integer, Long> pair = new Pair<>(priority, sourceType);
        // Side effect: the built record is registered as a reservation before the pair is
        // returned; a null return registers nothing.
        app.getFeatureManager().addReservation(builder);
        return pair;
    }

    @Override
    public Notification createCompletedNotification(int ordinal, int index, String fileName) {
        final ActionCounter counter = ActionCounter.getInstance();
        // Counts this outcome in the first tally, which both finished notifications use in their
        // totals.
        counter.incrementFirst();

        final int total = counter.getFirstCount() + counter.getSecondCount();
        String title;
        String message;
        // Same title rule as the error notification, with the single-file success text used when
        // the total is at most 1.
        if (total <= 1 && fileName != null) {
            title = fileName;
            message = appContext.getString(GenreStringIds.DOWNLOAD_DONE_SINGLE);
        } else {
            title = appContext.getString(GenreStringIds.DOWNLOAD_DONE_MULTIPLE, total);
            message = appContext.getString(GenreStringIds.DOWNLOAD_PROGRESS_SUMMARY,
                    counter.getFirstCount(), counter.getSecondCount());
        }

        final NotificationCompat.Builder doneBuilder = new NotificationCompat.Builder(appContext, channelId);
        doneBuilder.setSmallIcon(ICON_DOWNLOAD_DONE);
        doneBuilder.setColor(appContext.getResources().getColor(Colors.ACCENT, null));
        doneBuilder.setContentTitle(title);
        doneBuilder.setContentText(message);
        doneBuilder.setOngoing(false);
        doneBuilder.setContentIntent(createSuccessIntent(ordinal, index, fileName));

        // 通知が削除されたときのIntentを設定する
        final Intent intent = ((CommonAppInterface) appContext).getIntentDownloadFinished();
        doneBuilder.setDeleteIntent(PendingIntent.getBroadcast(appContext, 0, intent, AndroidCompatUtil.withMutableFlag(0)));

        return doneBuilder.build();
    }

    @Override
    public Notification createDownloadNotification(String contentName, int ordinal, String fileName, long progress, long size) {
        // Example: a progress of 250 with a size of 1000 gives 25. A size of 0 yields infinity or
        // NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        int percent = (int) ((double)progress / (double)size * 100);
        synchronized (builder) {
            builder.setContentTitle(fileName);
            builder.setContentText(appContext.getString(GenreStringIds.DOWNLOAD_PROGRESS_PERCENT, percent));
            builder.setContentIntent(createProgressIntent(ordinal, contentName, fileName));
            // A maximum of 100 with a determinate bar matches the percent scale computed above.
            builder.setProgress(100, percent, false);
            return builder.build();
        }
    }

    /**
     * ダウンロードIDに対応する転送情報からコンテンツ情報を組み立てる。
     *
     * @param context コンテキスト
     * @param id      ダウンロードID
     * @return ダウンロード情報(コンテンツ情報)
     */
    public final BroadcastInfoBuilder buildTransferRecord(Context context, long id) {
        // Null when no record has this ID or the context is null; also null below when the stored
        // metadata does not parse into an item.
        ProgressData entry = new DownloadTaskDao(appContext).getById(id);
        if (entry == null || context == null) {
            return null;
        }

        // Priority is the index of the storage slot whose path starts with the record's subtitle,
        // or -1 when none does.
        final int priority = StorageDirectories.getInstance().indexOfPath(context, entry.getSubtitle());
        entry.getSubtitle();

        BrowseMetadataInfo browseMetadataInfo = BrowseMetadataInfo.fromRawMetadata(entry.getStatusMessage());
        DidlItem didlItem = (browseMetadataInfo != null) ? browseMetadataInfo.getInfo() : null;
        if (didlItem == null) {
            return null;
        }

        // Example: a duration that parses to 90500 ms gives 90 seconds; zero or negative gives 0.
        final long dur = ItemResource.parseTime(entry.getDuration());
        // The start time is set to now and HD is always true, whatever the record holds.
        return new BroadcastInfoBuilder()
                .setSourceType((int) entry.getTimestamp())
                .setLabel(entry.getTitle())
                // ミリ秒を秒に変換
                .setChannelNumber(dur <= 0 ? 0 : (int)(dur/1000))
                .setDateText(entry.getRemotePath())
                .setGuideId(entry.getImageUrl())
                .setServiceName(entry.getThumbnailPath())
                .setGenre(entry.getChannelName())
                .setTitle(entry.getEpisodeTitle())
                .setServiceId(didlItem.getObjectType())
                .setStartTimeMillis(new Date().getTime())
                .setNetworkId(entry.getTransferId())
                .setLogoUrl(entry.getRemotePath())
                .setDurationMinutes(entry.getErrorCode())
                .setDescription(entry.getServerUrl())
                .setScrambled(entry.getCompleted())
                .setPriority(priority)
                .setHd(true)
                .setSubtitle(entry.getChannelId())
                .setRatingText(entry.getGenre())
                .setImageUrl(entry.getNote());
    }

    public final PendingIntent createErrorIntent(int ordinal, String filePath, String fileName) {
        final ActionCounter counter = ActionCounter.getInstance();
        // Each intent factory passes the shared ActionCounter to the application along with its
        // arguments.
        return ((CommonAppInterface) appContext).getIntentErrorNotification(ordinal, filePath, fileName, counter);
    }

    public final PendingIntent createProgressIntent(Integer resultType, String title, String filename) {
        final ActionCounter counter = ActionCounter.getInstance();
        return ((CommonAppInterface) appContext).getIntentProgressNotification(resultType, title, filename, counter);
    }

    public final PendingIntent createSuccessIntent(int index, int type, String fileName) {
        final ActionCounter counter = ActionCounter.getInstance();
        return ((CommonAppInterface) appContext).getIntentSuccessNotification(index, type, fileName, counter);
    }

    /**
     * @return 現在のダウンロード実行中の通知データ
     */
    public Notification getCurrentNotification() {
        // Builds from the same locked builder, so it returns the latest progress state set by
        // createDownloadNotification.
        synchronized (builder) {
            return builder.build();
        }
    }
}
