package com.draratro.tvsideview.functions.telvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.download2.DownloadNotifier;
import app.download2.DownloadRequest;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.dtcpplayer.dewey.TelvaLinContentInfo;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;

import download.storage.DownloadDatabase;
import download.storage.DownloadTaskDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The transfer progress screen follows a queued transfer of a recording as the transfer service reports it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadProgressManageActivityTest {

    // A copy-once recording of 100 MiB, as the recorder's media server describes it.
    private static final String DIDL = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"
            + "<item id=\"RC/0001\" parentID=\"RC\" restricted=\"1\"><dc:title>News</dc:title>"
            + "<res protocolInfo=\"http-get:*:application/x-dtcp1;DTCP1HOST=127.0.0.1;DTCP1PORT=5990;CONTENTFORMAT=video/mpeg"
            + ":DLNA.ORG_PN=DTCP_MPEG_TS_JP_T;DLNA.ORG_FLAGS=00001000000000000000000000000000;DTCP.COM_FLAGS=C0\""
            + " duration=\"0:30:00\" dlna:cleartextSize=\"104857600\">http://127.0.0.1/hd.ts</res></item></DIDL-Lite>";

    @Before
    public void setUp() {
        // The task database helper is shared by the process; each test starts on its own database.
        DownloadDatabase.instance = null;
        DownloadTaskDao.database = null;
    }

    @Test
    public void aRunningTransferShowsItsProgressAndFollowsItsReports() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadTaskDao tasks = new DownloadTaskDao(app);
        long id = startTransfer(tasks);

        DownloadProgressManageActivity activity = Robolectric.buildActivity(DownloadProgressManageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview_download_progress);
        assertEquals("News", ((TextView) rowOf(list, 1).findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.IDMR_TEXT_DOWNLOADED_PERCENTAGE, 25), percentageOf(list));

        // A progress report of the transfer service refreshes the row.
        tasks.updateDownloadedSize(id, 50L * 1024 * 1024);
        app.sendBroadcast(new Intent("com.draratro.tvsideview.dtcpplayer.action.DOWNLOAD_PROGRESS_NOTIFY").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.IDMR_TEXT_DOWNLOADED_PERCENTAGE, 50), percentageOf(list));
    }

    @Test
    public void clearingFailedTransfersLeavesTheEmptyList() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadTaskDao tasks = new DownloadTaskDao(app);
        // Two transfers that the transfer service marked as failed.
        for (int i = 0; i < 2; i++) {
            tasks.updateStatus(tasks.insertTask(new DownloadRequest("uuid:recorder", "Recorder", DIDL, "News " + i, "Ch 1",
                    "/rec/0001", 0, "", "", "2026-12-14T20:00:00+09:00", 0, "BDR", "/storage", "dev", true, "", "")),
                    ProgressData.DownloadStatus.UnknownError.name());
        }
        DownloadProgressManageActivity activity = Robolectric.buildActivity(DownloadProgressManageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview_download_progress);
        // Progress header, its empty text, error header, retry/clear panel, two error rows and their divider.
        assertEquals(7, list.getAdapter().getCount());

        rowOf(list, 3).findViewById(R.id.btn_clear_all).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.IDMR_TEXT_TRANSFER_DELETE_ALL_FAILED_MSG, 2),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.sync_message_no_item),
                ((TextView) rowOf(list, 1).findViewById(R.id.download_list_empty_msg)).getText().toString());
    }

    /**
     * A queued transfer whose row was deleted before its turn (the list cleared) is passed over:
     * the queue does not stay on it, and with nothing else queued the downloads are finished.
     */
    @Test
    public void aQueuedTransferDeletedBeforeItsTurnDoesNotHoldTheQueue() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadTaskDao tasks = new DownloadTaskDao(app);
        long id = tasks.insertTask(new DownloadRequest("uuid:recorder", "Recorder", DIDL, "News", "Ch 1", "/rec/0001",
                0, "", "", "2026-12-14T20:00:00+09:00", 0, "BDR", "/storage", "dev", true, "", ""));
        tasks.deleteById(id);
        final boolean[] finished = new boolean[1];
        DownloadNotifier downloads = new DownloadNotifier(app, null, new DownloadNotifier.DownloadListener() {
            @Override
            public void onDownloadFinished() {
                finished[0] = true;
            }

            @Override
            public void onTransferError(TelvaLinContentInfo contentInfo, int errorCode) {
            }

            @Override
            public void onTransferSuccess(TelvaLinContentInfo contentInfo) {
            }
        });
        DownloadNotifier.currentTaskId = DownloadNotifier.NO_TASK_ID;
        downloads.pendingIds.offer(id);

        downloads.startNext();

        assertEquals(DownloadNotifier.NO_TASK_ID, DownloadNotifier.currentTaskId);
        assertTrue(finished[0]);
    }

    /**
     * A transfer of the recording queued and started as DownloadNotifier does it (after the app's
     * start, which marks the transfers a previous process left running as failed), and its first
     * report: a quarter transferred.
     */
    public static long startTransfer(DownloadTaskDao tasks) {
        long id = tasks.insertTask(new DownloadRequest("uuid:recorder", "Recorder", DIDL, "News", "Ch 1", "/rec/0001",
                0, "", "", "2026-12-14T20:00:00+09:00", 0, "BDR", "/storage", "dev", true, "", ""));
        tasks.updateStatus(id, ProgressData.DownloadStatus.Running.name());
        tasks.updateDownloadedSize(id, 25L * 1024 * 1024);
        return id;
    }

    private static android.view.View rowOf(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String percentageOf(ListView list) {
        return ((TextView) rowOf(list, 1).findViewById(R.id.textView_manage_percentage)).getText().toString();
    }
}
