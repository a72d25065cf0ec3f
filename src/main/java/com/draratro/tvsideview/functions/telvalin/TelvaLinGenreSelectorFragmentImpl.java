/*
 * Fills the genre-selector pager with up to fifteen tabs, one for each group the factory supplies
 * a fragment for. On non-phone screens it adds a side list of genre names, and choosing a row in
 * that list moves the pager to that page. The genres list holds one entry per tab; addGenre keeps
 * it sorted by group id with no repeats, and changeAdapter rebuilds it from the pager's pages. On
 * phones the pager's own tabs and swiping are used instead, and both are turned off while a list
 * is loading or when only one page exists. A configuration change reinflates the layout, rebuilds
 * the pages and the list, and reselects the previous tab.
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

import com.draratro.tvsideview.TvSideViewActivity;
import com.draratro.tvsideview.common.recording.title.RecordingTitleStrings;
import com.draratro.tvsideview.common.recording.title.TitleUtil;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.phone.R;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TelvaLinGenreSelectorFragmentImpl extends TelvaLinGenreSelectorBaseFragment
        implements AdapterView.OnItemClickListener {

    private static final String LOG_TAG = TelvaLinGenreSelectorFragmentImpl.class.getSimpleName();

    /**
     * Display name and group id for one row of the side list. The id decides both the sort
     * position and the duplicate check in addGenre.
     */
    private class GenreItem {

        private final String name;

        private final int id;

        public GenreItem(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Highlights the row at selectedPosition and greys the other rows when items are disabled. The
     * selected row keeps its colours either way. isEnabled ignores the position, so
     * setItemsEnabled turns clicks on or off for all rows at once.
     */
    private class GenreNameAdapter extends ArrayAdapter<GenreItem> {

        private final Context context;

        /**
         * Starts at 0, so the first row is highlighted until a selection is set.
         */
        private int selectedPosition;

        protected LayoutInflater layoutInflater;

        private final int itemLayoutRes;

        private boolean enabled;

        public GenreNameAdapter(Context context, int itemLayoutRes, List<GenreItem> objects) {
            super(context, itemLayoutRes, objects);

            this.context = context;

            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.itemLayoutRes = itemLayoutRes;

            enabled = true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused when the list offers one, so only new rows are inflated.
            if (convertView == null) {
                convertView = layoutInflater.inflate(itemLayoutRes, null);
            }

            GenreItem item = getItem(position);

            TextView nameText = (TextView)convertView.findViewById(R.id.genre_name_text);
            nameText.setText(item.getName());

            if (position == selectedPosition) {

                nameText.setTextColor(getResources().getColor(com.draratro.beamly.R.color.ui_common_color_c4));

                convertView.setBackgroundColor(context.getResources()
                        .getColor(com.draratro.beamly.R.color.ui_common_color_list_bg_selected));

            } else {

                if (enabled) {
                    nameText.setTextColor(getResources().getColor(com.draratro.beamly.R.color.ui_common_color_c4));
                } else {
                    nameText.setTextColor(getResources().getColor(com.draratro.beamly.R.color.ui_common_color_c2));
                }

                convertView.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
            }

            return convertView;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        public boolean isEnabled(int position) {
            return enabled;
        }

        public void setItemsEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private ListView genreListView;

    private GenreNameAdapter genreAdapter;

    /**
     * Pager index of the highlighted row. It is updated on resume, in initViewPager and on each
     * click.
     */
    private int selectedGenre = 0;

    /**
     * Backing list of genreAdapter. Changes to it appear on screen only after
     * notifyDataSetChanged.
     */
    private final List<GenreItem> genres;

    /**
     * The list is created here because populateTabs already fills it from the base class's
     * onCreate, which runs before this class's onCreate body.
     */
    public TelvaLinGenreSelectorFragmentImpl() {
        this.genres = new ArrayList<GenreItem>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(LOG_TAG, "onCreate called");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The base onStart may have moved the pager to the saved tab, so the highlight is synced
        // to the current page again here.
        if (ScreenUtil.isPhoneScreen(getContext()) == false) {
            selectedGenre = viewPager.getCurrentItem();
            genreAdapter.setSelectedPosition(selectedGenre);
            genreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.debug(LOG_TAG, "onDestroy called");
    }

    /**
     * changeAdapter uses this to decide whether the activity's tabs are shown again after a
     * rebuild, which happens only on phones.
     */
    @Override
    protected boolean shouldShowTabs() {
        return (ScreenUtil.isPhoneScreen(getContext()));
    }

    /**
     * Queries the factory for each group in a fixed order and adds a tab and a genre row for each
     * non-null fragment, so missing groups leave no gaps. For example, if only groups 0 and 4 and
     * the last group have fragments, the tabs sit at indexes 0, 1 and 2, and genres holds ids 0, 4
     * and 9999999.
     */
    @Override
    protected void populateTabs() {

        TelvaLinListBaseFragment fragment;
        String genreName;

        fragment = fragmentProvider.getGroup0Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_0_NAME);
            addTab(fragment, genreName, 0);
            addGenre(new GenreItem(genreName, 0));
        }

        fragment = fragmentProvider.getGroup1Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_1_NAME);
            addTab(fragment, genreName, 1);
            addGenre(new GenreItem(genreName, 1));
        }

        fragment = fragmentProvider.getGroup2Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_2_NAME);
            addTab(fragment, genreName, 2);
            addGenre(new GenreItem(genreName, 2));
        }

        fragment = fragmentProvider.getGroup3Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_3_NAME);
            addTab(fragment, genreName, 3);
            addGenre(new GenreItem(genreName, 3));
        }

        fragment = fragmentProvider.getGroup4Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_4_NAME);
            addTab(fragment, genreName, 4);
            addGenre(new GenreItem(genreName, 4));
        }

        fragment = fragmentProvider.getGroup5Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_5_NAME);
            addTab(fragment, genreName, 5);
            addGenre(new GenreItem(genreName, 5));
        }

        fragment = fragmentProvider.getGroup6Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_6_NAME);
            addTab(fragment, genreName, 6);
            addGenre(new GenreItem(genreName, 6));
        }

        fragment = fragmentProvider.getGroup7Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_7_NAME);
            addTab(fragment, genreName, 7);
            addGenre(new GenreItem(genreName, 7));
        }

        fragment = fragmentProvider.getGroup8Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_8_NAME);
            addTab(fragment, genreName, 8);
            addGenre(new GenreItem(genreName, 8));
        }

        fragment = fragmentProvider.getGroup9Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_9_NAME);
            addTab(fragment, genreName, 9);
            addGenre(new GenreItem(genreName, 9));
        }

        fragment = fragmentProvider.getGroup10Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_10_NAME);
            addTab(fragment, genreName, 10);
            addGenre(new GenreItem(genreName, 10));
        }

        fragment = fragmentProvider.getGroup11Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_11_NAME);
            addTab(fragment, genreName, 11);
            addGenre(new GenreItem(genreName, 11));
        }

        fragment = fragmentProvider.getGroup12Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_12_NAME);
            addTab(fragment, genreName, 12);
            addGenre(new GenreItem(genreName, 12));
        }

        fragment = fragmentProvider.getGroup13Fragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.GROUP_13_NAME);
            addTab(fragment, genreName, 13);
            addGenre(new GenreItem(genreName, 13));
        }

        // Highest group id, so this genre is sorted last
        fragment = fragmentProvider.getLastGroupFragment();
        if (fragment != null) {
            genreName = getString(RecordingTitleStrings.LAST_GROUP_NAME);
            addTab(fragment, genreName, 9999999);
            addGenre(new GenreItem(genreName, 9999999));
        }
    }

    /**
     * Extends the base setup. On phones the activity's tabs are hidden when there is at most one
     * page. On other screens the tabs are always hidden, and a side list is built over genres and
     * highlighted to match the current page.
     */
    @Override
    protected void initViewPager() {

        Logger.debug(LOG_TAG, "initViewPager called");

        super.initViewPager();

        if (ScreenUtil.isPhoneScreen(getContext())) {
            if (pagerAdapter.getCount() <= 1) {
                ((TvSideViewActivity)getActivity()).hideTabs();
            } else {
                ((TvSideViewActivity)getActivity()).showTabs(viewPager);
            }
        } else {

            ((TvSideViewActivity)getActivity()).hideTabs();

            // A new adapter is created on each call. onConfigurationChanged relies on this after
            // it replaces the layout and the list view with it.
            genreAdapter = new GenreNameAdapter(getActivity(), R.layout.genre_name_list_item, genres);

            genreListView = (ListView)getView().findViewById(R.id.genre_menu);
            genreListView.setAdapter(genreAdapter);
            genreListView.setOnItemClickListener(this);

            viewPager.setOnTouchListener(this);

            selectedGenre = viewPager.getCurrentItem();
            genreAdapter.setSelectedPosition(selectedGenre);
            genreAdapter.notifyDataSetChanged();

            genreListView.setVisibility(ListView.VISIBLE);
        }
    }

    /**
     * The row position is used directly as the pager index, so the order of genres must match the
     * page order. selectTab also calls this with null views.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        genreAdapter.setSelectedPosition(position);
        genreAdapter.notifyDataSetChanged();

        viewPager.setCurrentItem(position, false);

        selectedGenre = position;
    }

    /**
     * Matches by group id only; the name is not compared.
     */
    public boolean containsGenre(int genreId) {
        for (GenreItem genreItem : genres) {
            if (genreItem.getId() == genreId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores an id that is already present and otherwise inserts in ascending id order, so the
     * list stays sorted whatever order callers add in. For example, with ids [0, 3, 7], adding 5
     * stops at index 2, the first larger id, and gives [0, 3, 5, 7]. Adding 3 again does nothing.
     */
    public void addGenre(GenreItem genreItem) {

        Logger.debug(LOG_TAG, "addGenreData call");
        Logger.debug(LOG_TAG, "GenreName : " + genreItem.getName());

        for (GenreItem item : genres) {
            if (genreItem.getId() == item.getId()) {
                return;
            }
        }

        for (int i = 0; i < genres.size(); i++) {

            GenreItem item = genres.get(i);
            if (genreItem.getId() < item.getId()) {

                Logger.debug(LOG_TAG, "add : " + genreItem.getName());
                Logger.debug(LOG_TAG, "position : " + i);

                genres.add(i, genreItem);
                return;
            }
        }
        // それ以外は末尾に挿入
        Logger.debug(LOG_TAG, "add : " + genreItem.getName());
        Logger.debug(LOG_TAG, "position : last");

        genres.add(genreItem);
    }

    /**
     * Removes every entry with the id through the iterator, so the loop does not throw
     * ConcurrentModificationException. The adapter is not notified here.
     */
    public void removeGenre(int genreId) {

        Iterator<GenreItem> iterator = genres.iterator();
        while (iterator.hasNext()) {

            if (iterator.next().getId() == genreId) {
                iterator.remove();
            }
        }
    }

    /**
     * On phones, paging and tabs are locked while a list is loading or when only one page exists.
     * On larger screens the side list is greyed and its click listener detached while loading. The
     * margin view is shown only for request code 101 and only while the progress bar is showing,
     * and it is hidden when loading ends.
     */
    @Override
    public void onSelectionChanged(boolean loading, int requestCode) {

        if (getActivity() != null) {

            super.onSelectionChanged(loading, requestCode);

            if (ScreenUtil.isPhoneScreen(getContext())) {

                if (loading || pagerAdapter.getCount() <= 1) {

                    viewPager.setOnTouchListener(this);
                    viewPager.setPagingEnabled(false);

                    setTabVisibility(View.GONE);

                } else {

                    viewPager.setOnTouchListener(null);
                    viewPager.setPagingEnabled(true);

                    setTabVisibility(View.VISIBLE);
                }
            } else {
                if (loading) {

                    genreAdapter.setItemsEnabled(false);
                    genreListView.setOnItemClickListener(null);

                    if (marginView != null) {
                        if (requestCode == 101) {
                            if (downloadProgressFragment.isBarShown()) {
                                marginView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        Logger.debug(LOG_TAG, "mMarginView is null");
                    }
                } else {

                    genreAdapter.setItemsEnabled(true);
                    genreListView.setOnItemClickListener(this);

                    if (marginView != null) {
                        marginView.setVisibility(View.GONE);
                    } else {
                        Logger.debug(LOG_TAG, "mMarginView is null");
                    }
                }

                genreAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * After the base rebuild on larger screens, the side list is rebuilt from the pager's pages
     * using each page's genre id and its looked-up name, and addGenre sorts the entries again.
     * This is skipped until initViewPager has created genreAdapter. The cast requires every page
     * to be a TelvaLinListBaseFragment.
     */
    @Override
    protected void changeAdapter(boolean first) {

        super.changeAdapter(first);

        if (ScreenUtil.isPhoneScreen(getContext()) == false) {
            if (genreAdapter != null) {
                genres.clear();
                for (int i = 0; i < pagerAdapter.getCount(); i++) {

                    TelvaLinListBaseFragment fragment = (TelvaLinListBaseFragment)pagerAdapter.getItem(i);

                    addGenre(new GenreItem(TitleUtil.getGroupName(getActivity(),
                            fragment.getGenreId()), fragment.getGenreId()));
                }

                genreAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps the root FrameLayout and swaps only its child, so views inflated for the new
     * configuration replace the old ones inside the same root. The order matters. selectedIndex is
     * read before changeAdapter(true) can reset it to 0, initViewPager then binds the new views,
     * and selectTab restores the page. The loading state is then applied again with request code
     * 0, so the margin view is not made visible here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        rootLayout.removeAllViews();
        View v = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(getLayoutId(), null);
        marginView = v.findViewById(R.id.margin_view);
        rootLayout.addView(v);

        int oldSelection = selectedIndex;
        changeAdapter(true);
        initViewPager();
        selectTab(oldSelection);

        onSelectionChanged(isListLoading, 0);
    }

    /**
     * On phones the pager is moved directly. Elsewhere the click handler is reused so that the
     * side list highlight and selectedGenre follow the page.
     */
    private void selectTab(int position) {
        if (ScreenUtil.isPhoneScreen(getContext())) {
            viewPager.setCurrentItem(position);
        } else {
            onItemClick(null, null, position, 0);
        }
    }
}
