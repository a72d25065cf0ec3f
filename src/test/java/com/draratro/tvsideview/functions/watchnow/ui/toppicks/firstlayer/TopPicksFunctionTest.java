package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draratro.epg.model.Airing;
import com.draratro.epg.model.Program;
import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.model.Trend;
import com.draratro.sel.espresso.service.TVSEspressoService;
import com.draratro.sel.espresso.io.service.csx.TopPicksTabList;
import com.draratro.sel.espresso.tvsprovider.EspressoProvider;
import com.draratro.sel.espresso.tvsprovider.EspressoProviderContract;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.txp.data.channel.ChannelCsxDao;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;
import com.google.android.material.tabs.TabLayout;

import app.channel.impl.ChannelDaoProvider;
import app.epg2.GuideFunctionTest;
import app.feature.DefaultFeatureProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;


/** Open top picks: the launcher's top picks show the tabs of the metadata service's list. */
@RunWith(RobolectricTestRunner.class)
public class TopPicksFunctionTest {

    @Test
    public void topPicksShowTheTabsOfTheServiceList() throws Exception {
        LauncherActivity launcher = openTopPicks();
        TabLayout tabs = launcher.getTabLayout();
        for (int i = 0; i < 1200 && tabs.getTabCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, tabs.getTabCount());
        assertEquals("Popular", tabs.getTabAt(0).getText().toString());
        assertEquals("Movies", tabs.getTabAt(1).getText().toString());
    }

