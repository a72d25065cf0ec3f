/*
 * Tablet genre selector that pairs a non-swiping pager with a side list of genre names; selecting
 * a row switches the pager to the same position without animation. The genres list is kept in
 * ascending genre type with no duplicate types. createPages fills it and onTitleListUpdated
 * rebuilds it from the pages. Only the current page may update. While a panel is open the list is
 * disabled, and with one page or none the list is hidden and the side margins widen.
 */
package com.draratro.tvsideview.functions.recording.title;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draratro.tvsideview.common.connection.ConnectionBroadcast;
import com.draratro.tvsideview.common.recording.GenreTab;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.functions.recording.title.data.TitleData;
import com.draratro.tvsideview.phone.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GenreSelectorTabletFragment extends GenreSelectorBaseFragment implements AdapterView.OnItemClickListener {

    static final String TAG = GenreSelectorTabletFragment.class.getSimpleName();

    /**
     * Raw pixel values handed straight to setMargins for the root layout's left and right margins:
     * the small one beside a visible list, the large one when the list is hidden.
     */
    private static final int MARGIN_SMALL = 96;
    private static final int MARGIN_LARGE = 140;

    LinearLayout rootLayout;
    ListView genreListView;

    private GenreNameAdapter genreAdapter;
    /**
     * Index of the highlighted list row, kept in step with the pager's current item.
     */
    private int selectedPosition = 0;

    private final List<GenreData> genres = new ArrayList<GenreData>();

    private final BroadcastReceiver genreReceiver = new GenreSelectorTabletReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevLog.d(TAG, "onCreate called");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectionBroadcast.ACTION_DEVICE_CHANGED);
        intentFilter.addAction("com.draratro.tvsideview.connection.device.unregistered");
        broadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        broadcastManager.registerReceiver(genreReceiver, intentFilter);
    }
    
    @Override
    public void onStart() {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                TitleListBaseFragment fragment = (TitleListBaseFragment) pagerAdapter.getItem(i);
                if (fragment != null) {
                    // There is no swiping here, so neighbours are not kept live; only the page at
                    // currentPosition updates.
                    if (i == currentPosition) {
                        fragment.setUpdateEnabled(true);
                    } else {
                        fragment.setUpdateEnabled(false);
                    }
                }
            }
        }
        super.onStart();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        DevLog.d(TAG, "onDestroy called");
        broadcastManager.unregisterReceiver(genreReceiver);
    }
    
    @Override
    protected boolean usesPagingLayout() {
        return false;
    }

    @Override
    protected void createPages() {
        List<GenreTab> genreTabs = genreTabManager.getGenreTabs();
        for (GenreTab tab : genreTabs) {
            TitleListBaseFragment fragment = genreTabManager.getFragment(tab);
            if (fragment != null) {
                String genreName = getString(tab.getStringId());
                addPage(fragment, genreName, tab.getType());
                // Each added page also gets a list entry; addGenre drops a second tab of the same
                // type and places the entry by type.
                addGenre(new GenreData(this, genreName, tab.getType()));
            }
        }
    }

    @Override
    protected String getServiceId() {
        return "service:sony.com:tvsideview:reclist";
    }

    @Override
    protected void initViewPager() {
        super.initViewPager();
        DevLog.d(TAG, "initViewPager called");
        genreAdapter = new GenreNameAdapter(this, getActivity(), R.layout.genre_name_list_item, genres);

        // The list and root layout are looked up in getView(), so the fragment view must already
        // exist.
        genreListView = (ListView) getView().findViewById(R.id.genre_menu);
        genreListView.setAdapter(genreAdapter);
        genreListView.setOnItemClickListener(this);

        viewPager.setOnTouchListener(this);
        // Highlights the row of the page the pager already shows, and leaves rows disabled while a
        // panel is open.
        selectedPosition = viewPager.getCurrentItem();
        genreAdapter.setSelectedPosition(selectedPosition);
        genreAdapter.notifyDataSetChanged();
        genreAdapter.setItemsEnabled(!isPanelVisible);
        rootLayout = (LinearLayout) getView().findViewById(R.id.tablet_rec_title_root_layout);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();

        // For example, one page hides the list and sets the left and right margins to 140, keeping
        // top and bottom; two or more pages show the list with 96.
        if (pagerAdapter.getCount() <= 1) {
            // GenreList
            genreListView.setVisibility(View.GONE);
            
            // Set margin
            params.setMargins(MARGIN_LARGE, params.topMargin, MARGIN_LARGE, params.bottomMargin);
        } else {
            // GenreList
            genreListView.setVisibility(View.VISIBLE);
            
            // Set margin
            params.setMargins(MARGIN_SMALL, params.topMargin, MARGIN_SMALL, params.bottomMargin);
        }

        rootLayout.setLayoutParams(params);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        // Also called with null views from onTitleListUpdated; only position is used, as both the
        // list row and the pager index.
        genreAdapter.setSelectedPosition(position);
        genreAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position, false);
        selectedPosition = position;
    }

    public boolean hasGenre(int genreId) {
        boolean exists = false;
        for (GenreData data : genres) {
            if (data.getType() == genreId) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    public void addGenre(final GenreData genre) {
        DevLog.d(TAG, "addGenreData call");
        DevLog.d(TAG, "GenreName : " + genre.getName());

        // A genre whose type is already listed is ignored, so the first name seen for a type wins.
        for (GenreData data : genres){
            if (genre.getType() == data.getType()){
                return;
            }
        }
        
        // Inserts before the first entry with a larger type: with types 1, 3, 5, adding 4 goes to
        // index 2, giving 1, 3, 4, 5, while adding 6 finds no larger type and is appended.
        for (int i = 0; i < genres.size(); i++) {

            GenreData data = genres.get(i);
            if (genre.getType() < data.getType()) {
                DevLog.d(TAG, "add : " + genre.getName());
                DevLog.d(TAG, "position : " + i);
                genres.add(i, genre);
                return;
            }
        }
        DevLog.d(TAG, "add : " + genre.getName());
        DevLog.d(TAG, "position : last");
        genres.add(genre);
        return;
    }

    public void removeGenre(int genreId) {
        // Removes every entry with this type through the iterator, which avoids a
        // ConcurrentModificationException from removing while looping.
        for (Iterator<GenreData> iterator = genres.iterator(); iterator.hasNext(); ) {

            if (iterator.next().getType() == genreId) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the highlight with the pager on resume; genreAdapter is assigned only in
        // initViewPager, which therefore must have run first.
        selectedPosition = viewPager.getCurrentItem();
        genreAdapter.setSelectedPosition(selectedPosition);
        genreAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPanelVisibilityChanged(boolean isVisible, int caller) {
        if (getActivity() != null) {
            super.onPanelVisibilityChanged(isVisible, caller);
            // An open panel disables rows and clicks; the margin view is shown only when caller is
            // 101 and panelController reports it is showing.
            if (isVisible) {
                genreAdapter.setItemsEnabled(false);
                genreListView.setOnItemClickListener(null);

                if (marginView != null) {
                    if (caller==101 && panelController.isShowing()) {
                        marginView.setVisibility(View.VISIBLE);
                    }
                } else {
                    DevLog.d(TAG, "mMarginView is null");
                }
            } else {
                // Closing the panel re-enables rows and clicks and always hides the margin view.
                genreAdapter.setItemsEnabled(true);
                genreListView.setOnItemClickListener(this);
                if (marginView != null) {
                    marginView.setVisibility(View.GONE);
                } else {
                    DevLog.d(TAG, "mMarginView is null");
                }
            }
            genreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onTitleListUpdated(boolean isDeleteOperationFinished, List<TitleData> targetDataList) {
        super.onTitleListUpdated(isDeleteOperationFinished, targetDataList);
        
        // The list is rebuilt from the pager's pages with names from GenreNames, and addGenre
        // again orders it by genre type.
        genres.clear();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TitleListBaseFragment fragment = (TitleListBaseFragment) pagerAdapter.getItem(i);
            addGenre(new GenreData(this,
                    com.draratro.tvsideview.common.recording.title.GenreNames.getName(getActivity(), fragment.getGenreTab().getType()),
                    fragment.getGenreTab().getType()));

            // Only the current page is enabled and refreshed right away; the others wait disabled.
            if (i == currentPosition) {
                fragment.setUpdateEnabled(true);
                fragment.update();
            } else {
                fragment.setUpdateEnabled(false);
            }
        }
        genreAdapter.notifyDataSetChanged();

        // Reselects currentPosition while it is still a valid page, else page 0; for example, with
        // currentPosition 3 and three pages left it falls back to 0.
        if (currentPosition < pagerAdapter.getCount()) {
            onItemClick(null, null, currentPosition, 0);    
        } else {
            onItemClick(null, null, 0, 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again from getLayoutResId() into contentContainer, so resources
        // for the new configuration apply, and then the pager and list are set up again on it.
        contentContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(getLayoutResId(), null);
        contentContainer.addView(view);

        // 画面の更新

        if (pagerAdapter.getCount() > 1) {
            // The pager's adapter is cleared only when there are several pages, before
            // initViewPager runs again.
            viewPager.setAdapter(null);
        }

        initViewPager();
        updateViews(true);
    }
}
