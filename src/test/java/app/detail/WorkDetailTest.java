/*
 * Tests the path from top picks to a work's detail screen, and the rating lines of a work's detail
 * text. The first test opens top picks with its service bound and waits for the tabs. It goes to
 * the guide and back so the tabs fetch their feeds, then scrolls the tab with two trends row by
 * row until a clickable view with the work's title appears. Clicking it must start the detail
 * intent, and the detail screen built from that intent must show the title and WORK_DESCRIPTION.
 * The second test builds a work with a single star score and counts the rating lines in
 * WorkViewDetailInfo's text.
 */
package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.csx.meta.entity.Score;
import com.draratro.csx.meta.entity.video.Work;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.viewtype.WorkViewDetailInfo;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFragment2;
import com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer.TopPicksFunctionTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.csx.DradaTecServiceStandIn;
import view.work.WorkRange;

/** A work of top picks: a tap on it opens its detail, with its title and its description. */
@RunWith(RobolectricTestRunner.class)
public class WorkDetailTest {

    @Test
    public void aWorkTappedOnTopPicksOpensItsDetail() throws Exception {
        TopPicksFunctionTest.bindEspressoService();
        LauncherActivity launcher = TopPicksFunctionTest.openTopPicks();
        // Polls in 50 ms sleeps with main-looper idles until at least two tabs exist, for up to
        // 1200 turns or about a minute.
        for (int i = 0; i < 1200 && launcher.getTabLayout().getTabCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // to the guide and back, as the footer does: the tabs fetch their feeds
        launcher.launchFunction("service:sony.com:tvsideview:improvedepg", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        launcher.launchFunction("service:sony.com:tvsideview:toppicks", null, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        View work = null;
        // Each of up to 300 turns sleeps 200 ms of real time and advances the looper clock by 50
        // ms, so delayed posts also run. Tabs whose trends are not exactly two are passed over in
        // that turn.
        for (int i = 0; i < 300 && work == null; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Fragment f : launcher.getCurrentFragment().getChildFragmentManager().getFragments()) {
                if (f instanceof TopPicksFragment2 && f.getView() != null && ((TopPicksFragment2) f).trends.data().size() == 2) {
                    // the tab's list scrolled down to the work (the screen shows a few rows)
                    RecyclerView rows = find(f.getView(), RecyclerView.class);
                    for (int row = 0; work == null && row < rows.getAdapter().getItemCount(); row++) {
                        // A RecyclerView only lays out rows near the visible ones, so each row is
                        // scrolled to and laid out before its views are searched.
                        rows.scrollToPosition(row);
                        shadowOf(Looper.getMainLooper()).idle();
                        work = clickableWith(rows, "Harbour Lights");
                    }
                }
            }
        }
        assertNotNull(work);
        work.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records the started activity instead of launching it, so the intent is
        // checked and then used to build the detail screen by hand.
        Intent detail = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.draratro.tvsideview.function.detail.ACTION_SHOW_DETAIL", detail.getAction());
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        // A one-element array holds the view found in the loop; the loop ends once the title
        // exists and is visible.
        TextView[] title = new TextView[1];
        for (int i = 0; i < 1200 && (title[0] == null || title[0].getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            title[0] = screen.findViewById(R.id.vod_header_title);
        }
        assertEquals("Harbour Lights", title[0].getText().toString());
        assertEquals(DradaTecServiceStandIn.WORK_DESCRIPTION,
                ((TextView) screen.findViewById(R.id.vod_detail_description)).getText().toString());
    }

    @Test
    public void aStarRatedWorkShowsItsRatingOnce() {
        // There is one score, of type star-rating with value 4. The detail text must have exactly
        // one line named with the rating label, so the score is not listed twice.
        Score stars = new Score();
        stars.type = "star-rating";
        stars.value = "4";
        Work work = new Work();
        work.scores = List.of(stars);

        String rating = RuntimeEnvironment.getApplication()
                .getString(com.draratro.tvsideview.common.R.string.detail_rating);
        int lines = 0;
        for (WorkRange line : new WorkViewDetailInfo(RuntimeEnvironment.getApplication(), work).getText()) {
            if (rating.equals(line.getName())) {
                lines++;
            }
        }
        assertEquals(1, lines);
    }

    /** The first view of this type, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Pre-order: the view itself is tested before its children, and the first match found is
        // returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clickable view that holds a text view with this text, or null. */
    private static View clickableWith(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text still matches. From a
        // matching text view the walk goes up through its parents to the first one with a click
        // listener. If none has one, the search moves on.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableWith(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
