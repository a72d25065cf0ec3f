/*
 * Keeps the genre tab that this title list shows across fragment recreation by storing it in both
 * the arguments and the saved state, then reading it back before the base class builds the view.
 * newInstance sets the field directly as well as the arguments. onCreateView fills the field from
 * a stored copy only while it is still null, so a tab set through newInstance or setGenreTab takes
 * priority over stored copies.
 */
package com.draratro.tvsideview.functions.recording.title.genre;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.common.recording.GenreTab;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.tvsideview.functions.recording.title.TitleListBaseFragment;

public class GenreTabFragment extends TitleListBaseFragment {

	private static final String TAG = GenreTabFragment.class.getSimpleName();

	private static final String KEY_GENRE_TAB = "GENRE_TAB_KEY";

	private GenreTab mGenreTab;

	public static GenreTabFragment newInstance(GenreTab genreTab) {

		GenreTabFragment f = new GenreTabFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_GENRE_TAB, genreTab);

		f.setArguments(bundle);
		f.mGenreTab = genreTab;

		return f;
	}

	public void setGenreTab(GenreTab genreTab) {
		mGenreTab = genreTab;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Logger.debug(TAG, "onCreateView");

		// A null saved state means a first creation, so the tab comes from the newInstance
		// arguments; otherwise the copy written by onSaveInstanceState is used.
		if (savedInstanceState == null) {
			Bundle bundle = getArguments();
			if (bundle != null && mGenreTab == null) {
				mGenreTab = (GenreTab) bundle.getSerializable(KEY_GENRE_TAB);
			}
		} else {
			if (mGenreTab == null) {
				mGenreTab = (GenreTab) savedInstanceState.getSerializable(KEY_GENRE_TAB);
			}
		}

		// The tab is resolved before the base class builds the view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		Logger.debug(TAG, "onSaveInstanceState: " + (mGenreTab == null ? "null" : mGenreTab.name()));

		super.onSaveInstanceState(outState);
		// A null tab is stored as null, so a later restore leaves the field null.
		outState.putSerializable(KEY_GENRE_TAB, mGenreTab);
	}

	@Override
	public GenreTab getGenreTab() {
		return mGenreTab;
	}

}
