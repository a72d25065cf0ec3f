/*
 * Checks which child the root guide fragment holds in its container: the grid
 * (ImprovedEpgFragment) with TalkBack off or with no active network, and the TalkBack channel list
 * with TalkBack on. Each test first runs GuideFunctionTest.prepareGuide, which stores the two
 * channels ch1 and ch2. It then switches TalkBack through the shadow accessibility manager, either
 * before the launcher is built or while it runs, paused or shown. After draining the main looper,
 * the test inspects shown(guide). The network test clears the active network before the launcher
 * starts, so the guide decides with no network from the first frame.
 */
package app.epg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.epg.RootEpgFragment;
import com.draratro.tvsideview.functions.epg.talkback.TalkBackEpgChannelFragment;
import com.draratro.tvsideview.functions.epg.talkback.TalkBackEpgProgramFragment;
import com.draratro.tvsideview.functions.remote.RegisteredTv;
import com.draratro.txp.data.program.EpgProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccessibilityManager;

/**
 * The guide with TalkBack: the launcher's guide holds the grid, or with TalkBack on (and a network)
 * the TalkBack channel list, in its own place, and swaps them as TalkBack is switched.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkBackGuideTest {

    @Test
    public void talkBackTurnedOnWhileAwayShowsTheChannelListOnReturn() throws Exception {
        GuideFunctionTest.prepareGuide();
        // Off before the launcher is built, so the guide starts on the grid.
        talkBack(false);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The same root instance is checked throughout, so the asserts show this root swapping its
        // child rather than a new root being shown.
        RootEpgFragment guide = (RootEpgFragment) launcher.get().getCurrentFragment();
        assertTrue(shown(guide) instanceof ImprovedEpgFragment);

        // TalkBack is turned on while another app is in front
        launcher.pause();
        // Switched between pause and resume, so the launcher can only see the change once it
        // resumes.
        talkBack(true);
        launcher.resume();
        shadowOf(Looper.getMainLooper()).idle();

        // the guide shows the TalkBack channel list with the two stored channels
        assertTrue(shown(guide) instanceof TalkBackEpgChannelFragment);
        ListView channels = launcher.get().findViewById(R.id.talkback_channel_list);
        // Two rows, the ch1 and ch2 that prepareGuide stored.
        assertEquals(2, channels.getAdapter().getCount());

        // and keeps it over the next pause and resume
        launcher.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(guide) instanceof TalkBackEpgChannelFragment);
    }

    @Test
    public void aChannelOfTheListOpensItsProgramsInTheGuidesPlaceAndUpGoesBack() throws Exception {
        GuideFunctionTest.prepareGuide();
        talkBack(true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RootEpgFragment guide = (RootEpgFragment) launcher.getCurrentFragment();
        assertTrue(shown(guide) instanceof TalkBackEpgChannelFragment);

        ListView channels = launcher.findViewById(R.id.talkback_channel_list);
        // Position 1 is the list's second row, so the programs expected below are those of ch2.
        channels.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // the second channel's programs, from the metadata service, in the channel list's place
        assertTrue(shown(guide) instanceof TalkBackEpgProgramFragment);
        ListView programs = launcher.findViewById(R.id.talkback_program_list);
        RegisteredTv.waitFor(() -> programs.getAdapter() != null && !programs.getAdapter().isEmpty());
        // The program list's adapter holds EpgProgram items, each carrying its channel.
        EpgProgram first = (EpgProgram) programs.getAdapter().getItem(0);
        assertEquals("ch2", first.getChannel().getChannelId());

        // the toolbar's up arrow goes back to the channel list
        upArrow(launcher.getToolbar()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(guide) instanceof TalkBackEpgChannelFragment);
    }

    @Test
    public void talkBackSwitchedWhileTheGuideIsShownSwapsGridAndList() throws Exception {
        GuideFunctionTest.prepareGuide();
        talkBack(false);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RootEpgFragment guide = (RootEpgFragment) launcher.getCurrentFragment();

        // Switched while the launcher is resumed, with no pause, so the guide must react to the
        // change itself; the idle below runs the work it posts.
        talkBack(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(guide) instanceof TalkBackEpgChannelFragment);

        talkBack(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(guide) instanceof ImprovedEpgFragment);
        // isShown also requires the surface and its parents to be visible, not just the grid
        // fragment to be attached.
        assertTrue(launcher.findViewById(R.id.epg_surface_view).isShown());
    }

    @Test
    public void withoutANetworkTheGuideKeepsTheGridUnderTalkBack() throws Exception {
        GuideFunctionTest.prepareGuide();
        talkBack(true);
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Cleared before the launcher starts, so no active network is reported while TalkBack is
        // on.
        shadowOf(network).setActiveNetworkInfo(null);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown((RootEpgFragment) launcher.getCurrentFragment()) instanceof ImprovedEpgFragment);
    }

    /** Turns TalkBack (touch exploration) on or off. */
    private static void talkBack(boolean on) {
        AccessibilityManager manager = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        ShadowAccessibilityManager shadow = shadowOf(manager);
        // Both flags are set together, so the manager reports accessibility and touch exploration
        // as on or off as one.
        shadow.setEnabled(on);
        shadow.setTouchExplorationEnabled(on);
    }

    /** The toolbar's navigation (up) button. */
    private static View upArrow(ViewGroup toolbar) {
        // The first ImageButton in child order is taken as the up arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        // Null when the toolbar has no ImageButton child.
        return null;
    }

    /** The guide's child in the place the root holds it. */
    private static Fragment shown(RootEpgFragment guide) {
        // The child is looked up in the root's own child fragment manager, in the container
        // fragment_root_epg, because the grid and the TalkBack screens take turns in that one
        // place.
        return guide.getChildFragmentManager().findFragmentById(R.id.fragment_root_epg);
    }
}
