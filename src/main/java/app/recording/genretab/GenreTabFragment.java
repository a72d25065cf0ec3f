/*
 * A GenreTabPage fragment bound to one GenreTab, which getGenreTab exposes. newInstance stores the
 * tab both in the field and in the arguments bundle. When the field is null, as after the fragment
 * is recreated, onCreateView reads the tab back from saved state or from the arguments.
 * onSaveInstanceState writes it out under the same key.
 */
package app.recording.genretab;

import app.recording3.GenreTabPage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.common.recording.GenreTab;

public class GenreTabFragment extends GenreTabPage {

    public static final String ARG_GENRE_TAB = "GENRE_TAB_KEY";
    public static final String TAG = "a";

    public GenreTab genreTab;

    /**
     * The field is also set directly, so getGenreTab works before onCreateView runs.
     */
    public static GenreTabFragment newInstance(GenreTab genreTab) {
        GenreTabFragment fragment = new GenreTabFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GENRE_TAB, genreTab);
        fragment.setArguments(args);
        fragment.genreTab = genreTab;
        return fragment;
    }

    @Override
    public GenreTab getGenreTab() {
        return genreTab;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null field always wins over bundle contents; when saved state is present, the
        // arguments are not consulted.
        if (savedInstanceState == null) {
            if ((getArguments() != null) && (genreTab == null)) {
                genreTab = (GenreTab) getArguments().getSerializable(ARG_GENRE_TAB);
            }
        } else {
            if (genreTab == null) {
                genreTab = (GenreTab) savedInstanceState.getSerializable(ARG_GENRE_TAB);
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (genreTab != null) {
            genreTab.name();
        }
        super.onSaveInstanceState(outState);
        // Written after super under ARG_GENRE_TAB, so a tab given through setGenreTab survives
        // recreation even though the arguments still hold the tab passed to newInstance.
        outState.putSerializable(ARG_GENRE_TAB, genreTab);
    }

    public void setGenreTab(final GenreTab genreTab) {
        this.genreTab = genreTab;
    }
}
