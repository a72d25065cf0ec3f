/*
 * Drives the keyword search end to end under Robolectric. A helper starts the app, opens the
 * launcher and launches the search function with a keyword bundle. Each test then polls the main
 * looper until the results or the empty message appear. The tests check the result rows and the
 * detail screen a row opens, the empty message for a keyword with no results, the empty state
 * after a page is cleared and reloaded with nothing, and that a null adapter entry is a disabled
 * row.
 */
package app.css.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.detail.DetailActivity;
import com.draratro.tvsideview.functions.search.SearchFunction;

import app.epg2.GuideFunctionTest;
import app.support.EpgPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;


/** Search by keyword: the launcher's search function finds the TV programs the metadata service knows. */
@RunWith(RobolectricTestRunner.class)
public class KeywordSearchFunctionTest {

    /** Starts the program with a registered channel list and searches the keyword from the launcher. */
    private LauncherActivity searchFor(String word) throws Exception {
        TvSideView app = GuideFunctionTest.startIn("gb");
        EpgPrefs.setChannelsHashId(app, "list-1"); // the registered channel list

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs what the launcher's setup posted to the main looper, so the function is launched
        // into a settled launcher.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle keyword = new Bundle();
        keyword.putString(SearchFunction.KEYWORD_KEY, word);
        launcher.launchFunction("service:sony.com:tvsideview:css", keyword, ExecuteType.launcher);
        shadowOf(Looper.getMainLooper()).idle();
        // The helper fails the test at once if the search function did not put CssSearchFragment
        // on screen.
        assertTrue(launcher.getCurrentFragment() instanceof CssSearchFragment);
        return launcher;
    }

    @Test
    public void searchShowsTheProgramsOfTheKeyword() throws Exception {
        LauncherActivity launcher = searchFor("news");
        // the TV page lists the programs the service found, one row each
        ListView list = launcher.findViewById(R.id.media_grid_list_view);
        // The search answers in real time, so the loop sleeps 50 ms and idles the main looper
        // until two rows show. It stops after at most 1200 turns, about a minute, and the
        // assertion after it fails if the rows never come.
        for (int i = 0; i < 1200 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        // find matches by prefix, so each row's text only has to start with the given words; what
        // follows them is not checked.
        assertTrue(find(list.getAdapter().getView(0, null, list), "BBC News at ") != null);
        assertTrue(find(list.getAdapter().getView(1, null, list), "Sky News at ") != null);

        // a result opens its programme's detail, with its date and time
        shadowOf(list).performItemClick(0);
        // Robolectric makes a bind to UpnpServiceCp fail, so the detail activity starts without
        // that service.
        shadowOf(launcher.getApplication()).declareComponentUnbindable(new ComponentName(launcher, UpnpServiceCp.class));
        // The intent that the row click started is handed to a real DetailActivity, since
        // Robolectric only records started activities.
        Activity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        TextView time = null;
        for (int i = 0; i < 1200 && time == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            time = detail.findViewById(R.id.program_info_start_time);
        }
        // The start time reads as some leading text, then a two-digit hour and minute with AM or
        // PM, a dash, and the end time in the same form.
        assertTrue(time.getText().toString().matches(".+ \\d\\d:\\d\\d [AP]M - \\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void aKeywordTheServiceDoesNotFindSaysSo() throws Exception {
        TextView empty = searchFor("weather").findViewById(R.id.media_item_empty_text);
        // Polls as above until the empty message becomes visible, for at most about a minute.
        for (int i = 0; i < 1200 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(empty.getContext().getString(R.string.IDMS_RESULT_NOTHING_CONTENT_MSG), empty.getText().toString());
    }

    /**
     * A page that showed programs, cleared for a new search whose reply is OK with no programs,
     * says nothing was found, as a page that never had any does.
     */
    @Test
    public void aPageClearedForANewSearchThatFindsNothingSaysSo() throws Exception {
        LauncherActivity launcher = searchFor("news");
        ListView list = launcher.findViewById(R.id.media_grid_list_view);
        for (int i = 0; i < 1200 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        View parent = list;
        // Walks up from the list to the page that holds it, so the test can call the page's
        // clearResults and onResultsLoaded directly.
        while (!(parent instanceof SearchResultListView)) {
            parent = (View) parent.getParent();
        }
        SearchResultListView page = (SearchResultListView) parent;

        // No looper idling follows these two calls, so the assertions below see only what the
        // calls set synchronously.
        page.clearResults();
        page.onResultsLoaded(SearchResultCode.OK, new ArrayList<SearchResultItem>());

        TextView empty = page.findViewById(R.id.media_item_empty_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(empty.getContext().getString(R.string.IDMS_RESULT_NOTHING_CONTENT_MSG), empty.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    /** A null entry, which the result adapter allows, is a row that is not enabled, not a crash. */
    @Test
    public void aNullResultEntryIsNotEnabled() {
        ArrayList<BaseResultItem> items = new ArrayList<BaseResultItem>();
        items.add(null);
        // The activity is built but not set up; it only serves as the adapter's context.
        SearchResultAdapter adapter = new SearchResultAdapter(Robolectric.buildActivity(Activity.class).get(), items);

        assertFalse(adapter.isEnabled(0));
    }

    /** The text view whose text starts with the prefix, or null. */
    private static TextView find(View view, String prefix) {
        // Depth-first: a view is tested before its children, and the first match in that order
        // wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
