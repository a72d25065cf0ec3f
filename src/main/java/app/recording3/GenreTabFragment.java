/*
 * Shows recording lists by genre as pages in a view pager, with one tab per genre. On phone
 * screens the activity's toolbar tab layout is bound to the pager. On larger screens that layout
 * is hidden and the fragment's own list of genre tabs is used instead. Clicking a tab in that list
 * moves the pager to the matching page. tabItems2 backs that list and stays sorted by type with no
 * repeated type. createTabs, updateTabs and initViews build the tabs, and initViews also sets the
 * margins from the page count. Selection mode disables the tabs, and a local broadcast receiver
 * reapplies the layout when a device is unregistered.
 */
package app.recording3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.pager.PageItem;
import app.recording.query.GenreTabs;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.ToolbarActivity;
import com.draratro.tvsideview.common.connection.RegistrationController;
import com.draratro.tvsideview.common.recording.GenreTab;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class GenreTabFragment extends RecordListFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "f";

    /**
     * Left and right margin, in pixels since setMargins takes pixels, for the genre layout when at
     * most one page exists and the tab list is hidden.
     */
    public static final int MARGIN_SINGLE_TAB = 140;

    /**
     * Side margin used instead when two or more pages exist and the tab list is visible.
     */
    public static final int MARGIN_MULTI_TAB  = 96;

    public LinearLayout genreLayout;

    /**
     * Position last chosen in the tab list, set by onItemClick and taken from the pager's current
     * item in initViews and onResume.
     */
    public int selectedIndex = 0;

    public ListView listView;

    public GenreTabAdapter tabAdapter;

    /**
     * The adapter is built over this same list object, so changes here appear after
     * notifyDataSetChanged; addTabItem keeps it in ascending type order with no repeated type.
     */
    public final List<GenreTabItem> tabItems2 = new ArrayList<GenreTabItem>();

    public final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the unregister action changes anything here; on phones the toolbar tabs are
            // hidden once a single page or none remains.
            if (action.equals("com.draratro.tvsideview.connection.device.unregistered")) {
                if (ScreenUtil.isPhoneScreen(getContext())) {
                    if (getActivity() != null && pagerAdapter.getCount() <= 1) {
                        ((ToolbarActivity)getActivity()).hideTabLayout();
                    }
                } else {
                    // listView is assigned only on the larger-screen path of initViews, so null
                    // means that setup has not run yet.
                    if (listView != null && getView() != null) {
                        genreLayout = (LinearLayout)(getView().findViewById(R.id.genre_tab_layout));
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)(genreLayout.getLayoutParams());

                        // Same rule as initViews: one page or none hides the list and uses the
                        // wider side margins.
                        if (pagerAdapter.getCount() <= 1) {
                            listView.setVisibility(View.GONE);
                            params.setMargins(
                                    MARGIN_SINGLE_TAB,
                                    params.topMargin,
                                    MARGIN_SINGLE_TAB,
                                    params.bottomMargin);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            params.setMargins(
                                    MARGIN_MULTI_TAB,
                                    params.topMargin,
                                    MARGIN_MULTI_TAB,
                                    params.bottomMargin);
                        }
                        genreLayout.setLayoutParams(params);
                    }
                }
            }
        }
    };

    @Override
    public void updateTabs(boolean isCreate, List<PageItem> itemList) {
        // On larger screens rebuilds tabItems2 from every pager page with its GenreTabs label; the
        // page at currentPosition is set active and told it is selected, and every other page is
        // set inactive.
        super.updateTabs(isCreate, itemList);

        if (ScreenUtil.isPhoneScreen(getContext())) {
            return;
        }

        // tabAdapter stays null until the larger-screen initViews runs, so before then only the
        // superclass update happens.
        if (tabAdapter != null) {
            // Items are cleared first and re-added through addTabItem, so the list ends up sorted
            // by type whatever the pager order is; pager types 3 then 1 give list items 1 then 3.
            tabItems2.clear();

            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                GenreTabPage page = (GenreTabPage)(pagerAdapter.getItem(i));
                String tabName = GenreTabs.getGenreLabel(getActivity(), page.getGenreTab().getType());
                addTabItem(new GenreTabFragment.GenreTabItem(tabName, page.getGenreTab().getType()));

                if (i == currentPosition) {
                    page.setActive(true);
                    page.onSelected();
                } else {
                    page.setActive(false);
                }
            }

            tabAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void createTabs() {

        // A tab whose loader returns a null page gets neither a pager page nor a list item.
        for (GenreTab tab : recordListLoader.getAvailableTabs()) {
            GenreTabPage page = recordListLoader.getTabFragment(tab);

            if (page != null) {
                String tabName = getString(tab.getStringId());

                addTab(page, tabName, tab.getType());

                addTabItem(new GenreTabFragment.GenreTabItem(tabName, tab.getType()));
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        // On phones the toolbar tabs are bound to the pager only with two or more pages, and the
        // method returns before any list setup.
        if (ScreenUtil.isPhoneScreen(getContext())) {
            if (pagerAdapter.getCount() <= 1) {
                ((ToolbarActivity)getActivity()).hideTabLayout();
            } else {
                ((ToolbarActivity)getActivity()).setupTabsWithPager(viewPager);
            }

            return;
        }

        ((ToolbarActivity)getActivity()).hideTabLayout();

        // Larger screens: the fragment's own list replaces the toolbar tabs, with the highlight
        // starting at the pager's current page.
        tabAdapter = new GenreTabAdapter(getActivity(), R.layout.geartab_item_toolbar, tabItems2);
        listView = (ListView)(getView().findViewById(R.id.genre_tab_list));
        listView.setAdapter(tabAdapter);
        listView.setOnItemClickListener(this);
        viewPager.setOnTouchListener(this);
        selectedIndex = viewPager.getCurrentItem();
        tabAdapter.setSelectedPosition(selectedIndex);
        tabAdapter.notifyDataSetChanged();
        // Items start disabled if selection mode is already on, matching onSelectionModeChanged.
        tabAdapter.setItemsEnabled(!selectionMode);

        genreLayout = (LinearLayout)(getView().findViewById(R.id.genre_tab_layout));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)(genreLayout.getLayoutParams());

        if (pagerAdapter.getCount() <= 1) {
            listView.setVisibility(View.GONE);
            params.setMargins(MARGIN_SINGLE_TAB, params.topMargin, MARGIN_SINGLE_TAB, params.bottomMargin);
        } else {
            listView.setVisibility(View.VISIBLE);
            params.setMargins(MARGIN_MULTI_TAB, params.topMargin, MARGIN_MULTI_TAB, params.bottomMargin);
        }

        genreLayout.setLayoutParams(params);
    }

    @Override
    public void onSelectionModeChanged(boolean isActive, int dialogId) {

        // When detached it returns before even the superclass runs, because the steps below use
        // the activity's context and views.
        if (getActivity() == null) {
            return;
        }

        super.onSelectionModeChanged(isActive, dialogId);

        if (ScreenUtil.isPhoneScreen(getContext())) {
            // Swiping and navigation come back only when selection mode ends with more than one
            // page; in every other case swiping is turned off and navigation is hidden.
            if (!isActive && pagerAdapter.getCount() > 1) {
                viewPager.setOnTouchListener(null);
                viewPager.setPagingEnabled(true);
                navigateTo(View.VISIBLE);
            } else {
                viewPager.setOnTouchListener(this);
                viewPager.setPagingEnabled(false);
                navigateTo(View.GONE);
            }


            return;
        }

        // While selection mode is active the tabs are greyed and the click listener is removed,
        // and emptyView is shown only for dialog id 101 when the progress fragment has data.
        if (isActive) {
            tabAdapter.setItemsEnabled(false);
            listView.setOnItemClickListener(null);

            if (emptyView != null && dialogId == 101 && this.progressFragment.hasData()) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            tabAdapter.setItemsEnabled(true);
            listView.setOnItemClickListener(this);

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }

        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Ignores an item whose type is already listed, otherwise inserts it before the first item
     * with a larger type or appends it; types [1,4] plus 3 give [1,3,4], and adding 4 again
     * changes nothing.
     */
    public void addTabItem(GenreTabFragment.GenreTabItem tabItem) {
        for (GenreTabFragment.GenreTabItem item : tabItems2) {
            if (tabItem.getType2() == item.getType2()) {
                return;
            }
        }

        // Keep the items sorted by type
        for (int index = 0; index < tabItems2.size(); index++) {
            GenreTabFragment.GenreTabItem item = tabItems2.get(index);
            if (tabItem.getType2() < item.getType2()) {
                tabItems2.add(index, tabItem);
                return;
            }
        }

        tabItems2.add(tabItem);
    }

    public boolean hasTabType(int type) {
        for (GenreTabFragment.GenreTabItem item : tabItems2) {
            if (item.getType2() == type) {
                return true;
            }
        }

        return false;
    }

    public void removeTabType(int type) {
        // Only the first match is removed; breaking right after remove stops the loop before the
        // iterator's next step could throw ConcurrentModificationException.
        for (GenreTabFragment.GenreTabItem item : tabItems2) {
            if (item.getType2() == type) {
                tabItems2.remove(item);
                break;
            }
        }
    }

    /**
     * On phones the pager is moved directly; otherwise the move goes through onItemClick so the
     * list highlight and selectedIndex follow as well.
     */
    public final void selectTab(int position) {
        if (ScreenUtil.isPhoneScreen(getContext())) {
            viewPager.setCurrentItem(position);
            return;
        }

        onItemClick(null, null, position, 0);
    }

    @Override
    public boolean shouldSkipNavigation() {
        return ScreenUtil.isPhoneScreen(getContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The old view tree is dropped and the layout inflated again, and emptyView is re-bound to
        // the new tree.
        rootLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(getLayoutResource(), null);
        emptyView = root.findViewById(R.id.empty_layout);
        rootLayout.addView(root);

        // The position is read before the rebuild so selectTab can return to the same page
        // afterwards.
        int position = currentPosition;
        refreshTabs(true);
        initViews();
        selectTab(position);

        // Applies the current selection mode to the new views, with dialog id 0 so the empty view
        // is never forced visible.
        onSelectionModeChanged(selectionMode, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(RegistrationController.ACTION_XSRS_REGISTER);
        filter.addAction("com.draratro.tvsideview.connection.device.unregistered");

        // Registered on the application context's manager and unregistered in onDestroy, so the
        // receiver spans the fragment from create to destroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        localBroadcastManager.registerReceiver(deviceReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        localBroadcastManager.unregisterReceiver(deviceReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        tabAdapter.setSelectedPosition(position);
        tabAdapter.notifyDataSetChanged();
        // Jumps to the page without a smooth-scroll animation.
        viewPager.setCurrentItem(position, false);
        selectedIndex = position;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Larger screens only, since tabAdapter exists only there; resyncs the highlight with the
        // pager's current page.
        if (!ScreenUtil.isPhoneScreen(getContext())) {
            selectedIndex = viewPager.getCurrentItem();
            tabAdapter.setSelectedPosition(selectedIndex);
            tabAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        // Only the selected page and its neighbours stay active
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                GenreTabPage page = (GenreTabPage)(pagerAdapter.getItem(i));
                if (page != null) {
                    // Pages are set active before super.onStart. For example, currentPosition 2
                    // activates pages 1, 2 and 3. At 0 only pages 0 and 1 match.
                    if (i == (currentPosition - 1) || i == currentPosition || i == (currentPosition + 1)) {
                        page.setActive(true);
                    } else {
                        page.setActive(false);
                    }
                }
            }
        }

        super.onStart();
    }

    /**
     * Pairs a tab title with its genre type; the type is the key for ordering, lookup and removal
     * in tabItems2.
     */
    public class GenreTabItem {
        public final String title;

        public final int type;

        public GenreTabItem(String title, int type) {
            this.title = title;
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public int getType2() {
            return type;
        }
    }

    /**
     * Draws each tab row; the selected row gets the selected background, and other rows use
     * tab_background with the disabled text color while items are disabled.
     */
    public class GenreTabAdapter extends ArrayAdapter<GenreTabFragment.GenreTabItem> {

        public int selectedPosition;

        public boolean itemsEnabled;

        public LayoutInflater inflater;

        public final Context context;

        public final int itemLayoutRes;

        public GenreTabAdapter(Context context, int textViewResourceId, List<GenreTabFragment.GenreTabItem> objects) {
            super(context, textViewResourceId, objects);

            this.context = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemLayoutRes = textViewResourceId;

            itemsEnabled = true;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public void setItemsEnabled(boolean itemsEnabled) {
            this.itemsEnabled = itemsEnabled;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            View view = contentView;

            if (view == null) {
                view = inflater.inflate(itemLayoutRes, null);
            }

            GenreTabFragment.GenreTabItem item = getItem(position);

            TextView textView = (TextView)(view.findViewById(R.id.tab_title));
            textView.setText(item.getTitle());

            if (position == selectedPosition) {
                textView.setTextColor(getResources().getColor(R.color.sub_nav_tab_text_color, null));
                view.setBackgroundColor(context.getResources().getColor(R.color.sub_nav_tab_selected_bg_color_back, null));
            } else {
                if (itemsEnabled) {
                    textView.setTextColor(getResources().getColor(R.color.sub_nav_tab_text_color, null));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.sub_nav_tab_disabled_color, null));
                }

                view.setBackgroundResource(R.drawable.tab_background);
            }

            return view;
        }

        /**
         * Every row returns the same value, so selection mode disables the whole list at once.
         */
        @Override
        public boolean isEnabled(int position) {
            return itemsEnabled;
        }
    }
}
