/*
 * Shows recorded-title pages in a ViewPager and chooses how to move between them by screen size.
 * Phones use the activity's tab layout. Larger screens use a side ListView whose rows come from
 * pageItems through PageAdapter. populateTabs adds each page's tab and its list item under the
 * same index. On larger screens, updateTabs rebuilds pageItems from the pager adapter,
 * setupViewPager wires the list, and onItemClick moves the pager and highlights the row.
 * onSelectionChanged turns off swiping or list clicks while selection mode is on.
 * onConfigurationChanged inflates a new layout, runs setup again and goes back to the page that
 * was showing.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.recording.query.GenreConstants;
import app.recording.query.GenreTabs;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PageListFragment extends TelvaLinListFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "j";
    public ListView pageList;
    public PageAdapter pageAdapter;
    /**
     * Row highlighted in the side list. Only the larger-screen paths keep it in step with the
     * pager.
     */
    public int selectedIndex = 0;
    /**
     * The same list instance is handed to PageAdapter, so changes show after notifyDataSetChanged.
     * When filled through addPageItem it stays sorted by index with no repeated index.
     */
    public final List<PageItem> pageItems = new ArrayList<>();

    /**
     * On phones this moves the pager directly. Elsewhere it goes through onItemClick so the
     * highlight and selectedIndex follow; onItemClick ignores its view arguments, so the nulls are
     * harmless. On larger screens pageAdapter must already exist, which setupViewPager ensures.
     */
    private void selectPage(int index) {
        if (ScreenUtil.isPhoneScreen(getContext())) {
            viewPager.setCurrentItem(index);
        } else {
            onItemClick(null, null, index, 0);
        }
    }

    @Override
    public void setupViewPager() {
        // The base setup runs first so pagerAdapter holds the pages before its count decides
        // between tabs and the list.
        super.setupViewPager();
        if (ScreenUtil.isPhoneScreen(getContext())) {
            // Phones show tabs above the pager, only when there is more than one page
            if(this.pagerAdapter.getCount() <= 1)
            {
                ((ToolbarActivity) getActivity()).hideTabLayout();
                return;
            }
            ((ToolbarActivity) getActivity()).setupTabsWithPager(viewPager);
            return;
        }
        // Larger screens list the pages beside the pager instead of tabs
        ((ToolbarActivity) getActivity()).hideTabLayout();
        this.pageAdapter = new PageAdapter(getActivity(), R.layout.page_list_item, this.pageItems);
        // getView() must be non-null here, so this path needs the fragment's view to exist
        // already.
        this.pageList = (ListView) getView().findViewById(R.id.page_list);
        this.pageList.setAdapter(this.pageAdapter);
        this.pageList.setOnItemClickListener(this);
        // On larger screens the fragment always takes the pager's touches. On phones this happens
        // only in selection mode or with a single page.
        this.viewPager.setOnTouchListener(this);
        // Starts the highlight on whatever page the pager already shows, for example after
        // onConfigurationChanged rebuilds the layout.
        this.selectedIndex = this.viewPager.getCurrentItem();
        this.pageAdapter.setSelectedPosition(this.selectedIndex);
        this.pageAdapter.notifyDataSetChanged();
        this.pageList.setVisibility(View.VISIBLE);
    }

    // Keeps the items sorted by index and skips an index that is already present
    public void addPageItem(PageItem item) {
        item.getLabel();
        // A repeated index leaves the list unchanged, even when the label differs.
        for (PageItem comp: this.pageItems) {
            if (item.getIndex() == comp.getIndex()) {
                return;
            }
        }
        // Inserts before the first item with a larger index. For example, with indices 0, 2 and
        // 9999999, a new 5 goes in at position 2, giving 0, 2, 5, 9999999. If no larger index
        // exists, the item is appended below.
        for(int i = 0; i < this.pageItems.size(); i++) {
            PageItem comp2 = this.pageItems.get(i);
            if (item.getIndex() < comp2.getIndex()) {
                item.getLabel();
                this.pageItems.add(i, item);
                return;
            }
        }
        item.getLabel();
        this.pageItems.add(item);
    }

    /**
     * Scans the whole list with no early exit and reports whether any item has index idx; an empty
     * list gives false.
     */
    public boolean hasPageItem(int idx) {
        int i = 0;
        for (PageItem item: this.pageItems) {
            if (item.getIndex() == idx) {
                i = 1;
            }
        }
        return i != 0;
    }

    public void removePageItem(int i) {
        // Removing through the iterator lets matches be dropped while traversing. Every item with
        // index i goes, and the list view changes only after the adapter is notified.
        Iterator<PageItem> iterator = this.pageItems.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getIndex() == i) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onSelectionChanged(boolean selectionMode, int i) {
        // Once the fragment is detached there is no activity or context for the checks below, so
        // nothing is done.
        if (getActivity() == null) {
            return;
        }
        super.onSelectionChanged(selectionMode, i);
        if (ScreenUtil.isPhoneScreen(getContext())) {
            // When selectionMode is set, or when there is a single page, swiping is turned off and
            // this fragment takes the pager's touches.
            if(selectionMode || this.pagerAdapter.getCount() <= 1 )
            {
                viewPager.setOnTouchListener(this);
                viewPager.setPagingEnabled(false);
                this.navigateTo(8);
                return;
            }
            viewPager.setOnTouchListener(null);
            viewPager.setPagingEnabled(true);
            this.navigateTo(0);
            return;
        }
        // While selectionMode is set on larger screens, the list rows are disabled and clicks are
        // detached, so the page cannot change from the list. contentView2 is shown only when i is
        // 101 and the current page allows it. Clearing selectionMode always hides it.
        if (selectionMode) {
            // isEnabled in PageAdapter returns this flag for every row, so all rows stop taking
            // clicks at once.
            this.pageAdapter.setItemsEnabled(false);
            this.pageList.setOnItemClickListener(null);
            if (this.contentView2 != null) {
                if (i == 101 && this.currentPage.hasData()) {
                    this.contentView2.setVisibility(View.VISIBLE);
                }
            }
        } else {
            this.pageAdapter.setItemsEnabled(true);
            this.pageList.setOnItemClickListener(this);
            if (this.contentView2 != null) {
                this.contentView2.setVisibility(View.GONE);
            }
        }
        // Redraws the rows so their text colours match the new itemsEnabled value.
        this.pageAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean shouldSkipNavigation() {
        // Phones move between pages with tabs and swipes rather than the side list, and this
        // reports that case.
        return ScreenUtil.isPhoneScreen(getContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Swaps the frame's content for a freshly inflated layout, so views built for the new
        // configuration are used. contentView2 is looked up again because the old view left with
        // the old layout.
        this.frameLayout.removeAllViews();
        View frame = ((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getLayoutResource(), null);
        this.contentView2 = frame.findViewById(R.id.contentView2);
        this.frameLayout.addView(frame);

        // The tab index is read before the rebuild so the same page can be selected again
        // afterwards.
        int i = this.currentTabIndex;
        this.updateTabs(true);
        this.setupViewPager();
        this.selectPage(i);
        // Restores selection mode from suspended. Passing 0 means contentView2 is never made
        // visible by this call.
        this.onSelectionChanged(this.suspended, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The row position is used directly as the pager page, which relies on row i and page i
        // describing the same page. The pager jumps without smooth scrolling.
        this.pageAdapter.setSelectedPosition(i);
        this.pageAdapter.notifyDataSetChanged();

        this.viewPager.setCurrentItem(i, false);
        this.selectedIndex = i;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager may have changed page while paused, so the highlight is re-synced on larger
        // screens. pageAdapter must have been created by setupViewPager.
        if (!ScreenUtil.isPhoneScreen(getContext())) {
            this.selectedIndex = this.viewPager.getCurrentItem();
            this.pageAdapter.setSelectedPosition(this.selectedIndex);
            this.pageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void updateTabs(boolean z) {
        super.updateTabs(z);
        // Runs only on larger screens and only once the list adapter exists. Before that,
        // pageItems comes from populateTabs alone.
        if (!ScreenUtil.isPhoneScreen(getContext())) {
            if (this.pageAdapter != null) {
                this.pageItems.clear();
                // Each page is cast to RecordedTitleListFragment, so every pager item must be one.
                // Its category id serves as both label key and sort index.
                for(int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    RecordedTitleListFragment recordedTitleListFragment = (RecordedTitleListFragment) this.pagerAdapter.getItem(i);
                    this.addPageItem(new PageItem(GenreTabs.getGenreLabel(this.getActivity(), recordedTitleListFragment.getCategoryId()), recordedTitleListFragment.getCategoryId()));
                }
                this.pageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void populateTabs() {
        // Loaders are tried in a fixed sequence and a null result skips that page, so indices can
        // have gaps. For example, if only the first and third pages load, the items are 0 and 2.
        // Each page uses the same index for addTab and its PageItem.
        RecordedTitleListFragment tab = this.tabLoader.loadPageC();
        if (tab != null) {
            String string = getString(GenreConstants.DISPLAY_ID_1);
            this.addTab(tab, string, 0);
            this.addPageItem(new PageItem(string, 0));
        }
        tab = this.tabLoader.loadPageD();
        if (tab != null) {
            String string2 = getString(GenreConstants.DISPLAY_ID_2);
            this.addTab(tab, string2, 1);
            this.addPageItem(new PageItem(string2, 1));
        }
        tab = this.tabLoader.loadPageE();
        if (tab != null) {
            String string3 = getString(GenreConstants.DISPLAY_ID_3);
            this.addTab(tab, string3, 2);
            this.addPageItem(new PageItem(string3, 2));
        }
        tab = this.tabLoader.loadPageF();
        if (tab != null) {
            String string4 = getString(GenreConstants.DISPLAY_ID_4);
            this.addTab(tab, string4, 3);
            this.addPageItem(new PageItem(string4, 3));
        }
        tab = this.tabLoader.loadPageG();
        if (tab != null) {
            String string5 = getString(GenreConstants.DISPLAY_ID_5);
            this.addTab(tab, string5, 4);
            this.addPageItem(new PageItem(string5, 4));
        }
        tab = this.tabLoader.loadPageH();
        if (tab != null) {
            String string6 = getString(GenreConstants.DISPLAY_ID_6);
            this.addTab(tab, string6, 5);
            this.addPageItem(new PageItem(string6, 5));
        }
        tab = this.tabLoader.loadPageI();
        if (tab != null) {
            String string7 = getString(GenreConstants.DISPLAY_ID_7);
            this.addTab(tab, string7, 6);
            this.addPageItem(new PageItem(string7, 6));
        }
        tab = this.tabLoader.loadPageJ();
        if (tab != null) {
            String string8 = getString(GenreConstants.DISPLAY_ID_8);
            this.addTab(tab, string8, 7);
            this.addPageItem(new PageItem(string8, 7));
        }
        tab = this.tabLoader.loadPageK();
        if (tab != null) {
            String string9 = getString(GenreConstants.DISPLAY_ID_9);
            this.addTab(tab, string9, 8);
            this.addPageItem(new PageItem(string9, 8));
        }
        tab = this.tabLoader.loadPageL();
        if (tab != null) {
            String string10 = getString(GenreConstants.DISPLAY_ID_10);
            this.addTab(tab, string10, 9);
            this.addPageItem(new PageItem(string10, 9));
        }
        tab = this.tabLoader.loadPageM();
        if (tab != null) {
            String string11 = getString(GenreConstants.DISPLAY_ID_11);
            this.addTab(tab, string11, 10);
            this.addPageItem(new PageItem(string11, 10));
        }
        tab = this.tabLoader.loadPageN();
        if (tab != null) {
            String string12 = getString(GenreConstants.DISPLAY_ID_12);
            this.addTab(tab, string12, 11);
            this.addPageItem(new PageItem(string12, 11));
        }
        tab = this.tabLoader.loadPageO();
        if (tab != null) {
            String string13 = getString(GenreConstants.DISPLAY_ID_13);
            this.addTab(tab, string13, 12);
            this.addPageItem(new PageItem(string13, 12));
        }
        tab = this.tabLoader.loadPageP();
        if (tab != null) {
            String string14 = getString(GenreConstants.DISPLAY_ID_14);
            this.addTab(tab, string14, 13);
            this.addPageItem(new PageItem(string14, 13));
        }
        tab = this.tabLoader.loadPageQ();
        if (tab != null) {
            // The large index keeps this page after all others
            String string15 = getString(GenreConstants.DISPLAY_ID_15);
            this.addTab(tab, string15, 9999999);
            this.addPageItem(new PageItem(string15, 9999999));
        }
    }

    /**
     * Draws pageItems as list rows. The fragment sets selectedPosition and itemsEnabled, and they
     * take effect at the next notifyDataSetChanged.
     */
    public class PageAdapter extends ArrayAdapter<PageItem> {
        public final int layoutRes;
        public LayoutInflater inflater;
        /**
         * Starts at 0, so the first row is highlighted until the fragment sets a position.
         */
        public int selectedPosition;
        public boolean itemsEnabled;
        public final Context context;

        public PageAdapter(final Context context, final int layoutRes, final List<PageItem> list) {
            super(context, layoutRes, list);
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutRes = layoutRes;
            this.itemsEnabled = true;
        }

        public void setSelectedPosition(final int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public void setItemsEnabled(final boolean itemsEnabled) {
            this.itemsEnabled = itemsEnabled;
        }

        @Override
        public boolean isEnabled(final int n) {
            return this.itemsEnabled;
        }

        @Override
        public View getView(final int n, final View view, final ViewGroup viewGroup) {
            // Reuses a recycled row when one is given, otherwise inflates layoutRes with no
            // parent.
            View rowView = view;
            if (view == null) {
                rowView = this.inflater.inflate(this.layoutRes, null);
            }
            final PageItem pageItem = this.getItem(n);
            final TextView textView = (TextView) rowView.findViewById(R.id.item_text);
            textView.setText(pageItem.getLabel());
            // The selected row gets Gray2 text on the Background colour. Other rows use the
            // drawable background, with Gray5 text while items are disabled. Every branch sets
            // both text and background, so a recycled row never keeps the previous row's look.
            if (n == this.selectedPosition) {
                textView.setTextColor(PageListFragment.this.getResources().getColor(R.color.Gray2, null));
                rowView.setBackgroundColor(this.context.getResources().getColor(R.color.Background, null));
            } else {
                if (this.itemsEnabled) {
                    textView.setTextColor(PageListFragment.this.getResources().getColor(R.color.Gray2, null));

                } else {
                    textView.setTextColor(PageListFragment.this.getResources().getColor(R.color.Gray5, null));

                }
                rowView.setBackgroundResource(R.drawable.goe_episode_backgroundcolor);
            }
            return rowView;
        }
    }

    /**
     * getIndex returns sortval. addPageItem uses it both to order items and to spot duplicates,
     * and updateTabs fills it with a category id.
     */
    public class PageItem {
        public final String label;
        public final int sortval;

        public PageItem(final String label, final int n) {
            this.label = label;
            this.sortval = n;
        }

        public String getLabel() {
            return this.label;
        }

        public int getIndex() {
            return this.sortval;
        }
    }
}
