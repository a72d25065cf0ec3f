/*
 * Registers two recorders before each test, saves a filter-screen choice into the process-wide
 * RecordingSettings, and checks the selection string and arguments that RecordingQuery.buildFilter
 * derives from it. Each test goes through filterFor, which loads the settings and then builds the
 * filter. The teardown resets the settings so that one test's choice does not carry into the next.
 */
package app.recording.query;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceConnectionInfo;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;

import app.devicerecord2.ConnectionDeviceRecordBuilder;
import app.recording.RecordingFlags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;

/**
 * The rules the recording list's filter rests on: the devices left checked on the filter screen
 * and its recording options become the list query's conditions.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingFilterRulesTest {

    /**
     * Every selection the tests expect begins with this clause, and its argument sits at index 0.
     * That is why the tests read a recorder uuid or an option value at index 1.
     */
    private static final String BASE = "NOT uuid = ?";
    private Context mApp;

    @Before
    public void registerTwoRecorders() {
        // The cast to TvSideView below requires the Robolectric application to be that class.
        mApp = RuntimeEnvironment.getApplication();
        // These two uuids must match the ones filterFor puts into the DeviceSelection, or the
        // filter would name recorders that are not registered.
        for (String uuid : new String[] {"uuid:rec-a", "uuid:rec-b"}) {
            DeviceConnectionInfo info = new DeviceConnectionInfo();
            info.uuid = uuid;
            info.modelName = "BDZ-ZT2000";
            info.friendlyName = "Recorder";
            info.deviceTypeValue = DeviceType.BDR12G.getValue();
            ((TvSideView) mApp).getRemoteClientManager().registerDevice(new ConnectionDeviceRecordBuilder(uuid)
                    .applyConnectionInfo(info).setClientType(ClientType.DEDICATED_XSRS)
                    .setRegistrationType(RegistrationType.XSRS).build(), new HashSet<>());
        }
    }

    @After
    public void resetTheFilter() {
        // the settings object is process-wide
        RecordingSettings.getInstance(mApp).reset();
    }

    /** Saves the filter screen's choice: which recorders stay checked, and the options. */
    private RecordingQuery.QueryFilter filterFor(boolean aChecked, boolean bChecked, RecordingFlags options) {
        RecordingSettings.DeviceSelection devices = new RecordingSettings.DeviceSelection();
        // The flag passed to putDevice is the inverse of checked. For example, filterFor(true,
        // false, ...) stores false for rec-a and true for rec-b, and the selection then names only
        // rec-a.
        devices.putDevice("uuid:rec-a", !aChecked);
        devices.putDevice("uuid:rec-b", !bChecked);
        // buildFilter reads from the RecordingSettings singleton, so load must run before it. The
        // trailing booleans are passed as they stand.
        RecordingSettings.getInstance(mApp).load(devices, options, false, false, true, false);
        return RecordingQuery.buildFilter(mApp);
    }

    /**
     * Only the third to fifth constructor arguments vary in these tests; the first two stay false
     * and the last stays null.
     */
    private static RecordingFlags options(boolean omakase, boolean user, boolean newOnly) {
        return new RecordingFlags(false, false, omakase, user, newOnly, null);
    }

    @Test
    public void onlyTheCheckedRecordersAreListedAndNoneCheckedMeansAll() {
        RecordingQuery.QueryFilter one = filterFor(true, false, options(false, false, false));
        assertEquals(BASE + " AND (uuid = ?)", one.getSelection());
        assertEquals("uuid:rec-a", one.getSelectionArgs().get(1));

        // with no recorder checked, every recorder counts as checked
        assertEquals(BASE, filterFor(false, false, options(false, false, false)).getSelection());
    }

    @Test
    public void recordingOptionsBecomeConditions() {
        RecordingQuery.QueryFilter automatic = filterFor(true, true, options(true, false, false));
        // With only the third option on, the condition is an equality on creator_id. With only the
        // fourth on (next assertion), the same column gets "<>" instead.
        assertEquals(BASE + " AND creator_id = ?", automatic.getSelection());
        assertEquals("1100", automatic.getSelectionArgs().get(1));

        assertEquals(BASE + " AND creator_id <> ?", filterFor(true, true, options(false, true, false)).getSelection());

        List<String> newOnly = filterFor(true, true, options(true, true, true)).getSelectionArgs();
        // With all three options on, exactly two arguments remain: the base clause's and "1". No
        // creator_id argument is added in this case.
        assertEquals(List.of("00000000-0000-0000-0000-000000000000", "1"), newOnly);
    }
}
