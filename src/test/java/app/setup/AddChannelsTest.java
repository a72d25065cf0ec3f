package app.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import app.channel.impl.ChannelDaoProvider;
import app.setup.steps.ChannelStepFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.functions.settings.channels.addchannels.AddChannelsActivity;
import com.draratro.tvsideview.initial.setup.InitialSetupActivity;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.ChannelCsxDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Add channels, in Japan: the channel step's add item opens the manual channel addition, which
 * offers the terrestrial areas, then the picked area's channels; the channels ticked and
 * confirmed are stored beside the lineup, as favourites added by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class AddChannelsTest {

    @Test
    public void aChannelOfAnotherAreaIsAddedToTheLineup() throws Exception {
        InitialSetupActivity activity = JapanFirstRun.startWithTokyoChosen();
        activity.findViewById(R.id.backButton).performClick();
        JapanFirstRun.idle();
        assertTrue(activity.getCurrentStep() instanceof ChannelStepFragment);
        ListView list = activity.findViewById(2131296936);
        JapanFirstRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        activity.invalidateOptionsMenu();
        JapanFirstRun.idle();
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_add));

        shadowOf(activity).clickMenuItem(R.id.menu_item_add);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddChannelsActivity.class.getName(), next.getComponent().getClassName());
        AddChannelsActivity add = Robolectric.buildActivity(AddChannelsActivity.class, next).setup().get();

        // The terrestrial areas are offered; Osaka is picked.
        JapanFirstRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog areas = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, areas.getListView().getCount());
        assertEquals("Osaka", areas.getListView().getItemAtPosition(0).toString());
        shadowOf(areas).clickOnItem(0);

        // (a progress dialog is shown while the area's channels load)
        JapanFirstRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != areas);
        AlertDialog channels = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, channels.getListView().getCount());
        shadowOf(channels).clickOnItem(0);
        channels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JapanFirstRun.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm != channels);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JapanFirstRun.idle();
        assertTrue(add.isFinishing());

        // the save runs on the EPG thread; the lineup is read back as the guide reads it
        ChannelCsxDao channelStore = (ChannelCsxDao) ChannelDaoProvider.getInstance(activity).getDefaultDao();
        RegisteredTv.waitFor(() -> channelStore.fetchChannelListFromDB().getEpgChannel("jp3") != null);
        EpgChannel added = channelStore.fetchChannelListFromDB().getEpgChannel("jp3");
        assertTrue(added.isManualAdd() && added.getFavorite());
    }
}
