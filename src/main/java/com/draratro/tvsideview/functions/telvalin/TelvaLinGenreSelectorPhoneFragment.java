/*
 * Builds the phone variant of the genre selector, where genres appear as swipeable pager pages
 * with a tab strip and no side list. createPages registers one page per genre whose fragment
 * exists, through the base class's addPage. setPagingState switches between two modes. In one, an
 * open list locks the pager and hides the tabs. In the other, paging is free and the tabs are
 * shown.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.draratro.tvsideview.common.recording.title.GenreStrings;
import com.draratro.tvsideview.common.util.DevLog;

public class TelvaLinGenreSelectorPhoneFragment extends TelvaLinGenreSelectorBaseFragment {
    private static final String logTag = TelvaLinGenreSelectorPhoneFragment.class.getSimpleName();

    protected AlertDialog alertDialog;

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
        return true;
    }

    /**
     * Asks genreFragments for each genre in a fixed order (ids 0 to 13, then 9999999) and adds a
     * page only when a fragment comes back. A missing genre leaves no gap: if genre 2 is null,
     * genre 3 takes page position 2. Each genre's numeric id is passed to addPage alongside its
     * localized title.
     */
    @Override
    protected void createPages() {
        DevLog.d(logTag, "createPages called");

        TelvaLinListBaseFragment fragment;

        fragment = genreFragments.getGenre0Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_0), 0);

        fragment = genreFragments.getGenre1Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_1), 1);

        fragment = genreFragments.getGenre2Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_2), 2);

        fragment = genreFragments.getGenre3Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_3), 3);

        fragment = genreFragments.getGenre4Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_4), 4);

        fragment = genreFragments.getGenre5Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_5), 5);

        fragment = genreFragments.getGenre6Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_6), 6);

        fragment = genreFragments.getGenre7Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_7), 7);

        fragment = genreFragments.getGenre8Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_8), 8);

        fragment = genreFragments.getGenre9Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_9), 9);

        fragment = genreFragments.getGenre10Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_10), 10);

        fragment = genreFragments.getGenre11Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_11), 11);

        fragment = genreFragments.getGenre12Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_12), 12);

        fragment = genreFragments.getGenre13Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_13), 13);

        // The last id is passed exactly as its GenreStrings constant pairs it, so this page always
        // sorts after ids 0 to 13.
        fragment = genreFragments.getGenre9999999Fragment();
        if (fragment != null)
            addPage(fragment, getString(GenreStrings.GENRE_9999999), 9999999);

    }

    @Override
    protected void initViewPager() {
        DevLog.d(logTag, "initViewPager called");
        super.initViewPager();
    }

    /**
     * Applies the base paging state first, then adjusts pager touch handling and tab visibility
     * for the phone layout.
     */
    @Override
    public void setPagingState(boolean showList, int position) {
        // Skipped while the fragment has no activity, so nothing touches views after detach.
        if (getActivity() != null) {
            super.setPagingState(showList, position);

            // While a list is shown, pager touches go to this fragment and swiping is turned off,
            // so the user cannot leave the open list by swiping. The tab strip is hidden to match.
            if (showList) {
                viewPager.setOnTouchListener(this);
                viewPager.setPagingEnabled(false);
                setTabStripVisibility(View.GONE);
            }
            else {
                // Removing the touch listener hands touches back to the pager itself, so swiping
                // between genres works again.
                viewPager.setOnTouchListener(null);
                viewPager.setPagingEnabled(true);
                setTabStripVisibility(View.VISIBLE);
            }
        }
    }

}
