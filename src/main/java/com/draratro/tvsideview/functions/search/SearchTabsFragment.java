/*
 * Shows search results as one swipeable tab per service, with a text box and optional voice input
 * for the keyword. On activity creation a service list fetch starts with a spinner shown, and
 * applyServiceList turns a fetched list into tabs, a new search session and presenter, then queues
 * per-page searches that spread outward from a start page. Typed or spoken words become
 * ExtraSearchArguments, and search refetches the list through the same listener while remembering
 * the keyword and platform parameters so onResume reruns only on a change. Presenter callbacks
 * fill the adapter, selecting a tab searches that service, and onDestroyView cancels the session
 * and drops the views and receiver.
 */
package com.draratro.tvsideview.functions.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.csx.enclave.client.util.actionlog.tvsideview.TVSideViewActionLogger;
import com.draratro.sel.espresso.io.service.csx.CountryConfiguration;
import com.draratro.sel.espresso.io.service.csx.ServiceListGetter;
import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.activitylog.ActionLogger;
import com.draratro.tvsideview.common.search.CssActionType;
import com.draratro.tvsideview.common.search.CssServiceType;
import com.draratro.tvsideview.common.search.SearchResultCode;
import com.draratro.tvsideview.common.search.SearchResultItem;
import com.draratro.tvsideview.common.search.ServiceList;
import com.draratro.tvsideview.common.search.ServiceListItem;
import com.draratro.tvsideview.common.search.SearchSession;
import com.draratro.tvsideview.common.csx.dradatec.uxplatform.UxPlatformParams;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.common.util.ConnectivityUtils;
import com.draratro.tvsideview.functions.FunctionFragment;
import com.draratro.tvsideview.functions.LauncherActivity;
import com.draratro.tvsideview.functions.detail.IDetailFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewpagerindicator.ThumbnailTabPageIndicator;
import com.draratro.tvsideview.util.dialog.VoiceRecognitionFragment;
import com.draratro.util.ScreenUtil;

import java.util.Iterator;
import java.util.List;

/**
 * The fragment is its own page-change, editor-action, detail and voice listener, so the callbacks
 * below read and write its fields directly.
 */
