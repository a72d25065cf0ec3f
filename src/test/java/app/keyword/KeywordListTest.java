/*
 * Robolectric tests that write keywords into the "dux.KeywordGroup" preferences, open the keyword
 * screen in the launcher, and check its lists on phone and tablet layouts. Each test seeds the
 * preferences with commit before the screen opens, so the screen reads them on creation. The tests
 * then run the main looper by hand through idle(). Where the screen waits on work off the main
 * thread, they poll with short sleeps. mLauncher keeps the launcher a test opened so tearDown can
 * move it off the keyword screen. deliverStartCommands hands recorded service starts to a live
 * service instance and reroutes that service's status results onto the main looper.
 */
package app.keyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.draratro.sel.espresso.service.TVSEspressoService;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet.KeywordListFragment;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet.KeywordListTabletFragment;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.tablet.TrendPageFragment;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFunctionTest;

import app.support.EpgPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** My keywords: the list of stored keywords, opened from the keyword screen, deletes one once confirmed. */
@RunWith(RobolectricTestRunner.class)
public class KeywordListTest {

    /**
     * Assigned by each test as it opens top picks, in the same statement as the local launcher;
     * tearDown reads it to leave the keyword screen.
     */
    private LauncherActivity mLauncher;

    /** The keyword screen's service helper is one for the process: leaving the screen releases it, as on a device. */
    @After
    public void tearDown() {
        // Launching another function replaces the keyword screen. The idle that follows runs that
        // change before the next test builds a new launcher.
        mLauncher.launchFunction("service:sony.com:tvsideview:toppicks", null, ExecuteType.launcher);
        idle();
    }

    @Test
    public void aKeywordDeletedFromTheListIsRemovedOnceConfirmed() throws Exception {
        // Mode 0 is Context.MODE_PRIVATE. Each keyword is stored under its own content key, and
        // "dux.KeywordOrder" lists those keys, comma-separated, in display order.
        SharedPreferences keywords = RuntimeEnvironment.getApplication().getSharedPreferences("dux.KeywordGroup", 0);
        // commit writes synchronously, so both keywords are stored before the screen opens. Here
        // the order string names key 0 then key 1, so "news" is row 0 and "golf" is row 1.
        keywords.edit().putString("dux.Keyword0Content", "news").putString("dux.Keyword1Content", "golf")
                .putString("dux.KeywordOrder", "dux.Keyword0Content,dux.Keyword1Content").commit();
        LauncherActivity launcher = mLauncher = TopPicksFunctionTest.openTopPicks();
        launcher.showFragment(new KeywordFragment(), null);
        idle();

        // keywords exist: the phone's keyword screen offers its list in the menu
        Menu menu = shadowOf(launcher).getOptionsMenu();
        // Polls at most 1200 times, 50 ms apart, about 60 seconds, and stops as soon as the item
        // is visible. Each pass sleeps so background loading can progress and idles the looper. It
        // then invalidates the menu so it is rebuilt and rereads the shadow's menu, since the
        // rebuilt menu may be a new object.
        for (int i = 0; i < 1200 && !menu.findItem(R.id.keyword_tab_fragment_id2).isVisible(); i++) {
            Thread.sleep(50);
            idle();
            launcher.invalidateOptionsMenu();
            idle();
            menu = shadowOf(launcher).getOptionsMenu();
        }
        assertTrue(menu.findItem(R.id.keyword_tab_fragment_id2).isVisible());
        // Dispatches the item as the options panel would on a tap; true means the activity handled
        // it.
        assertTrue(launcher.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
                menu.findItem(R.id.keyword_tab_fragment_id2)));
        idle();
        // The opened list is looked up by its container id in the activity's fragment manager;
        // this test runs with the default qualifiers.
        KeywordListTabletFragment list = (KeywordListTabletFragment) launcher.getSupportFragmentManager()
                .findFragmentById(R.id.keyword_tab_fragment_id1);
        assertNotNull(list);

        // the first row's delete button asks first; the keyword goes once confirmed
        ListView rows = list.getView().findViewById(R.id.list_view);
        // One row for each of the two seeded keywords.
        assertEquals(2, rows.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row bound to position 0, the "news"
        // keyword. Its delete button still acts on that keyword although the row is not attached
        // to the list.
        View first = rows.getAdapter().getView(0, null, rows);
        first.findViewById(R.id.delete_button).performClick();
        idle();
        // getLatestAlertDialog returns the AlertDialog most recently shown under Robolectric, here
        // the delete confirmation.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Confirming removes the keyword's content key and rewrites the order to the one remaining
        // key. The list's adapter drops from 2 rows to 1.
        assertFalse(keywords.contains("dux.Keyword0Content"));
        assertEquals("dux.Keyword1Content", keywords.getString("dux.KeywordOrder", null));
        assertEquals(1, rows.getAdapter().getCount());
    }

