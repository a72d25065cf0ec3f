/*
 * Lists related content by searching the service for the current video's title, ten results per
 * page. The keyword and service id are taken from the fragment arguments in onCreateView; without
 * them an empty message is shown and no search starts. Results go into the items list shared with
 * RelatedAdapterBase through SearchCallback. Further pages are requested through loadPage, while
 * the item and scroll listeners handle the list.
 */
package com.draratro.tvsideview.functions.search.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.beamly.R;
import com.draratro.tvsideview.common.config.DetailConfig;
import com.draratro.tvsideview.common.csx.dradatec.search.BaseSearchItem;
import com.draratro.tvsideview.common.csx.dradatec.search.DradaTecSearchClient;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchQuery;
import com.draratro.tvsideview.common.csx.dradatec.search.SearchVideoInfoResult;
import com.draratro.tvsideview.common.util.DeviceMemConfig;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.detail.BaseRelatedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DynamicMediaServiceRelatedFragment extends BaseRelatedFragment {

    private static final String TAG = DynamicMediaServiceDetailFragment.class.getSimpleName();

    /**
     * Static, so every new view overwrites the value for all instances.
     */
    static int memoryClass;
    String serviceId;

    /**
     * Used both as the query limit and as the step that offset advances by.
     */
    private static int PAGE_SIZE = 10;

    private String keyword;

    RelatedAdapterBase adapter;

    ListView listView;

    View loadingFooter;

    /**
     * Shared with the adapter, so entries added here are what the list shows.
     */
    final List<BaseSearchItem> items = new ArrayList<>();
    /**
     * Start of the next page to request.
     */
    int offset = 0;

    private DradaTecSearchClient searchClient;

    private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    private final AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

    private final DradaTecSearchClient.Callback searchCallback = new SearchCallback(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        memoryClass = DeviceMemConfig.getMemoryClass(getActivity());

        View v = super.onCreateView(inflater, container, savedInstanceState);

        Bundle b = getArguments();
        // With no arguments the list, adapter and search client are never set up.
        if (b == null) {
            Logger.debug(TAG, "no data.");
            showEmptyMessage(R.string.IDMR_TEXT_NO_MATCHES_FOUND);
            return v;
        }

        serviceId = b.getString("service_id");
        keyword = getSearchKeyword();

        // A missing service id or keyword, for example an info type other than VIDEO or
        // VIDEO_SERIES, ends in the empty message.
        if (serviceId == null || TextUtils.isEmpty(keyword)) {
            showEmptyMessage(R.string.IDMR_TEXT_NO_MATCHES_FOUND);
            return v;
        }

        listView = (ListView) v.findViewById(com.draratro.tvsideview.phone.R.id.related_list);

        // add footer view
        loadingFooter = inflater.inflate(R.layout.ui_common_listview_loading_footer, null);
        listView.addFooterView(loadingFooter, null, true);

        adapter = new RelatedAdapterBase(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        // init client
        searchClient = new DradaTecSearchClient(getActivity());

        // load initial data
        loadPage(offset);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Only view references are cleared; items, offset and the search client outlive the view.
        listView = null;
        adapter = null;
        loadingFooter = null;
        super.onDestroyView();
    }

    final void loadPage(int location) {
        SearchQuery query = buildSearchQuery(location);
        searchClient.search(query, searchCallback);
        // offset advances when the request is sent, not when results arrive: loadPage(0) leaves
        // offset at 10, so a second call before the reply asks for 10.
        offset += PAGE_SIZE;
    }

    private String getSearchKeyword() {
        Bundle b = getArguments();
        DetailConfig.InfoType infoType = (DetailConfig.InfoType) b.getSerializable("info_type");
        String keyword = null;

        switch (infoType) {
            case VIDEO:
                SearchVideoInfoResult videoItem = (SearchVideoInfoResult) b.getSerializable("content_info");
                keyword = videoItem.getTitle();
                break;
            case VIDEO_SERIES:
                SearchVideoInfoResult showItem = (SearchVideoInfoResult) b.getSerializable("content_info");
                // A series uses its series title, falling back to the item title when that is
                // empty.
                keyword = TextUtils.isEmpty(showItem.getSeriesTitle()) ? showItem.getTitle() : showItem.getSeriesTitle();
                break;
            default:
                break;
        }
        return keyword;
    }

    private SearchQuery buildSearchQuery(int location) {
        SearchQuery query = new SearchQuery(keyword);
        query.setLimit(PAGE_SIZE);
        query.setOffset(location);
        query.setFilterEnabled(true);
        // getISO3Language gives a three-letter code, for example "eng" for English.
        query.setLanguage(Locale.getDefault().getISO3Language());
        query.setServiceId(serviceId);
        return query;
    }

}
