/*
 * Uses all list, sort and selection behaviour of TelvaLinListBaseFragment and only supplies genre
 * id 5 for the title loader lookup.
 */
package com.draratro.tvsideview.functions.telvalin.genre;

import android.os.Bundle;

import com.draratro.tvsideview.functions.telvalin.TelvaLinListBaseFragment;

public class GenreMusicFragment extends TelvaLinListBaseFragment {

	@Override public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getGenreId() {
		return 5;
	}

}
