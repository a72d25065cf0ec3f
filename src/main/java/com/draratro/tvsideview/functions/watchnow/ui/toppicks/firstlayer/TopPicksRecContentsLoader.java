/*
 * Loads recorded titles for the top picks section through the AndroidX LoaderManager and reports
 * them to a TopPicksListener. init or restart registers this object as callbacks under loaderId;
 * onCreateLoader builds an unfiltered all-genre recording query sorted by start time newest first,
 * and onLoadFinished turns up to five cursor rows that have a device name into RecordedTitleItems.
 * After release clears the listener and context, finished loads are not delivered.
 */
package com.draratro.tvsideview.functions.watchnow.ui.toppicks.firstlayer;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import app.recording.query.RecordingQuery;

import com.draratro.sel.espresso.util.MiscUtils;
import com.draratro.sel.espresso.util.StringUtils;
import com.draratro.tvsideview.common.recording.GenreTab;

import java.util.ArrayList;

public class TopPicksRecContentsLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "t";
    public final int loaderId;
    public TopPicksListener listener;
    public Context context;
    /**
     * Caps the delivered list; the read loop stops once this many items are collected.
     */
    public static final int MAX_ITEMS = 5;

    public TopPicksRecContentsLoader(int loaderId, TopPicksListener topPicksListener, Context context) {
        this.listener = topPicksListener;
        this.loaderId = loaderId;
        this.context = context;
    }

    public void release() {
        listener = null;
        context = null;
    }

    public void destroy(LoaderManager loaderManager) {
        loaderManager.destroyLoader(loaderId);
    }

    public void init(LoaderManager loaderManager) {
        MiscUtils.checkStopWatch("RequestTopPicksRecContents init");
        // initLoader keeps an existing loader for loaderId and its last data, while restart
        // discards it and runs the query again.
        loaderManager.initLoader(loaderId, null, this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor c) {
        MiscUtils.checkStopWatch("onLoadFinished");
        if(null!= c) {
            c.getCount();
        }

        ArrayList<RecordedTitleItem> lsit = new ArrayList<>();
        try {
            // Rows with an empty device name are skipped without counting toward MAX_ITEMS; with
            // seven rows where the second lacks a device name, rows one and three to six are kept.
            if (c != null && c.moveToFirst()) {
                do {
                    RecordedTitleItem data = new RecordedTitleItem(context, c);
                    if (!StringUtils.isEmpty(data.getDeviceName())) {
                        lsit.add(data);
                    }
                } while (!c.isClosed() && !c.isAfterLast() && c.moveToNext() && lsit.size()<MAX_ITEMS);
            }
        } catch (IllegalStateException ignored) {
        }

            MiscUtils.checkStopWatch("onLoadFinished : done");
            lsit.size();
        if(listener != null) listener.onItemsLoaded(loaderId, lsit);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    public void restart(LoaderManager loaderManager) {
        MiscUtils.checkStopWatch("RequestTopPicksRecContents restart");
        loaderManager.restartLoader(loaderId, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        MiscUtils.checkStopWatch("onCreateLoader");

        AsyncTaskLoader<Cursor> cr = RecordingQuery
                .buildUnfilteredQuery(context, GenreTab.ALL.getType(), "starttime DESC")
                .createLoaderWithSelection(context);

        // request debounce
        cr.setUpdateThrottle(1500L);
        return cr;
    }
}
