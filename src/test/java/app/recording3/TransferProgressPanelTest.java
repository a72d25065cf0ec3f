package app.recording3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.notify.ActionCounter;
import app.epg2.GuideFunctionTest;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.recording.RecordingListFunctionTest;
import com.draratro.tvsideview.functions.telvalin.DownloadProgressManageActivity;
import com.draratro.tvsideview.functions.telvalin.DownloadProgressManageActivityTest;
import com.draratro.tvsideview.functions.telvalin.PageListFragment;

import download.storage.DownloadDatabase;
import download.storage.DownloadTaskDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Transfer progress as the program shows it: the launcher's transfer list holds the progress panel
 * of the running transfer (a queued row of the task database), which follows the transfer
 * service's progress reports, and a tap on it opens the transfer progress screen; the notification
 * of a failed transfer opens that screen too.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferProgressPanelTest {

    @Before
    public void setUp() {
        // The task database helper is shared by the process; each test starts on its own database.
        DownloadDatabase.instance = null;
        DownloadTaskDao.database = null;
    }

    @Test
    public void theTransferListsPanelFollowsTheRunningTransferAndOpensTheProgressScreen() throws Exception {
        TvSideView app = startWithTheRecorder();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:wirelesstransferlist", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        TransferProgressFragment panel = ((PageListFragment) launcher.getCurrentFragment()).currentPage;
        assertEquals(View.GONE, panel.getView().getVisibility());

        // A transfer queued and started, and its first report.
        DownloadTaskDao tasks = new DownloadTaskDao(app);
        long id = DownloadProgressManageActivityTest.startTransfer(tasks);
        reportProgress(app);
        assertEquals(View.VISIBLE, panel.getView().getVisibility());
        assertEquals("News", panel.titleText.getText().toString());
        assertEquals(launcher.getString(R.string.IDMR_TEXT_PERCENT, 25), panel.percentText.getText().toString());

        // A progress report of the transfer service refreshes the panel.
        tasks.updateDownloadedSize(id, 50L * 1024 * 1024);
        reportProgress(app);
        assertEquals(launcher.getString(R.string.IDMR_TEXT_PERCENT, 50), panel.percentText.getText().toString());

        panel.getView().performClick();
        assertEquals(DownloadProgressManageActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFailedTransfersNotificationOpensTheProgressScreenOverTheRecordingList() throws Exception {
        TvSideView app = startWithTheRecorder();
        // The notification of one failed transfer (none finished), as the transfer notifier posts it.
        ActionCounter counter = new ActionCounter();
        counter.incrementSecond();
        Intent tap = shadowOf(app.getIntentErrorNotification(0, "Ch 1", "News", counter)).getSavedIntent();

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, tap).setup().get();
        Intent progress = null;
        for (int i = 0; i < 1200 && progress == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            progress = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull("no progress screen", progress);
        assertEquals(DownloadProgressManageActivity.class.getName(), progress.getComponent().getClassName());
        assertTrue(launcher.getCurrentFragment() instanceof RecordListFragment);
    }

    /** The program in Japan with a recorder registered that makes copies for mobiles. */
    private static TvSideView startWithTheRecorder() throws Exception {
        TvSideView app = GuideFunctionTest.startIn("jp");
        // a recorder registered that makes copies for mobiles: the launcher lists the transfer list
        RecordingListFunctionTest.registerRecorder(app, true);
        return app;
    }

    /** The transfer service's progress broadcast. */
    private static void reportProgress(TvSideView app) {
        app.sendBroadcast(new Intent("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_PROGRESS_NOTIFY")
                .setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