public class SearchTabsFragment extends FunctionFragment
        implements ViewPager.OnPageChangeListener, TextView.OnEditorActionListener, IDetailFragment, VoiceRecognitionFragment.VoiceRecognitionListener {
    static final String TAG = SearchTabsFragment.class.getSimpleName();
    /**
     * Argument key whose value, read in onInitialCreateView, names the function that handleBack
     * launches instead of the default back handling.
     */
    public static final String FROM_PAGE_KEY = "css_from_page";

    /**
     * Spacing in milliseconds between queued page searches; a page n steps into the queue runs n
     * times this value after the first.
     */
    private static final long DELAY_MS = 50;

    EditText searchText;
    private TextView cssServiceName;
    private ThumbnailTabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private TabPagerAdapter tabPagerAdapter;
    private View searchResult;
    private View serviceEmpty;
    private View progressView;
    /**
     * Current search input; setSearchArguments stores the given object itself while
     * getSearchArguments hands out copies, so only direct writes to this field change the stored
     * flags.
     */
    private ExtraSearchArguments searchArguments;

    ServiceSearchPresenter servicePresenter;
    private SearchSession searchSession;

    /**
     * Holds the list loaded from the XML resource in onActivityCreated; nulled in onDestroyView,
     * after which getServiceList cannot be used.
     */
    ServiceListHolder serviceListHolder;
    /**
     * Index of the last selected tab, used as the start of the staggered page searches and as the
     * page kept when no priority page applies.
     */
    private int currentPage = 0;
    /**
     * Keyword and platform parameters of the last search that passed the change check in search;
     * both stay null until then.
     */
    private String lastKeyword;
    private List<UxPlatformParams> lastUxPlatformParams;
    /**
     * When false every configuration change rebuilds the view; when true only a switch between
     * phone and non-phone screen does.
     */
    private boolean forceRefresh = false;
    private String fromPage;

    /**
     * Screen class at the last view build, compared in onConfigurationChanged.
     */
    private boolean isPhoneScreen;

    @Override
    public DetailGroupType getDetailGroupType() {
        return DetailGroupType.CSS;
    }

    @Override
    public boolean hasSearchBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_tab_fragment;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    protected CharSequence getTitle(CharSequence origTitle) {
        String countryCode = MiscUtils.getSavedCountryCode();
        return (CountryConfiguration.isEpgEnabled(countryCode) ?
                getString(com.draratro.beamly.R.string.IDMR_TEXT_TOOLBAR_FUNC_CSS)
                : getString(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_SEARCH_STRING));
    }

    @Override
    protected String getServiceUri() {
        return "service:sony.com:tvsideview:css";
    }

    @Override
    protected void onInitialCreateView(View root, Bundle savedInstanceState) {
        super.onInitialCreateView(root, savedInstanceState);
        Logger.verbose(TAG,"onInitialCreateView");

        // Set before the views are wired so the keyboard does not open by itself when the window
        // gains focus; showSoftKeyboard opens it explicitly when needed.
        setSoftInputMode();

        // サービス名を表示する
        cssServiceName = (TextView) (root.findViewById(R.id.css_service_name));
        cssServiceName.setVisibility(View.VISIBLE);

        searchText = (EditText) root.findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(this);

        ImageButton delBtn = (ImageButton) root.findViewById(R.id.delete_btn);
        delBtn.setOnClickListener(new DeleteClickListener(this));

        searchText.addTextChangedListener(new SearchTextWatcher(this, delBtn));

        viewPager = (ViewPager) root.findViewById(com.facebook.R.id.page);
        tabPagerAdapter = new TabPagerAdapter(getActivity());
        // Result taps and per-service actions from the pages come back through ItemListenerImpl,
        // which reaches this fragment's presenter and session.
        tabPagerAdapter.setResultItemListener(new ItemListenerImpl());
        viewPager.setAdapter(tabPagerAdapter);

        tabIndicator = (ThumbnailTabPageIndicator) root.findViewById(R.id.tab);
        tabIndicator.setViewPager(viewPager);
        // The fragment registers as page listener on the indicator rather than on the pager, and
        // onDestroyView clears it there.
        tabIndicator.setOnPageChangeListener(this);
        tabIndicator.setHorizontalScrollBarEnabled(true);

        ImageView micBtn = (ImageView) root.findViewById(R.id.mic_btn);
        micBtn.setOnClickListener(micClickListener);

        searchResult = root.findViewById(R.id.search_result);
        serviceEmpty = root.findViewById(R.id.service_empty);
        progressView = root.findViewById(com.draratro.beamly.R.id.progress);

        // Without voice input the mic is hidden, the delete button moves to the right edge and the
        // box's right padding is halved to fit, for example 96 px becomes 48 px.
        if (ConnectivityUtils.isVoiceInputDisabled(getActivity())) {
            micBtn.setVisibility(View.GONE);

            // マイクボタンを非表示にし、削除ボタンを画面右端に配置する。
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) delBtn.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            delBtn.setLayoutParams(lp);

            searchText.setPadding(searchText.getPaddingLeft(), searchText.getPaddingTop(), searchText.getPaddingRight() / 2, searchText.getPaddingBottom());
        }

        FragmentActivity activity = this.getActivity();
        if(activity != null){
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
            // The same receiver instance registered here must be unregistered in onDestroyView.
            IntentFilter intentFilter = new IntentFilter("com.draratro.tvsideview.common.search.dynamicservice.COMPLETE_LAUNCH");
            manager.registerReceiver(receiver, intentFilter);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            fromPage = bundle.getString(FROM_PAGE_KEY);
        }

        // Recorded so onConfigurationChanged can tell when the screen class changes.
        isPhoneScreen = ScreenUtil.isPhoneScreen(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading();
        // Created before the fetch starts so getServiceList has a holder when the fetched list is
        // applied.
        serviceListHolder = new ServiceListHolder(getActivity(), R.xml.css_service_list);
        ServiceListGetter getter = new ServiceListGetter(getActivity());
        getter.getServiceList(resultListener);
    }

    /**
     * Shared by onActivityCreated and search, so a first load and a re-search end in the same
     * callback.
     */
    private final ServiceListGetter.ResultListener resultListener = new ServiceListCallback2(this);

    @Override
    protected void onDestroyView(View view) {
        // Runs first because hideSoftKeyboard needs searchText, which is nulled below.
        hideSoftKeyboard();

        if (viewPager != null) {
            viewPager = null;
        }
        if (tabIndicator != null) {
            tabIndicator.setOnPageChangeListener(null);
            tabIndicator = null;
        }
        if (tabPagerAdapter != null) {
            tabPagerAdapter.clear();
            tabPagerAdapter = null;
        }
        searchText = null;
        cssServiceName = null;
        searchResult = null;
        serviceEmpty = null;
        progressView = null;
        serviceListHolder = null;
        fromPage = null;

        // Cancels pending work in the session and the presenter and nulls both, so later calls to
        // search or onPageSelected find no presenter and stop.
        releaseSession();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
            manager.unregisterReceiver(receiver);
        }

        super.onDestroyView(view);
    }


    @Override
    protected boolean handleBack() {
        // 呼び出し元のページが指定されている場合は、そのページへ戻る。
        boolean isBackProceeding;
        // When a calling page was given, back launches that function with the css execute type and
        // reports the key as handled; an empty string counts as not given.
        if (fromPage != null && !fromPage.isEmpty()) {
            ((LauncherActivity) getActivity()).launchFunction(fromPage, null, ExecuteType.css);
            isBackProceeding = true;
        } else {
            isBackProceeding = super.handleBack();
        }
        return isBackProceeding;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Logger.info(TAG,"onEditorAction");
        boolean isConsumed = false;
        // A search runs on Done, Search or a hardware Enter, reacting only to the key-down or to
        // IME events that carry no key event.
        if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)
                && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
            Logger.info(TAG,"IME_ACTION_DONE");
            // Trims and strips every backslash, so for example the input ta\lk padded with spaces
            // becomes talk.
            String searchWord = searchText.getText().toString().trim().replaceAll("\\\\", "");
            // Blank input is still consumed so the editor does not act on it, but nothing is
            // searched and the keyboard stays open.
            if (TextUtils.isEmpty(searchWord)) {
                isConsumed = true;
            } else {
                ExtraSearchArguments args = new ExtraSearchArguments();
                args.setInputText(searchWord);
                // Typed text serves as both the shown input and the search keyword.
                args.setKeyword(searchWord);

                // 自分にセットする。
                setSearchArguments(args);

                TvSideView tvSideView = (TvSideView) (getActivity().getApplicationContext());
                tvSideView.getActionLogger().sendSearchWordLog(searchWord);
                // Passing false skips the unchanged-search check in search, so pressing Enter
                // again with the same word searches again.
                search(false);

                isConsumed = true;
                hideSoftKeyboard();
            }
        } else if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_UP) {
            // The release of the Enter key whose press ran the search is consumed without a second
            // search, so the text view does not act on it.
            isConsumed = true;
        }
        return isConsumed;
    }

    public void setSearchArguments(ExtraSearchArguments args) {
        // Stores the object itself, not a copy.
        searchArguments = args;
        hideSoftKeyboard();
    }

    @Override
    public void onVoiceRecognized(String searchWord) {
        Logger.debug(TAG, "onVoiceRecognized");
        // Spoken words follow the same path as typed ones except that no search word log is sent;
        // an empty result is ignored.
        if (!TextUtils.isEmpty(searchWord)) {
            ExtraSearchArguments args = new ExtraSearchArguments();
            args.setInputText(searchWord);
            args.setKeyword(searchWord);
            setSearchArguments(args);
            search(false);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visibility) {
        // The keyboard closes whenever the fragment becomes visible; hiding only reaches the base
        // class.
        if (visibility) {
            hideSoftKeyboard();
        }

        super.onVisibilityChanged(visibility);
    }

    // ViewPager.OnPageChangeListener
    @Override
    public void onPageScrollStateChanged(int arg0) {
        // nop
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // nop
    }

    @Override
    public void onPageSelected(int pageIndex) {
        Logger.debug(TAG, "onPageSelected : " + pageIndex);
        ServiceList services = getServiceList();
        // Ignored until applyServiceList has created a presenter and while the list is empty;
        // otherwise it records the page, updates the service label, logs the screen for that
        // service and searches it when a keyword is set.
        if (servicePresenter == null || services.isEmpty()) {
            return;
        }
        currentPage = pageIndex;
        cssServiceName.setText(tabPagerAdapter.getServiceName(currentPage));

        // The tab index doubles as the list index, so tab order must match the order of the
        // service list given to the adapter.
        ServiceListItem item = services.get(currentPage);
        ActionLogger.getInstance().sendScreenLog(ScreenID.FEATURE_CSS, item.getServiceId());

        if (hasSearchKeyword()) {
            servicePresenter.search(item);
        }

        hideSoftKeyboard();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Logger.debug(TAG, "onViewStateRestored");
        // After the view state is restored, the stored input text is put back into the box.
        super.onViewStateRestored(savedInstanceState);
        ExtraSearchArguments searchArgs = getSearchArguments();
        if (searchArgs != null) {
            setSearchText(searchArgs.getInputText());
        }
    }

    private boolean hasPendingTextQuery() {
        // True for a first, text-type search that has no keyword yet, meaning the screen opens for
        // the user to type.
        return searchArguments != null && searchArguments.isInitialSearch() &&
                searchArguments.getInputType() == ExtraSearchArguments.InputType.TEXT && TextUtils.isEmpty(searchArguments.getKeyword());
    }

    private ServiceList getServiceList() {
        return serviceListHolder.getServiceList();
    }

    private void createSession() {
        // The presenter is made only when none exists; resetAdapter releases the old one first, so
        // there the presenter is always new and bound to the new session.
        searchSession = new SearchSession(serviceListHolder.getServiceList());
        if (servicePresenter == null) {
            servicePresenter = new ServiceSearchPresenter(getActivity(), searchSession, new ResultCallbackImpl());
        }
    }

    private void releaseSession() {
        if (searchSession != null) {
            searchSession.cancel();
            searchSession.release();
            searchSession = null;
        }
        if (servicePresenter != null) {
            servicePresenter.cancel();
            servicePresenter = null;
        }
    }

    private void resetAdapter() {
        // Replaces session and presenter first, then clears the adapter and reattaches it so the
        // pager drops its old page views.
        releaseSession();
        createSession();
        tabPagerAdapter.clear();
        viewPager.removeAllViews();
        viewPager.setAdapter(tabPagerAdapter);
    }

    /**
     * Sizes the offscreen cache, fills the adapter, recreates the session, then shows either the
     * tabs or the empty view and starts any pending search.
     */
    final void applyServiceList() {
        ServiceList services = getServiceList();
        // Fewer than 4 services keep one page on each side; 4 or more keep 3, so with 5 tabs the
        // middle one keeps all others alive.
        if (services.size() < 4) {
            viewPager.setOffscreenPageLimit(1);
        } else {
            viewPager.setOffscreenPageLimit(3);
        }
        tabPagerAdapter.setServiceList(services);
        tabIndicator.notifyDataSetChanged();

        resetAdapter();

        if (services.isEmpty()) {
            showResults(false);
        } else {
            showResults(true);

            // A first text search without a keyword opens on the first tab with an empty box and
            // the keyboard up; the flag is cleared on the stored arguments so this happens once.
            if (hasPendingTextQuery()) {
                selectPage(0);
                setSearchText("");
                showSoftKeyboard();
                searchArguments.setInitialSearch(false);
            }

            // This and the branch above never both run in one call, since the pending case needs
            // an empty keyword and this one a non-blank keyword.
            if (hasSearchKeyword()) {
                startInitialSearch();
            }
        }
    }

    private void showLoading() {
        // Used while a list fetch runs; showResults undoes it.
        tabIndicator.setVisibility(View.GONE);
        searchResult.setVisibility(View.GONE);
        serviceEmpty.setVisibility(View.GONE);

        progressView.setVisibility(View.VISIBLE);
    }

    private void showResults(boolean hasItem) {
        // Shows either tabs and results or the empty-service view, never both, and always hides
        // the spinner.
        if (hasItem) {
            tabIndicator.setVisibility(View.VISIBLE);
            searchResult.setVisibility(View.VISIBLE);
            serviceEmpty.setVisibility(View.GONE);
        } else {
            tabIndicator.setVisibility(View.GONE);
            searchResult.setVisibility(View.GONE);
            serviceEmpty.setVisibility(View.VISIBLE);
        }

        progressView.setVisibility(View.GONE);
    }

    private void setSearchText(String text) {
        // Does nothing after onDestroyView or for null text; the cursor moves to the end so typing
        // continues after the restored word.
        if ((searchText != null) && (text != null)) {
            Logger.debug(TAG, "setTextToEditText: " + text);
            searchText.setText(text);

            // カーソルのポジションを修正する。
            searchText.setSelection(searchText.getText().toString().length());
        }
    }

    /**
     * ソフトキーボードを表示する。
     */
    private void showSoftKeyboard() {
        Logger.debug(TAG, "showSoftwareKeyBoard");

        Activity activity = getActivity();
        if (activity != null && searchText != null) {
            // Focus is requested first because the input method shows only for a focused view.
            searchText.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * ソフトキーボードを閉じる。
     */
    private void hideSoftKeyboard() {
        Activity activity = getActivity();
        if (activity != null && searchText != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            searchText.clearFocus();
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }

    /**
     * このフラグメントが着いているアクティビティのSoftInputModeを 「常に非表示」
     * に設定する。
     */
    private void setSoftInputMode() {
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public boolean isSameParams(List<UxPlatformParams> lastParams, List<UxPlatformParams> paramList) {
        // Equal when both lists are null, or when sizes match and every pair at the same position
        // has compareTo 0; one null list or differing sizes give false, and for example [a, b]
        // against [a, c] stops at the second pair.
        if (lastParams != null && paramList != null && lastParams.size() == paramList.size()) {
            Iterator<UxPlatformParams> iterator1 = lastParams.iterator();
            Iterator<UxPlatformParams> iterator2 = paramList.iterator();
            while (iterator1.hasNext()) {
                UxPlatformParams newParams = iterator1.next();
                UxPlatformParams lastParamset = iterator2.next();

                if (newParams.compareTo(lastParamset) != 0) {
                    return false;
                }
            }
            return true;
        } else if (lastParams == null && paramList == null) {
            return true;
        }

        return false;
    }


    public void search(boolean isChanged) {
        Logger.debug(TAG, "search request coming");
        // Runs only while attached, with session, presenter and pager present and a non-blank
        // keyword set; otherwise it only logs.
        if (getActivity() != null && servicePresenter != null && viewPager != null && searchSession != null && hasSearchKeyword()) {
            // This local shadows the field of the same name and holds the input text, not the
            // view.
            final String searchText = getSearchArguments().getInputText();

            FragmentActivity activity = getActivity();
            if (activity != null) {
                List<UxPlatformParams> newParams = UxPlatformParams.getParamsList(activity);

                // 検索内容が変わっていないなら検索しない
                if (isChanged
                        && ((lastKeyword == null && lastUxPlatformParams == null)
                        || (TextUtils.equals(lastKeyword, searchText)
                        && isSameParams(newParams, lastUxPlatformParams)))) {
                    return;
                }
                // Recorded before the search starts, so the next change check compares against
                // this one.
                lastKeyword = searchText;
                lastUxPlatformParams = newParams;
            }

            setSearchText(searchText);

            // A new search refetches the service list through the same listener as the first load,
            // with the spinner shown meanwhile.
            ServiceListGetter getter = new ServiceListGetter(getActivity());
            showLoading();
            getter.getServiceList(resultListener);
        } else {
            Logger.debug(TAG, "try to search, but fragment is not active. nop.");
        }
    }

    private void startInitialSearch() {
        // Fills the box, queues searches on every page, then moves to the page chosen by
        // computeInitialPage.
        ServiceList services = getServiceList();
        ExtraSearchArguments args = getSearchArguments();

        setSearchText(args.getInputText());

        // Queueing runs before selectPage, so the scheduling start is the page current before this
        // call, not the newly chosen one.
        startInitialNumberSearch(args, services);
        selectPage(computeInitialPage(args, services));
    }

    private void startInitialNumberSearch(ExtraSearchArguments args, ServiceList services) {
        Logger.debug(TAG, "startInitialNumberSearch");
        // 1. Adapter をリセット
        //     ページ番号が一致していても、ServiceList が違う可能性もあるので、クリアして更新する。
        tabPagerAdapter.clear();
        tabPagerAdapter.setServiceList(services);
        tabIndicator.notifyDataSetChanged();

        // 2. 同じ検索ならしない。
        if (!isSameSearch(args)) {
            // The presenter is cancelled only for a different search, so repeating an identical
            // search keeps work already running.
            servicePresenter.cancel();
        }

        // 3. アサインする先のページと、それ以外のページをキューに詰める
        servicePresenter.setSearchConditions(args.getKeyword(), args.getPrimaryCondition(), args.getSecondaryCondition());
        scheduleThumbnailLoads(currentPage, services);
    }

    private boolean hasSearchKeyword() {
        // Works on a copy; a keyword of only spaces counts as missing.
        ExtraSearchArguments args = getSearchArguments();
        if (args == null || args.getKeyword() == null) {
            Logger.debug(TAG, "args is null");
            return false;
        }

        String keyword = args.getKeyword();
        return !TextUtils.isEmpty(keyword.trim());
    }

    private boolean isSameSearch(ExtraSearchArguments args) {
        // False without a presenter or with either keyword null; otherwise the keywords must be
        // equal and both conditions identical by ==.
        if (servicePresenter == null) {
            return false;
        }
        String keyword = servicePresenter.getKeyword();

        return (keyword != null && args.getKeyword() != null) && keyword.equals(args.getKeyword()) &&
                servicePresenter.getPrimaryCondition() == args.getPrimaryCondition()
                && servicePresenter.getSecondaryCondition() == args.getSecondaryCondition();
    }

    private void selectPage(int initialPage) {
        // Selecting the page that is already current raises no page-change event, so
        // onPageSelected is called directly; any other page is selected through the indicator.
        if (viewPager.getCurrentItem() == initialPage) {
            viewPager.setCurrentItem(initialPage);
            onPageSelected(initialPage);
        } else {
            tabIndicator.setCurrentItem(initialPage);
        }
    }

    private int computeInitialPage(ExtraSearchArguments args, ServiceList services) {
        // A priority page wins; otherwise a first search starts at page 0 and clears the initial
        // flag on the stored arguments, because args is a copy, and later searches keep the
        // current page.
        int page = findPriorityPage(args, services);
        if (page != -1) {
            // ok;
        } else if (args.isInitialSearch()) {
            page = 0;
            searchArguments.setInitialSearch(false);
        } else {
            // keep;
            page = currentPage;
        }

        return page;
    }

    private int findPriorityPage(ExtraSearchArguments args, ServiceList services) {
        // Returns -1 when there is no list, no priority types or none of them in the list; for
        // example with priorities [B, A], no B in the list and A at index 2, the result is 2.
        int searchServicePage = -1;
        if (services == null) {
            return searchServicePage;  // エラー終了する。
        }

        CssServiceType[] storedCssPriorities = args.getPriorityServiceTypes();
        if (storedCssPriorities == null || storedCssPriorities.length == 0) {
            return searchServicePage;  // エラー終了する。
        }

        CssServiceType priorityCssService = findFirstAvailableType(services, storedCssPriorities);

        if (priorityCssService != null) {
            for (int i = 0, max = services.size(); i < max; i++) {
                // Maps each list item to its type and takes the first index whose type matches.
                CssServiceType cssServiceType = CssServiceType.getValueById(services.get(i));
                if (cssServiceType == priorityCssService) {
                    Logger.debug(TAG, "startPrioritySearch : " + priorityCssService);
                    searchServicePage = i;
                    break;
                }
            }
        }
        return searchServicePage;
    }

    /**
     * 優先順に並んだCSSサービス種別のうち、サービスリストに含まれる最初のものを返す。<br>
     */
    private CssServiceType findFirstAvailableType(
            ServiceList services, CssServiceType[] priorities) {
        if (services != null) {
            // Priorities are tried in array order, so the earliest available type in the array
            // wins, not the earliest in the list.
            for (CssServiceType priority : priorities) {
                ServiceListItem serviceListItem = services.findItemByType(priority);
                if (serviceListItem != null) {
                    return priority;
                }
            }
        }
        return null;
    }

    /**
     * 各ページの検索を、指定ページに近い順にディレイ付きでキューに積む。
     */
    private void scheduleThumbnailLoads(int initialPage, ServiceList services) {
        // Pages are visited outward from the start, alternating below and above: start 2 of 5
        // queues 2, 1, 3, 0, 4 at 0, 50, 100, 150, 200 ms. When one side runs out the rest of the
        // other side is queued in a run, so start 0 of 3 queues 0 at 0, then 1 at 100 and 2 at 150
        // ms.
        int max = services.size();
        // An empty list queues nothing; for a start inside the list each page is queued once.
        if (max == 0) {
            return;
        }

        final long delay = DELAY_MS; // 50ms

        int step = 0;
        int currentPage = initialPage;
        while (true) {
            int nextStep = step + 1;
            scheduleItemLoad(currentPage, services, step * delay);
            // 直前のページから上下交互に振る
            int nextPage = (nextStep % 2 == 0 ? 1 : -1) * nextStep + currentPage;
            if (nextPage < 0) {
                // 下限値を超えたなら、currentPage+1 からMAXまで詰める
                for (int i = currentPage + 1; i < max; i++) {
                    scheduleItemLoad(i, services, ++nextStep * delay);
                }
                return;
            }
            if (nextPage >= max) {
                // 上限値を超えたなら、currentPage -1 から0まで詰める
                for (int i = currentPage - 1; i >= 0; i--) {
                    scheduleItemLoad(i, services, ++nextStep * delay);
                }
                return;
            }
            currentPage = nextPage;
            step = nextStep;
        }
    }

    private void scheduleItemLoad(int page, ServiceList services, long delay) {
        Logger.debug(TAG, "[" + page + "] " + delay + " ms");
        // Pages beyond the list are skipped and nothing is posted once the result view is gone;
        // posting on that view runs the task on the main thread after the delay.
        if (page < services.size()) {
            ServiceListItem item = services.get(page);
            if (searchResult != null) {
                searchResult.postDelayed(new ServiceSearchTask(this, item), delay);
            }
        }
    }

    private ExtraSearchArguments getSearchArguments() {
        // Returns a copy, so callers can change it without touching the stored arguments.
        return searchArguments == null ? null : searchArguments.copy();
    }

    /**
     * Updates a tab's item count by service name; ignored after onDestroyView.
     */
    void updateItemCount(String serviceName, int count) {
        if (tabPagerAdapter != null) {
            tabPagerAdapter.setItemCount(serviceName, count);
        }
    }

    private final BroadcastReceiver receiver = new LocalSearchReceiver(this);

    // マイクボタンのクリック処理
    private final View.OnClickListener micClickListener = new MicClickListener(this);

    /**
     * Bridges page events to the presenter and session; the null checks make events arriving after
     * onDestroyView do nothing.
     */
    private class ItemListenerImpl implements ResultItemListener {
        @Override
        public void onServiceItemAction(ServiceListItem serviceItem, int index) {
            if (servicePresenter != null) { // 有効判定
                servicePresenter.searchPage(serviceItem, index);
            }
        }

        @Override
        public void onResultItemClick(SearchResultItem item) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            TvSideView app = (TvSideView) activity.getApplication();
            if (item == null || searchSession == null) {
                return;
            }

            // The logged reference is the keyword for external-search items and the title
            // otherwise; logs are sent only when a keyword is set, but the action runs either way.
            String referenceWord = "";

            if (searchArguments != null && searchArguments.getKeyword() != null) {
                if (item.getActionType() == CssActionType.EXTERNAL_SEARCH_ACTION) {
                    referenceWord = searchArguments.getKeyword();
                } else {
                    referenceWord = item.getTitle();
                }

                ActionLogger logger = app.getActionLogger();
                logger.sendSearchResultLog(searchArguments.getKeyword(), CssServiceType.getValueById(item.getServiceId()), referenceWord);
                if (item.getContent() != null && item.getContent().mediaType != null) {
                    logger.sendContentSelectLog(TVSideViewActionLogger.Placement.CSS, item.getServiceId(), item.getContent().mediaType.toString(), item.getContent().id);
                }
            }

            searchSession.executeAction(activity, item);
        }
    }

    /**
     * Passes presenter results to the adapter by service id; each method does nothing once the
     * adapter is dropped in onDestroyView.
     */
    private class ResultCallbackImpl implements SearchResultCallback {
        @Override
        public void onResults(String serviceId, List<SearchResultItem> results) {
            if (tabPagerAdapter != null) {
                // Null or empty results leave the adapter's results untouched but still mark the
                // service as loaded.
                if (results != null && results.size() > 0) {
                    tabPagerAdapter.setResults(serviceId, SearchResultCode.OK, results, true);
                }
                tabPagerAdapter.setLoaded(serviceId, true);
            }
        }

        @Override
        public void onLoading(String serviceId) {
            if (tabPagerAdapter != null) {
                tabPagerAdapter.setLoaded(serviceId, false);
            }
        }

        @Override
        public void onResultsWithCode(String serviceId, SearchResultCode code, List<SearchResultItem> results, boolean hasMore) {
            // Only this path also refreshes the indicator, so tab labels follow results that
            // arrive with a code.
            if (tabPagerAdapter != null && tabIndicator != null) {
                tabPagerAdapter.setResults(serviceId, code, results, hasMore);
                tabIndicator.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String serviceId) {
            if (tabPagerAdapter != null) {
                tabPagerAdapter.setError(serviceId);
            }
        }
    }

    /**
     * ユーザエージェント（アプリ）が復帰したとき呼び出されるハンドラ。
     */
    @Override
    public void onResume() {
        // Before a first search has been recorded nothing is searched here, since search treats
        // that case as unchanged.
        super.onResume();

        // 検索条件が変わっていれば再検索する。
        search(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the view by detaching and reattaching this fragment; with forceRefresh set only
        // a change of screen class does so, and the commit is allowed even after state has been
        // saved.
        if (!forceRefresh || isPhoneScreen != ScreenUtil.isPhoneScreen(getContext())) {
            isPhoneScreen = ScreenUtil.isPhoneScreen(getContext());
            getFragmentManager()
                    .beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Chooses which rebuild rule onConfigurationChanged applies.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
