/*
 * Opens the launcher, switches its settings fragment to the watch-list content, and taps the row
 * whose link URL is the master notification key. The main looper is idled after each step so
 * fragment transactions and the click are processed. The test then reads the stored preference
 * directly and checks that the push-info row's item reports itself disabled.
 */
package watchlist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListView;

import app.epg2.GuideFunctionTest;
import app.settings.SettingsFragment;
import app.settings.SettingsKeys;

import com.draratro.huey.dlna.DmsProvider;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import ui.widgets.ListItem;

/**
 * Settings, Watch list: turning the master notification switch off is stored, and the rows that
 * depend on it are then greyed out.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchListSettingsTest {

    @Test
    public void masterSwitchOffIsStoredAndDisablesTheOtherRows() {
        // Both providers are registered before the launcher is built; the second is registered
        // under the authority of DmsProvider.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(GuideFunctionTest.NoRenderers.class, DmsProvider.AUTHORITY);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        SettingsFragment settings = (SettingsFragment) launcher.getCurrentFragment();
        settings.showContent(SettingsKeys.SETTINGS_CONTENT_WATCHLIST);
        idle();
        WatchListSettingsFragment watchList = (WatchListSettingsFragment)
                settings.getChildFragmentManager().findFragmentById(R.id.settings_content);
        ListView list = watchList.listView;

        int master = position(list, WatchListSettingsFragment.KEY_ALL_NOTIFICATION_ONOFF);
        // The row's position is passed as both position and id. getChildAt takes an index among
        // the laid-out children, which matches the adapter position only while the list is
        // scrolled to the top.
        list.performItemClick(list.getChildAt(master), master, master);
        idle();

        assertFalse(new WatchListPrefs(RuntimeEnvironment.getApplication()).isAllNotificationEnabled());
        ListItem push = (ListItem) list.getAdapter().getItem(position(list, WatchListSettingsFragment.KEY_PUSH_INFO));
        assertTrue("push row still enabled", push.isDisabled());
    }

    /**
     * Searches linearly by each item's link URL, which serves as the row's key; a missing key
     * fails the test with an AssertionError.
     */
    private static int position(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((ListItem) list.getAdapter().getItem(i)).getLinkUrl())) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
