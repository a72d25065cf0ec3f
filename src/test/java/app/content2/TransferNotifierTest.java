/*
 * Builds one TransferNotifier notification and reads its title and text back through
 * NotificationCompat.
 */
package app.content2;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import app.notify.ActionCounter;
import com.draratro.tvsideview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferNotifierTest {

    /** The notification of one failed transfer names the title and says the transfer failed. */
    @Test
    public void theNotificationOfOneFailedTransferSaysItFailed() {
        Context context = RuntimeEnvironment.getApplication();
        // The counter is a process-wide singleton, so it is reset to keep earlier tests from
        // affecting this notification.
        ActionCounter.getInstance().reset();

        Notification failed = new TransferNotifier(context, "download").createProgressNotification("Ch 1", 0, "News");

        // String.valueOf turns a missing title into the text null, so the assertion fails with a
        // message instead of a NullPointerException.
        assertEquals("News", String.valueOf(NotificationCompat.getContentTitle(failed)));
        assertEquals(context.getString(R.string.common_download_error_single), String.valueOf(NotificationCompat.getContentText(failed)));
    }
}
