/*
 * Checks that PushService turns a data-only push message into the information notification, and
 * that some messages post nothing. Both tests call onMessageReceived directly on a service that
 * Robolectric sets up. The message comes from message(), and the result is read from the shadow
 * NotificationManager. The second test first turns information pushes off, then turns them on and
 * sends a message that asks for the advertising ID, expecting no notification either time.
 */
package com.draratro.tvsideview.functions.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.draratro.tvsideview.MainActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import watchlist.WatchListPrefs;

/**
 * A push message of the information service reaches the app's messaging service, which posts it as
 * a notification that opens the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /**
     * Builds the payload from a data map with title and body. With useAdId, KEY_USE_AD_ID is added
     * with the value "true"; without it, the key is absent.
     */
    private static RemoteMessage message(boolean useAdId) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("title", "News");
        data.put("body", "A new season starts tonight");
        if (useAdId) {
            data.put(PushService.KEY_USE_AD_ID, "true");
        }
        return new RemoteMessage(data);
    }

    @Test
    public void pushMessagePostsItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate before any message arrives.
        PushService service = Robolectric.setupService(PushService.class);

        service.onMessageReceived(message(false));
        // Runs any work queued on the main looper, so a notification posted from there exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is looked up by its id; its title and text must match the "title" and
        // "body" entries of the message.
        Notification shown = shadowOf(manager).getNotification(R.id.notification_id_information);
        assertEquals("News", shadowOf(shown).getContentTitle().toString());
        assertEquals("A new season starts tonight", shadowOf(shown).getContentText().toString());
        // The content intent's saved intent must target MainActivity, the screen a tap opens.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    /**
     * Nothing is posted while the information notifications are off, nor for a message addressed
     * by advertising ID when the device's ID cannot be read (no Play services here).
     */
    @Test
    public void messagesThatMayNotBeShownPostNothing() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        PushService service = Robolectric.setupService(PushService.class);

        // With information pushes off, the check follows the call directly, without idling the
        // main looper.
        new WatchListPrefs(app).setPushInfoEnabled(false);
        service.onMessageReceived(message(false));
        assertEquals(0, shadowOf(manager).size());

        new WatchListPrefs(app).setPushInfoEnabled(true);
        ((TvSideViewApplication) app).getAdIdStore().saveAdId("38400000-8cf0-11bd-b23e-10b96e40000d");
        // An advertising ID is stored beforehand, so an empty result shows that a stored ID alone
        // does not let a message with KEY_USE_AD_ID through.
        service.onMessageReceived(message(true));
        shadowOf(Looper.getMainLooper()).idle();
        // size() counts every notification the shadow manager holds, so neither message posted
        // anything.
        assertEquals(0, shadowOf(manager).size());
    }
}