    /**
     * On a tablet the keyword screen lists the keywords beside the pages of the selected keyword's
     * trends, a page a section of its services: the first shows the programs its search finds.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheKeywordsAreListedBesideTheirTrendPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("dux.KeywordGroup", 0).edit()
                .putString("dux.Keyword0Content", "news").putString("dux.KeywordOrder", "dux.Keyword0Content").commit();
        // The bound service instance is kept so deliverStartCommands can pass it the start
        // commands the screen sends during the polling loop.
        TVSEspressoService service = TopPicksFunctionTest.bindEspressoService();
        LauncherActivity launcher = mLauncher = TopPicksFunctionTest.openTopPicks();
        EpgPrefs.setChannelsHashId(app, "list-1"); // the registered channel list
        KeywordFragment keyword = new KeywordFragment();
        launcher.showFragment(keyword, null);
        idle();

        // The list lives in the keyword fragment's child fragment manager, tagged with its simple
        // class name, not in the activity's manager.
        KeywordListFragment list = (KeywordListFragment) keyword.getChildFragmentManager()
                .findFragmentByTag(KeywordListFragment.class.getSimpleName());
        ListView rows = list.getView().findViewById(R.id.watchnow_mykeyword_keywordlist_list);
        assertEquals("news", ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.EPGListRowTitleText)).getText().toString());
        TrendPageFragment page = null;
        // Polls up to 60 seconds until the first trend page exists and its adapter holds at least
        // two programs. Each pass delivers pending service starts with a fresh, increasing startId
        // (i + 1) and idles. It then rescans the child fragments, because the pager can create or
        // replace pages between passes.
        for (int i = 0; i < 1200 && (page == null || page.listView.getAdapter() == null
                || page.listView.getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            deliverStartCommands(app, service, i + 1);
            idle();
            for (androidx.fragment.app.Fragment f : keyword.getChildFragmentManager().getFragments()) {
                if (f instanceof TrendPageFragment && ((TrendPageFragment) f).position == 0) {
                    page = (TrendPageFragment) f;
                }
            }
        }
        ViewPager pager = keyword.getView().findViewById(R.id.watchnow_viewpager);
        // Two pages for the selected keyword.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(page.listView.isShown());
        ListAdapter programs = page.listView.getAdapter();
        assertEquals(2, programs.getCount());
        for (int i = 0; i < 2; i++) {
            String title = ((TextView) programs.getView(i, null, page.listView).findViewById(R.id.title)).getText().toString();
            // The title is the failure message; each row's title must start with the prefix
            // expected for its position.
            assertTrue(title, title.startsWith(i == 0 ? "BBC News at " : "Sky News at "));
        }
    }

    /**
     * On a tablet the add row under ten keywords shows the limit tip; once one is deleted elsewhere
     * the list rebinds its add row (the recycled view) without the tip.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheAddRowDropsTheLimitTipOnceAKeywordIsDeleted() throws Exception {
        SharedPreferences keywords = RuntimeEnvironment.getApplication().getSharedPreferences("dux.KeywordGroup", 0);
        SharedPreferences.Editor editor = keywords.edit();
        StringBuilder order = new StringBuilder();
        // Builds ten keywords, word0 to word9. The order string becomes
        // "dux.Keyword0Content,...,dux.Keyword9Content", with the comma added before every key but
        // the first.
        for (int i = 0; i < 10; i++) {
            editor.putString("dux.Keyword" + i + "Content", "word" + i);
            order.append(i == 0 ? "" : ",").append("dux.Keyword").append(i).append("Content");
        }
        editor.putString("dux.KeywordOrder", order.toString()).commit();
        TopPicksFunctionTest.bindEspressoService();
        LauncherActivity launcher = mLauncher = TopPicksFunctionTest.openTopPicks();
        KeywordFragment keyword = new KeywordFragment();
        launcher.showFragment(keyword, null);
        idle();

        KeywordListFragment list = (KeywordListFragment) keyword.getChildFragmentManager()
                .findFragmentByTag(KeywordListFragment.class.getSimpleName());
        ListView rows = list.getView().findViewById(R.id.watchnow_mykeyword_keywordlist_list);
        // With ten keyword rows at positions 0 to 9, the add row is position 10.
        View addRow = rows.getAdapter().getView(10, null, rows);
        assertEquals(View.VISIBLE, addRow.findViewById(R.id.watchnow_mykeyword_keywordlist_header_tipsindicator).getVisibility());

        // Cutting the order at its last comma drops ",dux.Keyword9Content", so the order and the
        // stored keys again match: nine keywords.
        keywords.edit().remove("dux.Keyword9Content")
                .putString("dux.KeywordOrder", order.substring(0, order.lastIndexOf(","))).commit();
        idle();
        // Nine keyword rows plus the add row.
        assertEquals(10, rows.getAdapter().getCount());
        // Passing the old add row as convertView makes the adapter rebind that recycled view for
        // the new add-row position, 9.
        addRow = rows.getAdapter().getView(9, addRow, rows);
        assertEquals(View.GONE, addRow.findViewById(R.id.watchnow_mykeyword_keywordlist_header_tipsindicator).getVisibility());
    }

    /**
     * Hands the espresso service the start commands the screens sent it (Robolectric records them
     * but does not deliver them). Their status receiver's results are posted to the receiver's
     * Handler, as Android does (the main thread, whose Handler the service helper gives it);
     * Robolectric's ResultReceiver calls it on the sender's thread, here the service's download.
     */
    public static void deliverStartCommands(Application app, TVSEspressoService service, int startId) {
        // Drains the application's queue of recorded service starts until getNextStartedService
        // returns null. Starts aimed at other services are taken off the queue and not delivered.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (TVSEspressoService.class.getName().equals(started.getComponent().getClassName())) {
                ResultReceiver receiver = started.getParcelableExtra(TVSEspressoService.EXTRA_STATUS_RECEIVER);
                if (receiver != null) {
                    // Reads the receiver's private mHandler field by reflection, the Handler its
                    // results must run on.
                    Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
                    // The replacement receiver has no Handler, so onReceiveResult runs on the
                    // sending thread. It then posts the original send to the saved Handler, where
                    // it runs when that Handler's looper is idled.
                    started.putExtra(TVSEspressoService.EXTRA_STATUS_RECEIVER, new ResultReceiver(null) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            handler.post(() -> receiver.send(resultCode, resultData));
                        }
                    });
                }
                // Runs the start on the given service instance with flags 0 and the caller's
                // startId.
                service.onStartCommand(started, 0, startId);
            }
        }
    }

    /**
     * Runs every task on the main looper that is due now. The tests rely on this for posted work,
     * including results rerouted by deliverStartCommands.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
