/*
 * RelativeLayout holding a ListView of search result cards for one SearchEntry, with an
 * empty-message text and a progress bar. Results arrive through onResultsLoaded, are capped at
 * SearchSession.PAGE_LIMIT, kept in results and turned into cards by createItemView.
 * updateEmptyState then switches between the list, a nothing-found message and an error. Scrolling
 * to the last row asks the SearchRequestListener for more from the current count, and a tap hands
 * the chosen result to that same listener. serviceItem must be set before results load.
 */
package app.css.search;

import com.draratro.tvsideview.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.image.ImageLoader;
import app.image.PicassoCacheHolder;
import app.search.SearchEntry;
import com.draratro.sel.espresso.util.GenreThumbnailUriCreator;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchTvInfoResult;
import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.tvsideview.common.viewtype.WorkViewUtils;
import com.draratro.tvsideview.util.ColorUtil;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.Categories;

import java.util.ArrayList;
import java.util.List;

/**
 * 検索結果を表示するListView。
 */
public class SearchResultListView extends RelativeLayout implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    public static final String LOG_TAG = "j";

    /**
     * 件数が不明な状態であることを示す値
     */
    public static final int UNKNOWN_COUNT = -1;
    public ListView listView;
    public TextView emptyText;
    public ProgressBar progressBar;
    public View footerView;

    public SearchEntry serviceItem;
    public ImageLoader fragmentHelper;
    public SearchResultAdapter adapter;
    public SearchRequestListener listener;
    /**
     * While true, updateEmptyState returns at once and onScroll makes no further requests.
     */
    public boolean loading = false;
    /**
     * Set from the first item's priority of each non-empty OK batch. It becomes 0 when an OK load
     * leaves no results, and goes back to UNKNOWN_COUNT on an error or a clear.
     */
    public int totalCount = UNKNOWN_COUNT;
    /**
     * Raw results kept across pages; refreshAdapter rebuilds every card from this list.
     */
    public List<SearchResultItem> results;

    public SearchResultListView(Context context) {
        super(context);
        results = new ArrayList<>();
        initViews(context);
    }

    public SearchResultListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        results = new ArrayList<>();
        initViews(context);
    }

    public SearchResultListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        results = new ArrayList<>();
        initViews(context);
    }

    /**
     * Runs on the first non-empty batch, so neither the footer nor the adapter exists before
     * results arrive. The footer is added before setAdapter and is not selectable.
     */
    private void setupAdapter(final Context context) {
        if (listView == null) {
            return;
        }

        footerView = inflate(getContext(), R.layout.list_row_progressbar_grid, null);
        listView.addFooterView(footerView, null, false);
        listView.setFooterDividersEnabled(true);

        adapter = new SearchResultAdapter(context, new ArrayList<BaseResultItem>());
        listView.setAdapter(adapter);
    }

    /**
     * Releases all cards, drops the held results, shows the list instead of the empty text and
     * resets the total to unknown.
     */
    public final void clearResults() {
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        results.clear();

        if (listView != null && emptyText != null) {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
        totalCount = UNKNOWN_COUNT;
    }

    /**
     * 検索結果の種類に応じた画像リソースを表す文字列を取得
     *
     * @param resultItem 表示対象の検索結果
     * @return 画像リソースを表す文字列
     */
    public String buildTitle(SearchResultItem resultItem) {
        // Returns a resource URI string for a placeholder image. The content type picks a default
        // drawable, and when the result has a Work, the default thumbnail from WorkViewUtils
        // replaces it. Any type outside the six listed returns the service's subtitle instead.
        int defaultResId;

        switch (resultItem.getContentType()) {
            case TV:
                defaultResId = R.drawable.ic_search_result_tv;
                break;
            case Video:
                defaultResId = R.drawable.ic_search_result_video;
                break;
            case Music:
                defaultResId = R.drawable.ic_search_result_music;
                break;
            case Image:
                defaultResId = R.drawable.ic_search_result_image;
                break;
            case Apps:
                defaultResId = R.drawable.ic_search_result_app;
                break;
            case File:
                defaultResId = R.drawable.ic_search_result_file;
                break;
            default:
                return serviceItem.getSubtitle();
        }

        final int resId;
        if (resultItem.getWork() != null) {
            final int gridResId = WorkViewUtils.getDefaultThumbnailResId(
                    WorkViewUtils.getDefaultThumbnailType(resultItem.getWork()));
            resId = gridResId;
        } else {
            resId = defaultResId;
        }
        // The URI is built from listView's resources, so initViews must have run first.
        return ColorUtil.getResourceUri(listView.getResources(), resId).toString();
    }

    public final void updateFooter() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }

        // The footer is removed once every known result is listed or the list reaches PAGE_LIMIT.
        // While totalCount is UNKNOWN_COUNT (-1), only the cap can cause this.
        if (getListCount() == getTotalCount()
                || getListCount() == SearchSession.PAGE_LIMIT) {
            if (listView != null) {
                listView.setFooterDividersEnabled(false);
                listView.removeFooterView(footerView);
            }
        }
    }

    /**
     * Every constructor calls this after results is created. It inflates result_card_layout into
     * this view; the adapter is created later, by setupAdapter.
     */
    public final void initViews(final Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.csx_search_background));
        inflate(context, R.layout.result_card_layout, this);
        this.listView = (ListView) findViewById(R.id.media_grid_list_view);

        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        emptyText = (TextView) findViewById(R.id.media_item_empty_text);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        initFragmentHelper(context);

        // During construction loading still holds its initial false, so this calls hideLoading.
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public final void initFragmentHelper(Context context) {
        // The image loader is only obtained for a FragmentActivity context. Otherwise
        // fragmentHelper stays null, and every card gets a null loader.
        if (!(context instanceof FragmentActivity)) {
            return;
        }

        fragmentHelper = PicassoCacheHolder.getInstance(context);
    }

    public final boolean isValidItem(final BaseResultItem item) {
        return item != null;
    }

    /**
     * ListViewに表示する1Viewを生成する。
     *
     * @param item 検索結果
     * @return 表示用の項目
     */
    public BaseResultItem createItemView(final SearchResultItem item) {
        final String label = buildTitle(item);
        final String tag = serviceItem.getLabel();

        final BaseResultItem.ItemData itemData = new BaseResultItem.ItemData();
        itemData.imageUrl = label;
        itemData.label = tag;
        itemData.flagged = false;
        itemData.enabled = false;

        // REC_TITLE results get the line-count card. Every other action type gets a
        // SearchResultCard, which also receives this view's context.
        switch (item.getActionType()) {
            case REC_TITLE:
                return new RecommendTitleItem(item, itemData, fragmentHelper);
            default:
                return new SearchResultCard(item, itemData, fragmentHelper, getContext());
        }
    }

    /**
     * 現在表示している結果の件数を取得
     *
     * @return 表示している件数
     */
    public final int getListCount() {
        if (adapter == null) {
            return 0;
        } else {
            return adapter.getCount();
        }
    }

    /**
     * 現在設定されている検索先を取得
     *
     * @return 検索先の情報
     */
    public final SearchEntry getServiceItem() {
        return serviceItem;
    }

    /**
     * 検索結果の総件数を取得
     *
     * @return 結果件数
     */
    public final int getTotalCount() {
        return totalCount;
    }

    /**
     * 現在の結果の状態をクリアしたうえで再設定して表示する。
     */
    public void refreshAdapter() {
        // Does nothing before the first non-empty batch has created the adapter.
        if (adapter == null) {
            return;
        }

        adapter.clearItems();

        for (SearchResultItem searchResult : results) {
            adapter.addItem(createItemView(searchResult));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the list and shows the cannot-fetch text. A toast with the message for the code is
     * shown only for SEARCH_ACTION services and a non-null code.
     */
    public final void showError(SearchResultCode code) {
        listView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.IDMR_TEXT_CANNOT_FETCH_ITEM);

        switch (serviceItem.getType()) {
            case SEARCH_ACTION:
                if (code != null) {
                    final Context appContext = getContext().getApplicationContext();
                    ToastUtil.showToast(appContext, ErrorMessages.getSearchErrorMessage(appContext, code), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * 現在の状態に応じて、プログレスバーの表示/非表示を切り替える。
     */
    public final void updateProgress() {
        if (progressBar == null) {
            return;
        }

        // The progress bar is visible only while no adapter exists, that is, before the first
        // non-empty batch.
        if (adapter == null) {
            progressBar.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public final void showLoading() {
        loading = true;
        updateProgress();
    }

    public final void hideLoading() {
        loading = false;
        // updateFooter also hides the progress bar, so ending a load hides it.
        updateFooter();
    }

    /**
     * 結果を追加して表示する。上限件数を超える分は切り捨てる。
     *
     * @param code  問い合わせ結果のコード
     * @param items 取得された結果
     */
    public final void onResultsLoaded(final SearchResultCode code, List<SearchResultItem> items) {
        // A null, empty or non-OK batch adds nothing and only updates the empty or error state for
        // the code.
        if (items == null || items.size() == 0 || code != SearchResultCode.OK) {
            updateEmptyState(code);
            return;
        }

        // With 5 places left under PAGE_LIMIT and a batch of 10, only the first 5 are kept. Once
        // the cap is reached, a later batch trims to an empty list and adds nothing.
        if (results.size() + items.size() > SearchSession.PAGE_LIMIT) {
            items = items.subList(0, SearchSession.PAGE_LIMIT - results.size());
        }

        if (items.size() > 0) {
            results.addAll(items);

            // アダプターはまだ生成されていないことがあるので、ここで生成して設定する。
            if (adapter == null && getContext() != null) {
                setupAdapter(getContext());
            }

            for (SearchResultItem searchResult : items) {
                adapter.addItem(createItemView(searchResult));
            }

            // The total comes from getPriority() of this batch's first item and overwrites any
            // earlier value.
            totalCount = items.get(0).getPriority();
        }

        updateEmptyState(code);
    }

    public final void updateEmptyState(final SearchResultCode code) {
        // Returns while loading is true, so hideLoading must run before this has any effect.
        if (listView == null || emptyText == null || loading) {
            return;
        }

        updateFooter();
        // The error path resets the total to UNKNOWN_COUNT after showError.
        if (code != SearchResultCode.OK) {
            showError(code);
            totalCount = UNKNOWN_COUNT;
        } else {
            // No held results means no OK batch since the last clear had items, so the
            // nothing-found text shows and the total is 0.
            if (adapter == null || results.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.IDMS_RESULT_NOTHING_CONTENT_MSG);
                totalCount = 0;
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The local named adapter is the card at the tapped position. Its SearchResultItem goes to
        // the listener, which must have been set.
        final BaseResultItem adapter = this.adapter.getItem(position);
        if (!isValidItem(adapter)) {
            return;
        }

        final SearchResultItem item = adapter.getItem();
        listener.onItemSelected(item);
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem,
                               final int visibleItemCount, final int totalItemCount) {
        // 追加問い合わせが可能なら実行する。
        if (listener != null && adapter != null
                && totalItemCount == firstVisibleItem + visibleItemCount
                && adapter.getCount() != totalCount && adapter.getCount() != SearchSession.PAGE_LIMIT
                && !loading) {
            listener.onLoadMore(serviceItem, adapter.getCount());
        }
    }

    public void setDefaultImages(final List<SearchResultItem> items) {
        if (items == null) {
            return;
        }

        // This only acts on results whose note is the empty string (not null) and whose tag, which
        // must be a SearchTvInfoResult, has at least one category. The note then becomes a genre
        // thumbnail URI built from the first category's main and sub category IDs and the result's
        // ID.
        for (SearchResultItem item : items) {
            if ("".equals(item.getNote())) {
                final Categories[] categories = ((SearchTvInfoResult) item.getTag()).getCategories();
                if (categories != null && categories.length > 0) {
                    item.setNote(GenreThumbnailUriCreator.createUriFromGenre(categories[0].getMainCategory().getIdStr(), categories[0].getSubCategory().getIdStr(), ((SearchTvInfoResult) item.getTag()).getId()));
                }
            }
        }
    }

    public final void setSearchRequestListener(final SearchRequestListener listener) {
        this.listener = listener;
    }

    /**
     * createItemView, buildTitle and showError read this, so set it before results load.
     */
    public final void setServiceItem(final SearchEntry serviceItem) {
        this.serviceItem = serviceItem;
    }
}
