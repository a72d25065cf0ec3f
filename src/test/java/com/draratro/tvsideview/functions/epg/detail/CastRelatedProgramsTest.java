/*
 * Walks from a program's detail to a person's detail and its related tab under Robolectric. The
 * guide is started for country "gb" with the channels that GuideFunctionTest stores. open resolves
 * the next started intent and builds that DetailActivity. relatedPage polls until the
 * CastDetailHostFragment has its data and a RelatedProgramFragment with a view has hidden its
 * progress view, then selects tab 0. find searches a view tree for a visible TextView with the
 * given text. The tests check the rows for a week of daily airings, the detail a row opens, the
 * empty message, and the failure message and toast for an unknown person.
 */
package com.draratro.tvsideview.functions.epg.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import app.epg2.GuideFunctionTest;

import cast.detail.CastDetailHostFragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.detail.ProgramDetailDataHolder;
import com.draratro.tvsideview.common.epg.EpgRelatedParceItem;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.txp.data.epg.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import detail.DetailNavigator;

/**
 * The related page of a person: from a program's detail, its cast opens the person's detail, whose
 * related page lists the person's programs on the user's channels, as the metadata service gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class CastRelatedProgramsTest {

    private static final long HOUR_MS = 3600 * 1000L;
    private static final long DAY_MS = 24 * HOUR_MS;

    /** Starts the program with a guide country and the stored channels ch1 and ch2 (BBC News, Sky News). */
    private static TvSideView startProgram() throws Exception {
        return GuideFunctionTest.startWithChannels("gb");
    }

    /** The detail screen the intent a screen started opens (the system opens it from the manifest). */
    private static DetailActivity open(Activity from) {
        // getNextStartedActivity consumes the intent, so each call of open takes the next screen
        // in the order they were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Asks the package manager to resolve the intent and checks that it resolves to
        // DetailActivity.
        assertEquals(DetailActivity.class.getName(), intent.resolveActivity(from.getPackageManager()).getClassName());
        // setup runs create, start and resume with that intent; the idle afterwards runs the work
        // posted during them.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The person's detail as it shows once the service has answered; the related tab is selected. */
    private static RelatedProgramFragment relatedPage(DetailActivity person) throws Exception {
        Fragment page = person.getSupportFragmentManager().findFragmentById(R.id.containerId);
        assertTrue(page instanceof CastDetailHostFragment);
        CastDetailHostFragment host = (CastDetailHostFragment) page;
        RelatedProgramFragment related = null;
        // Loops up to 1200 times, 50 ms apart, until three things hold: host.dataReceived is set,
        // a RelatedProgramFragment with a view exists, and its progress view is not VISIBLE.
        // related is reset on each pass, so a fragment whose view has gone is not kept. If several
        // fragments match, the last one listed wins.
        for (int i = 0; i < 1200 && (!host.dataReceived || related == null || related.holder.progressView.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            related = null;
            for (Fragment child : host.getChildFragmentManager().getFragments()) {
                if (child instanceof RelatedProgramFragment && child.getView() != null) {
                    related = (RelatedProgramFragment) child;
                }
            }
        }
        TabLayout tabs = person.findViewById(R.id.tabs);
        // Tab 0 must be the related tab. Selecting it and idling moves the ViewPager to page 0.
        assertEquals(person.getString(R.string.tab_related), tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, host.viewPager.getCurrentItem());
        return related;
    }

    @Test
    public void aCastMembersRelatedPageListsTheirPrograms() throws Exception {
        startProgram();
        // the next BBC News program at 18:00 (UTC), which Ana Reyes hosts
        long now = System.currentTimeMillis();
        // Epoch milliseconds carry no offset, so this is the start of the current UTC day plus 18
        // hours. For example, at 10:00 UTC hosted is today at 18:00. At 19:30, hosted plus one
        // hour is 19:00, which is not after now, so hosted moves to tomorrow at 18:00. At 18:30 it
        // stays today, because that airing is still on.
        long hosted = now - now % DAY_MS + 18 * HOUR_MS;
        hosted = hosted + HOUR_MS <= now ? hosted + DAY_MS : hosted;
        // The program id is the channel followed by the start in seconds, the same form the
        // related rows' airing ids are checked against below.
        ProgramDetailDataHolder program = new ProgramDetailDataHolder("ch1-" + hosted / 1000, "BBC News at 18:00", "");
        // The airing starts at hosted, in the service's date format, and lasts 3600 seconds on
        // ch1.
        program.airing = new ParceAiring(DateTimeUtils.convertToCsxDateFormat(hosted), 3600, "ch1", null);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DetailNavigator.showProgramDetail(screen, program, ActionLogUtil.Placement.EPG);
        DetailActivity detail = open(screen);

        // the program's cast, as the service describes the program: a tap on the host opens her detail
        TextView host = null;
        // Polls until a visible TextView with the host's name appears anywhere in the detail's
        // window. If it never appears, host stays null and the walk below throws.
        for (int i = 0; i < 1200 && host == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            host = find(detail.getWindow().getDecorView(), "Ana Reyes");
        }
        // Climbs from the name up to the view whose parent is the ProgramDetailCastLayout; that
        // view is the row that gets clicked.
        View row = host;
        while (!(row.getParent() instanceof ProgramDetailCastLayout)) {
            row = (View) row.getParent();
        }
        row.performClick();
        DetailActivity person = open(detail);
        assertEquals("Ana Reyes", person.getSupportActionBar().getTitle().toString());

        // the related tab lists each day's 18:00 BBC News from the one opened, for the week ahead
        ListView list = relatedPage(person).getListView();
        assertEquals(View.VISIBLE, list.getVisibility());
        // This is the ceiling of (now + 7 days − hosted) / 1 day, which counts the daily airings
        // from hosted that start before now plus seven days. For example, at 10:00 with hosted
        // today at 18:00 the span is 6 days 16 hours, giving 7. At 18:30 with hosted today at
        // 18:00 the span is 7 days 30 minutes, giving 8. So days is always 7 or 8.
        int days = (int) ((now + 7 * DAY_MS - hosted + DAY_MS - 1) / DAY_MS);
        assertEquals(days, list.getAdapter().getCount());
        for (int i = 0; i < days; i++) {
            EpgRelatedParceItem item = (EpgRelatedParceItem) list.getAdapter().getItem(i);
            // Row i must be the airing exactly i days after hosted, so the rows are one per day
            // and in start order.
            assertEquals("ch1-" + (hosted + i * DAY_MS) / 1000, item.getAiring().getAiringUuid());
        }
        // Builds row 0's view to check the title it shows.
        assertTrue(find(list.getAdapter().getView(0, null, list), "BBC News at 18:00") != null);
    }

    @Test
    public void aRowOfTheRelatedPageOpensThatProgramsDetail() throws Exception {
        startProgram();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DetailNavigator.showCastDetail(screen, "cast-ana-reyes", "Ana Reyes", null, DetailConfig.Service.EPG,
                ActionLogUtil.Placement.DETAIL_CONTENT);
        DetailActivity person = open(screen);
        ListView list = relatedPage(person).getListView();
        EpgRelatedParceItem second = (EpgRelatedParceItem) list.getAdapter().getItem(1);

        // Taps row 1. peekNextStartedActivity leaves the intent in place for open to consume, so
        // its fragment bundle can be read first.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Bundle shown = shadowOf(person).peekNextStartedActivity().getBundleExtra("fragment_bundle");
        DetailActivity detail = open(person);

        // the next day's program, as the service describes it
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.containerId) instanceof ProgramDetailFragment2);
        // The bundle carries row 1's airing id and marks the placement as related content.
        assertEquals(second.getAiring().getAiringUuid(), shown.getString("program_detail_airing_id_key"));
        assertEquals(ActionLogUtil.Placement.RELATED_CONTENT, shown.getSerializable("placement"));
        TextView title = null;
        // Waits until the title view exists and has text, because the program's details arrive
        // from the service after the screen opens.
        for (int i = 0; i < 1200 && (title == null || title.getText().length() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            title = detail.findViewById(R.id.program_info_title);
        }
        assertEquals("BBC News at 18:00", title.getText().toString());
    }

    @Test
    public void aPersonWithNoProgramsOnTheUsersChannelsGetsTheEmptyMessage() throws Exception {
        startProgram();
        // Tom Okafor narrates on Cartoon Network, which the user does not keep
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DetailNavigator.showCastDetail(screen, "cast-tom-okafor", "Tom Okafor", null, DetailConfig.Service.EPG,
                ActionLogUtil.Placement.DETAIL_CONTENT);

        RelatedProgramFragment related = relatedPage(open(screen));
        // A person with no airings on the stored channels gets an empty list, with the empty text
        // shown instead.
        assertEquals(0, related.getListView().getAdapter().getCount());
        assertEquals(View.VISIBLE, related.holder.emptyTextView.getVisibility());
        assertEquals(screen.getString(R.string.IDMR_TEXT_CANT_DISPLAY_CONTENT), related.holder.emptyTextView.getText().toString());
    }

    @Test
    public void aPersonTheServiceDoesNotKnowShowsTheFailure() throws Exception {
        startProgram();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DetailNavigator.showCastDetail(screen, "cast-unknown", "Nobody", null, DetailConfig.Service.EPG,
                ActionLogUtil.Placement.DETAIL_CONTENT);
        DetailActivity person = open(screen);
        CastDetailHostFragment host = (CastDetailHostFragment) person.getSupportFragmentManager().findFragmentById(R.id.containerId);

        // no pages; the message and the service's error instead
        for (int i = 0; i < 1200 && host.messageView.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(person.getString(R.string.msg_info_not_found_programs), host.messageView.getText().toString());
        assertEquals(View.VISIBLE, host.messageView.getVisibility());
        // The toast text is the one ErrorMessages gives for the NotFound result code.
        assertEquals(ErrorMessages.getResponseErrorMessage(person, Response.ResultCode.NotFound), ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.pagerAdapter.getCount());
    }

    /** The text view with the text, or null. */
    private static TextView find(View view, String text) {
        // Searches depth first, children in index order, and returns the first TextView whose text
        // equals text exactly and which is itself VISIBLE. Only the view's own visibility is
        // checked, not its parents'.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)
                && view.getVisibility() == View.VISIBLE) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
