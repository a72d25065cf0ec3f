/*
 * Drives a search screen that runs one text query against a list of services and shows each
 * service's results as a page in a swipeable pager with a tab strip. A query typed in the edit box
 * or returned by the voice dialog is stored as ExtraSearchArguments, and runSearch then refetches
 * the service list. The list callback rebuilds the SearchManager and SearchLoader, points the
 * loader at the query and preloads pages outward from the current one. The loader reports back
 * through SearchResultsHandler, which updates the pager page whose id matches, while selecting a
 * page loads that service and logs the view. releaseView drops every view reference and nulls the
 * service list provider, so callbacks that arrive later return early.
 */
package app.css.search;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.io.service.csx.ServiceListGetter;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.search.CssServiceType;
import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.tvsideview.common.search.ServiceList;
import com.draratro.tvsideview.common.util.RegionUtil;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.detail.IDetailFragment;
import com.draratro.tvsideview.functions.search.ExtraSearchArguments;
import com.draratro.tvsideview.ui.viewpagerindicator.ThumbnailTabPageIndicator;
import com.draratro.tvsideview.util.ErrorMessages;
import com.draratro.tvsideview.util.ToastUtil;
import com.draratro.txp.csx.dradatec.Response;
import com.draratro.util.ScreenUtil;

import app.dialog.VoiceSearchFragment;
import app.search.SearchEntry;
import app.search.SearchManager;
import dial.devices.DialDeviceInfo;

import java.util.Iterator;
import java.util.List;

public class CssSearchFragment extends FunctionFragment implements TextView.OnEditorActionListener, VoiceSearchFragment.VoiceResultListener, IDetailFragment, ViewPager.OnPageChangeListener {
    /**
     * Spacing between staggered page loads in preloadAround: the n-th queued load waits n times
     * this many milliseconds.
     */
    private static final long DELAY_MS = 50;
    private static final String TAG = "l";
    /**
     * Argument key whose value names the function that isTransparent relaunches.
     */
    private static final String FROM_PAGE_KEY = "css_from_page";

    private EditText searchEditText;
    private TextView headerText;
    private ViewPager viewPager;
    private ThumbnailTabPageIndicator tabIndicator;
    private SearchPagerAdapter pagerAdapter;
    private SearchManager resultAdapter;
    private View resultsContainer;
    private View emptyView;
    private View loadingView;
    /**
     * Index of the last page handled by onPageSelected; preloadAround centres on it and
     * findStartIndex falls back to it.
     */
    private int currentIndex = 0;
    private SearchLoader searchLoader;
    private ExtraSearchArguments searchArguments;
    /**
     * When set, onConfigurationChanged rebuilds the view only if the phone-screen classification
     * has changed.
     */
    private boolean configLocked = false;
    /**
     * Query and DIAL device list of the last search run; runSearch(true) compares against them to
     * skip repeating that search.
     */
    private String lastQuery;
    private List<DialDeviceInfo> lastFilters;
    private String fromPage;
    private boolean phoneScreen;
    /**
     * Created in onActivityCreated and nulled in releaseView; the service list callbacks treat
     * null as a released view and do nothing.
     */
    private ServiceListManager serviceListProvider;

    /**
     * Receives the asynchronous service list requested from onActivityCreated and runSearch. A
     * null result keeps the provider's previous services; either way the pager is rebuilt through
     * refreshServiceList.
     */
    private final ServiceListGetter.ResultListener serviceListCallback = new ServiceListGetter.ResultListener() {
        @Override
        public void onComplete(ServiceList result) {
            if (serviceListProvider == null) {
                return;
            }

            if (result != null) {
                serviceListProvider.setServices(result);
            }

            refreshServiceList();
        }

        @Override
        public void onError(Response response) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // The toast only needs the activity, so it still shows after releaseView; the provider
            // update and rebuild below are skipped in that case.
            String errorMessage = ErrorMessages.getResponseErrorMessage(activity, response.getErrorCode());
            ToastUtil.showToast(activity, errorMessage, Toast.LENGTH_SHORT);
            if (serviceListProvider == null) {
                return;
            }
            serviceListProvider.setServices(null);
            refreshServiceList();
        }

