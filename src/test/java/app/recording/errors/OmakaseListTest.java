package app.recording.errors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.connection.DeviceDetectionAssistant;
import com.draratro.tvsideview.common.connection.DeviceRegResult;
import com.draratro.tvsideview.common.connection.RegistrationController;
import com.draratro.tvsideview.common.connection.UpnpObserver;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.recording.reservation.ReservationActivity;
import com.draratro.tvsideview.functions.recording.reservation.ReservationIntents;
import com.draratro.tvsideview.functions.remote.RegisteredTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.epg2.GuideFunctionTest;
import app.recording.RecordingDao;
import app.recording2.TitleManager;
import app.recording.RecordingDetailDb;
import com.draratro.tvsideview.functions.recording.title.detail.RecordedTitlePlayTest;

import standin.scalar.TvStandIn;

/**
 * The automatic ("omakase") recordings of a BD recorder: the timer list's auto-recorded tab lists
 * the schedules the registered recorder set itself, fetched from it by the sync over XSRS; its
 * recorded titles are synced from it the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class OmakaseListTest {

    private final TvStandIn mRecorder = new TvStandIn();

    @Before
    public void setUp() throws Exception {
        mRecorder.offerScheduledRecording();
        mRecorder.holdSchedule("Evening News", "2026-12-16T19:00:00+0900", false);
        mRecorder.holdSchedule("Nature Special", "2026-12-16T21:00:00+0900", true);
        mRecorder.start();
    }

    @After
    public void tearDown() throws Exception {
        mRecorder.stop();
    }

    @Test
    public void theAutoRecordedTabListsTheSchedulesTheRecorderSetItself() throws Exception {
        LauncherActivity launcher = launchTimerListOfRegisteredRecorder(mRecorder);
        TimerListFragment timerList = (TimerListFragment) launcher.getCurrentFragment();
        OmakaseListFragment omakase = null;
        for (int i = 0; i < timerList.tabs.size(); i++) {
            if (timerList.tabs.get(i).getFragment() instanceof OmakaseListFragment) {
                omakase = (OmakaseListFragment) timerList.tabs.get(i).getFragment();
                timerList.viewPager.setCurrentItem(i);
            }
        }
        OmakaseListFragment shown = omakase;
        RegisteredTv.waitFor(() -> shown != null && shown.listView != null && shown.listView.getAdapter() != null
                && shown.listView.getAdapter().getCount() == 1);
        assertEquals("Nature Special", ((ReservationItem) shown.listView.getAdapter().getItem(0)).getTitleText());
    }

    /** The titles recorded on the registered recorder's disk reach the recording store by the title sync over XSRS. */
    @Test
    public void theRecordersTitlesAreSyncedIntoTheRecordingStore() throws Exception {
        mRecorder.holdTitle("0x0000000001c", "News", "2026-12-14T20:00:00+0900");
        TvSideView app = (TvSideView) launchTimerListOfRegisteredRecorder(mRecorder).getApplication();
        Object[] done = new Object[1];
        TitleManager.getInstance(app).startSync(TvStandIn.UDN, (key, record) -> done[0] = key);
        RegisteredTv.waitFor(() -> done[0] != null);

        assertEquals(1, new RecordingDao(app).getRecordedContents().size());
        assertEquals(1, new RecordingDao(app).searchByTitle("News", -1, null, null).size());
    }

    /** OK on a program's timer settings sets the timer on the recorder: its title and start reach it, and the sync lists it. */
    @Test
    public void aTimerSetOnTheRecorderHoldsTheProgramsTitleAndStart() throws Exception {
        LauncherActivity launcher = launchTimerListOfRegisteredRecorder(mRecorder);
        ReservationData program = new ReservationData.ReservationBuilder().setTitle("Late Movie").setSubTitle("")
                .setStartDateTime("2026-12-16T14:00:00Z").setDurSec(3600).setServiceId(1040).setChannelType(2).build();
        Robolectric.buildActivity(ReservationActivity.class, ReservationIntents.createIntent(launcher,
                ReservationActivity.ReservationSceneType.Add, program, false)).setup().get().findViewById(R.id.ok).performClick();
        RegisteredTv.waitFor(() -> new RecordingDetailDb(launcher).getAll().stream().anyMatch(timer -> "Late Movie".equals(timer.getOriginalTitle())
                && "2026-12-16T23:00:00+0900".equals(timer.getTitle())));
    }

    /**
     * A recorder that refuses the phone its schedules (403: the phone is not registered with its
     * owner's account) is named in the program's account-mismatch message, and the list stays empty.
     */
    @Test
    public void aRecorderThatRefusesItsSchedulesIsNamedInTheAccountMessage() throws Exception {
        mRecorder.refuseSchedules();
        LauncherActivity launcher = launchTimerListOfRegisteredRecorder(mRecorder);

        String recorder = ((TvSideView) launcher.getApplication()).getRemoteClientManager().getRecord(TvStandIn.UDN).getClientAliasName();
        String mismatch = launcher.getString(R.string.IDMR_TEXT_ERROR_CAUSE_OMAKASE_ACCOUNT_MISMATCH_FOR_BDR, recorder);
        // another dialog, one without a message, may show before or after it
        RegisteredTv.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof AlertDialog
                && shown.isShowing() && mismatch.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))));
        assertEquals(0, new RecordingDetailDb(launcher).getOmakaseRecordings().size());
    }

    /**
     * The program in Japan, on Wi-Fi; the recorder picked from its description is registered as a
     * recorder (XSRS) and found on the network; the launcher's timer list.
     */
    static LauncherActivity launchTimerListOfRegisteredRecorder(TvStandIn recorder) throws Exception {
        TvSideView app = GuideFunctionTest.startIn("jp");
        RecordedTitlePlayTest.phoneOnWifi(app);

        DeviceDetectionAssistant detection = app.getConnectionHelper().assistant;
        DeviceRecord record = detection.createRecord(detection.parseDeviceDescription(
                UpnpObserver.createDevice(TvStandIn.UDN, "127.0.0.1", recorder.location())), ClientType.DEDICATED_XSRS, null);
        DeviceRegResult[] result = new DeviceRegResult[1];
        app.getConnectionHelper().register(record, new RegistrationController.RegistrationListener() {
            @Override
            public void onDeviceId(String uuid) {
            }

            @Override
            public void onRegistrationResult(DeviceRecord registered, DeviceRegResult regResult, IrccController session) {
                result[0] = regResult;
            }
        });
        RegisteredTv.waitFor(() -> result[0] != null);
        assertEquals(DeviceRegResult.SUCCESS, result[0]);
        RegisteredTv.announce(recorder);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.launchFunction("service:sony.com:tvsideview:rectimer", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }
}
