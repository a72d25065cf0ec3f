package app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import app.setup.steps.ChannelStepFragment;
import app.setup.steps.ProfileStepFragment;
import app.setup.steps.RegionSetupFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * First run in Japan: the channel step loads the lineup of the area chosen on the provider step
 * and lists it, with no error shown; a channel tapped off the favourites is stored so when the
 * step is left.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelStepTest {

    @Test
    public void theAreasChannelsAreListedAndTheChoiceStored() throws Exception {
        InitialSetupActivity activity = JapanFirstRun.startWithTokyoChosen();
        activity.findViewById(R.id.backButton).performClick();
        JapanFirstRun.idle();
        assertTrue(activity.getCurrentStep() instanceof ChannelStepFragment);

        ListView list = activity.findViewById(2131296936);
        JapanFirstRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // a header row and the area's two channels
        assertEquals(3, list.getAdapter().getCount());
        EpgChannelCache cache = new EpgChannelCache(activity);
        assertEquals(2, cache.getEpgChannelListFromDb().size());
        // the load succeeded: no network-error toast
        assertNull(ShadowToast.getTextOfLatestToast());
        boolean wasFavourite = cache.getEpgChannelListFromDb().getEpgChannel("jp1").getFavorite();
        list.performItemClick(null, 1, 0); // the list has one header row
        activity.findViewById(R.id.backButton).performClick();
        JapanFirstRun.idle();
        assertTrue(activity.getCurrentStep() instanceof ProfileStepFragment);
        // the save runs on the EPG thread
        RegisteredTv.waitFor(() -> cache.getEpgChannelListFromDb().getEpgChannel("jp1").getFavorite() != wasFavourite);
    }

    /** A registered TV whose remote type is not DTV_JP: the step offers to set channels from a device, with no crash. */
    @Test
    public void aTvOtherThanJapaneseGetsTheDeviceChoice() throws Exception {
        ChannelStepFragment.channelUpdateCompleted = false;
        DeviceRecord tv = new DeviceRecord("uuid:g7-tv", false, new HashSet<>(), ClientType.DEDICATED_SCALAR,
                new HashMap<>(), null);
        tv.setDeviceType(DeviceType.BRAVIA2014);
        tv.dtvRemoteType = "DTV_EU";
        ((TvSideView) RuntimeEnvironment.getApplication()).getRemoteClientManager().registerDevice(tv, new HashSet<>());
        InitialSetupActivity activity = JapanFirstRun.startWithTokyoChosen();
        activity.findViewById(R.id.backButton).performClick();
        JapanFirstRun.idle();

        assertTrue(activity.getCurrentStep() instanceof ChannelStepFragment);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The network is lost before the step: it says so and goes back to the provider step, to load nothing. */
    @Test
    public void withoutANetworkTheStepGoesBack() throws Exception {
        // a new process: no channel update started in it yet
        ChannelStepFragment.channelUpdateCompleted = false;
        InitialSetupActivity activity = JapanFirstRun.startWithTokyoChosen();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.backButton).performClick();
        JapanFirstRun.idle();

        assertTrue(activity.getCurrentStep() instanceof RegionSetupFragment);
        assertEquals(activity.getString(R.string.msg_connect_network_for_epg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new EpgChannelCache(activity).getEpgChannelListFromDb().size());
    }
}
