/*
 * Builds the notifications DownloadNotifier posts and supplies the percent and size pair it reads
 * when a transfer completes.
 */
package app.download2;

import android.app.Notification;
import android.util.Pair;

public interface NotificationFactory {
    Notification createCompletedNotification(int mbCount, int percent, String title);

    Notification createDownloadNotification(String programId, int progress, String title, long downloaded, long total);

    Notification createProgressNotification(String programId, int progress, String title);

    Pair<Integer, Long> findProgress(long taskId);
}
