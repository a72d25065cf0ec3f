/*
 * Reports genre id 4 to its list base class; the tablet selector's reloadGenres reads this id to
 * name and order the genre.
 */
package com.draratro.tvsideview.functions.telvalin.genre;

import android.os.Bundle;

import com.draratro.tvsideview.functions.telvalin.TelvaLinListBaseFragment;

public class GenreDoramaFragment extends TelvaLinListBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getGenreId() {
        return 4;
    }

}