        @Override
        public void onCancelled() {
        }
    };

    /**
     * Routes SearchLoader callbacks to the pager page whose search id matches; SearchLoader uses
     * each entry's URI as that id. Every method returns early once releaseView has nulled the
     * adapter.
     */
    private class SearchResultsHandler implements SearchCallback {
        @Override
        public void onSearchCompleted(String searchId, SearchResultCode errorCode, List<SearchResultItem> items, boolean allDataLoaded) {
            if (pagerAdapter == null || tabIndicator == null) {
                return;
            }

            pagerAdapter.updateResults(searchId, errorCode, items, allDataLoaded);
            // The tab strip is redrawn after each completed search so it reflects the adapter's
            // updated data.
            tabIndicator.notifyDataSetChanged();
        }

        @Override
        public void onMoreResults(String searchId, List<SearchResultItem> items) {
            if (pagerAdapter == null) {
                return;
            }

            // Only non-empty partial results are pushed, marked OK and fully loaded; the page's
            // loading flag is then set to true whether or not items came.
            if (items != null && items.size() > 0) {
                pagerAdapter.updateResults(searchId, SearchResultCode.OK, items, true);
            }

            pagerAdapter.setPageLoading(searchId, true);

        }

        @Override
        public void onSearchStarted(String searchId) {
            if (pagerAdapter == null) {
                return;
            }

            pagerAdapter.setPageLoading(searchId, false);
        }

        @Override
        public void onSearchCancelled(String searchId) {
            if (pagerAdapter == null) {
                return;
            }

            // A cancelled search refreshes its page; SearchLoader.clearResults triggers this for
            // every session it holds.
            pagerAdapter.refreshPage(searchId);
        }
    }

    /**
     * Forwards a page's result count to the adapter; it is ignored after releaseView.
     */
    public void updateResultCount(String searchId, int itemCount) {
        if (pagerAdapter != null) {
            pagerAdapter.setResultCount(searchId, itemCount);
        }
    }

    @Override
    public boolean shouldReleaseView() {
        return true;
    }

    /**
     * The keyboard is hidden first because hideKeyboard needs searchEditText, which is nulled
     * below. The indicator's listener is removed so a late page change cannot reach this fragment,
     * and nulling serviceListProvider makes pending service list callbacks return early.
     * releaseSearchResources runs last, so the onSearchCancelled calls it causes find pagerAdapter
     * already null and return.
     */
    @Override
    public void releaseView(View contentView) {
        hideKeyboard();
        if (viewPager != null) {
            viewPager = null;
        }
        if (tabIndicator != null) {
            tabIndicator.setOnPageChangeListener(null);
            tabIndicator = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter.refreshAll();
            pagerAdapter = null;
        }
        searchEditText = null;
        headerText = null;
        resultsContainer = null;
        emptyView = null;
        loadingView = null;
        serviceListProvider = null;
        fromPage = null;
        releaseSearchResources();

        super.releaseView(contentView);
    }

    @Override
    public String getFunctionId() {
        return "service:sony.com:tvsideview:css";
    }

    @Override
    public CharSequence formatTitle(CharSequence defaultTitle) {
        // The title depends on whether the saved country has the programme guide (EPG) enabled.
        String countryCode = MiscUtils.getSavedCountryCode();
        if (CountryConfiguration.isEpgEnabled(countryCode)) {
            return getString(R.string.str_css_tvguide);
        } else {
            return getString(R.string.common_TV);
        }
    }

    @Override
    public int getNavigationLevel() {
        return 0;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.search_fragment;
    }

    @Override
    public DetailGroupType getDetailGroupType() {
        return DetailGroupType.CSS;
    }

    /**
     * Besides answering, this has a side effect. When the fragment was opened with a from-page
     * argument, it relaunches that function through the host, which must be a LauncherActivity,
     * and reports true. Without that argument the base class decides.
     */
    @Override
    public boolean isTransparent() {
        if (fromPage != null && !fromPage.isEmpty()) {
            LauncherActivity activity = (LauncherActivity) getActivity();
            activity.launchFunction(fromPage, null, ExecuteType.css);
            return true;
        }
        return super.isTransparent();
    }

    public void setConfigLocked(boolean changeLocked) {
        configLocked = changeLocked;
    }

    /**
     * Binds every view that later methods use without null checks, so it must run before
     * onActivityCreated calls showLoading.
     */
    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        // The window default keeps the soft keyboard hidden; onActivityCreated opens it explicitly
        // through showKeyboard.
        configureWindow();

        headerText = (TextView) view.findViewById(R.id.tab_search_header);
        headerText.setVisibility(View.VISIBLE);

        searchEditText = (EditText) view.findViewById(R.id.search_edittext);
        searchEditText.setOnEditorActionListener(this);
        // must be final so that it can be accessed from the TextWatcher
        final ImageButton clearButton = (ImageButton) view.findViewById(R.id.search_clear_button);
        // Clearing the text also fires afterTextChanged below, which hides this button again.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the box holds at least one character.
                clearButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.search_pager);
        pagerAdapter = new SearchPagerAdapter(getActivity());
        // Item taps and load-more requests from the pages go to SearchItemHandler.
        pagerAdapter.setSearchRequestListener(new SearchItemHandler());
        viewPager.setAdapter(pagerAdapter);

        tabIndicator = (ThumbnailTabPageIndicator) view.findViewById(R.id.search_tabs);
        tabIndicator.setViewPager(viewPager);
        // This fragment receives page changes through the indicator, which is how onPageSelected
        // gets called.
        tabIndicator.setOnPageChangeListener(this);
        tabIndicator.setHorizontalScrollBarEnabled(true);

        ImageView openDialogButton = (ImageView) view.findViewById(R.id.search_menu_button);
        openDialogButton.setOnClickListener(openDialogListener);

        resultsContainer = view.findViewById(R.id.search_results_container);
        emptyView = view.findViewById(R.id.empty_view);
        loadingView = view.findViewById(R.id.search_loading_view);

        // In the China region the voice button is hidden, the clear button moves to the right edge
        // and the edit box's right padding is halved with integer division, e.g. 40 px becomes 20
        // px and 41 px also gives 20 px.
        if (RegionUtil.isChinaRegion()) {
            openDialogButton.setVisibility(View.GONE);

            RelativeLayout.LayoutParams clearButtonLayoutParams = (RelativeLayout.LayoutParams) clearButton.getLayoutParams();
            clearButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            clearButton.setLayoutParams(clearButtonLayoutParams);
            searchEditText.setPadding(searchEditText.getPaddingLeft(), searchEditText.getPaddingTop(), searchEditText.getPaddingRight()/2, searchEditText.getPaddingBottom());
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            fromPage = arguments.getString(FROM_PAGE_KEY);
        }
        // Cached so that onConfigurationChanged can tell when the device moves between phone and
        // non-phone layouts.
        phoneScreen = ScreenUtil.isPhoneScreen(getContext());
    }

    /**
     * Shows the loading view until the first service list arrives. Until that callback has created
     * searchLoader and resultAdapter, runSearch and onPageSelected return early.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showLoading();

        serviceListProvider = new ServiceListManager(getActivity(), com.draratro.tvsideview.R.xml.cssplugin);
        ServiceListGetter serviceListGetter = new ServiceListGetter(getActivity());
        serviceListGetter.getServiceList(serviceListCallback);

        showKeyboard();
    }

    /**
     * Rebuilds the view by detaching and reattaching this fragment, which reruns view creation
     * under the new configuration. When configLocked is set, this happens only if the phone-screen
     * classification changed; a rotation that keeps it a phone screen, for example, is ignored.
     * commitAllowingStateLoss lets the transaction commit even after the activity has saved its
     * state.
     */
    @Override 
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!configLocked || phoneScreen != ScreenUtil.isPhoneScreen(getContext())) {
            phoneScreen = ScreenUtil.isPhoneScreen(getContext());
            getFragmentManager()
                 .beginTransaction()
                 .detach(this)
                 .attach(this)
                 .commitAllowingStateLoss();

        }
    }

    /**
     * Puts the current query back into the edit box after view state is restored; it does nothing
     * before any search arguments are set.
     */
    @Override
    public void onViewStateRestored (Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ExtraSearchArguments arguments = copySearchArguments();
        if (arguments == null) {
            return;
        }

        setQueryText(arguments.getQuery());
    }

    /**
     * Reruns the search only if the query or the DIAL device list has changed since the last run
     * (see runSearch).
     */
    @Override
    public void onResume() {
        super.onResume();
        runSearch(true);
    }

    /**
     * Accepts Done, Search, or an Enter key that carries no IME action; when a key event is
     * present, only the press counts. The query is trimmed and every backslash is removed, e.g. "
     * a\b " becomes "ab". An empty result is consumed without searching.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_ACTION_DONE ||
            actionId == EditorInfo.IME_ACTION_SEARCH ||
            actionId == EditorInfo.IME_NULL)
                && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
            String searchQuery = searchEditText.getText().toString().trim().replaceAll("\\\\", "");
            if (TextUtils.isEmpty(searchQuery)) {
                return true;
            }

            // Text and query are set to the same string. The loader and hasQuery use the text,
            // while the edit box and runSearch's change check use the query.
            ExtraSearchArguments searchArguments = new ExtraSearchArguments();
            searchArguments.setText(searchQuery);
            searchArguments.setQuery(searchQuery);
            applySearchArguments(searchArguments);

            TvSideView tvsv = (TvSideView)getActivity().getApplicationContext();
            ActionLogManager actionLog = tvsv.getActivityLog();
            actionLog.reportSearchKeyword(searchQuery);

            // Passing false forces the search even when the query and devices match the last run.
            runSearch(false);
            hideKeyboard();
            return true;
        }
        // The release of the Enter key whose press ran the search is consumed without a second
        // search.
        if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }

        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Ignored until the loader exists and the list is non-empty, and currentIndex is only updated
     * past that check. The header shows the selected service's key, the view is logged with the
     * entry URI, and the entry is loaded when there is a query. A still-valid cached result comes
     * back without a refetch (see SearchLoader.requestItem).
     */
    @Override
    public void onPageSelected(int index) {
        ServiceList serviceList = getServiceList2();

        if (searchLoader == null || serviceList.isEmpty()) {
            return;
        }
        currentIndex = index;

        headerText.setText(pagerAdapter.getServiceKey(index));
        SearchEntry entry = serviceList.get(currentIndex);

        ActionLogManager actionLogManager = ActionLogManager.getInstance();
        actionLogManager.reportScreenViewWithText(ScreenID.FEATURE_CSS, entry.getUri());

        if (hasQuery()) {
            searchLoader.loadItem(entry);
        }
        hideKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Voice results take the same path as a typed query, except that the keyword is not reported
     * to the action log.
     */
    @Override
    public void onVoiceRecognized(String result) {

        if (TextUtils.isEmpty(result)) {
            return;
        }

        ExtraSearchArguments arguments = new ExtraSearchArguments();
        arguments.setText(result);
        arguments.setQuery(result);
        applySearchArguments(arguments);
        runSearch(false);
    }

    /**
     * After this or showResults, exactly one of the loading, empty and results views is visible;
     * the tab strip follows the results container.
     */
    private void showLoading() {
        tabIndicator.setVisibility(View.GONE);
        resultsContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showResults(boolean hasResults) {
        if (hasResults) {
            tabIndicator.setVisibility(View.VISIBLE);
            resultsContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            tabIndicator.setVisibility(View.GONE);
            resultsContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Called from the service list callbacks after the provider changes. Fewer than four services
     * keep one page on each side alive, otherwise three, e.g. 3 services give 1 and 6 give 3.
     * resetAdapters then replaces the search manager and loader, so results from an earlier list
     * are dropped. An empty list shows the empty view and stops; otherwise a pending query is
     * rerun through applyArguments.
     */
    private void refreshServiceList() {
        ServiceList serviceList = getServiceList2();
        if (serviceList.size() < 4){
            viewPager.setOffscreenPageLimit(1);
        } else {
            viewPager.setOffscreenPageLimit(3);
        }

        pagerAdapter.setServices(serviceList);
        tabIndicator.notifyDataSetChanged();

        resetAdapters();
        if (serviceList.isEmpty()) {
            showResults(false);
            return;
        } else {
            showResults(true);
        }

        if (hasQuery()) {
            applyArguments();
        }
    }

    /**
     * Cancels and releases the search manager, then aborts every loader session, and each abort
     * notifies onSearchCancelled. Both fields end up null, so runSearch and page selection do
     * nothing until initAdapters runs.
     */
    private void releaseSearchResources() {
        if (resultAdapter != null) {
            resultAdapter.cancelAll();
            resultAdapter.releaseAll();
            resultAdapter = null;
        }
        if (searchLoader != null) {
            searchLoader.clearResults();
            searchLoader = null;
        }
    }

    /**
     * The loader is only created when none exists. resetAdapters releases first, so each reset
     * gets a loader bound to the new manager.
     */
    private void initAdapters() {
        resultAdapter = new SearchManager(getServiceList2());
        if (searchLoader == null) {
            searchLoader = new SearchLoader(getActivity(), resultAdapter, new SearchResultsHandler());
        }
    }

    /**
     * Removing the pager's views and setting the adapter again makes the pager repopulate its
     * pages from the adapter for the new service list.
     */
    private void resetAdapters() {
        releaseSearchResources();
        initAdapters();
        pagerAdapter.refreshAll();
        viewPager.removeAllViews();
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Only called after hasQuery is true, so the copied arguments are non-null. The loader is
     * configured and preloading is queued before the pager moves, so onPageSelected has the
     * current query when it loads the start page.
     */
    private void applyArguments() {
        ServiceList serviceList = getServiceList2();
        ExtraSearchArguments arguments = copySearchArguments();
        setQueryText(arguments.getQuery());
        refreshSearchResults(arguments, serviceList);
        int index = findStartIndex(arguments, serviceList);
        setCurrentItem(index);
    }

    /**
     * Old sessions are aborted only when the text or date range differs, so rerunning the same
     * search keeps its cached pages. setSearchParams also resets the loader's limit to 0.
     */
    private void refreshSearchResults(ExtraSearchArguments arguments, ServiceList serviceList) {
        pagerAdapter.refreshAll();
        pagerAdapter.setServices(serviceList);
        tabIndicator.notifyDataSetChanged();
        if (!isSearchUnchanged(arguments)) {
            searchLoader.clearResults();
        }
        searchLoader.setSearchParams(arguments.getText(), arguments.getStartDate(), arguments.getEndDate());
        preloadAround(currentIndex, serviceList);
    }

    /**
     * ViewPager fires no page change when the index is unchanged, so that case calls
     * onPageSelected directly. Otherwise the indicator moves the pager, and the change reaches
     * onPageSelected through its listener.
     */
    private void setCurrentItem(int index) {
        if (viewPager.getCurrentItem() == index) {
            viewPager.setCurrentItem(index);
            onPageSelected(index);
        } else {
            tabIndicator.setCurrentItem(index);
        }
    }

    /**
     * Requires serviceListProvider, so it only works between onActivityCreated and releaseView.
     */
    private ServiceList getServiceList2() {
        return serviceListProvider.getPlayableServices();
    }

    private void configureWindow() {
        if (getActivity() == null) {
            return;
        }

        Window window = getActivity().getWindow();
        int flags = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

        window.setSoftInputMode(flags);
    }

    /**
     * Dates count as unchanged only when they are the same Calendar objects, not merely equal
     * values. A null loader or null text counts as changed.
     */
    private boolean isSearchUnchanged(ExtraSearchArguments arguments) {
        if (searchLoader == null) {
            return false;
        }

        String loaderQuery = searchLoader.getQuery();
        return
            loaderQuery != null &&
            arguments.getText() != null &&
            loaderQuery.equals(arguments.getText()) &&
            searchLoader.getStartDate() == arguments.getStartDate() &&
            searchLoader.getEndDate() == arguments.getEndDate();
    }

    /**
     * True only for non-blank text; for example, text of only spaces gives false.
     */
    private boolean hasQuery() {
        ExtraSearchArguments arguments = copySearchArguments();
        return arguments != null &&
                arguments.getText() != null &&
                !TextUtils.isEmpty(arguments.getText().trim());
    }

    /**
     * Callers work on a clone rather than on the stored object.
     */
    private ExtraSearchArguments copySearchArguments() {
        if (searchArguments == null) {
            return null;
        }
        return searchArguments.clone();
    }

    /**
     * Takes the first requested service type that is present in the list, in request order, and
     * returns the index of the first entry of that type. For example, requesting [A, B] on a list
     * whose only B sits at index 2 returns 2. No requested types, or none present, gives -1.
     */
    private int findIndexOfType(ExtraSearchArguments args, ServiceList items) {
        if (items == null) {
            return -1;
        }

        CssServiceType[] services = args.getServiceTypes();
        if (services == null || services.length == 0) {
            return -1;
        }

        CssServiceType firstService = findFirstAvailableType(items, services);
        if (firstService == null) {
            return -1;
        }

        int itemsCount = items.size();
        for (int i = 0; i < itemsCount; i++) {
            SearchEntry item = items.get(i);
            CssServiceType cssServiceType = CssServiceType.getValueById(item);
            if (cssServiceType == firstService) {
                return i;
            }
        }
        return -1;
    }

    private CssServiceType findFirstAvailableType(ServiceList items, CssServiceType[] serviceTypes) {
        if (items == null) {
            return null;
        }

        for (CssServiceType type : serviceTypes) {
            if (items.findItemByType(type) != null) {
                return type;
            }
        }

        return null;
    }

    /**
     * A requested service type wins; otherwise the last selected page stays current.
     */
    private int findStartIndex(ExtraSearchArguments arguments, ServiceList serviceList) {
        int typeIndex = findIndexOfType(arguments, serviceList);
        if (typeIndex != -1) {
            return typeIndex;
        }

        return currentIndex;
    }

    /**
     * Places the cursor after the last character; null text leaves the box untouched.
     */
    private void setQueryText(String setQueryText) {
        if (searchEditText == null || setQueryText == null) {
            return;
        }
        searchEditText.setText(setQueryText);
        searchEditText.setSelection(searchEditText.getText().toString().length());
    }

    /**
     * Equal when both lists are null, or when they have the same size and each pair at the same
     * position compares as 0. Order matters, so [a, b] and [b, a] differ unless compareTo treats a
     * and b as equal.
     */
    public boolean isSameFilterList(List<DialDeviceInfo> l1, List<DialDeviceInfo> l2) {
        if (l1 == null || l2 == null) {
            return l1 == null && l2 == null;
        }
        if (l1.size() != l2.size()) {
            return false;
        }
        Iterator<DialDeviceInfo> iter1 = l1.iterator();
        Iterator<DialDeviceInfo> iter2 = l2.iterator();
        while (iter1.hasNext()) {
            if (iter1.next().compareTo(iter2.next()) != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Stores the arguments without running a search; the callers here follow with runSearch.
     */
    public void applySearchArguments(ExtraSearchArguments args) {
        searchArguments = args;
        hideKeyboard();
    }

    // Loads the centre page first, then pages alternately left and right of it with growing delays,
    // and finally the remaining pages on the longer side.
    private void preloadAround(int centerIndex, ServiceList list) {
        int listSize = list.size();
        if (listSize == 0) {
            return;
        }

        // Trace for centre 2 in a list of 6: pages 2, 1, 3, 0 and 4 are queued at 0, 50, 100, 150
        // and 200 ms. The step to -1 ends the loop, and page 5 follows at 300 ms.
        int index = centerIndex;
        int lastIndex;
        int offset = 0;
        int direction = -1;

        // Each pass moves by a growing step in alternating direction (-1, +2, -3, +4), so the
        // visited pages zigzag outward. The loop stops at the first index outside the list.
        do {
            loadItemDelayed(index, list, offset * DELAY_MS);
            lastIndex = index;
            offset++;
            index += offset * direction;
            direction *= -1;
        } while (index >= 0 && index < listSize);

        int start;
        int end;
        int increment;
        // Leaving on the left means the right side still has pages beyond the last one loaded, and
        // leaving on the right means the left side does. A centre beyond the list end, left over
        // from a longer earlier list, also lands in the second branch: loadItemDelayed skips the
        // out-of-range indices and the downward sweep loads the rest.
        if (index < 0) {
            start = lastIndex + 1;
            end = listSize;
            increment = 1;
        } else {
            start = lastIndex - 1;
            end = -1;
            increment = -1;
        }
        for (index = start; index != end; index += increment) {
            // offset keeps counting from the loop, so these loads stay queued after the zigzag
            // ones.
            offset++;
            loadItemDelayed(index, list, offset * DELAY_MS);
        }
    }

    /**
     * requireActivity throws when the fragment has no activity; showKeyboardSafely returns
     * instead.
     */
    private void showKeyboard() {
        final View view = searchEditText;
        if (view == null) { // Fragment details view could be already released
            return;
        }

        view.requestFocus();
        InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Same as showKeyboard, but returns quietly when there is no activity or view.
     */
    public void showKeyboardSafely() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        View view = searchEditText;
        if (view == null) {
            return;
        }

        view.requestFocus();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null || searchEditText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEditText.clearFocus();
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Indices past the list end are skipped, and preloadAround relies on this. Loads are posted on
     * the results container, so nothing is queued once it is released. The loader is read when the
     * runnable runs, so a load that fires after releaseSearchResources is dropped, and one that
     * fires after a reset goes to the new loader.
     */
    private void loadItemDelayed(final int index, final ServiceList list, long delay) {
        int listSize = list.size();
        if (index >= listSize) {
            return;
        }

        final SearchEntry entry = list.get(index);
        View container = resultsContainer;
        if (container != null) {
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchLoader != null) {
                        searchLoader.loadItem(entry);
                    }
                }
            }, delay);
        }
    }

    /**
     * Does nothing before the first service list has built the loader and manager, or without a
     * query. With lookForChanges true it also skips when no search has been recorded yet, or when
     * both the query and the current DIAL device list match the last run. Otherwise it records
     * them, shows loading and refetches the service list; the search itself runs when that
     * callback reaches applyArguments.
     */
    public void runSearch(boolean lookForChanges) {
        if (getActivity() == null || searchLoader == null || viewPager == null || resultAdapter == null) {
            return;
        }

        if (!hasQuery()) {
            return;
        }

        ExtraSearchArguments arguments = copySearchArguments();
        String query = arguments.getQuery();

        FragmentActivity context = getActivity();
        if (context != null) {
            List<DialDeviceInfo> filters = DialDeviceInfo.listDialDevices(context);

            if (lookForChanges) {
                // && binds before ||: the first pair checks that nothing was recorded, and the
                // second that nothing changed.
                if (lastQuery == null && lastFilters == null
                        || TextUtils.equals(lastQuery, query) && isSameFilterList(filters, lastFilters)) {
                    return;
                }
            }

            lastQuery = query;
            lastFilters = filters;
        }

        setQueryText(query);
        ServiceListGetter serviceListGetter = new ServiceListGetter(getActivity());
        showLoading();
        serviceListGetter.getServiceList(serviceListCallback);
    }

    /**
     * Opens the voice dialog with this fragment as its listener, so results arrive in
     * onVoiceRecognized.
     */
    private final View.OnClickListener openDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            VoiceSearchFragment.showWithoutChoice(getFragmentManager(), CssSearchFragment.this);
        }
    };

    private class SearchItemHandler implements SearchRequestListener {

        @Override
        public void onItemSelected(SearchResultItem item) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            TvSideView application = (TvSideView)activity.getApplication();
            if (item == null || resultAdapter == null) {
                return;
            }

            // A choice is logged only while search text is set, and content is logged only when
            // the item has a work with a media type. The result is opened in either case.
            if (searchArguments != null && searchArguments.getText() != null) {
                String searchText = item.getLabel();
                ActionLogManager actionLog = application.getActivityLog();
                actionLog.reportChooseCssItem(searchArguments.getText(), CssServiceType.getValueById(item.getServiceId()), searchText);
                if (item.getWork() != null && item.getWork().mediaType != null) {
                    actionLog.reportChooseServiceContentSimple(
                            ActionLogUtil.Placement.CSS,
                            item.getServiceId(),
                            item.getWork().mediaType.toString(),
                            item.getWork().id);
                }
            }

            resultAdapter.openResult(activity, item);
        }

        @Override
        public void onLoadMore(SearchEntry entry, int startIndex) {
            if (searchLoader != null) {
                searchLoader.requestItem(entry, startIndex);
            }
        }
    }
}
