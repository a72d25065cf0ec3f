/*
 * Controller fragment for live playback that adds a broadcast station label to the base
 * controller. newInstance puts the title and station into the fragment arguments. onCreate reads
 * the station back, and onCreateView inflates the live layout, finds the station TextView and
 * writes the name into it. Since onCreate runs before onCreateView, the name is already set when
 * setupViews runs.
 */
package com.draratro.tvsideview.functions.tvsplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.tvsideview.phone.R;

/**
 * Player controller for live broadcasts, showing the broadcast station.
 */
public class TunePlayerController extends PlayerControllerBase {

    private static final String STATION_ARG_KEY = "tv_station";
    private TextView stationView;
    private String stationName;

    /**
     * The public no-argument constructor lets the framework recreate the fragment; the arguments
     * bundle is restored with it.
     */
    public TunePlayerController() {
    }

    /**
     * Creates a controller for the given title and station.
     *
     * @param title
     *            title of the content
     * @param station
     *            broadcast station name
     * @return the new controller
     */
    public static TunePlayerController newInstance(String title, String station) {
        TunePlayerController controller = new TunePlayerController();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString(STATION_ARG_KEY, station);
        // Data passed through arguments survives recreation, unlike constructor parameters.
        controller.setArguments(args);
        return controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stationName = getArguments().getString(STATION_ARG_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.player_controller_live, container, false);

        bindView(v);

        setupViews();

        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void bindView(View v) {
        super.bindView(v);

        // Must run before setupViews, which writes to this view.
        stationView = (TextView)v.findViewById(R.id.broadcast_station);
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        stationView.setText(stationName);
    }

    @Override
    public void onSeekComplete() {
    }
}
