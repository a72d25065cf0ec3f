/*
 * Checks that a pause reported by the video player ends up as the title's resume point in
 * ResumePointDb. The support service is started first, carrying the recorder's UDN and the title
 * id. The proxy activity is then opened on the same content URI and MIME type, and the receiver is
 * handed a pause intent for that URI. After the main looper is drained, the database is read under
 * the same UDN and title id. The finally block ends both components even when the assertion fails.
 */
package com.draratro.tvsideview.common.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.recording.ResumePointDb;

/**
 * A recording played in the phone's video player: the player's pause, relayed by
 * SomcPlayerStateReceiver and SomcPlayerProxy, stores the title's resume point through
 * SomcPlayerSupportService.
 */
@RunWith(RobolectricTestRunner.class)
public class SomcPlayerStateReceiverTest {

    /**
     * Together with TITLE_ID, this is the key the service is started with and the key the database
     * is read back with.
     */
    private static final String UDN = "uuid:00000000-0000-1010-8000-0123456789ab";
    private static final String TITLE_ID = "0x0000000001c";
    /**
     * The same URI goes on both the proxy intent and the pause intent, so the two refer to one
     * playback.
     */
    private static final Uri CONTENT = Uri.parse("http://127.0.0.1:64220/content/1c");

    @Test
    public void pausingMidTitleStoresWhereItPaused() {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) delivers the extras with no flags and start id 1, after create has
        // run.
        ServiceController<SomcPlayerSupportService> service = Robolectric.buildService(SomcPlayerSupportService.class,
                new Intent(app, SomcPlayerSupportService.class)
                        .putExtra(SomcPlayerSupportService.EXTRA_UDN, UDN)
                        .putExtra(SomcPlayerSupportService.EXTRA_TITLE_ID, TITLE_ID))
                .create().startCommand(0, 1);
        // setup() takes the proxy through create, start and resume, so it is live when the pause
        // arrives.
        ActivityController<SomcPlayerProxy> proxy = Robolectric.buildActivity(SomcPlayerProxy.class,
                new Intent(SomcPlayerProxy.ACTION_VIEW_PROXY).setDataAndType(CONTENT, "application/x-dtcp1")
                        .putExtra("title", "News")).setup();
        try {
            // the player pauses 10 minutes into a 30-minute title
            Intent paused = new Intent("com.sonyericsson.video.player.service.action.PLAYBACK_PAUSED")
                    .setDataAndType(CONTENT, "application/x-dtcp1")
                    .putExtra("com.sonyericsson.video.player.service.extra.PLAYBACK_POSITION", 600000)
                    .putExtra("com.sonyericsson.video.player.service.extra.DURATION", 1800000);
            // The receiver is called directly with the application context instead of through a
            // system broadcast.
            new SomcPlayerStateReceiver().onReceive(app, paused);
            // Runs the work that the receiver, proxy and service posted to the main thread before
            // the database is read.
            shadowOf(Looper.getMainLooper()).idle();

            // The stored value is the raw position of 600000 ms, not a share of the 1800000 ms
            // duration.
            assertEquals(600000, new ResumePointDb(app).getResumePoint(UDN, TITLE_ID));
        } finally {
            proxy.pause().stop().destroy();
            service.destroy();
        }
    }
}
