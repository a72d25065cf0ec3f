package com.draratro.tvsideview.functions.recording.title.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import app.content2.DownloadCanceller;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.telvalin.DownloadProgressManageActivity;
import com.draratro.tvsideview.common.security.RootCheck;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;
import com.draratro.tvsideview.util.dialog.HelpMessageDialogFragment;
import com.draratro.tvsideview.dtcpplayer.dewey.DeweyStatus;
import com.draratro.tvsideview.dtcpplayer.dewey.TelvaLinManager;


import download.storage.DownloadDatabase;
import download.storage.DownloadTaskDao;
import com.draratro.tvsideview.telvalin.transferprogress.ProgressData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import standin.scalar.TvStandIn;

/**
 * Transfer a recording to the phone: on a recorded title's detail screen, the transfer button
 * reads the title's copy for mobiles from the recorder found on the network and, once confirmed,
 * starts the DTCP initialisation, whose device check refuses (no Google Play services on this
 * host): the screen says so and no transfer is queued. Behind that set-up the transfer is queued
 * with the title and the copy for mobiles, and stops at the DTCP transfer library (a device); once
 * that library runs it, the transfer progress screen follows it, retries it when it failed and
 * cancels it when it is deleted there.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedTitleTransferTest {

    private final TvStandIn tv = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        tv.start();
        // The task database and the transfer queue live as long as the process; each test has its own.
        DownloadDatabase.instance = null;
        DownloadTaskDao.database = null;
        DownloadCanceller.instance = null;
    }

    @After
    public void tearDown() {
        tv.stop();
        // the DTCP set-up and the library as a new process has them
        TransferLibrary.starts = false;
        DeweyInitializeManager.initialized = false;
        RootCheck.checkResult = RootCheck.RootCheckResult.NOT_CHECKED;
    }

    @Test
    public void aConfirmedTransferOfTheMobileCopyStopsAtTheDtcpDeviceCheck() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DetailActivity activity = openTitle(app);
        DialogFragment confirm = askTransfer(activity);

        // The DTCP initialisation checks the device first: there are no Google Play services here.
        confirm.getDialog().findViewById(android.R.id.button1).performClick();
        DialogFragment refusal = waitForDialog(activity, confirm);
        assertNotNull("no answer to the transfer", refusal);
        assertEquals(activity.getString(R.string.common_google_play_service_unavailable), messageOf(refusal));
        assertEquals(0, new DownloadTaskDao(app).getActiveTasks().size());
    }

    /**
     * Behind the content protection set-up (done with its service earlier in this process, as after
     * a first play; Play services present, the phone not rooted), the confirmed transfer is queued:
     * its task is in the database with the title and the recorder's copy for mobiles.
     */
    @Test
    @Config(shadows = {RecordedTitlePlayTest.PlayServices.class, RecordedTitlePlayTest.ContentProtection.class,
            RecordedTitleTransferTest.TransferLibrary.class})
    public void aConfirmedTransferBehindTheDtcpSetUpIsQueuedWithTheMobileCopy() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DeweyInitializeManager.initialized = true;
        DetailActivity activity = openTitle(app);
        DialogFragment confirm = askTransfer(activity);
        confirm.getDialog().findViewById(android.R.id.button1).performClick();
        List<ProgressData> failed = Collections.emptyList();
        for (int i = 0; i < 1200 && failed.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            failed = new DownloadTaskDao(app).getByStatus(ProgressData.DownloadStatus.UnknownError.name());
        }
        // queued with the title and the recorder's copy for mobiles; it stops at the DTCP library
        assertEquals("transfers queued", 1, failed.size());
        ProgressData task = failed.get(0);
        assertEquals("News", task.getTitle());
        assertEquals("the source is the recorder's copy for mobiles", tv.mobileUrl("V_28"), task.getCategory());
    }

    /**
     * A BD recorder (BDR-12G) is first asked whether it can hand the title over now; busy for
     * another reason (999), it refuses: the screen shows the help message, and asks nothing more.
     */
    @Test
    @Config(shadows = {RecordedTitlePlayTest.PlayServices.class, RecordedTitlePlayTest.ContentProtection.class,
            RecordedTitleTransferTest.TransferLibrary.class})
    public void aTransferTheRecorderRefusesForAnotherReasonShowsTheHelpMessage() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DeweyInitializeManager.initialized = true;
        tv.busy(999);
        DetailActivity activity = openTitle(app);
        ((RecordedTitleDetailFragment2) activity.getSupportFragmentManager().findFragmentById(activity.containerId))
                .deviceRecord.setDeviceType(DeviceType.BDR12G);
        activity.findViewById(R.id.secondary_button).performClick();

        DialogFragment refusal = waitForDialog(activity, null);
        assertTrue("no help message: " + refusal, refusal instanceof HelpMessageDialogFragment);
        assertEquals(activity.getString(R.string.EPG_101_NO_SERVICE_TAP), messageOf(refusal));
        assertEquals(0, new DownloadTaskDao(app).getActiveTasks().size());
    }

    /**
     * Once the DTCP library has started the confirmed transfer and reported a quarter of the copy
     * for mobiles (600,000,000 bytes), the transfer progress screen lists it as running, with its
     * title and percent.
     */
    @Test
    @Config(shadows = {RecordedTitlePlayTest.PlayServices.class, RecordedTitlePlayTest.ContentProtection.class,
            RecordedTitleTransferTest.TransferLibrary.class})
    public void aStartedTransferShowsItsProgressOnTheProgressScreen() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DeweyInitializeManager.initialized = true;
        TransferLibrary.starts = true;
        try {
            DetailActivity activity = openTitle(app);
            askTransfer(activity).getDialog().findViewById(android.R.id.button1).performClick();
            assertNotNull("no transfer running", waitForTask(app, ProgressData.DownloadStatus.Running));

            DownloadProgressManageActivity progress = Robolectric.buildActivity(DownloadProgressManageActivity.class).setup().get();
            View row = rowOf(progress, 1);
            assertEquals("News", ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals(progress.getString(R.string.IDMR_TEXT_DOWNLOADED_PERCENTAGE, 25),
                    ((TextView) row.findViewById(R.id.textView_manage_percentage)).getText().toString());
        } finally {
            TransferLibrary.post("EVENT_ERROR", DeweyStatus.DEWEY_ERR_UNKNOWN.getValue()); // ends the transfer
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A transfer that failed (the DTCP library did not start) and is retried on the progress screen
     * runs again from the same copy for mobiles into the same storage; the failed entry is gone.
     */
    @Test
    @Config(shadows = {RecordedTitlePlayTest.PlayServices.class, RecordedTitlePlayTest.ContentProtection.class,
            RecordedTitleTransferTest.TransferLibrary.class})
    public void aFailedTransferRetriedOnTheProgressScreenRunsAgainFromTheSameSource() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DeweyInitializeManager.initialized = true;
        try {
            askTransfer(openTitle(app)).getDialog().findViewById(android.R.id.button1).performClick();
            ProgressData failed = waitForTask(app, ProgressData.DownloadStatus.UnknownError);
            assertNotNull("no failed transfer", failed);

            TransferLibrary.starts = true;
            DownloadProgressManageActivity progress = Robolectric.buildActivity(DownloadProgressManageActivity.class).setup().get();
            // progress header, its empty text, error header, then the retry/clear panel
            rowOf(progress, 3).findViewById(R.id.btn_retry_all).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            ProgressData retried = waitForTask(app, ProgressData.DownloadStatus.Running);
            assertNotNull("the retried transfer is not running", retried);
            assertEquals("News", retried.getTitle());
            assertEquals(tv.mobileUrl("V_28"), retried.getCategory());
            assertEquals(failed.getSubtitle(), retried.getSubtitle());
            assertEquals(0, new DownloadTaskDao(app).getByStatus(ProgressData.DownloadStatus.UnknownError.name()).size());
        } finally {
            TransferLibrary.post("EVENT_ERROR", DeweyStatus.DEWEY_ERR_UNKNOWN.getValue()); // ends the transfer
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A running transfer deleted on the progress screen is cancelled in the DTCP library: its entry
     * leaves the database and the screen.
     */
    @Test
    @Config(shadows = {RecordedTitlePlayTest.PlayServices.class, RecordedTitlePlayTest.ContentProtection.class,
            RecordedTitleTransferTest.TransferLibrary.class})
    public void aRunningTransferDeletedOnTheProgressScreenIsCancelled() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DeweyInitializeManager.initialized = true;
        TransferLibrary.starts = true;
        try {
            askTransfer(openTitle(app)).getDialog().findViewById(android.R.id.button1).performClick();
            assertNotNull("no transfer running", waitForTask(app, ProgressData.DownloadStatus.Running));

            DownloadProgressManageActivity progress = Robolectric.buildActivity(DownloadProgressManageActivity.class).setup().get();
            rowOf(progress, 1).findViewById(R.id.button_manage_delete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(0, new DownloadTaskDao(app).getActiveTasks().size());
            assertEquals(progress.getString(R.string.sync_message_no_item),
                    ((TextView) rowOf(progress, 1).findViewById(R.id.download_list_empty_msg)).getText().toString());
        } finally {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // the queue moves on after a cancel
        }
    }

    /**
     * A cancel's result that comes twice for the same transfer is taken once: the waiter hears the
     * first, the second finds no waiter and is dropped, and the program goes on.
     */
    @Test
    public void aCancelResultThatComesTwiceIsTakenOnce() throws Exception {
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        if (WorkManagerImpl.getInstance() == null) { // set up once for the process, as on a device
            Robolectric.setupContentProvider(WorkManagerInitializer.class);
        }
        final int[] results = new int[2]; // successes, failures
        DownloadCanceller.getInstance(app).registerCancelCallback(7L, new DownloadCanceller.CancelCallback() {
            @Override
            public void onSuccess() {
                results[0]++;
            }

            @Override
            public void onFailure() {
                results[1]++;
            }
        });
        Intent result = new Intent("com.draratro.tvsideview.dtcpplayer.action.CANCEL_DOWNLOAD_RESULT_ACTION")
                .setPackage(app.getPackageName()).putExtra("id", 7L).putExtra("result", true);
        app.sendBroadcast(result);
        app.sendBroadcast(result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DownloadCanceller.TIMEOUT_MS + 1000));

        assertEquals("successes", 1, results[0]);
        assertEquals("failures", 0, results[1]);
    }

    /** Waits for the one task in this state; a running one, until the library's report is stored. */
    private static ProgressData waitForTask(TvSideView app, ProgressData.DownloadStatus status) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ProgressData> tasks = new DownloadTaskDao(app).getByStatus(status.name());
            if (tasks.size() == 1 && (status != ProgressData.DownloadStatus.Running || tasks.get(0).getFileSize() > 0)) {
                return tasks.get(0);
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static View rowOf(DownloadProgressManageActivity progress, int position) {
        ListView list = progress.findViewById(R.id.listview_download_progress);
        return list.getAdapter().getView(position, null, list);
    }

    private DetailActivity openTitle(TvSideView app) throws Exception {
        return RecordedTitlePlayTest.openTitle(app, tv, true);
    }

    private static DialogFragment askTransfer(DetailActivity activity) throws InterruptedException {
        activity.findViewById(R.id.secondary_button).performClick();
        // The recorder's metadata names the copy-once copy for mobiles: the transfer moves it.
        DialogFragment confirm = waitForDialog(activity, null);
        assertNotNull("no transfer confirmation", confirm);
        assertEquals(activity.getString(R.string.MSG_75_1), messageOf(confirm));
        return confirm;
    }

    /**
     * The DTCP transfer library (native, a device protocol with the recorder). It does not start
     * here, so a transfer stops after it is queued; once told to start, it takes the transfer,
     * reports 146,432 KiB (143 MiB) transferred and confirms a cancel, as its native side does,
     * through the manager's event handler.
     */
    @Implements(TelvaLinManager.class)
    public static class TransferLibrary {
        static boolean starts;
        private static Object manager;

        @RealObject
        private TelvaLinManager realManager;

        @Implementation
        protected int nInitialize(Context context, String transferListenerUri, Object mgrObjectReference) {
            if (!starts) {
                return DeweyStatus.DEWEY_ERR_NOT_IMPLEMENTED.getValue();
            }
            manager = mgrObjectReference;
            ReflectionHelpers.setField(realManager, "mNativeContext", 1L);
            return DeweyStatus.DEWEY_SUCCESS.getValue();
        }

        @Implementation
        protected void nTransfer(String uri, int transferType, String deviceType, String saveDirectory, String tmpDirectory,
                                 String udn, String objectId, int cogCount, String enduranceInfo) {
            post("EVENT_PROGRESS", 146432);
        }

        @Implementation
        protected void nCancel() {
            post("EVENT_CANCELED", 0);
        }

        @Implementation
        protected int nFinalize() {
            return DeweyStatus.DEWEY_SUCCESS.getValue();
        }

        static void post(String event, int arg) {
            if (manager != null) {
                ReflectionHelpers.callStaticMethod(TelvaLinManager.class, "postEventFromNative",
                        ClassParameter.from(Object.class, manager),
                        ClassParameter.from(int.class, ReflectionHelpers.getStaticField(TelvaLinManager.class, event)),
                        ClassParameter.from(int.class, arg), ClassParameter.from(int.class, 0),
                        ClassParameter.from(Object.class, null));
            }
        }
    }

    private static String messageOf(DialogFragment dialog) {
        android.widget.TextView message = dialog.getDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    static DialogFragment waitForDialog(FragmentActivity activity, DialogFragment previous) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f != previous && ((DialogFragment) f).getDialog() != null) {
                    return (DialogFragment) f;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }
}
