package channelsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.channellist.ui.ChannelListFragment;
import app.epg2.GuideFunctionTest;
import app.settings.SettingsFragment;
import app.settings.SettingsKeys;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.tvsideview.functions.settings.channels.channellist.ChannelListSettingsActivity;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.draratro.txp.data.epg.db.EpgChannelCache;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings, Channels: the channel list takes a channel off the favourites, one or all at once, and
 * stores it when closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListSettingsTest {

    @Test
    public void tappingAFavouriteChannelTakesItOffTheFavourites() throws Exception {
        EpgChannelCache cache = storeAFavouriteChannel();
        ActivityController<ChannelListSettingsActivity> screen = openTheChannelList();
        ListView list = (ListView) screen.get().findViewById(2131296936);
        list.performItemClick(null, 1, 0); // the list has one header row
        screen.pause().stop().destroy();
        idle();

        awaitNoLongerAFavourite(cache);
    }

    /** The header's clear-all button, confirmed: the dialog finds the channel list by its id and clears it. */
    @Test
    public void clearingAllFavouritesTakesTheChannelOffTheFavourites() throws Exception {
        EpgChannelCache cache = storeAFavouriteChannel();
        ActivityController<ChannelListSettingsActivity> screen = openTheChannelList();
        screen.get().findViewById(2131296471).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        screen.pause().stop().destroy();
        idle();

        awaitNoLongerAFavourite(cache);
    }

    /** Turned (recreated): the restored list is the only one, and back still closes the screen. */
    @Test
    public void turningTheChannelListKeepsOneListAndBackStillClosesIt() throws Exception {
        storeAFavouriteChannel();
        ActivityController<ChannelListSettingsActivity> screen = openTheChannelList();
        screen.recreate();
        idle();
        ChannelListSettingsActivity page = screen.get();

        int lists = 0;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChannelListFragment) {
                lists++;
            }
        }
        assertEquals(1, lists);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /** The lineup as set-up stored it: one channel, a favourite. */
    private static EpgChannelCache storeAFavouriteChannel() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        EpgChannelList lineup = new EpgChannelList();
        EpgChannel channel = new EpgChannel("ch1");
        channel.setSignal("sig1");
        channel.setDisplayName("Channel One");
        channel.setChannelNum("1");
        channel.setFavorite(true);
        lineup.add(channel);
        EpgChannelCache cache = new EpgChannelCache(RuntimeEnvironment.getApplication());
        cache.createDB(lineup);
        return cache;
    }

    /** Settings, Channels: the row that opens the channel list. */
    private static ActivityController<ChannelListSettingsActivity> openTheChannelList() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        tapChannelSetting((SettingsFragment) launcher.getCurrentFragment(), launcher.getString(2131821866));
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(ChannelListSettingsActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<ChannelListSettingsActivity> screen = Robolectric.buildActivity(ChannelListSettingsActivity.class, next).setup();
        idle();
        return screen;
    }

    /** The list is stored when closed: the save runs on the EPG thread and replaces the table (all rows deleted, then inserted). */
    private static void awaitNoLongerAFavourite(EpgChannelCache cache) throws Exception {
        RegisteredTv.waitFor(() -> {
            EpgChannel saved = cache.getEpgChannelListFromDb().getEpgChannel("ch1");
            return saved != null && !saved.getFavorite();
        });
    }

    /** Settings' channel page shown, its row that shows the text is tapped. */
    public static void tapChannelSetting(SettingsFragment settings, String text) {
        tapChannelSetting(settings, SettingsKeys.SETTINGS_CONTENT_CHANNEL, text);
    }

    /** Settings' page (the channel page, or the devices' channel settings) shown, its row that shows the text is tapped. */
    public static void tapChannelSetting(SettingsFragment settings, String page, String text) {
        settings.showContent(page);
        idle();
        View row = findByText(settings.getView(), text);
        assertNotNull("no row " + text, row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static View findByText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