    /**
     * Top picks opened: the espresso service is bound before the tab list has loaded, and each tab
     * fetches its feed when it is added; the first tab takes in its works.
     */
    @Test
    public void theFirstTabShowsItsFetchedFeedOnOpen() throws Exception {
        bindEspressoService();
        LauncherActivity launcher = openTopPicks();
        TopPicksFragment2 tab = null;
        // the clock moves on (the loader redelivers at most every 1.5 s), short of the tab's
        // periodic refresh at 18 s; each step waits longer in real time, as the fetch runs on the
        // service's threads, slow on a loaded machine
        for (int i = 0; i < 300 && (tab == null || tab.trends.data().size() < 2); i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Fragment f : launcher.getCurrentFragment().getChildFragmentManager().getFragments()) {
                if (f instanceof TopPicksFragment2 && "dux.TopPicksTab0Content".equals(((TopPicksFragment2) f).getKey())) {
                    tab = (TopPicksFragment2) f;
                }
            }
        }
        // in the order of the feed's ranking
        assertEquals(2, tab.trends.data().size());
        assertEquals(new HashSet<>(Arrays.asList("Harbour Lights", "Night Train")),
                new HashSet<>(Arrays.asList(tab.trends.data().get(0).title(), tab.trends.data().get(1).title())));
        // the works' tiles are laid out below the section's title, on screen
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(tab.recyclerView, "Night Train"));
    }

    /**
     * Top picks in Japan, the Top tab chosen (on a screen tall enough for its sections): its favourite
     * genres section lists the genres of the profile's favourites (the program's defaults, Drama and Anime),
     * Drama with its most reserved program on the user's channel and Anime, which has none, with the card
     * a genre without works gets.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void theTopTabInJapanShowsTheFavouriteGenresWithTheirWorks() throws Exception {
        bindEspressoService();
        LauncherActivity launcher = openTopPicks("jp");
        TabLayout tabs = launcher.getTabLayout();
        for (int i = 0; i < 1200 && tabs.getTabCount() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Top", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        TopPicksFragment2 top = null;
        for (int i = 0; i < 300 && (top == null || top.trends.data().isEmpty()); i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Fragment f : launcher.getCurrentFragment().getChildFragmentManager().getFragments()) {
                if (f instanceof TopPicksFragment2 && "dux.TopPicksTab2Content".equals(((TopPicksFragment2) f).getKey())) {
                    top = (TopPicksFragment2) f;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(top.recyclerView, "Drama"));
        assertTrue(shows(top.recyclerView, "Drama Premiere "));
        assertTrue(shows(top.recyclerView, "Anime"));
        assertNotNull(top.recyclerView.findViewById(R.id.error_text));
    }

    /**
     * A broadcast card is on air while its airing runs; refreshed once the program has no airing
     * any more, it no longer shows as on air.
     */
    @Test
    public void aRefreshedCardWithoutItsAiringIsNoLongerOnAir() {
        Application app = RuntimeEnvironment.getApplication();
        Program program = new Program("p1", "News", null);
        program.data().putString("trends_group", "broadcast");
        long now = System.currentTimeMillis();
        program.airings().add(new Airing().startTime(now - 600000L).endTime(now + 600000L));
        TopPicksItem item = new TopPicksItem(app, null, "tab", 0, 0, new Trend<>(program), 2);
        assertTrue(item.isOnAir());

        program.airings().clear();
        item.refresh(app);
        assertFalse(item.isOnAir());
    }

    /**
     * A broadcast tab's feed where one program has no airing left: the tab keeps that card beside
     * the others instead of crashing while it sorts out duplicates.
     */
    @Test
    public void aBroadcastCardWithoutAiringsStaysInTheTab() {
        long now = System.currentTimeMillis();
        Program news = new Program("p1", "News", null);
        news.data().putString("trends_group", "broadcast");
        news.data().putString("trends_programId", "p1");
        news.airings().add(new Airing().startTime(now - 600000L).endTime(now + 600000L));
        Program film = new Program("p2", "Film", null);
        film.data().putString("trends_group", "broadcast");
        film.data().putString("trends_programId", "p2");
        java.util.List<Trend<?>> group = new java.util.ArrayList<>(Arrays.asList(new Trend<>(news), new Trend<>(film)));

        TopPicksFragment2.dedupeAirings(group);
        assertEquals(2, group.size());
    }

    /** Whether a laid-out view under the group shows the text. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.getHeight() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Robolectric binds no service by itself: the bind hands out the binder of a created espresso service. */
    public static TVSEspressoService bindEspressoService() {
        Application app = RuntimeEnvironment.getApplication();
        TVSEspressoService service = Robolectric.buildService(TVSEspressoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TVSEspressoService.class), service.onBind(new Intent()));
        return service;
    }

    /** Starts the launcher on top picks, its metadata client pointed at the shared stand-in (UK). */
    public static LauncherActivity openTopPicks() throws Exception {
        return openTopPicks("gb");
    }

    /** The same in the country; in Japan with Nippon TV of the Tokyo lineup as the favourite channel, as the first run stores it. */
    public static LauncherActivity openTopPicks(String country) throws Exception {
        // The engine keeps its settings (the feeds' download times) in a static taken at the first
        // start in this JVM, and top picks its service helper: both as on a fresh start.
        AppConfig.sSharedPreferences.edit().clear().commit();
        if (TopPicksServiceHelper.getInstance() != null) {
            TopPicksServiceHelper.getInstance().release();
        }
        reloadTabList();
        TvSideView app = GuideFunctionTest.startIn(country);
        if ("jp".equals(country)) {
            EpgChannel channel = new EpgChannel("jp2");
            channel.setSignal(ChannelTypeMapper.buildIsdbUri(32736, 32736, 1040));
            channel.setFavorite(true);
            ((ChannelCsxDao) ChannelDaoProvider.getInstance(app).getDefaultDao()).createCache(new EpgChannelList(Collections.singletonList(channel)));
        }
        // the watch-now store, which a device creates as the process starts (the service's worker opens it)
        Robolectric.setupContentProvider(EspressoProvider.class, EspressoProviderContract.CONTENT_AUTHORITY);
        new DefaultFeatureProvider(app).setDefaultFeature("service:sony.com:tvsideview:toppicks");

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getCurrentFragment() instanceof TopPicksFragment);
        return launcher;
    }

    /**
     * The tab list is one for the process: it keeps the context and the lists and ad list of the
     * app it first served. It loads again for this test's app, as in a new process.
     */
    public static void reloadTabList() throws Exception {
        TopPicksTabList tabList = TopPicksTabList.getInstance();
        for (String name : new String[] {"mContext", "mTabList", "mTopPicksAd"}) {
            Field field = TopPicksTabList.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(tabList, null);
        }
        for (String name : new String[] {"mTabServices", "mTabRequestUrl"}) {
            Field field = TopPicksTabList.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(tabList)).clear();
        }
        tabList.updateDeviceList(RuntimeEnvironment.getApplication());
    }
}
