/*
 * SearchSession that fetches results a page at a time and keeps in hasMore whether another page
 * may exist. A new search or an abort sets hasMore back to true. Each result batch clears it when
 * the batch is short or the next start would reach SearchSession.PAGE_LIMIT. execute does nothing
 * while it is false.
 */
package app.css.search;

import android.content.Context;

import app.search.SearchEntry;
import app.search.SearchManager;
import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.search.SearchResultItem;

import java.util.List;

/**
 * 検索結果をページ単位で読み込み、続きがある間だけ次の取得を行う。
 */
public class SearchPagingLoader extends SearchSession {
    public static final int PAGE_SIZE = 10;

    public boolean hasMore = true;

    public SearchPagingLoader(SearchEntry serviceItem) {
        super(serviceItem);
    }

    @Override
    public void startNewSearch(String keyword) {
        super.startNewSearch(keyword);
        hasMore = true;
    }

    @Override
    public void onSearchResult(SearchResultCode code, List<SearchResultItem> items, String keyword) {
        super.onSearchResult(code, items, keyword);
        // A null batch, or one with fewer than 10 items, such as 7, is taken as the last page.
        if (items == null || items.size() < PAGE_SIZE) {
            hasMore = false;
        } else {
            // A full page keeps paging only while more fits under the cap: 10 items at start index
            // 0 give hasMore = 10 < PAGE_LIMIT. getStartIndex is read after super.onSearchResult
            // has handled this batch.
            hasMore = items.size() + getStartIndex() < SearchSession.PAGE_LIMIT;
        }
    }

    @Override
    public void abort(SearchManager searchManager) {
        super.abort(searchManager);
        hasMore = true;
    }

    @Override
    public void execute(Context context, SearchManager searchManager) {
        if (!hasMore) {
            return;
        }

        // A nonzero getPageIndex() is passed in the slot where PAGE_SIZE otherwise goes; zero
        // falls back to PAGE_SIZE.
        final int pageIndex = getPageIndex();
        if (pageIndex != 0) {
            start(context, searchManager, pageIndex, getStartIndex());
        } else {
            start(context, searchManager, PAGE_SIZE, getStartIndex());
        }
    }
}
