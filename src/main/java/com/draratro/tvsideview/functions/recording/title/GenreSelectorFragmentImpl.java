/*
 * Shows recorded-title genres as pager pages: on a phone screen the genres appear as activity tabs
 * and the pager can be swiped, while on a tablet a side ListView of genres drives the pager and
 * swiping is turned off. The genres list backs GenreAdapter and is kept sorted by id without
 * duplicates; updateList2 fills it and updateTabList rebuilds it from the pager's pages.
 * setSelectionMode locks or unlocks paging and the genre menu while an update runs.
 * onConfigurationChanged re-inflates the layout and then replays getGroupCount, selectItem and
 * setSelectionMode in that order. The connection receiver lives from onCreate to onDestroy.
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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideViewActivity;
import com.draratro.tvsideview.common.connection.DeviceConnectionActions;
import com.draratro.tvsideview.common.recording.GenreTab;
import com.draratro.tvsideview.common.recording.title.TitleUtil;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.recording.title.data.TitleInfo;
import com.draratro.tvsideview.phone.R;
import com.draratro.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GenreSelectorFragmentImpl extends GenreSelectorBaseFragment implements AdapterView.OnItemClickListener {
    static final String TAG5 = GenreSelectorFragmentImpl.class.getSimpleName();

    private GenreAdapter genreAdapter;
    ListView genreMenu;
    LinearLayout tabletRootLayout;

    /**
     * Index of the highlighted genre row; only the tablet branches read or write it.
     */
    private int selectedPosition = 0;

    /**
     * Same list object the GenreAdapter is built on, so changes made here show up after
     * notifyDataSetChanged; addGenre keeps it in ascending id order with each id at most once.
     */
    private final List<GenreEntry> genres = new ArrayList<GenreSelectorFragmentImpl.GenreEntry>();

    /**
     * Left and right margins in pixels for the tablet root layout; the wide value is used when
     * only one page exists and the genre menu is hidden.
     */
    private static final int SIDE_MARGIN_NORMAL = 96;
    private static final int SIDE_MARGIN_WIDE = 140;

    /**
     * Listens for device status changes and device unregistration; registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver connectionReceiver = new GenreReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG5, "onCreate called");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DeviceConnectionActions.ACTION_DEVICE_STATUS_CHANGED);
        intentFilter.addAction("com.draratro.tvsideview.connection.device.unregistered");
        // The broadcast manager comes from the application context, so it is the same instance for
        // registration and for the unregister in onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        localBroadcastManager.registerReceiver(connectionReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        // 現在のタブに隣接するタブのListViewのみを操作可能にする
        if (adapter != null) {
            // For example, with currentPosition 2 the lists of pages 1, 2 and 3 are enabled and
            // every other page is disabled; this runs before super.onStart.
            for (int i = 0; i < adapter.getCount(); i++) {
                TitleListBaseFragment fragment = (TitleListBaseFragment) adapter.getItem(i);
                if (fragment != null) {
                    if (i == currentPosition - 1 || i == currentPosition || i == currentPosition + 1) {
                        fragment.setListEnabled(true);
                    } else {
                        fragment.setListEnabled(false);
                    }
                }
            }
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On tablets the highlighted row is re-read from the pager's current page on each resume;
        // genreAdapter must already exist from getGroupCount.
        if (ScreenUtil.isPhoneScreen(getContext()) == false) {
            selectedPosition = pager.getCurrentItem();
            genreAdapter.setSelectedIndex(selectedPosition);
            genreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG5, "onDestroy called");
        localBroadcastManager.unregisterReceiver(connectionReceiver);
    }

    @Override
    protected boolean isOptionsMenuEnabled() {
        // The options menu is offered only on phone screens.
        return ScreenUtil.isPhoneScreen(getContext());
    }

    @Override
    protected void updateList2() {
        // Tabs without a fragment are skipped; each remaining tab adds one pager page and one
        // genre entry with the same display name, and addGenre drops a second entry of the same
        // type.
        for (GenreTab tab : tabHelper.getTabs()) {
            TitleListBaseFragment list = tabHelper.getFragment(tab);
            if (list != null) {
                String genreName = getString(tab.getStringId());
                addTab(list, genreName, tab.getType());
                addGenre(new GenreEntry(genreName, tab.getType()));
            }
        }
    }

    @Override
    protected void getGroupCount() {
        Logger.d(TAG5, "initViewPager called");
        // The base class sets up the pager adapter first; everything below reads
        // adapter.getCount().
        super.getGroupCount();

        // ジャンルタブを表示する
        if (ScreenUtil.isPhoneScreen(getContext())) {
            // On phones the activity tabs appear only when there are at least two pages.
            if (adapter.getCount() <= 1) {
                ((TvSideViewActivity) getActivity()).hideTabs();
            } else {
                ((TvSideViewActivity) getActivity()).showTabs(pager);
            }
        } else {
            ((TvSideViewActivity) getActivity()).hideTabs();

            // A new adapter is made on each call, but it wraps the same genres list.
            genreAdapter = new GenreAdapter(getActivity(), R.layout.genre_name_list_item, genres);
            genreMenu = (ListView) getView().findViewById(R.id.genre_menu);
            genreMenu.setAdapter(genreAdapter);
            genreMenu.setOnItemClickListener(this);

            pager.setOnTouchListener(this); // tablet版でのスワイプを無効化
            selectedPosition = pager.getCurrentItem();
            genreAdapter.setSelectedIndex(selectedPosition);
            genreAdapter.notifyDataSetChanged();
            // While an update is in progress the genre rows start out disabled.
            genreAdapter.setItemsEnabled(updating == false);

            // ジャンルリストの左右に隙間を作る
            tabletRootLayout = (LinearLayout) getView().findViewById(R.id.tablet_rec_title_root_layout);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabletRootLayout.getLayoutParams();
            // With one page or none the menu is hidden and both side margins become 140; otherwise
            // the menu shows with 96 on each side. Top and bottom margins are kept.
            if (adapter.getCount() <= 1) {
                genreMenu.setVisibility(View.GONE);
                params.setMargins(SIDE_MARGIN_WIDE, params.topMargin, SIDE_MARGIN_WIDE, params.bottomMargin);
            } else {
                genreMenu.setVisibility(View.VISIBLE);
                params.setMargins(SIDE_MARGIN_NORMAL, params.topMargin, SIDE_MARGIN_NORMAL, params.bottomMargin);
            }
            // The changed params are set back so the layout applies the new margins.
            tabletRootLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row index is used directly as the pager page, so this relies on genres being in the
        // same order as the pager's pages; the page changes without animation.
        genreAdapter.setSelectedIndex(position);
        genreAdapter.notifyDataSetChanged();
        pager.setCurrentItem(position, false);
        selectedPosition = position;
    }

    /**
     * Linear scan that stops at the first matching id; an empty list gives false.
     */
    public boolean containsGenre(int genreId) {
        boolean exists = false;
        for (GenreEntry entry : genres) {
            if (entry.getId() == genreId) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Skips an id that is already present, otherwise inserts before the first entry with a larger
     * id. Example: with ids [1, 3, 5], adding 4 stops at i = 2 and gives [1, 3, 4, 5]; adding 6
     * finds no larger id and is appended.
     */
    public void addGenre(GenreEntry data) {
        Logger.d(TAG5, "addGenreData call");
        Logger.d(TAG5, "GenreName : " + data.getName());

        boolean exist = false;
        for (GenreEntry genre : genres) {
            if (data.getId() == genre.getId()) {
                exist = true;
                break;
            }
        }

        if (exist) {
            return;
        }

        for (int i = 0; i < genres.size(); i++) {
            GenreEntry genre = genres.get(i);
            if (data.getId() < genre.getId()) {
                Logger.d(TAG5, "add : " + data.getName());
                Logger.d(TAG5, "position : " + i);
                genres.add(i, data);
                return;
            }
        }

        Logger.d(TAG5, "add : " + data.getName());
        Logger.d(TAG5, "position : last");
        genres.add(data);
    }

    public void removeGenre(int genreId) {
        // Removing through the iterator lets every entry with this id be dropped during the loop
        // without a ConcurrentModificationException.
        Iterator<GenreEntry> iterator = genres.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == genreId) {
                iterator.remove();
            }
        }
    }

    private void selectItem(int position) {
        // On phones the pager is moved directly; on tablets the click handler is reused so the
        // highlight and selectedPosition change with the page.
        if (ScreenUtil.isPhoneScreen(getContext())) {
            pager.setCurrentItem(position);
        } else {
            onItemClick(null, null, position, 0);
        }
    }

    @Override
    public void setSelectionMode(boolean updating, int downloadType) {
        // Does nothing once the fragment is detached from its activity.
        if(getActivity()==null){
            return;
        }
        super.setSelectionMode(updating, downloadType);
        if (ScreenUtil.isPhoneScreen(getContext())) {
            // Phone swiping is allowed only when no update is running and there are at least two
            // pages; otherwise this fragment takes the touches, paging is off and the margin view
            // is hidden.
            if (updating == false && adapter.getCount() > 1) {
                pager.setOnTouchListener(null);
                pager.setPagingEnabled(true);
                setMarginVisibility(View.VISIBLE);
            } else {
                pager.setOnTouchListener(this);
                pager.setPagingEnabled(false);
                setMarginVisibility(View.GONE);
            }
        } else {
            // While updating on a tablet the rows are disabled and clicks are detached; the margin
            // view is shown only when downloadType is 101 and the download progress bar is
            // showing.
            if (updating == true) {
                genreAdapter.setItemsEnabled(false);
                genreMenu.setOnItemClickListener(null);
                if (marginView != null) {
                    if (downloadType == 101) {
                        if (downloadProgressBar.isShowing()) {
                            marginView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    Logger.d(TAG5, "mMarginView is null");
                }
            } else {
                // After the update the rows are enabled again, this fragment is reattached as
                // click listener and the margin view is hidden.
                genreAdapter.setItemsEnabled(true);
                genreMenu.setOnItemClickListener(this);
                if (marginView != null) {
                    marginView.setVisibility(View.GONE);
                } else {
                    Logger.d(TAG5, "mMarginView is null");
                }
            }
            // Redraws the rows so getView picks up the new enabled colours.
            genreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updateTabList(boolean isDelete, List<TitleInfo> deleteDataList) {
        super.updateTabList(isDelete, deleteDataList);
        // Only on tablets and only after getGroupCount has created genreAdapter; genres is then
        // rebuilt from the pager's pages, and only the current page is enabled and refreshed.
        if (!ScreenUtil.isPhoneScreen(getContext()) && genreAdapter != null) {
            genres.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                TitleListBaseFragment fragment = (TitleListBaseFragment) adapter.getItem(i);
                // The name comes from TitleUtil by tab type, and addGenre sorts by that type, so
                // the menu order follows the type ids.
                addGenre(new GenreEntry(TitleUtil.getGenreName(getActivity(), fragment.getGenreTab().getType()), fragment.getGenreTab().getType()));
                if (i == currentPosition) {
                    fragment.setListEnabled(true);
                    fragment.updateList2();
                } else {
                    fragment.setListEnabled(false);
                }
            }
            genreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The old content is replaced by a fresh inflation for the new configuration, and
        // marginView is looked up again because the previous view is gone.
        rootLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(getLayoutId(), null);
        marginView = view.findViewById(R.id.margin_view);
        rootLayout.addView(view);

        // The page index is saved before reloadAllTabs so the same page can be selected again once
        // tabs and menu are rebuilt.
        int position = currentPosition;
        reloadAllTabs(true);
        getGroupCount();
        selectItem(position);
        // Passing 0 as downloadType means the tablet updating branch does not make the margin view
        // visible here.
        setSelectionMode(updating, 0);
    }

    /**
     * Immutable pair of display name and id, where the id is the genre tab's type.
     */
    private class GenreEntry {
        private final String name;
        private final int id;

        public GenreEntry(String genreName, int genreId) {
            name = genreName;
            id = genreId;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Draws genre rows with one highlighted index and a single enabled flag that applies to every
     * row.
     */
    private class GenreAdapter extends ArrayAdapter<GenreEntry> {
        private final Context context;
        protected LayoutInflater inflater;
        private final int layoutResId;

        private int selectedIndex;
        private boolean enabled;

        public GenreAdapter(Context context, int layoutResourceId, List<GenreEntry> data) {
            super(context, layoutResourceId, data);
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutResId = layoutResourceId;
            enabled = true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Reuses a recycled row when the ListView supplies one and inflates a new one only
            // otherwise.
            if (row == null) {
                row = inflater.inflate(layoutResId, null);
            }
            GenreEntry item = getItem(position);

            TextView genreName = (TextView) row.findViewById(R.id.genre_name_text);
            genreName.setText(item.getName());

            // The selected row always keeps c4 text and the selected background; other rows get c4
            // text when enabled or c2 when disabled, and the list_selector background.
            if (position == selectedIndex) {
                genreName.setTextColor(getResources().getColor(com.draratro.beamly.R.color.ui_common_color_c4));
                row.setBackgroundColor(context.getResources().getColor(com.draratro.beamly.R.color.ui_common_color_list_bg_selected));
            } else {
                if (enabled) {
                    genreName.setTextColor(getResources().getColor(com.draratro.beamly.R.color.ui_common_color_c4));
                } else {
                    genreName.setTextColor(getResources().getColor(com.draratro.beamly.R.color.ui_common_color_c2));
                }
                row.setBackgroundResource(com.draratro.beamly.R.drawable.list_selector);
            }

            return row;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row returns the same flag, so while it is false the ListView treats all rows
            // as not clickable.
            return enabled;
        }

        public void setItemsEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
