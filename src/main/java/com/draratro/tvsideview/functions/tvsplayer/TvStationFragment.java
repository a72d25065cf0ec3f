/*
 * Shows the program title and a station name over the player. The station name comes from the
 * arguments written by newInstance, is read once in onCreate, and reaches the screen in bindTitle
 * after bindViews has found its text view. Seek completion is ignored because this overlay shows
 * no playback position.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.tvsideview.R;

public class TvStationFragment extends BasePlayerFragment {
    public static final String TV_STATION_KEY = "tv_station";
    public TextView stationText;
    public String stationName;

    public static TvStationFragment newInstance(String title, String aStationName) {
        TvStationFragment instance = new TvStationFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(TV_STATION_KEY, aStationName);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Needed for the seek-complete listener that the base class registers; nothing here depends on
     * the seek position.
     */
    @Override
    public void onSeekComplete() {
    }

    @Override
    public void bindTitle() {
        super.bindTitle();
        stationText.setText(stationName);
    }

    @Override
    public void bindViews(View aRootView) {
        // The base call runs first so that the root view, padding and title view are set before
        // the station view is looked up.
        super.bindViews(aRootView);
        stationText = (TextView) aRootView.findViewById(R.id.station_text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Read only once, because the retained instance skips onCreate when its views are rebuilt.
        stationName = args.getString(TV_STATION_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tv_station, container, false);
        bindViews(rootView);
        // bindTitle must follow bindViews, since it writes to both text views found there.
        bindTitle();
        return rootView;
    }
}
