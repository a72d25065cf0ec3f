package com.draratro.sel.espresso.io.contentFactory.dux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.draratro.sel.espresso.io.ProcessorDbHelper;
import com.draratro.sel.espresso.model.Trends;
import com.draratro.sel.espresso.service.TVSEspressoService;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone.KeywordTrendsFragment;
import com.draratro.tvsideview.functions.watchnow.ui.mykeyword.phone.UiServiceHelper;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFunctionTest;

import app.keyword.KeywordFragment;
import app.keyword.KeywordListTest;
import app.support.EpgPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The keyword feeds: with a keyword added, the launcher's keyword screen has the espresso service
 * search it (the keyword feed, loaded by name) on the metadata service stand-in and store what it
 * finds as that feed's trends.
 */
@RunWith(RobolectricTestRunner.class)
public class KeywordFeedTest {

    /** The keyword screens' service helper is process-wide: each test starts as a fresh process does. */
    @Before
    public void setUp() {
        if (UiServiceHelper.getInstance() != null) {
            UiServiceHelper.getInstance().release();
        }
    }

    @Test
    public void theKeywordsProgramsAreStoredAsItsFeed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the keyword as the add screen stores it: slot 0, listed in the order
        app.getSharedPreferences("dux.KeywordGroup", 0).edit()
                .putString("dux.Keyword0Content", "news").putString("dux.KeywordOrder", "dux.Keyword0Content").commit();
        TopPicksFunctionTest.bindEspressoService();
        LauncherActivity launcher = TopPicksFunctionTest.openTopPicks();
        EpgPrefs.setChannelsHashId(app, "list-1"); // the registered channel list
        // as top picks' keyword title opens it
        launcher.showFragment(new KeywordFragment(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getCurrentFragment() instanceof KeywordFragment);

        String[] feed = {"dux.Keyword0Content"};
        Trends trends = null;
        for (int i = 0; i < 1200 && (trends == null || trends.data().size() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            trends = ProcessorDbHelper.getInstance().getTrendsItems("trends_content_handler=?", feed, "trends_asset_title");
        }
        // the programs the search finds, titled as the service names them
        assertEquals(2, trends.data().size());
        assertTrue(trends.data().get(0).title().startsWith("BBC News at "));
        assertTrue(trends.data().get(1).title().startsWith("Sky News at "));
    }

    /**
     * A keyword the metadata service knows nothing of: the search stores nothing, the service
     * reports the empty feed to the screen, whose page stops loading and shows no programs.
     */
    @Test
    public void anUnknownKeywordsPageStopsLoadingEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("dux.KeywordGroup", 0).edit()
                .putString("dux.Keyword0Content", "zzqq").putString("dux.KeywordOrder", "dux.Keyword0Content").commit();
        // kept: the screen hands the service its status receiver by a start command, which
        // Robolectric records but does not deliver
        TVSEspressoService service = TopPicksFunctionTest.bindEspressoService();
        LauncherActivity launcher = TopPicksFunctionTest.openTopPicks();
        EpgPrefs.setChannelsHashId(app, "list-1");
        launcher.showFragment(new KeywordFragment(), null);
        shadowOf(Looper.getMainLooper()).idle();

        KeywordTrendsFragment page = null;
        for (int i = 0; i < 1200 && (page == null || page.refreshLayout.isRefreshing()); i++) {
            Thread.sleep(50);
            KeywordListTest.deliverStartCommands(app, service, i + 1);
            shadowOf(Looper.getMainLooper()).idle();
            page = findPage(launcher.getSupportFragmentManager());
        }
        assertFalse(page.refreshLayout.isRefreshing());
        assertEquals(0, page.adapter.trends.size());
    }

    private static KeywordTrendsFragment findPage(FragmentManager fragments) {
        for (Fragment f : fragments.getFragments()) {
            KeywordTrendsFragment page = f instanceof KeywordTrendsFragment
                    ? (KeywordTrendsFragment) f : findPage(f.getChildFragmentManager());
            if (page != null) {
                return page;
            }
        }
        return null;
    }
}
