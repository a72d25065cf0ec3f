/*
 * Builds a SearchManager from the service list read out of the bundled file and runs one keyword
 * search per test. The callback stores the last result code and item list. The test reads these
 * right after search returns, so each case relies on onNotify being called before search returns.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draratro.sel.espresso.io.service.csx.ServiceListGetter;
import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.search.SearchResultItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The rules a keyword search meets before it asks the service: the services come from the bundled
 * list; a service not in it, an empty keyword and a TV search without a channel list are answered at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchManagerRulesTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private SearchResultCode mCode;
    private List<SearchResultItem> mItems;

    private void search(String keyword, String uri) {
        // A new manager for each search, so no state passes between tests.
        SearchManager manager = new SearchManager(new ServiceListGetter(mContext).getServiceListFromFile());
        // The search uses no limit and passes null for the query's two middle arguments and for
        // the argument before the uri.
        manager.search(mContext, new SearchQuery(keyword, null, null, SearchQuery.NO_LIMIT), null, uri,
                new SearchService.SearchCallback() {
                    @Override public void onCancel() { }
                    @Override public void onNotify(SearchResultCode code, List<SearchResultItem> list, String str) {
                        mCode = code;
                        mItems = list;
                    }
                });
    }

    @Test
    public void aServiceNotInTheListIsNotFound() {
        // This service uri is not in the bundled list, so the search answers NotFound with no
        // list.
        search("news", "service://youtube?type=search&target=videos");
        assertEquals(SearchResultCode.NotFound, mCode);
        assertNull(mItems);
    }

    @Test
    public void anEmptyKeywordFails() {
        search("", "service://tv");
        // The empty keyword gives ApplicationException and a null list.
        assertEquals(SearchResultCode.ApplicationException, mCode);
        assertNull(mItems);
    }

    @Test
    public void aTvSearchWithoutChannelListFindsNothing() {
        search("news", "service://tv");
        assertEquals(SearchResultCode.OK, mCode);
        // This case gives OK with an empty list, not the null list of the two failing cases.
        assertTrue(mItems.isEmpty());
    }
}
