/*
 * Supplies genre code 0 to TitleListBaseFragment; onCreate adds nothing and only calls the
 * superclass.
 */
package com.draratro.tvsideview.functions.recording.title.genre;

import android.os.Bundle;

import com.draratro.tvsideview.functions.recording.title.TitleListBaseFragment;

public class GenreAllFragment extends TitleListBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getGenreCode() {
        return 0;
    }
}
