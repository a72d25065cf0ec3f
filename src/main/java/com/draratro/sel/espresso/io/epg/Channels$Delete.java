/*
 * Clears all stored channels. It sets the channels-dirty preference and clears both selection
 * preferences, empties the popularity cache, and then deletes every row of the app's channel table
 * through a loader request. The work runs on the task's background thread when the task is
 * executed, or on the caller's thread through executeImmediately.
 */
package com.draratro.sel.espresso.io.epg;

import com.draratro.sel.espresso.common.AppConfig;
import com.draratro.sel.espresso.io.epg.filter.PopularityFilter;
import com.draratro.util.AsyncTask;

/**
 * Request to delete all channels.
 */

public class Channels$Delete extends AsyncTask<Void, Void, Void> implements EpgHelper$Request
{
    /**
     * Created by executeImmediately and kept so that abort can cancel it.
     */
    private Channels$LoaderRequest mLoaderRequest;

    //******************************************************************************
    //* INTERFACE
    //******************************************************************************

    public void executeImmediately()
    {
        // commit() stores the three flags synchronously, so they are written before the rows are
        // deleted below.
        AppConfig.getSharedPreference().edit().putBoolean(AppConfig.SHARED_PREFERENCE_CHANNELS_DIRTY, true)
                .putBoolean(AppConfig.SHARED_PREFERENCE_POPULAR_CHANNELS_SELECTED, false)
                .putBoolean(AppConfig.SHARED_PREFERENCE_CHANNELS_SELECTED, false).commit();

        // Clears popularity cache
        PopularityFilter.clearCache();

        // Go to local storage
        mLoaderRequest = new Channels$LoaderRequest(owner);
        mLoaderRequest.delete();
    }

    @Override
    public void abort()
    {
        if(mLoaderRequest != null) mLoaderRequest.cancel();
        // Cancels the loader request first and then interrupts this task if it is still running.
        this.cancel(true);
    }

    @Override
    public Object execute()
    {
        return super.execute();
    }

    @Override
    public Object executeQuietly()
    {
        // Behaves the same as execute: the task starts on the default executor.
        return super.execute();
    }

    //******************************************************************************
    //* PACKAGE
    //******************************************************************************

    final Channels owner;

    public Channels$Delete(Channels owner)
    {
        this.owner = owner;
    }


    //******************************************************************************
    //* ASYNC-PROTOCOL
    //******************************************************************************

    @Override
    protected Void doInBackground(Void... arg0)
    {
        executeImmediately();
        return null;
    }
}
