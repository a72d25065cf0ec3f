package channelsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.epg2.GuideFunctionTest;
import app.settings.SettingsFragment;
import app.settings.SettingsKeys;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.functions.settings.channels.setchannels.DeviceChannelSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.scalar.TvStandIn;

/**
 * Settings, Device channel settings, a Japanese TV: its row opens the TV's channel settings, which
 * list the channels the TV receives by broadcast type, and the visibility the user picks is set on
 * the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceChannelSettingsTest {

    private static final String CHANNEL_1 = "tv:isdbt?trip=32736.32736.1024&srvName=Channel%201";

    private final TvStandIn mTv = new TvStandIn();

    @After
    public void tearDown() {
        mTv.stop();
    }

    /** The Japanese TV, registered, receiving two terrestrial and one BS channel; its row in Settings, Device channel settings tapped gives the screen it opens. */
    private Intent openTheTvsChannelSettings() throws Exception {
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        mTv.setArea("JPN");
        mTv.receive(CHANNEL_1, "011", "Channel 1");
        mTv.receive("tv:isdbt?trip=32736.32736.1032&srvName=Channel%202", "021", "Channel 2");
        mTv.receive("tv:isdbbs?trip=4.101.101&srvName=BS%201", "101", "BS 1");
        mTv.start();
        DeviceRecord tv = RegisteredTv.found(mTv);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        ChannelListSettingsTest.tapChannelSetting((SettingsFragment) launcher.getCurrentFragment(),
                SettingsKeys.SETTINGS_CONTENT_DEVICE_CHANNEL_SETTINGS, tv.getClientAliasName());
        // the TV is connected first
        RegisteredTv.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DeviceChannelSettingsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aChannelHiddenOnTheTvsChannelSettingsIsHiddenOnTheTv() throws Exception {
        Intent next = openTheTvsChannelSettings();

        DeviceChannelSettingsActivity screen = Robolectric.buildActivity(DeviceChannelSettingsActivity.class, next).setup().get();
        // the terrestrial channels first, in the TV's order
        RegisteredTv.waitFor(() -> listed(screen) == 2);
        ListView list = screen.findViewById(R.id.setting_list);
        assertEquals("Channel 1", ((TextView) list.getChildAt(0).findViewById(R.id.setchannels_channel_name_text_view)).getText().toString());
        Spinner type = screen.findViewById(R.id.dtv_remote_list_spinner);
        type.setSelection(1);
        RegisteredTv.waitFor(() -> listed(screen) == 1);
        assertEquals("BS 1", ((TextView) list.getChildAt(0).findViewById(R.id.setchannels_channel_name_text_view)).getText().toString());
        type.setSelection(0);
        RegisteredTv.waitFor(() -> listed(screen) == 2);

        // Channel 1: Show, Auto, Hide
        ((Spinner) list.getChildAt(0).findViewById(R.id.setchannels_visibility_spinner)).setSelection(2);
        listed(screen);
        idle();
        screen.findViewById(R.id.button1).performClick();

        RegisteredTv.waitFor(() -> "invisible".equals(mTv.getEpgVisibility(CHANNEL_1)));
        assertEquals("auto", mTv.getEpgVisibility("tv:isdbt?trip=32736.32736.1032&srvName=Channel%202"));
        RegisteredTv.waitFor(() -> screen.getString(R.string.INFO_TVSETTING_TOASTMSG_SET_OK).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTvTurnedOffIsTurnedOnWhenTheUserAgreesAndItsChannelsShow() throws Exception {
        Intent next = openTheTvsChannelSettings();
        mTv.standby();

        DeviceChannelSettingsActivity screen = Robolectric.buildActivity(DeviceChannelSettingsActivity.class, next).setup().get();
        // the TV answers that its screen is off: the user is asked to turn it on
        String asked = screen.getString(R.string.rmnfw_popup_devicemaybesleep_txt, screen.deviceRecord.getClientAliasName());
        RegisteredTv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && asked.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RegisteredTv.waitFor(() -> listed(screen) == 2);
        assertTrue(mTv.isPowerOn());
    }

    /** The rows the channel list shows, after a frame. */
    private static int listed(DeviceChannelSettingsActivity screen) {
        ListView list = screen.findViewById(R.id.setting_list);
        if (list == null) {
            return -1;
        }
        // a frame passes: the screen is laid out
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        return list.getChildCount();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
