/*
 * Builds the tablet variant of the genre selector, where a ListView of genre names sits beside the
 * pager and picks its page. createPages adds each available genre both as a pager page and as a
 * GenreItem in genreItems. genreItems is kept in ascending id order with no duplicates, and that
 * list backs the GenreAdapter. A click on a list row moves the pager to the same position and
 * highlights the row. reloadGenres and onConfigurationChanged rebuild the list from the pager
 * adapter so the two stay aligned.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.tvsideview.common.recording.title.GenreStrings;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TelvaLinGenreSelectorTabletFragment extends TelvaLinGenreSelectorBaseFragment implements AdapterView.OnItemClickListener {
    private static final String logTag = TelvaLinGenreSelectorTabletFragment.class.getSimpleName();

    private ListView genreListView;

    /**
     * Draws genreItems and highlights the row at the position given to setSelectedPosition.
     */
    private GenreAdapter genreAdapter;
    /**
     * Position of the highlighted genre row, copied from the pager or from a list click.
     */
    private int selectedIndex = 0;
    /**
     * Backing list handed to genreAdapter. After changing it, call notifyDataSetChanged so the
     * ListView redraws.
     */
    private final List<GenreItem> genreItems = new ArrayList<GenreItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevLog.d(logTag, "onCreate called");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DevLog.d(logTag, "onDestroy called");
    }

    @Override
    protected boolean isPhoneLayout() {
        return false;
    }

    /**
     * Pages are added in ascending id order (0 to 13, then 9999999), and addGenreData also sorts
     * by id. As a result, each list position names the same genre as the pager page at that
     * position. Genres with no fragment are left out of both.
     */
    @Override
    protected void createPages() {

        TelvaLinListBaseFragment fragment;
        String str;

        fragment = genreFragments.getGenre0Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_0);
            addPage(fragment, str, 0);
            addGenreData(new GenreItem(this, str, 0));
        }

        fragment = genreFragments.getGenre1Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_1);
            addPage(fragment, str, 1);
            addGenreData(new GenreItem(this, str, 1));
        }

        fragment = genreFragments.getGenre2Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_2);
            addPage(fragment, str, 2);
            addGenreData(new GenreItem(this, str, 2));
        }

        fragment = genreFragments.getGenre3Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_3);
            addPage(fragment, str, 3);
            addGenreData(new GenreItem(this, str, 3));
        }

        fragment = genreFragments.getGenre4Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_4);
            addPage(fragment, str, 4);
            addGenreData(new GenreItem(this, str, 4));
        }

        fragment = genreFragments.getGenre5Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_5);
            addPage(fragment, str, 5);
            addGenreData(new GenreItem(this, str, 5));
        }

        fragment = genreFragments.getGenre6Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_6);
            addPage(fragment, str, 6);
            addGenreData(new GenreItem(this, str, 6));
        }

        fragment = genreFragments.getGenre7Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_7);
            addPage(fragment, str, 7);
            addGenreData(new GenreItem(this, str, 7));
        }

        fragment = genreFragments.getGenre8Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_8);
            addPage(fragment, str, 8);
            addGenreData(new GenreItem(this, str, 8));
        }

        fragment = genreFragments.getGenre9Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_9);
            addPage(fragment, str, 9);
            addGenreData(new GenreItem(this, str, 9));
        }

        fragment = genreFragments.getGenre10Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_10);
            addPage(fragment, str, 10);
            addGenreData(new GenreItem(this, str, 10));
        }

        fragment = genreFragments.getGenre11Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_11);
            addPage(fragment, str, 11);
            addGenreData(new GenreItem(this, str, 11));
        }

        fragment = genreFragments.getGenre12Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_12);
            addPage(fragment, str, 12);
            addGenreData(new GenreItem(this, str, 12));
        }

        fragment = genreFragments.getGenre13Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_13);
            addPage(fragment, str, 13);
            addGenreData(new GenreItem(this, str, 13));
        }

        fragment = genreFragments.getGenre9999999Fragment();
        if (fragment != null) {
            str = getString(GenreStrings.GENRE_9999999);
            addPage(fragment, str, 9999999);
            addGenreData(new GenreItem(this, str, 9999999));
        }
    }

    /**
     * Overrides the base class with a fixed service identifier string.
     */
    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:wirelesstransferlist";
    }

    /**
     * Runs after the base pager setup, because it reads viewPager.getCurrentItem() to pick the
     * first highlighted row. The genre_menu ListView is looked up from the current view, so a
     * layout must already be inflated.
     */
    @Override
    protected void initViewPager() {
        super.initViewPager();

        DevLog.d(logTag, "initViewPager called");

        genreAdapter = new GenreAdapter(this, getActivity(), R.layout.genre_name_list_item, genreItems);

        genreListView = (ListView)getView().findViewById(R.id.genre_menu);
        genreListView.setAdapter(genreAdapter);
        genreListView.setOnItemClickListener(this);

        viewPager.setOnTouchListener(this);

        selectedIndex = viewPager.getCurrentItem();

        genreAdapter.setSelectedPosition(selectedIndex);
        genreAdapter.notifyDataSetChanged();

        genreListView.setVisibility(View.VISIBLE);
    }

    /**
     * Also called directly with null views from reloadGenres, which works because only position is
     * used here. Paging is done without animation, and the position is used for both the list row
     * and the pager page, so they must share an ordering.
     */
    @Override
    public void onItemClick(AdapterView<?> aView, View view, int position, long id) {

        genreAdapter.setSelectedPosition(position);
        genreAdapter.notifyDataSetChanged();

        viewPager.setCurrentItem(position, false);

        selectedIndex = position;
    }

    /**
     * Linear scan of genreItems that matches on id only.
     */
    public boolean hasGenreId(int genreId) {
        for (GenreItem genreItem : genreItems) {
            if (genreItem.getGenreId() == genreId) {
                return true;
            }
        }
        return false;
    }

    // Keeps the list sorted by genre id and ignores ids that are already present.
    public void addGenreData(GenreItem newItem) {
        DevLog.d(logTag, "addGenreData call");
        DevLog.d(logTag, "GenreName : " + newItem.getName());
        // A new item whose id is already present is dropped, and its name is never compared.
        for (GenreItem item : genreItems) {
            if (newItem.getGenreId() == item.getGenreId()) {
                return;
            }
        }
        // Inserts before the first item with a larger id. For example, with ids [0, 4, 13], adding
        // id 5 stops at i = 2, since 13 > 5, and gives [0, 4, 5, 13]. If no larger id exists, the
        // item is appended at the end.
        for (int i = 0; i < genreItems.size(); i++) {
            GenreItem item = genreItems.get(i);
            if (newItem.getGenreId() < item.getGenreId()) {
                DevLog.d(logTag, "add : " + newItem.getName());
                DevLog.d(logTag, "position : " + i);
                genreItems.add(i, newItem);
                return;
            }
        }
        DevLog.d(logTag, "add : " + newItem.getName());
        DevLog.d(logTag, "position : last");
        genreItems.add(newItem);
    }

    /**
     * Uses the iterator's own remove so deleting during the loop does not throw
     * ConcurrentModificationException. Every item with the matching id is removed.
     */
    public void removeGenre(int genreId) {
        Iterator<GenreItem> iterator = genreItems.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getGenreId() == genreId) {
               iterator.remove();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

         // Re-reads the pager position on resume so the highlighted row matches the page the user
         // returns to.
         selectedIndex = viewPager.getCurrentItem();

         genreAdapter.setSelectedPosition(selectedIndex);
         genreAdapter.notifyDataSetChanged();
    }

    /**
     * While a list is shown, the genre rows are disabled and clicks are ignored, so the pager
     * cannot change under an open list. Showing the genres again re-enables them and hides
     * marginView when it exists.
     */
    @Override
    public void setPagingState(boolean showList, int position) {
        if (getActivity() != null) {
            super.setPagingState(showList, position);

            if (showList) {
                genreAdapter.setItemsEnabled(false);
                genreListView.setOnItemClickListener(null);
            }
            else {
                genreAdapter.setItemsEnabled(true);
                genreListView.setOnItemClickListener(this);
                if (marginView != null) {
                    marginView.setVisibility(View.GONE);
                }
                else {
                    DevLog.d(logTag, "mMarginView is null");
                }
            }

            // Redraws rows so the enabled or disabled state takes effect in the ListView.
            genreAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Rebuilds genreItems from the pages the base reload left in pagerAdapter. Each page's name is
     * looked up from its getGenreId(). The selection is then restored: with 3 pages and a
     * currentPosition of 5, the index is out of range, so row 0 is selected.
     */
    @Override
    protected void reloadGenres(boolean forceZoomIn) {
        super.reloadGenres(forceZoomIn);
        genreItems.clear();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TelvaLinListBaseFragment fragment = (TelvaLinListBaseFragment)pagerAdapter.getItem(i);
            addGenreData(new GenreItem(this, com.draratro.tvsideview.common.recording.title.GenreNames.getName(getActivity(), fragment.getGenreId()), fragment.getGenreId()));
        }
        genreAdapter.notifyDataSetChanged();

        if (currentPosition < pagerAdapter.getCount()) {
            onItemClick(null, null, currentPosition, 0);
        } else {
            onItemClick(null, null, 0, 0);
        }
    }
    
    /**
     * Inflates the layout resource again into rootContainer for the new configuration. It clears
     * the pager's adapter, then rebinds the list in initViewPager and rebuilds the genres. The new
     * layout must be in place before initViewPager, because that method finds genre_menu in it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        rootContainer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resId = getLayoutResourceId();
        View v = inflater.inflate(resId, null);

        rootContainer.addView(v);

        viewPager.setAdapter(null);

        initViewPager();
        reloadGenres(true);
    }   
}
